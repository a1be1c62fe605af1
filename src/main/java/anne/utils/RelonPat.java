/*
 * Holds a relon search pattern. The two factories differ only in the target they copy, a string
 * to_s or a long to_a, leaving the other target null; each also copies from_nid, type, reln_nid and to_type.
 */
package anne.utils;

public class RelonPat { 
    public Byte type;
    public Long from_nid;
    public Long reln_nid;
    public Byte to_type;
    public Long to_a;
    public String to_s;

    public static RelonPat relonSearchPat(Long from_nid, Byte type, Long reln_nid, Byte to_type, String to_s) {
        RelonPat rp = new RelonPat();
        rp.type = type;
        rp.reln_nid = reln_nid;
        rp.to_type = to_type;
        rp.to_s = to_s;
        rp.from_nid = from_nid;
        return rp;
    }

    public static RelonPat relonSearchPat(Long from_nid, Byte type, Long reln_nid, Byte to_type, Long to_a) {
        RelonPat rp = new RelonPat();
        rp.type = type;
        rp.reln_nid = reln_nid;
        rp.to_type = to_type;
        rp.to_a = to_a;
        rp.from_nid = from_nid;
        return rp;
    }
}
