package anne.utils;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import anne.db.tables.records.NarrRecord;

import org.junit.jupiter.api.Test;

class MakeTakePairTest {

	private static NarrRecord relon(long txid, long annies, String to_s) {
		NarrRecord r = new NarrRecord();
		r.setTransactionId(txid);
		r.setAnnies(annies);
		r.setToS(to_s);
		return r;
	}

	@Test
	void takeLimitFollowsTheMakersRate() {
		// 1M annies risked at rate 50000 cover takes of 1M annies in all
		MakeTakePair mtp = new MakeTakePair(relon(9300L, 1000000L, "50000"));
		assertNull(mtp.isValidToTake(1000000L));
		assertNotNull(mtp.isValidToTake(1000001L));
	}

}
