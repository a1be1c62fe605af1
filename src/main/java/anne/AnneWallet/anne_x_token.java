/*
 * Holds one token from anne_x_tokenize: its type, an optional subtype, an operator with its map
 * entry, and a text value that can be extended.
 */
package anne.AnneWallet;

import java.util.Map;

public class anne_x_token {
	public anne_x_tokenize.TOKENTYPE tokentype=null;
	public anne_x_tokenize.TOKENTYPE subTokenType=null;
	public String operator=null;
	public Map.Entry<String, String> theOp=null;
	/**
	 * Starts empty, not null, so appendValue can build the text piece by piece.
	 */
	public String value="";
	
	public anne_x_token(anne_x_tokenize.TOKENTYPE tokentype) {
		this.tokentype=tokentype;
	}
	public anne_x_token(anne_x_tokenize.TOKENTYPE tokentype, String op, Map.Entry<String, String> theOp) {
		this.tokentype=tokentype;
		this.operator=op;
		this.theOp=theOp;
	}
	public anne_x_token(anne_x_tokenize.TOKENTYPE tokentype, String value) {
		this.tokentype=tokentype;
		this.value=value;
	}
	public Boolean isTokenType(anne_x_tokenize.TOKENTYPE test) {
		// test must be non-null, since equals is called on it rather than on the stored type.
		if(test.equals(this.tokentype))
			return true;
		return false;
	}
	public void appendValue(String suffix) {
		this.value+=suffix;
	}
	public void setTokenType(anne_x_tokenize.TOKENTYPE tt) {
		this.tokentype=tt;
	}
	public void setSubTokenType(anne_x_tokenize.TOKENTYPE stt) {
		this.subTokenType=stt;
	}
	public void setOp(Map.Entry<String,String> theOp) {
		this.theOp=theOp;
	}
	public void setValue(String value) {
		this.value=value;
	}	
}
