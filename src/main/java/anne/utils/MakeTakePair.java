package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;

import java.util.ArrayList;
import java.util.HashMap;

public class MakeTakePair {

	public Long txid_of_make;
	public Long txid_of_take;
	public NarrRecord narr_of_make = null;
	public ArrayList<NarrRecord> narr_of_takes;

	public Long original_risk_annies; /* this is the amount su risked in make tx, in annies- and this should make gen annies + this value */

	public Long annies_remaining; /* this is the amount left to add as takes */

	public Boolean bHAS_ANNIES_REMAINING;

	public int apips; /* this is the APIPS su staked */

	public long max_takable_annies; /* this is the maximum annies we can take */


	public long getMakerNid() {
		return narr_of_make.getRelonSponsor();
	}




		public MakeTakePair(NarrRecord narrofmake)
			{
			this.txid_of_make = null;
			this.txid_of_take = null;
			this.narr_of_make = null;
			this.narr_of_takes = new ArrayList<>();
			this.original_risk_annies = 0L;
			this.annies_remaining = 0L;
			this.bHAS_ANNIES_REMAINING = true;
			this.apips = 1;
			this.max_takable_annies = 0L;

			txid_of_make = narrofmake.getTransactionId();
			narr_of_make = narrofmake;
			original_risk_annies = narrofmake.getAnnies();
			 apips = Integer.parseInt( narrofmake.getToS());
			max_takable_annies = (( original_risk_annies * ( (long) (100000-apips) ) )/((long)apips) );

			 annies_remaining=max_takable_annies;

			 bHAS_ANNIES_REMAINING = true;
		}
/* can we take this amount of risk aka is it valid to take this much */
public Boolean isValidTake(Long desired_annie_risk_to_take)
{
	/* can't take less than 100k annies */
	if (desired_annie_risk_to_take < 100000)
		{
		return false;
		}
	Long howmanyleft = (annies_remaining - desired_annie_risk_to_take);
	if (howmanyleft >= 0)
		return true;

	return false;
}

public Boolean addTake(NarrRecord narroftake)
{
	Boolean bVALID_TAKE = isValidTake(narroftake.getAnnies());

	if (bVALID_TAKE == false)
		{
		return false;
		}

	txid_of_take = narroftake.getTransactionId();
	narr_of_takes.add(narroftake);

	annies_remaining -= narroftake.getAnnies();

	if (annies_remaining >= 100000)
		bHAS_ANNIES_REMAINING = true;
	else bHAS_ANNIES_REMAINING = false;

	return true;
}



public String isValidToTake(final long amountNQT)
{
	if (amountNQT < 100000)
		return "must take atleast 1k annecoin (100,000 annies)";

	if (this.bHAS_ANNIES_REMAINING == false)
		return "no more risk remaining to take";

	Boolean bvalid = isValidTake(amountNQT);

	if (bvalid)
		return null;

	return ("there is not enough risk remaining to cover " + amountNQT + " annies");
}

public long calculateTakerPayout(long takerRisk) {
	if (takerRisk > 0 && apips > 0 && apips < 100000)
	{
		return takerRisk + (takerRisk * ((long)apips)) / (100000 - (long)apips);
	}
	return 0;
}


public void populateRefundHashmap(HashMap<Long, Long> payoutto_annies) {

	long audit_maker = 0;
	long audit_taker = 0;

	Long maker_nid = narr_of_make.getRelonSponsor(); /* the after relon sponsor
        (why are you the sponsor) */

	if (payoutto_annies.containsKey(maker_nid))
	{
		Long annies_thus_far = payoutto_annies.get(maker_nid);
		annies_thus_far += narr_of_make.getAnnies();
		payoutto_annies.put(maker_nid, annies_thus_far);
	}
	else
	{
		payoutto_annies.put(maker_nid, narr_of_make.getAnnies());
	}

	audit_maker += narr_of_make.getAnnies();

	 for (NarrRecord tnarr : narr_of_takes)
	 {
		 Long taker_nid = tnarr.getRelonSponsor(); /* the after relon sponsor
         (why are you the sponsor) */
			if (payoutto_annies.containsKey(taker_nid))
				 {
				 Long annies_thus_far = payoutto_annies.get(taker_nid);
				 annies_thus_far += tnarr.getAnnies();
				 payoutto_annies.put(taker_nid, annies_thus_far);
				 }
				 else
				 {
				 payoutto_annies.put(taker_nid, tnarr.getAnnies());
				 }

	 	audit_taker += tnarr.getAnnies();
 	}

	NetworkParametersAnneBase.getInstance().AL1Log("refund for make txid:" + narr_of_make.getTransactionId() + "audit taker:" + audit_taker + " audit maker:" + audit_maker);


}

public Long getMakerTxid() {
 	return narr_of_make.getTransactionId();
}

}
