/*
 * Computes a mining deadline by integer-dividing a fixed hit by Consts.MIN2_BASE_TARGET. It then
 * replaces that deadline with 10 and runs the value through round(log10(x) × 55 + 73), printing
 * each stage.
 */
package anne.debug;

import anne.utils.Consts;

import java.math.BigInteger;

public class mathtest {
    public static void main(String[] args) {

        BigInteger hit = BigInteger.valueOf(12609725207380L);
        BigInteger deadline = hit.divide(BigInteger.valueOf(Consts.MIN2_BASE_TARGET));
        double fiddyFive  = 55.0d;
        System.out.println("deadline adjust 0:" +deadline);
        deadline = BigInteger.valueOf(10);
        System.out.println("column e: " + deadline);
        Double colF = Math.log10(deadline.doubleValue());
        System.out.println("column f: " + colF);
        double colG = colF * fiddyFive;
        System.out.println("column g: " + colG);
        // With the input fixed at 10, log10 gives 1.0, times 55 is 55.0, and adding 73 rounds to
        // 128.
        long deadz = Math.round(colG + 73.0d);
        System.out.println("column h " + deadz);
        System.out.println("(normie miner) hit:" + hit +" deadline:" + Math.round(deadline.longValue()) +
        " new algo deadline:" + deadz);
        deadline = BigInteger.valueOf(deadz);
        System.out.println("deadline (normie solo miner) adjust 1:" + deadline);

    }
}
