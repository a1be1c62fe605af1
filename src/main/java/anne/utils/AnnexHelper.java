/*
 * Decides whether a neuron may be annexed, prices it for the JSON API, logs annex steps and lists
 * recent annex relons. The three check routines (calculatePriceNaked, AnnexHelperQuick,
 * enforceAnnexability) each walk a chain of rejections and stop at the first match. The two
 * routines returning String give null when the neuron is annexable and a reason otherwise, while
 * calculatePriceNaked writes its reason into the response object. printAnnexDebug writes a
 * neuron's stored price state, plus an annexobj breakdown when one is given, to the AL1 log; it is
 * called on the rejection paths of the String routines and by bumpBoosties.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.neurons.NeuronAnndle;
import anne.neurons.PDN;

import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class AnnexHelper {

	public static int RELON_SPONSOR_FIRE = 300;
	public static int RELON_VALUE =2000;

	/**
	 * Phase tags that are printed in annex debug logs and passed to the price calculation;
	 * ANNEX_MINING also makes printAnnexDebug print the price level after commit as one above the
	 * stored level.
	 */
	public enum ANNEXCHG {
		ANNEX_API, BOOSTIES_API, ANNEX_VALIDATE, ANNEX_VIA_MERGE_API, BOOSTIES_VALIDATE, ANNEX_VIA_MERGE_VALIDATE,
		ANNEX_MINING, ANNEX_VIA_MERGE_MINING, BOOSTIES_MINING, ANNEX_GRACE, ANNEX_VIA_MERGE_GRACE
	}

	/**
	 * Adds boosties to the neuron through the given context, then reads the neuron by nid to write
	 * a BOOSTIES_MINING debug entry that names the amount added.
	 */
	public static void bumpBoosties(DSLContext ctx, Long nid, long boosties) {
		NeuronHelper.incrimentBoosties(ctx, nid, boosties);

		NeuronsRecord nr = DBHelper.getNeuron(nid);
		printAnnexDebug(ANNEXCHG.BOOSTIES_MINING, null, nr, "bumpBoosties " + boosties, null);
	}

	// fills resp for the json API with the annex price breakdown of a neuron,
	// or with the reason it cannot be annexed
	public static void calculatePriceNaked(JsonObject resp, Long nid) {
		


		
		// A missing neuron returns a zero price with status bad; every later rejection uses the
		// same three properties: a zero price, a reason and status bad.
		NeuronsRecord nr = DBHelper.getNeuron(nid);
		if (nr == null) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "This neuron doesn't exist.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		}
		Long owned_by = nr.getOwnedBy();
		// A null owner passes; only a neuron owned by some nid other than ANNE is refused.
		if ((owned_by != null) && (owned_by.longValue() != Consts.NID_ANNE.longValue())) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "Must be owned by ANNE");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		}
		// An ntype of 1 skips the ANNE SYS CLASS branch test here, and this test is not gated by
		// height, unlike the one in the String routines.
		if (nr.getNtype().byteValue() != 1) {
			if (BEMCHASE.isChildOfClass(nid, Consts.NID_ANNE_SYS_CLASS)) {
				resp.addProperty("price_in_annies", 0);
				resp.addProperty("reason",
						"Non-inst neurons in the ANNE SYS CLASS be-tree branch are not annexable");
				resp.add("status", new JsonPrimitive("bad"));
				return;
			}
		}
	
		

		if (nr.getBe().longValue()==Consts.NID_ANNDLE.longValue() ||  nr.getBe().longValue()==NeuronAnndle.NID_SUBANNDLE.longValue()) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "YOU CANNOT ANNEX AN ANNDLE or SUBANNDLE.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		} 
		
		

		if (nr.getBe().longValue()==Consts.NID_BOUNTY.longValue()) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "YOU CANNOT ANNEX A BOUNTY.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		} 
		


		if (nr.getBe().longValue()==Consts.NID_ASDF.longValue()) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "YOU CANNOT ANNEX AN ASDF.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		} 

		if (PDN.IsPDN_class(nr.getBe())) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "YOU CANNOT ANNEX A PDN.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		}


		if (Consts.isKeylessSellable(nr.getOrigin())) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "You cannot annex a sellable");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		}

		if (nr.getBe().longValue()==Consts.NID_STREAMPAY.longValue() || nr.getBe().longValue()==Consts2.NID_NUME.longValue()
				|| nr.getBe().longValue()==Consts2.NID_NUMESTONE.longValue()) {
			resp.addProperty("price_in_annies", 0);
			resp.addProperty("reason", "YOU CANNOT ANNEX A STREAMPAY, NUME or NUMESTONE.");
			resp.add("status", new JsonPrimitive("bad"));
			return;
		}

		// NOW THIS CODE SHOULD BE ONLY COMPUTE WHEN EVERYTHING IS OK
		JsonObject rez = new JsonObject();
		// Status good is set before pricing; the price comes from
		// annexobj.calculatePriceWithHeight at the current chain height under the ANNEX_API phase.
		resp.add("status", new JsonPrimitive("good"));
		int h = ANNE.getBlockchain().getHeight();
		annexobj AO = annexobj.calculatePriceWithHeight(nr, ANNEXCHG.ANNEX_API,h, null);

		// The nid is written as an unsigned decimal, so ids with the top bit set do not show as
		// negative.
		rez.addProperty("nid", Convert.toUnsignedLong(AO.nid));
		rez.addProperty("boosties", AO.boosties);
		rez.addProperty("sponsored_relons", AO.sponsored_relons);
		rez.addProperty("non_awareness_relons", AO.non_awareness_relons);
		rez.addProperty("price_lvl", AO.price_lvl);
		rez.addProperty("fibo_factor", AO.fibo_factor);
		rez.addProperty("rel_sponsor_val", AO.rel_sponsor_val);
		rez.addProperty("non_a_val", AO.non_a_val);
		rez.addProperty("factor_total", AO.factor_total);
		rez.addProperty("annex_price", AO.annex_price);

		resp.add("result", rez);
	}

	/**
	 * Writes a block of lines to the AL1 log: phase and height, the optional msg and new sponsor
	 * in signed and unsigned form, the neuron's stored price level and previous annex price, then
	 * A0's breakdown when A0 is given. A null neuron logs only a marker line.
	 */
	public static void printAnnexDebug(ANNEXCHG phase, annexobj A0, NeuronsRecord neuron,
			String msg, Long newSponsor) {
		NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
		if (neuron == null) {
			npab.AL1Log("************ ANNEX DEBUG *** NULL NEURON PTR *************");
			return;
		}

		String name = DBHelper.getTextFromNid(neuron.getNid());

		npab.AL1Log("************ ANNEX DEBUG *** phase " + phase.toString() + "** h=" + ANNE.getHeight()
				+ " *************");

		if (msg != null) {
			npab.AL1Log("msg: " + msg);
		}

		npab.AL1Log("name:" + name + " nid:" + neuron.getNid() + " ("
				+ Conversions.getUnsignedString(neuron.getNid().longValue()) + ")");

		if (newSponsor!= null) {
			npab.AL1Log("new sponsor:" + newSponsor + " (" + Conversions.getUnsignedString(newSponsor.longValue()) + ")");
		}

		npab.AL1Log("price lvl (from neuron):" + neuron.getPriceLvl());
		// For ANNEX_MINING the level after commit is the stored level plus one, so a stored 4 logs
		// as 5; this value is only printed, never written.
		if (phase.equals(ANNEXCHG.ANNEX_MINING)) {
			npab.AL1Log("price lvl after commit:" + (neuron.getPriceLvl() + 1));
		}
		if (neuron.getPrevAnnexPrice() != null) {
			npab.AL1Log("last annies:" + neuron.getPrevAnnexPrice());
		} else {
			npab.AL1Log("last annies: none");
		}

		if (A0 != null) {
			npab.AL1Log("A0_annex_price:" + A0.annex_price);
			npab.AL1Log("A0_price_lvl:" + A0.price_lvl);
			if (phase.equals(ANNEXCHG.ANNEX_MINING)) {
				npab.AL1Log("A0 price lvl after commit:" + (A0.price_lvl + 1));
			}

			npab.AL1Log("A0 boosties:" + A0.boosties);
			npab.AL1Log("A0_factor_total:" + A0.factor_total);
			npab.AL1Log("A0_fibo_factor:" + A0.fibo_factor);
			npab.AL1Log("A0_non_a_val:" + A0.non_a_val);
			npab.AL1Log("A0_non_awareness_relons:" + A0.non_awareness_relons);
			npab.AL1Log("A0_sponsored_relons:" + A0.sponsored_relons);
			npab.AL1Log("A0_rel_sponsor_val:" + A0.rel_sponsor_val);

		}

		npab.AL1Log("______________________________________________");

	}

	/**
	 * Runs the annexability checks on an already loaded record, without the identity-instance and
	 * previous-hash checks that enforceAnnexability adds. Returns null if every check passes and
	 * the reason text otherwise; nr must be non-null because its fields are read at once.
	 */
	public static String AnnexHelperQuick( NeuronsRecord nr, Long newSponsor, ANNEXCHG phase) {

		// very difficult chore you must ensure these are the same checks in lots of
		// locations!

		if (Consts.isKeylessSellable(nr.getOrigin())) {
			printAnnexDebug(phase, null, nr, "You cannot annex a sellable", newSponsor);
			return "You cannot annex a sellable";
		}
		if ((nr.getOwnedBy() != null) && (nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue())) {
			printAnnexDebug(phase, null, nr, "ANNEX be owned by ANNE", newSponsor);
			return "Must be owned by ANNE";
		}
		
		// A null newSponsor never matches, so this check passes when no sponsor is given.
		if ((nr.getSponsoredBy() != null) &&(nr.getSponsoredBy().equals(newSponsor))) {
			printAnnexDebug(phase, null, nr, "ANNEX be owned by ANNE", newSponsor);
			return "Cannot annex a neuron you already sponsor.";
		}

		
		
		
		if (nr.getBe().longValue()==Consts.NID_ANNDLE.longValue() ||  nr.getBe().longValue()==NeuronAnndle.NID_SUBANNDLE.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX AN ANNDLE or SUBANNDLE.", newSponsor);
			return "YOU CANNOT ANNEX AN ANNDLE or SUBANNDLE.";
		}

		
		
		
		if (nr.getBe().longValue()==Consts.NID_BOUNTY.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A BOUNTY.", newSponsor);
			return "YOU CANNOT ANNEX A BOUNTY.";
		}
	
		if (nr.getBe().longValue()==Consts.NID_ASDF.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX AN ASDF.", newSponsor);
			return "YOU CANNOT ANNEX AN ASDF.";
		}

		// this is the streampay neuron object
		if (nr.getBe().longValue()==Consts.NID_STREAMPAY.longValue()) {
				printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A STREAMPAY.",  newSponsor);
				return "YOU CANNOT ANNEX A STREAMPAY.";
		}
		
		if (nr.getBe().longValue()==Consts2.NID_NUME.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A NUME.",  newSponsor);
			return "YOU CANNOT ANNEX A NUME.";
	}
		
		if (nr.getBe().longValue()==Consts2.NID_NUMESTONE.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A NUMESTONE.",  newSponsor);
			return "YOU CANNOT ANNEX A NUMESTONE.";
	}

		if (PDN.IsPDN_class(nr.getBe())) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A PDN.",  newSponsor);
			return "YOU CANNOT ANNEX A PDN.";
		}

		// The ANNE SYS CLASS branch is refused only once the no_annex_sysclass fix is active at
		// the current height, and Gregorian date neurons stay annexable even then.
		if (THEFIXER.isFix( ANNE.getHeight(),THEFIXER.no_annex_sysclass )){
			if (nr.getBe().longValue()!= Consts.NID_DATE_GREGORIAN.longValue()) {
				if (BEMCHASE.isChildOfClass(nr.getNid(), Consts.NID_ANNE_SYS_CLASS)) {
					printAnnexDebug(phase, null, nr, "Neurons in the ANNE SYS CLASS be-tree branch are not annexable",  newSponsor);
					return "Neurons in the ANNE SYS CLASS be-tree branch are not annexable";
				}
			}
		}
	
		
		return null;
		

	}
	
	/**
	 * Loads the neuron and applies the full check chain, returning null when it may be annexed and
	 * the first failing reason otherwise. Unlike AnnexHelperQuick, it also refuses instances
	 * (ntype 1) of the identity class and checks ref_hash against the stored previous annex hash.
	 */
	public static String enforceAnnexability(  Long nid, String ref_hash, String thisFullHash, Long newSponsor,	ANNEXCHG phase) {
	

		// very difficult chore you must ensure these are the same checks in lots of
		// locations!
		NeuronsRecord nr = DBHelper.getNeuron(nid);
		if (nr == null) {
			return "this nid " + nid + " does not exist in your annode.";
		}
		if (Consts.isKeylessSellable(nr.getOrigin())) {
			printAnnexDebug(phase, null, nr, "You cannot annex a sellable", newSponsor);
			return "You cannot annex a sellable";
		}
		if ((nr.getOwnedBy() != null) && (nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue())) {
			printAnnexDebug(phase, null, nr, "ANNEX must be owned by ANNE", newSponsor);
			return "Must be owned by ANNE";
		}

		if (Consts.IsIdentity_class(nr.getBe())) {
			 if (nr.getNtype().byteValue() == 1) {
					printAnnexDebug(phase, null, nr, "Can't annex an instance of the identity class", newSponsor);
					return"Cannot annex an instance of the identity class.";
			 }
		}
		
		if ((nr.getSponsoredBy() != null) &&(nr.getSponsoredBy().equals(newSponsor))) {
			printAnnexDebug(phase, null, nr, "ANNEX be owned by ANNE", newSponsor);
			return "Cannot annex a neuron you already sponsor.";
		}

		
		
		
		if (nr.getBe().longValue()==Consts.NID_ANNDLE.longValue() ||  nr.getBe().longValue()==NeuronAnndle.NID_SUBANNDLE.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX AN ANNDLE or SUBANNDLE.", newSponsor);
			return "YOU CANNOT ANNEX AN ANNDLE or SUBANNDLE.";
		}

		
		
		
		if (nr.getBe().longValue()==Consts.NID_BOUNTY.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A BOUNTY.", newSponsor);
			return "YOU CANNOT ANNEX A BOUNTY.";
		}
	
		if (nr.getBe().longValue()==Consts.NID_ASDF.longValue()) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX AN ASDF.", newSponsor);
			return "YOU CANNOT ANNEX AN ASDF.";
		}

		// this is the streampay neuron object
		if (nr.getBe().longValue()==Consts.NID_STREAMPAY.longValue()) {
				printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A STREAMPAY.", newSponsor);
				return ("YOU CANNOT ANNEX A STREAMPAY.");
		}
		
		// These two rejections return without writing a debug log entry.
		if (nr.getBe().longValue()==Consts2.NID_NUME.longValue()) {
			return ("YOU CANNOT ANNEX A NUME.  NOPE.");
	}
		
		if (nr.getBe().longValue()==Consts2.NID_NUMESTONE.longValue()) {
			return ("YOU CANNOT ANNEX A NUMESTONE.");
	}

		if (PDN.IsPDN_class(nr.getBe())) {
			printAnnexDebug(phase, null, nr, "YOU CANNOT ANNEX A PDN.", newSponsor);
			return "YOU CANNOT ANNEX A PDN.";
		}

		if (THEFIXER.isFix( ANNE.getHeight(),THEFIXER.no_annex_sysclass )){
			if (nr.getBe().longValue()!= Consts.NID_DATE_GREGORIAN.longValue()) {
				if (BEMCHASE.isChildOfClass(nid, Consts.NID_ANNE_SYS_CLASS)) {
					printAnnexDebug(phase, null, nr, "Neurons in the ANNE SYS CLASS be-tree branch are not annexable", newSponsor);
					return	 "Neurons in the ANNE SYS CLASS be-tree branch are not annexable";
				}
			}
		}
	
		// The hash rule applies only when a previous hash is stored and ref_hash is non-empty, so
		// a null or empty ref_hash skips it. Otherwise ref_hash must exactly equal the
		// Convert.toHexString form of the stored bytes; a hex string that differs only in letter
		// case from that output fails.
		byte[] fullHash = nr.getPrevAnnexHash();
		//prev full_hash might be null if there has been no annexing and the field didn't exist
		if ((fullHash != null) &&
				(fullHash.length > 0)) {
			// not null not empty
			if ((ref_hash!= null) && (ref_hash.length() > 0)) {
				String fh = Convert.toHexString(fullHash);
				if (fh.equals(ref_hash) == false) {
					printAnnexDebug(phase, null, nr, "must reference the full ref hash of the previous annex", newSponsor);
					return "must reference the full ref hash of the previous annex";
				}
			}
		}
		
		return null;
		

	}

	/**
	 * Returns the nth Fibonacci number, with fib(1) = fib(2) = 1, by building the sequence in a
	 * list. Trace for 5: the list starts 1,1,2, the step n=3 adds 3 and the step n=4 adds 5, which
	 * is returned. For nth of 0 or below the loop never runs and 0 is returned.
	 */
	public static int nthFib(int nth) {
		if ((nth == 1) ||
				(nth == 2)) {
			return 1;
		} else if (nth == 3) {
			return 2;
		} else {
			ArrayList<Integer> seq = new ArrayList<>();
			seq.add(1);
			seq.add(1);
			seq.add(2);
			int nextval = 0;
			for (int n = 3; n < nth; n++) {
				nextval = seq.get(n - 1) + seq.get(n - 2);
				seq.add(nextval);
			}
			return nextval;
		}

	}

	
	/**
	 * Fetches narr rows whose relation is NID_ANNEX and whose target type is 1, newest height
	 * first, with at most limit rows; rows that share a height come back in no set order.
	 */
	public static Collection<NarrRecord> queryForLatestXANNEX(int limit) {
		
        return Db.useDSLContext(ctx -> {
            SelectConditionStep<NarrRecord> request=
                    ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.RELN.eq(Consts.NID_ANNEX))
                    .and(Narr.NARR.TO_TYPE.eq((byte) 1))//to a neuron
                    ;
            return request.orderBy(Narr.NARR.HEIGHT.desc())
                    .limit(limit)
                    .fetch();
        });


	}

	



}
