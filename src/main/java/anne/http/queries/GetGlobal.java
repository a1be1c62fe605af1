/*
 * Checks whether a value is still free within a given global class, branching on class_nid. Most
 * classes first look for a narr record with that text under the class with be Consts.NID_ANNE,
 * then for a collab record with the same text. Either hit gives ALREADY_TAKEN; otherwise the reply
 * is "good"/"available". Images match by fingerprint, and dates end with NeuronDate.testDate.
 * Anorg names are validated and then looked up with a null be. Anndles add pricing and lunar-cycle
 * figures from AnndleHelper. Neither anorg nor anndle is checked against collab records. Unknown
 * classes get an illegal-attempt error.
 */
package anne.http.queries;

import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.neurons.NeuronAnorg;
import anne.neurons.NeuronDate;
import anne.neurons.NeuronImg;
import anne.utils.AnndleHelper;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class GetGlobal extends APIServlet.JsonRequestHandler
{
	public GetGlobal()
	{
		super(new APITag[] {APITag.HYPERGRAPH}, "class_nid", "value");
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws ParameterException
	{
		Long class_nid = Conversions.getNid(req, "class_nid", true);
		
		String value = req.getParameter("value");
		if (value == null) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("The value parameter is required");
		// Trimming means surrounding whitespace cannot make a distinct value; for example, " 42 "
		// is checked as "42".
		value = value.trim();
		
		NarrRecord rr = null;
		
		// class_nid is a boxed Long, so equals compares values, whereas == would compare object
		// identity.
		if (class_nid.equals(Consts.NID_INTEGER)) {	 
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The number '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The number '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_IMG)) {
			// Images are matched by fingerprint through NeuronImg.getImgByFinger instead of by
			// text and be.
			NarrRecord ifrr = NeuronImg.getImgByFinger(value);
			if (ifrr != null) return AE_HTTP.EXIT_GOOD_BUT(ifrr, ("that img fingerprint already exists"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The fingerprint '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_DATE_GREGORIAN)) {
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The date '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The date '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			// When neither lookup finds the date, the reply comes from NeuronDate.testDate instead
			// of a fixed "available" message.
			JsonElement r = NeuronDate.testDate(value, true);
			return r;
		}
		else if (class_nid.equals(Consts.NID_LOCATION)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The location '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The location '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		
		else if (class_nid.equals(Consts.NID_ANNDLE)) {
		 
	
			
			// Anndles are checked only against existing narr records.
			rr = DBHelper.getNarrByTextAndBe(Consts.NID_ANNDLE, value, Consts.NID_ANNE);
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The anndle '"+value+"' is already taken"), AE_HTTP.ALREADY_TAKEN); 
			
			JsonObject goodObj = (JsonObject) JsonHelper.processMsgReturn("good", "available");
			
			//price and lunar cycle data for the anndle
			
			AnndleHelper AB = new AnndleHelper(value);
			
			JsonObject ab = new JsonObject();
			ab.addProperty("anndle", AB.anndle);
			ab.addProperty("anndle_annies_price", AB.anndle_annies_price);
			// The ANNE price is the annies price divided by 100; for example, 2500 annies gives
			// 25.
			ab.addProperty("anndle_anne_price", AB.anndle_annies_price/100);
			ab.addProperty("anndle_meta_cycle", AB.anndle_meta_cycle);
			ab.addProperty("lunar_cycle", AB.lunar_cycle);
			ab.addProperty("lunar_cycles_elapsed", AB.lunar_cycles_elapsed);
			ab.addProperty("lunar_cycles_remaining", AB.lunar_cycles_remaining);
			ab.addProperty("percentCyclesRemaining", AB.percentCyclesRemaining);
			ab.addProperty("buyback_offer_annies", AB.buyback_offer_annies);
			ab.addProperty("renew_now_annies_price", AB.renew_now_annies_price);
			
			// Class-wide constants are included so clients can read the per-anndle cycle counts
			// and price against their limits.
			ab.addProperty("LUNAR_CYCLES_PER_META_CYCLE", AnndleHelper.LUNAR_CYCLES_PER_META_CYCLE);
			ab.addProperty("annies_cap", AnndleHelper.ANNIES_CAP);
			
			goodObj.add("result", ab);
			
			return goodObj;
		}
		else if (class_nid.equals(Consts.NID_EC_ACTION)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The action '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The action '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_EC_NON_LIVING_THING)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The non-living thing '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The  non-living thing '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_EC_LIVING_THING)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The living thing '"+value+"' is already an ANNE neuorn"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The living '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_GROUP)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The group '"+value+"' is already an ANNE neuorn"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The group '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_GROUP_EVENT)) {	 
			
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The group event '"+value+"' is already an ANNE neuorn"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The group event '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_ANORG )) {	
			
			 // The name rule is checked before any lookup. Because value was trimmed above,
			 // leading or trailing spaces never reach this check.
			 Boolean good = NeuronAnorg.validateAnorgName(value);
			 if (!good) return AE_HTTP.ERROR_ILLEGAL_ATTEMPT("This is an invalid Anorg name.  Anorg names must be alpha num with single spaces and no leading or trailing spaces.");
			 
			// Unlike the other branches, the be argument here is null rather than NID_ANNE.
			rr = DBHelper.getNarrByTextAndBe(class_nid, value, null); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The anorg '"+value+"' is already taken"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_PERSON)) {	 
 
			// Person and company pass their class constant directly; because class_nid equals it
			// in these branches, the lookup matches the other branches.
			rr = DBHelper.getNarrByTextAndBe(Consts.NID_PERSON, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The person '"+value+"' is already an ANNE neuorn"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The person '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else if (class_nid.equals(Consts.NID_COMPANY)) {	 
			 
			rr = DBHelper.getNarrByTextAndBe(Consts.NID_COMPANY, value, Consts.NID_ANNE); 
			if (rr != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The company '"+value+"' is already an ANNE neuorn"), AE_HTTP.ALREADY_TAKEN);
			Collab3Record c3 = Collab3Helper.getC3ByTextAndBe(class_nid, value);
			if (c3 != null) return AE_HTTP.EXIT_GOOD_BUT(rr, ("The company '"+value+"' is already an ANNE neuron"), AE_HTTP.ALREADY_TAKEN); 
			
			return JsonHelper.processMsgReturn("good", "available");
		}
		else return AE_HTTP.ERROR_ILLEGAL_ATTEMPT(class_nid.toString() + " is not a valid global class");
		
		
		 
	}
}
