/*
 * Pairs a long id with a count that starts at one when constructed.
 */
package anne.utils;

public class LongIntCnt
{
    public long longid;
    public int cnt = 0;

    public LongIntCnt(long longid)
    {
        this.longid = longid;
        cnt = 1;
    }
}
