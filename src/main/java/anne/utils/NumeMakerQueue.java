/*
 * Holds the arguments for one numiner nume so it can be built later. The constructor captures
 * them, and makeNume forwards them with the unique-count flag to NumesHelper.makeNuminerNume,
 * using the context supplied at call time.
 */
package anne.utils;

import org.jooq.DSLContext;

public class NumeMakerQueue {

	/*
	 * inPUT PARAMS
	 */
	private String ticket;

	private String blockidstr;
	private Long user_nid;
	private String title;
	private Long type_nid;
	private Long original_txid;
	private int total_cnt;
	private int this_cnt;
	private int h;
	private Long annies;
	private Boolean bUSE_UNIQUE_CNT = false;

	public NumeMakerQueue(String blockid,
			Long user_nid,
			String title,
			Long type_nid,
			String ticket2,
			Long otxid,
			int this_cnt,
			int total_cnt,
			int h,
			long annies) {
		ticket = ticket2;
		blockidstr = blockid;
		this.user_nid = user_nid;
		this.title = title;
		this.type_nid = type_nid;
		original_txid = otxid;
		this.this_cnt = this_cnt;
		this.total_cnt = total_cnt;
		this.h = h;
		this.annies = annies;
	}

	public void makeNume(DSLContext ctx) {

		NumesHelper.makeNuminerNume(ctx,
				blockidstr,
				user_nid,
				title,
				type_nid,
				ticket,
				original_txid,
				this_cnt,
				total_cnt,
				h,
				annies,
				bUSE_UNIQUE_CNT);
	}

	/**
	 * Takes effect only if called before makeNume; the flag starts false and nothing here resets
	 * it.
	 */
	public void useUniqueCnt() {
		bUSE_UNIQUE_CNT = true;
	}

}
