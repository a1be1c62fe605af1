/*
 * Shows signed and unsigned readings of the same 64-bit value through the Conversions helpers and
 * BigInteger.
 */
package anne.debug;

import anne.utils.Conversions;

import java.math.BigInteger;

public class signedLong {
    public static void main(String[] args) {

        Long signedLong1 = Long.parseLong("-2617483817365388300");
        System.out.println("signed:" + signedLong1);
        String unsignedAudit = Conversions.getUnsignedString(signedLong1);
        System.out.println("unsigned:" + unsignedAudit);


        Long signedLong2 = Conversions.getSignedLong("15829260256344163316");
        System.out.println("signedLong2:" + signedLong2);

        BigInteger bigint1 = BigInteger.valueOf(-2617483817365388300L);
        System.out.println("bigin1 " + bigint1.toString());

        // Masking with 2^64 − 1 reads the two's-complement bits as unsigned: -2617483817365388300
        // + 2^64 = 15829260256344163316.
        BigInteger bigint2 = BigInteger.valueOf(signedLong2).and(BigInteger.ONE.shiftLeft(64).subtract(BigInteger.ONE));
        System.out.println("bigint2 " + bigint2.toString());

    }
}
