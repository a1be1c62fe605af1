/*
 * Holds block-based counters: a start block, a count with its maximum, a reset block delta, and a
 * penalty box value that starts at 0.
 */
package anne.utils;

public class SandBag {
    int start_block = 0;
    int cnt = 0;
    int max_cnt = 0;
    int reset_block_delta = 0;
    int penalty_box  = 0;

    public SandBag(int start_block, int cnt, int max_cnt, int reset_block_delta) {
        this.start_block = start_block;
        this.cnt = cnt;
        this.max_cnt = max_cnt;
        this.reset_block_delta = reset_block_delta;
    }
}
