/*
 * Builds an annex pricing snapshot for one neuron at height h. It counts the neuron's outgoing
 * relons returned for that height, skipping types 4, 7 and 17 and NID_ANNEX relons, and notes how
 * many are sponsored and how many of those by ANNE. These counts are scaled by a Fibonacci factor
 * taken from the price level and added to the boosties. The results are a full price, a lower
 * buffered price and two payout figures, kept in public fields along with the intermediate values.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;

import java.util.ArrayList;
import java.util.Collection;

public class annexobj {

	public Long  nid;
	public long boosties;
	public int sponsored_relons;
	public ArrayList<NarrRecord> sponsored_rels = new ArrayList<NarrRecord>();
	public int non_awareness_relons;
	public int price_lvl;
	public int fibo_factor;
	public int rel_sponsor_val;
	public int non_a_val;
	public int factor_total;
	public long annex_price; 
	public long annex_price_with_buf;
	public int anne_sponsor_cnt = 0;
	public long anne_variance	= 0;
	public int rel_sponor_val_buf = 0;

	public static Long  _ANNEX_PRICE_VARIANCE = new Long(310);

	public long payoutforannex =0;

	public long payoutforannex_buf =0;

	public static annexobj calculatePriceWithHeight(NeuronsRecord nr, AnnexHelper.ANNEXCHG PHASE, int h, Long annex_payout_to) {

		annexobj AO = new annexobj();
	
		AO.nid 		= nr.getNid();
		AO.boosties 			= nr.getBoosties();
		AO.sponsored_relons		= 0;
		AO.non_awareness_relons 	= 0;
		AO.price_lvl = nr.getPriceLvl();

		AO.fibo_factor = AnnexHelper.nthFib(AO.price_lvl+3);

		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

		// During annex mining, grace and boosties mining the relon query uses h-1 instead of h.
		if( PHASE == AnnexHelper.ANNEXCHG.ANNEX_MINING || PHASE == AnnexHelper.ANNEXCHG.ANNEX_GRACE) {
			h-=1;
			npab.AL1Log("adjusting height to h="+h+" for calc, due to mining phase");
		}
		
		else if( PHASE == AnnexHelper.ANNEXCHG.BOOSTIES_MINING) {
			h-=1;
			npab.AL1Log("adjusting height to h="+h+" for calc, due to boosties mining phase");
		}
		
		Collection<NarrRecord> dbRecords = DBHelper.getAllOutsBefore(AO.nid, Integer.valueOf(h));

		npab.AL1Log("calculate price for "+ nr.getNid()+" price lvl:"+AO.price_lvl+" fibo_factor:"+AO.fibo_factor+" relons to process:"+dbRecords.size());

		for(NarrRecord r : dbRecords) {
			
			byte type = r.getType();
			
			if(type == 7   )continue;
			if(type == 4   )continue;
			if(type == 17   )continue;

			if( r.getReln().equals(Consts. NID_ANNEX  )) continue;
				
			Long sb =  r.getRelonSponsor();
			
			if( sb != null) {
				AO.sponsored_relons++;
				AO.sponsored_rels.add(r);
				
				if( sb.equals(Consts.NID_ANNE)) {
					AO.anne_sponsor_cnt++;
				}
			
			}

			// Reached by every relon that survives the filters, sponsored or not, so sponsored
			// relons are counted in both totals.
			AO.non_awareness_relons++;
			
		}

		AO.rel_sponsor_val = AO.sponsored_relons * AnnexHelper.RELON_SPONSOR_FIRE;

		AO.non_a_val = AO.non_awareness_relons * AnnexHelper.RELON_VALUE;

		// The buffers drop at least two relons: e.g. 5 sponsored with 1 by ANNE gives min(3, 4) =
		// 3 sponsored, and 8 relons give 6 for the unsponsored buffer; fewer than 2 clamps to 0.
		AO.rel_sponor_val_buf = ( Math.max(0, Math.min(AO.sponsored_relons - 2, AO.sponsored_relons- AO.anne_sponsor_cnt) ))  * AnnexHelper.RELON_SPONSOR_FIRE;

		int non_a_val_buf = Math.max(0, ( AO.non_awareness_relons  - 2)) * AnnexHelper.RELON_VALUE;
		
		// factor_total and factor_total_buf are int products, widened to long only after
		// multiplying.
		AO.factor_total = AO.fibo_factor * (AO.rel_sponsor_val   + AO.non_a_val);

		int factor_total_buf = AO.fibo_factor * (AO.rel_sponor_val_buf   + non_a_val_buf );

		AO.annex_price = (AO.factor_total 	+ AO.boosties);

		AO.annex_price_with_buf = factor_total_buf + AO.boosties;

		AO.payoutforannex 		= AO.fibo_factor * AO.non_a_val + AO.boosties;
		
		long val1 = AO.fibo_factor * non_a_val_buf + AO.boosties;
		
		long val2 = AO.annex_price - AO.rel_sponsor_val;
		
		// For an ANNE payout the buffered price and val2 drop to 45% with truncation, e.g. 333
		// becomes 149.
		if( annex_payout_to != null && annex_payout_to.equals(Consts.NID_ANNE)) {
			AO.annex_price_with_buf = AO.annex_price_with_buf * 45 / 100;
			val2 = val2 * 45 / 100;
		}

		AO.payoutforannex_buf = Math.min(val1, val2);;

		AO.anne_variance		= ( AO.anne_sponsor_cnt * AnnexHelper.RELON_SPONSOR_FIRE * AO.fibo_factor);
		
		// keep the buffered price at least _ANNEX_PRICE_VARIANCE below the full price
		if( AO.annex_price - AO.annex_price_with_buf < _ANNEX_PRICE_VARIANCE) {
			// E.g. a price of 1000 with buffered 900 is only 100 apart, under 310, so buffered
			// becomes 690; a price under 310 makes the buffered price negative.
			AO.annex_price_with_buf = AO.annex_price - _ANNEX_PRICE_VARIANCE;
		}
		
		npab.AL1Log("total relons in calculation:"+AO.non_awareness_relons+" fibfactor:"+AO.fibo_factor+" annex price w/ buf "+ AO.annex_price_with_buf);

		return AO;
	}

}
