/*
 * Describes one configurable property: its key, the typed Prop it refers to, a description, its
 * PropCat category, and the Class of its value type.
 */
package anne.props;

import brs.props.Prop;

public class PropD<T> {

    public String key;
    public Prop<T> prop;
    public String desc;
    public PropCat pc;
    /**
     * Holds the runtime class of T, which generic type erasure would otherwise hide.
     */
    public Class<T> typeClass;
    
    public PropD( String key , Prop<T> prop , String desc, PropCat pc, Class<T> classType){
                
        this.key = key;
        this.prop = prop;
        this.desc = desc;
        this.pc = pc;
        this.typeClass = classType;
    }
}
