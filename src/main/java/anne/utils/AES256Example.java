/*
 * Demo entry point that encrypts a fixed string with AES256 under a hard-coded hex key and prints
 * the result, then decrypts a separate fixed ciphertext with the same key and prints that result.
 */
package anne.utils;

public class AES256Example {

    public static void main(String[] args) {

    	String testOneTimeKey = "9a3d4a4854f135677ac05422f834506e59ca08150bca1f26ea8944eda8bf3b03";
    	String originalString = "tesetstring123";
    	String encryptedString2 = AES256.encrypt(testOneTimeKey, originalString);
    	System.out.println(encryptedString2);

    	String testencrypt = "apV6w7ScATc7BDIv7KQx7PqLFHaXlJxOqwTayGRkj2Y=";

    	String backtooriginal = AES256.decrypt(testOneTimeKey, testencrypt);
    	
    	System.out.println(backtooriginal);
    }
}
