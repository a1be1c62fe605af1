/*
 * Converts request parameters, JSON fields, bracketed list strings, hex text and numbers into
 * Longs, ints, bytes and strings, routing most id parsing through getSignedLong. The
 * HttpServletRequest readers share one pattern. Each treats empty text or the literal "null" as
 * absent, then throws a missing-parameter error, returns null or 0, or parses and turns a
 * NumberFormatException into an incorrect-parameter error. The list parsers strip every square
 * bracket and split on commas; they differ in which entries they skip and what they return for
 * empty input.
 */
package anne.utils;

import anne.crypto.Crypto;

import brs.http.JSONResponses;
import brs.http.ParameterException;
import brs.util.Convert;
import brs.util.JSON;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

// class for conversions between Strings, Longs, byte arrays, and standard Java Numbers
public class Conversions 
{
	/**
	 * Uses the default locale's NumberFormat, so the separator follows the JVM locale; in an
	 * English locale 1234567 becomes "1,234,567".
	 */
	public static String commas(int num)
	{
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setGroupingUsed(true);
		return numberFormat.format(num);
	}

	// takes a BigInteger, returns a hex String
	public static String bigIntToHex(BigInteger bigInt)
	{
		if (bigInt.equals(BigInteger.ZERO))
		{
			// Index 0 of the stack trace is getStackTrace and 1 is this method, so 2 names the
			// caller. The warning does not stop the conversion: zero still returns "0".
			String funct = Thread.currentThread().getStackTrace()[2].getMethodName();
			CDEBUG.printf2(CDEBUG.RED, "WARNING --> converting big int of ZERO to hex!!", CDEBUG.CYAN, funct);
		}
		
		// Radix-16 text is lowercase, with no leading zeros and a minus sign for negatives: 255
		// gives "ff" and -255 gives "-ff".
		return bigInt.toString(16);
	}

	// takes a String in hex form, returns a BigInteger
	public static BigInteger hexToBigInt(String hexString)
	{
		BigInteger bigInt = new BigInteger(hexString, 16);
		
		if (bigInt.equals(BigInteger.ZERO))
		{
			// Index 1 is this method and 2 its caller, so the warning reads caller->hexToBigInt,
			// for example for input "000".
			String funct = Thread.currentThread().getStackTrace()[1].getMethodName();
			String funct2 = Thread.currentThread().getStackTrace()[2].getMethodName();
			
			CDEBUG.printf2(CDEBUG.RED, "WARNING, hexString converts to bigInt ZERO", CDEBUG.CYAN, funct2 + "->" + funct);
		}
		
		return bigInt;
	}

	// performs no check, always returns true
	public static boolean isLong(String test)
	{
		return true;
	}

	// returns a Number from a String
	public static Number getNumberFromString(String numberstring)
	{
		// The result is always a boxed Double, so "3" returns 3.0. Integers past 2^53 can lose
		// precision, and bad text throws NumberFormatException.
		return Double.parseDouble(numberstring);
	}
	
	// returns a Long or returns null if field doesn't exist (call AS LONG)
	public static Long getAsLongFromJSON(JsonObject jsonObj, String field)
	{
		// Only an absent field yields null; a present field is read as a string and parsed by
		// getSignedLong.
		if (jsonObj.get(field) == null) return null;
		
		return getSignedLong(JSON.getAsString(jsonObj.get(field)));
	}

	// shorthand for above, kind of unnecessary?
	public static Long getAsLongFromJSON(JsonElement jsonElement, String field)
	{
		JsonObject jo = (JsonObject) jsonElement;
		if (jo.get(field) == null) return null;
		
		return getSignedLong(JSON.getAsString(jo.get(field)));
	}

	public static Long getOptionalNid(HttpServletRequest req, String param)
			throws ParameterException {
		
		// Empty text and the literal "null" both count as absent, so a client sending "null" gets
		// null back instead of a parse error; absence is never an error in this method.
		String retString = Convert.emptyToNull(req.getParameter(param));
		if (retString != null && (retString.equals("null") || retString.length() == 0))
		{
			retString = null;
		}
		if (retString == null) return null;
		try {
			return getSignedLong(retString);
		} catch (NumberFormatException e) {
			throw new ParameterException(JSONResponses.incorrect(param));
		}
	}
	
	// returns a usable Long nid
	public static Long getNid2(HttpServletRequest req, String param, boolean checkMissing)
			throws ParameterException {
			
			String retString = Convert.emptyToNull(req.getParameter(param));
			if (retString != null && (retString.equals("null") || retString.length() == 0))
			{
				retString = null;
			}
			
			
			// This check must come after the normalisation above, so that "null" and empty text
			// both count as missing when checkMissing is true.
			if (retString == null && checkMissing)
				throw new ParameterException(JSONResponses.missing(param));

			if (retString == null) return null;

			try {
				return getSignedLong(retString);
			} catch (NumberFormatException e) {
				throw new ParameterException(JSONResponses.incorrect(param));
			}
	}
	
	// gets a long from a string
	public static long getNid(HttpServletRequest req, String param, boolean checkMissing)
			throws ParameterException {
			
			String retString = Convert.emptyToNull(req.getParameter(param));
			if (retString != null && (retString.equals("null") || retString.length() == 0))
			{
				retString = null;
			}
			
			
			if (retString == null && checkMissing)
				throw new ParameterException(JSONResponses.missing(param));

			// The primitive return gives 0 for an absent optional value, so callers cannot tell an
			// absent parameter from one sent as "0".
			if (retString == null) return 0;

			try {
				return getSignedLong(retString);
			} catch (NumberFormatException e) {
				throw new ParameterException(JSONResponses.incorrect(param));
			}
		}
		
	
	/**
	 * Behaves the same as getNid2: a missing value with checkMissing throws, a missing value
	 * without it gives null, and malformed text gives the incorrect-parameter error.
	 */
	public static Long getNID(HttpServletRequest req, String param,
			boolean checkMissing) throws ParameterException {

		String retString = Convert.emptyToNull(req.getParameter(param));
		if (retString != null && (retString.equals("null") || retString.length() == 0))
		{
			retString = null;
		}
		
		if (retString == null && checkMissing)
			throw new ParameterException(JSONResponses.missing(param));

		if (retString == null) return null;

		try {
			return getSignedLong(retString);
		} catch (NumberFormatException e) {
			throw new ParameterException(JSONResponses.incorrect(param));
		}
	}
	
	/**
	 * Follows the same steps as getNid, returning 0 for an absent optional value.
	 */
	public static long getLong(HttpServletRequest req, String param,
			boolean checkMissing) throws ParameterException {

		String retString = Convert.emptyToNull(req.getParameter(param));
		if (retString != null && (retString.equals("null") || retString.length() == 0))
		{
			retString = null;
		}
		
		if (retString == null && checkMissing)
			throw new ParameterException(JSONResponses.missing(param));

		if (retString == null) return 0;

		try {
			return getSignedLong(retString);
		} catch (NumberFormatException e) {
			throw new ParameterException(JSONResponses.incorrect(param));
		}
	}

	// basic String > int conversion
	public static int getInt(HttpServletRequest req, String param,
			boolean checkMissing) throws ParameterException {
		
		String retString = Convert.emptyToNull(req.getParameter(param));
		if (retString != null && (retString.equals("null") || retString.length() == 0))
		{
			retString = null;
		}
		
		if (retString == null) {
			if (checkMissing)
				throw new ParameterException(JSONResponses.missing(param));
			return 0;
		}

		try {
			// Integer.parseInt accepts only signed int text, so "3000000000" raises the
			// incorrect-parameter error.
			return Integer.parseInt(retString);
		} catch (NumberFormatException e) {
			throw new ParameterException(JSONResponses.incorrect(param));
		}
	}
	
	// returns a Long nid from a String, can land on either 
	// side of the +- divide
	public static Long getSignedLong(String value)
	{
		if (value == null) return null;
		if (value.length() > 0) {
			String s = value.substring(0,1);
			// A leading minus takes the signed Long.parseLong path, so "-5" gives -5 and anything
			// below Long.MIN_VALUE throws NumberFormatException. All other text goes to
			// Convert.parseUnsignedLong. A null string returns null.
			if (s.equals("-")) return Long.parseLong(value);
		}
		return Convert.parseUnsignedLong(value);
	}
	
	// gets a Java Long down to a 64 bit long?
	public static Long getSignedLong(long any_long)
	{
		// Negative values are returned unchanged. A non-negative value is written as decimal text
		// and parsed back through the unsigned path, so 42 becomes "42".
		if (any_long < 0) {
			return any_long;
		}
		return Convert.parseUnsignedLong(any_long + "");
	}
	
	public static String getUnsignedString(long val)
	{
		// Reads the bits as unsigned, so -1 gives "18446744073709551615" and 5 gives "5".
		return Long.toUnsignedString(val);
	}
	
	// returns a boolean from a String
	public static Boolean getBoolean(String value)
	{
		// Returns true only for "true" in any letter case; null, "yes" or "1" give false.
		return Boolean.parseBoolean(value);
	}
	
	// returns a List of Longs from a String in array form
	public static List<Long> getUnsignedLongListFromArrayString(String liststr)
	{
		if (liststr.length() == 0)
			return null;
		
		List<String> nidsStrList =  getStringListFromArrayString(liststr);
		
		// split drops trailing empty strings, so "[,]" yields no elements and returns null. Input
		// such as "[z1]" passes this check and returns an empty list.
		if (nidsStrList.size() == 0)
			return null;
		
		List<Long> finallist = new ArrayList<Long>();
		
		for (int i=0; i<nidsStrList.size(); i++)
		{
			// Entries are not trimmed. Three kinds are skipped: those starting with "z", empty
			// ones such as the middle of "[1,,2]", and the "object Object" text left from "[object
			// Object]" after bracket removal. So "[5,z9,7]" gives [5, 7].
			if (nidsStrList.get(i).startsWith("z"))
				continue;
			
			if (nidsStrList.get(i).length() == 0)
				continue;
			
			// skip stray "[object Object]" entries
			if (nidsStrList.get(i).equals("object Object"))
				continue;
			
			finallist.add(Conversions.getSignedLong(nidsStrList.get(i)));
		}
		
		return finallist;
	}
	
	// returns a List of Longs from a String in array form
	public static List<Long> getSignedLongListFromArrayString(String liststr)
	{
		// check for empty Strings before even considering this
		if (liststr.length() == 0)
			return null;
		
		List<String> nidsStrList =  getStringListFromArrayString(liststr);
		List<String> finalList = new ArrayList<>();
		
		for (String str : nidsStrList) {
			
			if (str.length() == 0)
				continue;
			
			if (str.startsWith("z"))
				continue;
			
			// skip stray "[object Object]" entries
			if (str.equals("object Object"))
				continue;
			
			finalList.add(str);
			
		}

	
		
		// This test uses the unfiltered split result, so it returns null only when splitting
		// produced nothing, as for "[,]". Input whose entries are all skipped, such as "[z1]",
		// returns an empty list.
		if (nidsStrList.size() == 0)
			return null;
		
		return finalList.stream().map(s -> Conversions.getSignedLong(s)).collect(Collectors.toList());
		
	}

	/**
	 * Unlike the other list parsers, this one trims each element and drops entries that are not
	 * numbers, so "[1, x, 3]" gives [1, 3].
	 */
	public static ArrayList<Integer> getIntListFromArrayString(String liststr) {
        // Remove brackets and trim whitespace
        String cleanStr = liststr.replace("[", "")
                                 .replace("]", "")
                                 .trim();
        
        // Split the string by comma
        String[] strArray = cleanStr.split(",");
        ArrayList<Integer> result = new ArrayList<>();
        
        // Parse each string element into Integer
        for (String s : strArray) {
            try {
                String trimmed = s.trim();
                if (!trimmed.isEmpty()) {
                    result.add(Integer.parseInt(trimmed));
                }
            } catch (NumberFormatException e) {
                // invalid numbers are skipped
            }
        }
        
        return result;
	}
	
	public static List<String> getStringListFromArrayString(String liststr)
	{
		String str = liststr.replace("[", "");
		str = str.replace("]", "");
		String[] str2 = str.split(",");
		// Arrays.asList returns a fixed-size list backed by the split array, so calling add or
		// remove on it throws UnsupportedOperationException. Every bracket is removed, not only
		// the outer pair, and elements keep their spaces.
		List<String> strlist = Arrays.asList(str2);
		return strlist;
	}
	
	public static ArrayList<Integer> getStringListFromArrayInteger(String liststr)
	{
		String str = liststr.replace("[", "");
		str = str.replace("]", "");
		String[] str2 = str.split(",");
		ArrayList<Integer> ints = new ArrayList<>();
		List<String> strlist = Arrays.asList(str2);
		
		for (int s=0; s<strlist.size(); s++)
		{
			// Elements are not trimmed, so "[1, 2]" throws NumberFormatException on " 2". "[]"
			// also throws, on its single empty element.
			ints.add(Integer.parseInt(strlist.get(s)));	
		}
		
		return ints;
	}
	
	
	// called on the string result from the UniByteArray info field, ex. [-34,10,45...]
	public static Byte[] getByteArrayFromSillyArrayString(String liststr)
	{
		// null, empty text and "[]" all give an empty Byte array; otherwise "[-34,10,45]" yields
		// {-34, 10, 45}.
		if (liststr == null || liststr.length() == 0 || liststr.equals("[]"))
			return new Byte[0];
		
		String str = liststr.replace("[", "");
		str = str.replace("]", "");
		
		String[] str2 = str.split(",");
		
		if (str2.length == 0)
			return new Byte[0];
		
		Byte [] B = new Byte [str2.length];
		
		// Byte.parseByte accepts only -128 to 127 with no spaces, so "[200]" or "[1, 2]" throws
		// NumberFormatException.
		for (int i=0; i<str2.length; i++)
			B[i] = Byte.parseByte(str2[i]);
		
		
		
		return B;
	}
	
	
	public static byte[] getBabyByteArrayFromSillyArrayString(String liststr)
	{
		// Unlike the boxed version, null or empty input returns null, and "[]" is not
		// special-cased: its one empty element reaches Byte.parseByte and throws.
		if (liststr == null || liststr.length() == 0)
			return null;
		
		String str = liststr.replace("[", "");
		str = str.replace("]", "");	
		String[] str2 = str.split(",");
		byte[] b = new byte[str2.length];
		
		for (int i=0; i<str2.length; i++)
			b[i] = Byte.parseByte(str2[i]);
	
		return b;
	}
	

	// given a String, return a seeded Long using sha256 and fullhashtoid
	public static Long getSeededLongFromString(String str)
	{
		// Convert.toBytes turns the text into bytes, SHA-256 digests them into 32 bytes, and
		// Convert.fullHashToId turns that digest into a Long.
		byte[] stringbytes = Convert.toBytes(str);
		byte[] newhash = Crypto.sha256().digest(stringbytes);
		Long finalLong = Convert.fullHashToId(newhash);
		return finalLong;
	}
	
	// transforms one (Seed) Long into another
	public static Long getSeededLongFromAnotherLong(Long longseed)
	{
		// The seed is hashed as its unsigned decimal text, so -1 hashes the string
		// "18446744073709551615". A null seed throws NullPointerException when unboxed.
		String longstring = getUnsignedString(longseed);
		byte[] longbytes = Convert.toBytes(longstring);
		byte[] newhash = Crypto.sha256().digest(longbytes);
		Long finalLong = Convert.fullHashToId(newhash);
		return finalLong;
		
	}
	//
	// crypto conversions
	//

	/**
	 * Convert a hex to a byte array, resilient to odd character lengths
	 * (by removing the trailing character if odd length)
	 */
	public static byte[] hexToBytes( String hex )
	{
		if ( hex == null ) return null;
		try {
			// An odd length drops the last character before decoding, so "abc" decodes as "ab" to
			// the single byte 0xab. Decoding errors are rethrown unchecked, with the hex text in
			// the message.
			if (hex.length() % 2 != 0) {
			    hex = hex.substring(0,hex.length() - 1);
			}
			return Hex.decode(hex);
		} catch (DecoderException e) {
			throw new RuntimeException("Could not parse hex string " + hex, e);
		}
	}

	public static String bytesToHex(byte[] hash) {
	    StringBuilder hexString = new StringBuilder(2 * hash.length);
	    for (int i = 0; i < hash.length; i++) {
	        // Masking with 0xff stops sign extension: byte -1 would otherwise print as "ffffffff"
	        // but here gives "ff".
	        String hex = Integer.toHexString(0xff & hash[i]);
	        // Single digits are padded so each byte takes two characters; for example {10, -1}
	        // gives "0aff".
	        if(hex.length() == 1) {
	            hexString.append('0');
	        }
	        hexString.append(hex);
	    }
	    return hexString.toString();
	}

}
