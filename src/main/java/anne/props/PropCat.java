/*
 * A plain holder pairing a property category name with its description.
 */
package anne.props;

public class PropCat {

    public String catname;
    public String catdesc;
    
    public PropCat( String catname,  String catdesc){
        
        this.catname = catname;
        this.catdesc = catdesc;

    }
}
