/*
 * Mutable holder for one String and one Long, both starting null, so code handed the holder can
 * set values that its caller reads back afterwards.
 */
package anne.utils;

public class PtrCheat {
    private String refString;
    private Long refLong;

    public void setRefString(String ref) {
        this.refString = ref;
    }
    public String getRefString() {
        return this.refString;
    }
    public void setRefLong(Long refLong) {
        this.refLong = refLong;
    }
    public Long getRefLong() {
        return this.refLong;
    }
}
