/*
 * Pairs a string with a node id, kept in plain lists. getNid scans a list in order and returns the
 * id of the first pair whose string matches, or null if none does.
 */
package anne.utils;

import java.util.ArrayList;

public class StringNidPair {

	public String s1;
	public Long n1;
	public StringNidPair(String s1, Long n1) {
		this.s1 = s1;
		this.n1 = n1;
	}
	
	public static void makeStringNidPair(String s1, Long n1, ArrayList<StringNidPair> stps) {
		StringNidPair snp = new StringNidPair(s1, n1);
		stps.add(snp);
	}
	
	public static Long getNid(String s1, ArrayList<StringNidPair> stps) {
		for(int s=0;s<stps.size();s++) {
			if(stps.get(s).s1.equals(s1)) {
				return stps.get(s).n1;
			}
		}
		return null;
	}
}
