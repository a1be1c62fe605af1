/*
 * Records an account id, the balance it must have at a height, and an annies offset.
 */
package anne.utils;

public class Bungle {

    public Long bungled_acct_id = 0L;
    public Long balance_must_be = 0L;
    public Integer height = 0;
    public Long offset_annies = 0L;

    public Bungle(long id, long balance_must_be, int height, long offset)
    {
        this.bungled_acct_id = id;
        this.balance_must_be = balance_must_be;
        this.height = height;
        this.offset_annies = offset;
    }

}
