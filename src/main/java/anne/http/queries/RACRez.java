/*
 * Holds a rac string, its beClass string and an int conf value.
 */
package anne.http.queries;

public class RACRez{
	public int conf = 0;
	public String rac = "";
	public String beClass = "";
	public RACRez(String r, String b, int c){
		rac = r;
		beClass = b;
		conf = c;
	}
}
