package anne.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

	@Test
	void rejectedTakeIsNotKept() {
		MakeTakePair mtp = new MakeTakePair(relon(9310L, 1000000L, "50000"));
		assertTrue(mtp.addTake(relon(9311L, 200000L, "9310")));
		// below the 100k annies minimum
		assertFalse(mtp.addTake(relon(9312L, 50000L, "9310")));
		assertEquals(1, mtp.narr_of_takes.size());
		assertEquals(Long.valueOf(9311L), mtp.txid_of_take);
		assertEquals(Long.valueOf(800000L), mtp.annies_remaining);
	}
}
