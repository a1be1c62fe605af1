/*
 * Models a Gregorian date as a neuron. It parses text such as "2012-06-15" or "44 BC" into day,
 * month, year, day of year, day of week and week of year, then stores those parts as linked
 * neurons and relons. validateTxStage, or its _ACCT_BIPASS variant, checks for an existing date by
 * name and calls parseDateString. It then resolves or creates number neurons for the parts,
 * resolves or creates the shared month-year and day-month part neurons, creates the date neuron,
 * and calls wireUpNewDate to attach one relon per part. The parsed fields and the resulting nids
 * are instance state carried between these steps, so parseDateString must run before any part is
 * resolved. During inception an in-memory inception helper is consulted and filled alongside the
 * database.
 */
package anne.neurons;

import anne.ANNE;
import anne.db.tables.Anbl;
import anne.db.tables.Narr;
import anne.db.tables.Neurons;
import anne.db.tables.records.AnblRecord;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.HelperFuncts;
import anne.utils.JsonHelper;
import anne.utils.exceptions.AE_HTTP;

import brs.Account;
import brs.LegacyException;
import brs.db.sql.Db;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A date neuron owned by NID_ANNE in the NID_DATE_GREGORIAN class. Only the name-and-sponsor
 * constructor passes these to Neuron. The single-string and year/month/day constructors just fill
 * fields, for parsing or for the epoch-day calculation.
 */
public class NeuronDate extends Neuron {

	public static final Logger logger = LoggerFactory.getLogger(NeuronDate.class);

	/**
	 * A calendar reachable only through setGCD and getGCD; nothing else in this class reads or
	 * writes it.
	 */
	public GregorianCalendar gcd;
	public void setGCD(GregorianCalendar date) { gcd = date; }
	public GregorianCalendar getGCD() { return gcd; }


	/**
	 * Fixed nids of the relation neurons used as the relon type for each date component in
	 * wireUpNewDate, the part resolvers and checkAndReserve_apply. Each is parsed once from a
	 * decimal string when the class loads.
	 */
	public static Long year_nid = Conversions.getSignedLong("7774796274147265857");
	public static Long month_nid = Conversions.getSignedLong("777842179295607978");
	public static Long day_nid = Conversions.getSignedLong("7775054193871499071");
	public static Long daymonth_nid = Conversions.getSignedLong("7772711710926955713");         //  e.g. 02FEB
	public static Long monthyear_nid = Conversions.getSignedLong("7778824928802286657");        //  e.g. JUN-2012
	public static Long era_nid = Conversions.getSignedLong("7775223774408988417");
	public static Long bc_nid = Conversions.getSignedLong("7773055704590862597");
	public static Long ad_nid = Conversions.getSignedLong("7772300057442531736");
	public static Long dotw_nid = Conversions.getSignedLong("7773395836100627599");      // day of the week 
	public static Long doty_nid =  Conversions.getSignedLong("7776382262043367717");        // day of the year
	public static Long dotly_nid =  Conversions.getSignedLong("7773792926278118866");        // day of the leap year
	public static Long woty_nid =  Conversions.getSignedLong("7779182606445545381");           //  week of the year
	public static Long leap_year_nid = Conversions.getSignedLong("7773386126315644171");       // leap year

	// days of the week used in dotw
	public static Long mon_nid = Conversions.getSignedLong("7774583547343356062");
	public static Long tue_nid = Conversions.getSignedLong("7773553262780533637");
	public static Long wed_nid = Conversions.getSignedLong("7775781455799075463");
	public static Long thu_nid = Conversions.getSignedLong("7774535196499222257");
	public static Long fri_nid = Conversions.getSignedLong("7774043633433862683");
	public static Long sat_nid = Conversions.getSignedLong("7770100585571874258");
	public static Long sun_nid = Conversions.getSignedLong("7779159405586592402");

	// months
	public static Long jan_nid = Conversions.getSignedLong("7779972248415370744");
	public static Long feb_nid = Conversions.getSignedLong("7772796602534780742");
	public static Long mar_nid = Conversions.getSignedLong("7771522067996789646");
	public static Long apr_nid = Conversions.getSignedLong("7774465631312901598");      
	public static Long may_nid = Conversions.getSignedLong("7770857201478628723");      
	public static Long jun_nid = Conversions.getSignedLong("7774339894223286536");      
	public static Long jul_nid = Conversions.getSignedLong("7774838671233944689");
	public static Long aug_nid = Conversions.getSignedLong("7779263094123527469");
	public static Long sep_nid = Conversions.getSignedLong("7777384954129664128");
	public static Long oct_nid = Conversions.getSignedLong("7777395188527845949");
	public static Long nov_nid = Conversions.getSignedLong("7775446664476737015");
	public static Long dec_nid = Conversions.getSignedLong("7770036874097137801");

	public static Long start_date = Conversions.getSignedLong("7774876474320373351");
	public static Long end_date =  Conversions.getSignedLong("7773588826071954087");
	public static Long duration_in_years  = Conversions.getSignedLong("7779405632873578700");     // years

	/**
	 * Offset added to the AD day count in calcANNE_EPOCH. For example, 1 January of year 1 AD
	 * gives zero days between and so maps to exactly 3944619.
	 */
	public static int JAN1YEAR0001AD =  3944619;

	/**
	 * Raw text given to the single-string constructor; the validate paths parse getName() instead
	 * of this field.
	 */
	public String datestr;

	/**
	 * Parsed numeric parts. They stay null until parseDateString gets far enough to fill them, and
	 * the validate paths skip creating any part whose field is null.
	 */
	public Integer this_day;
	public Integer this_month;
	public Integer this_year;
	/**
	 * Empty until parsing: parseDateString sets "BC" when a BC marker is found and otherwise
	 * defaults it to "AD" at the end.
	 */
	public String this_era = "";     

	public String this_dotw;
	public Integer this_doty;
	public Integer this_dotly;
	public Integer this_woty;

	public String this_daymonth;
	public String this_monthyear;

	/**
	 * Nids of the part neurons. They are filled either by the validate paths as parts are resolved
	 * or created, or by checkAndReserve_apply from relons already stored.
	 */
	public Long this_day_nid;
	public Long this_month_nid;
	public Long year_num_nid;
	public Long this_year_nid;
	/**
	 * A null value means no BC marker was parsed; wireUpNewDate then substitutes ad_nid before
	 * writing the era relon.
	 */
	public Long this_era_nid = null;
	/**
	 * Filled only for a full date with a year above zero. When it is set, wireUpNewDate stores it
	 * as a string relon that getANNE_EPOCH reads back.
	 */
	public Long this_anne_epoch_day = null;

	public Long this_dotw_nid;
	public Long this_doty_nid;
	public Long this_dotly_nid;
	public Long this_woty_nid;

	public Long this_daymonth_nid;
	public Long this_monthyear_nid;

	/**
	 * Set only when parseDateString gets past the month range check; it stays null for a year-only
	 * date.
	 */
	public Boolean bLEAP;

	/**
	 * Nids whose accounts checkAndReserve_apply had to create, collected so they can be handled
	 * when mining.
	 */
	public ArrayList<Long> update_at_mining = new ArrayList<Long>();
	/**
	 * Parse errors are kept in both forms, as an exception for the validate paths and as JSON for
	 * testDate. The validate lambdas also store number-resolution failures in be_bad, because a
	 * checked exception cannot leave the lambda passed to Db.useDSLContext.
	 */
	public LegacyException be_bad;
	public JsonElement je_bad;


/**
 * Keeps only the raw text. testDate uses it to parse a string without any database access.
 */
public NeuronDate(String _datestr) {
	datestr = _datestr;
}

public NeuronDate (String name, Long sponsored_by, String eval, Byte value_type,Long  initating_txid ) {
	super(name, Consts.NID_ANNE, Consts.NID_DATE_GREGORIAN, sponsored_by, eval, value_type, initating_txid);
}

/**
 * Builds a date from ready-made parts and computes its epoch day at once, with no parsing or range
 * checks. this_era must be "BC" for the BC branch of calcANNE_EPOCH; anything else is counted as
 * AD.
 */
public NeuronDate(int _year,int _month,int _day, String _era) {
	this_year = _year;         this_month = _month;       this_day = _day;    this_era = _era;
	this_anne_epoch_day = calcANNE_EPOCH();
	debugPrint();

}

/**
 * Prints the fields that calcANNE_EPOCH uses to standard output, not to the logger.
 */
public void debugPrint() {

	System.out.println(  "----------------------------");
	System.out.println(  "HARDCODED EPOC 1/1/1 " + JAN1YEAR0001AD );
	System.out.println(  "year "  + this_year   );
	System.out.println(  " month "  + this_month);
	System.out.println(  " day " + this_day      );
	System.out.println(  " era " + this_era             );
	System.out.println(  " EPOCH " + this_anne_epoch_day     );
	System.out.println(  "----------------------------");

}

// day number of this date counted in ANNE epoch days
public long calcANNE_EPOCH() {

	// BC years are passed to LocalDate as negative years, and days are counted from 1 January of
	// year -10800. A BC date therefore returns the plain number of days since that reference, with
	// no offset added.
	if( this_era == "BC" ) {
		LocalDate localEpoch0 = LocalDate.of(-10800, Month.JANUARY, 1);
		LocalDate locaThisDate = LocalDate.of(-this_year, this_month, this_day); 
		long daysBetween_BC = ChronoUnit.DAYS.between(localEpoch0, locaThisDate); 
		return daysBetween_BC;

	}

	// For AD dates: days since 1 January of year 1, plus the fixed offset. For example, 2 January
	// of year 1 gives 1 + 3944619 = 3944620.
	LocalDate Jan1Year0001AD = LocalDate.of(0001, 01, 01); 
	LocalDate locaThisDate = LocalDate.of(this_year, this_month, this_day); 
	return  (JAN1YEAR0001AD +  ChronoUnit.DAYS.between(Jan1Year0001AD, locaThisDate));

}


/**
 * Reads back the epoch day that wireUpNewDate stored as a string relon. It returns null when the
 * neuron has no such relon, and Integer.parseInt throws if the stored text is not an int.
 */
public static Integer getANNE_EPOCH(Long nid) {

	RelonsRecord rr = DBHelper.getRelon( nid, Consts.NID_ANNE_EPOCH_DAY);
	if(rr == null) { return null; }
	return Integer.parseInt( rr.getToS() );
}  

/**
 * Resolves a date by name in two steps. It finds an ANBL row whose string matches ignoring case,
 * then finds a neuron with that anbl id in the Gregorian date class owned by NID_ANNE. fetchAny
 * returns an arbitrary row when several match, and a miss at either step gives null.
 */
public static Long getDateByString(DSLContext ctx, String datestr) {

	SelectConditionStep<AnblRecord> request = ctx.selectFrom(Anbl.ANBL).where(Anbl.ANBL.ANBLSTR.equalIgnoreCase(datestr));    
	AnblRecord anblRec = request.fetchAny();
	if(anblRec == null) { return null; }
	Long anbl_id = anblRec.getAnblId();

	SelectConditionStep<NeuronsRecord> request2 = ctx.selectFrom(Neurons.NEURONS).where(Neurons.NEURONS.ANBL_ID.eq(anbl_id)).and(Neurons.NEURONS.BE.eq(Consts.NID_DATE_GREGORIAN)).and( Neurons.NEURONS.OWNED_BY.eq(Consts.NID_ANNE) );
	NeuronsRecord neur = request2.fetchAny();
	if(neur == null) { return null; }
	return  neur.getNid();
}

// preloads the number and year neurons for the years from startYear up to (not including) endYear
public static void blowOutYearsPreload(DSLContext ctx, Integer startYear, Integer endYear) throws LegacyException {

	for(int y=startYear;y<endYear;y++) {
		// Each seed repeats the year, so every year gets its own seed string. For example, 2012
		// gives "2012emulated2012numberneuron2012". The year neuron's seed starts with the number
		// neuron's nid, so it follows from the first call's result.
		String safeSeed = y + "emulated" + y + "numberneuron"  +  y;
		Long year_num_nid = NumberInteger.resolveOrMakeNumber(ctx, null,  y, safeSeed, Consts.NID_ANNE);
		String safeSeed2b = year_num_nid.toString() + "emulatedyear" + y + "numberneuron" + y;
		NumberYear.resolveOrMakeYear(null, y,  year_num_nid, safeSeed2b, Consts.NID_ANNE);
		logger.trace("numb neuron " + y);
	}

}


/**
 * Returns the nid of an existing date with this neuron's name, or null. During inception the
 * inception helper is checked first and the database second.
 */
public Long lookupDate()  {

	// if we are in inception - check the inceptionHelper structure for inception period neuron
	if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
		Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(getName(), Consts.NID_DATE_GREGORIAN);
		if( nid != null) { return nid; }
	} 
	// we are either not in inception or it's not an inception period string 
	// so check the DB directly to see if it exists
	Long existing_nid = Db.useDSLContext( (ctx) -> {
		return getDateByString(ctx, getName());
	});

	// if we are in inception add the date to the Inception Helper's inception period date structure
	if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
		if( existing_nid != null) {
			NetworkParametersAnneBase.getInstance().inceptionHelper.add(getName(), Consts.NID_DATE_GREGORIAN, existing_nid);
		}
	}
	return existing_nid;
}


/**
 * Parses only, with no database writes. It returns the JSON error from parseDateString, or a
 * "good"/"available" message when parsing raised nothing.
 */
public static JsonElement testDate(String datestr, Boolean bDOAUDIT) {

	NeuronDate testND  = new NeuronDate(datestr);
	testND.parseDateString(datestr);
	if(testND.je_bad != null) { return testND.je_bad; }

	return JsonHelper.processMsgReturn("good","available"); 
}

/**
 * Estimates how many new neurons this date would add, and must run after parseDateString, since
 * unparsed fields become the text "null". It asks which of the year, day-of-year and week-of-year
 * numbers already exist as integer neurons and counts the missing ones. For example, 3 numbers
 * with 2 found gives 3 - 2 + 1 = 2, and the method returns 3, since one is added in the count and
 * another at return.
 */
public JsonElement investigateImpact() {

	List<String> nums = new ArrayList<String>();
	nums.add( String.valueOf(this_year)); 
	nums.add( String.valueOf(this_doty));
	if(this_doty != this_dotly) {
		nums.add( String.valueOf(this_dotly));
	}
	nums.add( String.valueOf(this_woty)); 

	Collection<NarrRecord> dbRecords = DBHelper.getGlobalNumbers(Consts.NID_INTEGER, nums, Consts.NID_ANNE); 

	int net_numbs = 0;
	int net_neurons = 0;
	int net_others = 0;

	if(dbRecords != null ) { 
		net_numbs = nums.size() - dbRecords.size() + 1;
	} else {
		net_numbs = nums.size() + 1;
	}

	logger.trace("new neurons needed "+ net_numbs);
	net_neurons = net_numbs + net_others;

	return JsonHelper.processMsgReturn("good", "available", net_neurons + 1); 


}

// a date validate 
//
// (1) get numbers for the date parts and create them
// (2) create neuron monthyear
// (3) create neuron daymonth
// (4) create the date neuron and wire up its relons
//

public NEWNEURONSTATUS validateTxStage(Long  hg_dependency_txid, Long  sender_nid) throws LegacyException {

	NEWNEURONSTATUS nns = null; 
	Long date_nid = lookupDate();
	// A date name already present, in the inception helper or the database, is rejected before
	// anything is parsed or written.
	if(date_nid != null ) { throw new LegacyException.NotValidException("We already have this date."); }

	String datestr = getName();

	// parse the date into the five data forms this_daymonth, this_monthyear,this_day, this_month, this_year
	// with  this_dotw +
	// ALSO (a) era  (b)valid checking
	//
	parseDateString(datestr);
	// TRANSACTION SHOULD HAVE BEEN BOUNCED 
	if(be_bad != null) { 
		// Parse errors stop validation here, before any neuron is created.
		logger.warn( be_bad.getMessage() );
		throw be_bad;
	}

	// make parts
	Long nid_emulated = getNidEmulated();

	// Parts are resolved in a fixed order inside one database context. The first failure is stored
	// in be_bad and ends the lambda, so later parts are left unresolved, and the check after the
	// lambda rethrows it.
	Db.useDSLContext(ctx -> {
		if(this_day != null) {
			try {
				// The day number's seed is the date neuron's emulated nid followed by the date
				// text, so each date seeds its own day number.
				this_day_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_day,  nid_emulated.toString() + datestr, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		// Months use the twelve fixed month nids, so no number neuron is created for them.
		if(this_month != null)                this_month_nid = getMonthNid(this_month);

		if(this_year != null) {
			String safeSeed2 = nid_emulated.toString() + (this_year).toString() + datestr + "year";
			try {
				this_year_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_year, safeSeed2 , sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		if(this_doty != null) {
			String safeSeed3 = nid_emulated.toString() + this_doty.toString() + datestr + "doty";
			try {
				this_doty_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,   this_doty, safeSeed3, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		if(this_dotly != null) {
			// This seed includes this_doty_nid and the woty seed below includes this_dotly_nid.
			// Day of year must therefore be resolved before dotly, and dotly before woty, or
			// toString() on a null nid throws.
			String safeSeed4 = nid_emulated.toString() + this_doty_nid.toString() + datestr + "dotly";
			try {
				this_dotly_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_dotly, safeSeed4, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		} 

		if(this_woty != null) {
			String safeSeed5  = nid_emulated.toString() + this_dotly_nid.toString() + datestr;
			try {
				this_woty_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_woty, safeSeed5 + "woty", sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		} 	
	});
	if(be_bad != null) { throw be_bad; }

	// The month-year part links to the month and year nids resolved just above, so it must come
	// after them.
	if(this_monthyear != null) {
		String safeSeed6 = this_monthyear + "monthyear";
		this_monthyear_nid = resolveOrMakeMonthYear(hg_dependency_txid, this_monthyear, safeSeed6, this_month_nid, this_year_nid);
	}

	// The day-month part needs the day, doty and dotly nids, so a year-only date skips it as well
	// as the month-year part.
	if(this_daymonth != null && this_day_nid != null &&  this_doty_nid != null && this_dotly_nid != null) {
		String safeSeed7  = this_daymonth + "daymonth";
		this_daymonth_nid  = resolveOrMakeDayMonth(hg_dependency_txid, this_daymonth, safeSeed7, this_day_nid, this_month_nid, this_doty_nid, this_dotly_nid);
	} 

	// make the neuron
	try {
		// NotCurrentlyValidException from neuron creation is turned into NotValidException, the
		// type this method lets callers catch.
		nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE( nid_emulated, getName(), Consts.NID_DATE_GREGORIAN, Consts.NID_ANNE, getSponsoredBy(), (byte)6, (byte)1, hg_dependency_txid, (byte) 0);
	} catch (LegacyException.NotCurrentlyValidException e) {
		throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
	}
	// Any status other than NEW_OK is returned without writing relons, so only a newly created
	// date gets wired up.
	if ( !nns.equals(NEWNEURONSTATUS.NEW_OK) )  { return nns; }
	
	wireUpNewDate( hg_dependency_txid);
	
	// manually add a couple of key as relons 
	Db.useDSLContext(ctx -> {
		// The parent relon makes the date an instance of the Gregorian date class. The name relon
		// stores the date text as a plain string value, and its emulated txid is also recorded on
		// the neuron through setTxidEmulated.
		Long txid_emulated_parent = Conversions.getSeededLongFromString(nid_emulated.toString() + "beparent");
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated_parent, nid_emulated, (byte) 1, Consts.NID_INST,  (byte) 1, Consts.NID_DATE_GREGORIAN, null, "neuronDateBeParent");
		Long txid_emulated_bename = Conversions.getSeededLongFromString(nid_emulated.toString() + "bename");
		setTxidEmulated(txid_emulated_bename);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated_bename, nid_emulated, (byte) 1, Consts.NID_NAME,  (byte) 7, null, datestr, "neuronDateBeName");
	});
	
	// Outgoing relons are generated only when the inherited chase flag is set.
	if(bDOINGCHASE)   genOuts( nid_emulated );


	logger.trace("(validateTxStage) Success parse and add date");

	return nns;

}

/**
 * Same steps as validateTxStage, using the _fixer helpers with fcr's height. The duplicate check
 * runs only when fcr is null or asks for a redo. Relons are written only when fcr.bREDONEURON is
 * true. Month-year and day-month failures are printed and their nids set to null instead of
 * aborting, and wireUpNewDate then skips their relons.
 */
public NEWNEURONSTATUS validateTxStage_ACCT_BIPASS(FC_REVALIDATE fcr, Long  hg_dependency_txid, Long  sender_nid) throws LegacyException.NotValidException {

	NEWNEURONSTATUS nns = null; 

	if(fcr == null || fcr.bREDONEURON) {
		Long date_nid = lookupDate();
		if(date_nid != null ) { throw new LegacyException.NotValidException("We already have this date."); }
	}

	String datestr = getName();

	// parse the date into the five data forms this_daymonth, this_monthyear,this_day, this_month, this_year
	// with  this_dotw +
	// ALSO (a) era  (b)valid checking
	//
	parseDateString(datestr);

	// make parts
	Long nid_emulated = getNidEmulated();

	Db.useDSLContext(ctx -> {
		if(this_day != null) {
			try {
				this_day_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_day,  nid_emulated.toString() + datestr, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		if(this_month != null) this_month_nid = getMonthNid(this_month);

		if(this_year != null) {
			String safeSeed2 = nid_emulated.toString() + (this_year).toString() + datestr + "year";
			try {
				this_year_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_year, safeSeed2 , sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		if(this_doty != null) {
			String safeSeed3 = nid_emulated.toString() + this_doty.toString() + datestr + "doty";
			try {
				this_doty_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,   this_doty, safeSeed3, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		}
		if(this_dotly != null) {
			String safeSeed4 = nid_emulated.toString() + this_doty_nid.toString() + datestr + "dotly";
			try {
				this_dotly_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_dotly, safeSeed4, sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		} 

		if(this_woty != null) {
			String safeSeed5  = nid_emulated.toString() + this_dotly_nid.toString() + datestr;
			try {
				this_woty_nid = NumberInteger.resolveOrMakeNumber(ctx,  hg_dependency_txid,  this_woty, safeSeed5 + "woty", sender_nid);
			} catch (LegacyException e1) {
				be_bad = e1;
				return;
			}
		} 	
	});
	// be_bad may hold a parse error or a number-resolution failure. Either way it surfaces here as
	// NotValidException, the only checked type this method declares.
	if(be_bad != null) { throw new LegacyException.NotValidException(be_bad.getMessage()); }

	if(this_monthyear != null) {
		String safeSeed6 = this_monthyear + "monthyear";
		try {
			this_monthyear_nid = resolveOrMakeMonthYear(hg_dependency_txid, this_monthyear, safeSeed6, this_month_nid, this_year_nid);
		} catch (LegacyException e) {
			this_monthyear_nid= null;
			e.printStackTrace();
		}
	}

	if(this_daymonth != null && this_day_nid != null &&  this_doty_nid != null && this_dotly_nid != null) {
		String safeSeed7  = this_daymonth + "daymonth";
		try {
			this_daymonth_nid  = resolveOrMakeDayMonth(hg_dependency_txid, this_daymonth, safeSeed7, this_day_nid, this_month_nid, this_doty_nid, this_dotly_nid);
		} catch (LegacyException e) {
			this_daymonth_nid = null;
			e.printStackTrace();
		}
	} 
	
	try {
		nns = HelperFuncts.makeNewKeylessNeuronRec_fixer( hg_dependency_txid, fcr, nid_emulated, getName(), Consts.NID_DATE_GREGORIAN, Consts.NID_ANNE, getSponsoredBy(), (byte)6, (byte)1);
	} catch (LegacyException.NotCurrentlyValidException e) {
		throw new LegacyException.NotValidException("TO DO FIX THIS. WILL NEED RECOURSE");
	}
	
	if ( !nns.equals(NEWNEURONSTATUS.NEW_OK) )  { return nns; }
	
	if(fcr.bREDONEURON) {
		wireUpNewDate( hg_dependency_txid);
		Db.useDSLContext(ctx -> {
			Long txid_emulated_parent = Conversions.getSeededLongFromString(nid_emulated.toString() + "beparent");
			DBHelperInternal.insertNodeRelon_fixer(ctx, hg_dependency_txid, txid_emulated_parent, nid_emulated, (byte) 1, Consts.NID_INST,  (byte) 1, Consts.NID_DATE_GREGORIAN, null, fcr.getHeight());
			Long txid_emulated_bename = Conversions.getSeededLongFromString(nid_emulated.toString() + "bename");
			setTxidEmulated(txid_emulated_bename);
			DBHelperInternal.insertNodeRelon_fixer(ctx, hg_dependency_txid, txid_emulated_bename, nid_emulated, (byte) 1, Consts.NID_NAME,  (byte) 7, null, datestr, fcr.getHeight());
		});
	}

	logger.trace("(validateTxStage) Success parse and add date");
	return nns;
}

/**
 * Writes one relon from the date neuron to each resolved part. The txid of each relon is chained
 * from the previous one, starting from a seed built from the emulated nid, the date text and
 * "daterelons". The day-month and day-of-year txids are instead derived from txid_emulated4 plus a
 * suffix, so they do not depend on whether the month-year relon was written.
 */
public void wireUpNewDate( Long  hg_dependency_txid) {
	
	Db.useDSLContext(ctx -> {
		String datestr = getName();
		Long nid_emulated = getNidEmulated();
		
		String safeSeedxx = nid_emulated.toString() + datestr + "daterelons";
		Long safe_seed_nid = Conversions.getSeededLongFromString(safeSeedxx); 
		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(safe_seed_nid);

		// The year relon is written whatever the parsed form. The month, day, weekday, month-year,
		// day-month and day-of-year relons are written only when a month nid is present.
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 3,  year_nid, (byte) 1, this_year_nid, "", "neuronDateYear");
		if(this_month_nid != null) {
			Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
			DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 3,  month_nid, (byte) 1, this_month_nid, "", "neuronDateMonth");
			Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
			DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated3, nid_emulated, (byte) 3,  day_nid, (byte) 1, this_day_nid, "", "neuronDateDay");
			Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
			DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated4, nid_emulated, (byte) 3,  dotw_nid, (byte) 1, this_dotw_nid, "", "neuronDateDOTW");
			if(this_monthyear_nid != null) {
				Long txid_emulated5 = Conversions.getSeededLongFromAnotherLong(txid_emulated4);
				DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated5, nid_emulated, (byte) 3,  monthyear_nid, (byte) 1, this_monthyear_nid, "", "neuronDateMonthYear");
			}

			if(this_daymonth_nid != null) {
				Long txid_emulated6 = Conversions.getSeededLongFromString(txid_emulated4.toString() + "daymonth" );
				DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated6, nid_emulated, (byte) 3,  daymonth_nid, (byte) 1, this_daymonth_nid, "", "neuronDateDayMonth");
			}


			Long thisactualdoty;    
			// In leap years the relon points at the dotly number, otherwise at the doty number.
			// Since parseDateString makes dotly equal to doty, both carry the same day count.
			if(bLEAP) { thisactualdoty = this_dotly_nid; } else { thisactualdoty = this_doty_nid; }

			if(thisactualdoty != null) {
				Long txid_emulated7 = Conversions.getSeededLongFromString(txid_emulated4.toString() + "doty" );
				DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated7, nid_emulated, (byte) 3,  doty_nid, (byte) 1, thisactualdoty, "", "neuronDateDOTY");
			} else { 
				logger.debug("no doty value?" );
			}

		}

		// default to AD when no era was parsed
		if(this_era_nid == null) {
			this_era_nid = ad_nid;
		}
		if(this_era_nid != null) {
			// The era txid is seeded from the emulated nid and the era text, which is "AD" or "BC"
			// after parsing.
			Long txid_emulated7 = Conversions.getSeededLongFromString(nid_emulated.toString() + this_era );
			DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated7, nid_emulated, (byte) 3,  era_nid, (byte) 1, this_era_nid, "", "neuronDateEra");
		}

		if(this_anne_epoch_day != null) {
			Long txid_emulatedAED = Conversions.getSeededLongFromString(nid_emulated.toString() +  this_anne_epoch_day + "AED");
			// Value type 4 with a string target holds the epoch day as text, which getANNE_EPOCH
			// parses back.
			DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulatedAED, nid_emulated, (byte) 3,  Consts.NID_ANNE_EPOCH_DAY, (byte) 4, null, this_anne_epoch_day.toString() , "neuronDateAnneEpoch");
		}

	});

}


// finds or creates the month-year part neuron (e.g. JUN-2012) and links it to its year and month
public Long resolveOrMakeMonthYear( Long  hg_dependency_txid, String monthyear, String safe_seed, Long  this_month_nid, Long this_year_nid) throws LegacyException {
	// Returns null for a seed shorter than 10 characters or a name shorter than 7. A normal
	// month-year such as "JUN-2012" has 8 characters because the year is padded to four digits.
	if(safe_seed.length() < 10 ) {return null;}
	if( monthyear.length() < 7 ) {return null;}

	// An existing part is reused. During inception only the inception helper is asked, and
	// otherwise the database is searched by text, class and owner.
	if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
		Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(monthyear, monthyear_nid);
		if( nid != null) { return nid; }
	} else {
		Long dupe_part = Db.useDSLContext( (ctx) ->  DBHelper.getNeuronByTextParentOwner_NOVIEW( ctx, monthyear,  monthyear_nid, Consts.NID_ANNE));
		if(dupe_part != null) { return dupe_part;}
	}

	Long seed_nid = Conversions.getSeededLongFromString(safe_seed);

	// Without an inception helper, the nid makePartNeuron would derive from this seed is probed
	// through its account. If that account exists, the stored part found by text is returned, and
	// a message is printed when it differs from the derived nid.
	if(NetworkParametersAnneBase.getInstance().inceptionHelper == null) {
		// short circuit lookup for an already existing part neuron
		Long test_nid = Conversions.getSeededLongFromString(seed_nid.toString() + "datepart");
		Long test_nid2 = Db.useDSLContext( (ctx) -> {
			Account acct = Account.getAccount(test_nid);
			if(acct==null){return null;}

			return DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, monthyear, monthyear_nid, Consts.NID_ANNE);
		});
		if(test_nid2!=null) {
			if( !test_nid2.equals(test_nid) ){System.out.println("inconceivable!");}
			return test_nid2;
		}
	}

	// Creates the part as an instance of the month-year class, adds it to the inception helper
	// during inception, and links it to its year and month through two chained relon txids.
	return  Db.useDSLContext( (ctx) -> { 

		Long nid_emulated = makePartNeuron(ctx, hg_dependency_txid, monthyear, monthyear_nid, seed_nid,Consts.NID_INST ,  (byte) 1);
		if(nid_emulated == null) { return null; }
		if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
			NetworkParametersAnneBase.getInstance().inceptionHelper.add( monthyear, monthyear_nid,  nid_emulated);
		}

		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 3,  year_nid, (byte) 1, this_year_nid, "", "neueronDateRMMY_y");
		Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 3,  month_nid, (byte) 1, this_month_nid, "", "neueronDateRMMY_m");

		return nid_emulated;
	});

}

// finds or creates the day-month part neuron (e.g. 02FEB) and links it to its month, day, doty and dotly
public Long resolveOrMakeDayMonth(Long  hg_dependency_txid, String daymonth, String safe_seed, Long  this_day_nid, Long month_nid, Long doty, Long dotly) throws LegacyException {
	// Returns null for a seed shorter than 10 characters or a name shorter than 5; a day-month
	// such as "02FEB" has exactly 5.
	if(safe_seed.length() < 10 ) {return null;}
	if( daymonth.length() < 5 ) {return null;}

	if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
		Long nid = NetworkParametersAnneBase.getInstance().inceptionHelper.getByStringAndClass(daymonth, daymonth_nid);
		if( nid != null) { return nid; }
	} else {
		Long dupe_part = Db.useDSLContext( (ctx) ->  DBHelper.getNeuronByTextParentOwner_NOVIEW( ctx, daymonth,  daymonth_nid, Consts.NID_ANNE));
		if(dupe_part != null) { return dupe_part;}
	}

	Long seed_nid = Conversions.getSeededLongFromString(safe_seed);

	// Same account probe as the month-year resolver, but here the derived nid is returned rather
	// than the one found in the database.
	if(NetworkParametersAnneBase.getInstance().inceptionHelper == null) {
		Long test_nid = Conversions.getSeededLongFromString(seed_nid.toString() + "datepart");  
		Boolean exists =  Db.useDSLContext( (ctx) ->  {
			Account acct = Account.getAccount(test_nid);
			if(acct==null){return false;}

			Long dupe_nid = DBHelper.getNeuronByTextParentOwner_NOVIEW(ctx, daymonth, daymonth_nid, Consts.NID_ANNE);
			if(dupe_nid!=null) {
				if( !dupe_nid.equals(test_nid) ){System.out.println("WHAT IN SAM HILL????");};
				return true;
			}
			return false;
		});

		if(exists) { return test_nid; }
	}

	return  Db.useDSLContext( (ctx) -> {

		// Unlike month-year parts, a day-month part is made a class of daymonth_nid, not an
		// instance of it.
		Long nid_emulated = makePartNeuron(ctx, hg_dependency_txid, daymonth, daymonth_nid, seed_nid, Consts.NID_CLASS,  (byte) 0);
		if(nid_emulated == null) { return null; }

		Long txid_emulated = Conversions.getSeededLongFromAnotherLong(nid_emulated);
		// NeuronDate.month_nid names the static relation nid, because the parameter month_nid
		// hides it. The dotly_nid used further down is the static field, since the matching
		// parameter is named dotly.
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated, nid_emulated, (byte) 3,  NeuronDate.month_nid, (byte) 1, this_month_nid, "", "neuronDateRMMD_m");
		Long txid_emulated2 = Conversions.getSeededLongFromAnotherLong(txid_emulated);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated2, nid_emulated, (byte) 3,  day_nid, (byte) 1, this_day_nid, "", "neuronDateRMMD_d");
		Long txid_emulated3 = Conversions.getSeededLongFromAnotherLong(txid_emulated2);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated3, nid_emulated, (byte) 3,  doty_nid, (byte) 1, doty, "", "neuronDateRMMD_doty");
		Long txid_emulated4 = Conversions.getSeededLongFromAnotherLong(txid_emulated3);
		DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txid_emulated4, nid_emulated, (byte) 3,  dotly_nid, (byte) 1, dotly, "", "neuronDateRMMD_dotly");

		if((NetworkParametersAnneBase.getInstance() != null) && ANNE.getBlockchainProcessor().isInception() ) {
			NetworkParametersAnneBase.getInstance().inceptionHelper.add( daymonth, daymonth_nid,  nid_emulated);
		}
		return nid_emulated;
	});
}


// creates a keyless part neuron derived from the seed and links it to its parent
 public Long makePartNeuron(DSLContext ctx, Long hg_dependency_txid, String name, Long parent, Long seed_id,  Long reln, Byte ntype) {

	 NEWNEURONSTATUS nns = null;

	 // The nid comes from the seed plus "datepart", the same formula the resolvers use for their
	 // account probe.
	 Long nid_emulated = Conversions.getSeededLongFromString(seed_id.toString() + "datepart");  

	 try {
		 nns = HelperFuncts.makeNewKeylessNeuronRec_at_VALIDATE(nid_emulated,   name, parent,  Consts.NID_ANNE,  null, (byte) 6, ntype, hg_dependency_txid, (byte) 0);
	 } catch (LegacyException.NotCurrentlyValidException e) {
		 // On failure it logs and returns null, and both resolvers then return null too.
		 NetworkParametersAnneBase.getInstance().scatLog("SHOWSTOPPER ERRO " + e.toString());
		 return null;
	 }
	 
	  
	 // Any status other than NEW_OK returns the nid without writing the parent relon.
	 if ( !nns.equals(NEWNEURONSTATUS.NEW_OK) )  { return nid_emulated; }

	 Long txidemulated = Conversions.getSeededLongFromString(nid_emulated.toString() + "BERELON");  
	 // The parent relon uses the caller's relation, NID_INST for month-year parts and NID_CLASS
	 // for day-month parts.
	 DBHelperInternal.insertNodeRelon(ctx, hg_dependency_txid, txidemulated, nid_emulated, (byte) 1,  reln,  (byte) 1, parent, "", "dateNeuronBeRelon");

	 return nid_emulated;
 }
 /**
  * Accepts "Y", "Y ERA", "Y-M-D" and "Y-M-D ERA". For example, "2012-06-15" gives day 15, month 6,
  * daymonth "15JUN", monthyear "JUN-2012", day of year 167 (31+29+31+30+31 = 152, plus 15) and
  * Friday. Any failure sets be_bad and je_bad and returns early, leaving the later fields unset.
  */
 public void parseDateString(String datestr) {

	 // A value of -1 marks a part that was not given. A minus sign splits parts, so years cannot
	 // be written as negative and BC needs the era suffix.
	 Integer year = -1; Integer month = -1; Integer day = -1;
	 String era = "";  

	 // With a limit of 3, anything after a third dash stays in the day part and fails parseInt.
	 String[] dateParts = datestr.split("-",3);

	 for(int i=0;i<dateParts.length;i++) {
		 String d = dateParts[i];

		 d = d.trim();
		 try {

		 if(i==0) {
			 // An era suffix is only recognized on a lone year or on the day part. For example,
			 // "2012-06 BC" fails as a bad month number.
			 if(dateParts.length == 1 && (d.indexOf(" ") != -1)) {
				 String[] eraparts = d.split(" ",2);
				 if(eraparts.length == 2) {
					 year = Integer.parseInt(eraparts[0]);
					 era = eraparts[1];

					 // The year-only form accepts BC, bc, b.c. and B.C. The day form below also
					 // accepts B.C without a final dot. Any other suffix leaves this_era empty, so
					 // it ends up as AD.
					 if(era.equals("BC") || era.equals("bc") || era.equals("b.c.") || era.equals("B.C.")){
						 this_era = "BC";
						 this_era_nid = bc_nid;
					 }
				 }
			 } else {
				 year = Integer.parseInt(d);
			 }
		 } else if(i == 1) {
			 month = Integer.parseInt(d);
		 }else if( i==2 ) {
			 if(d.indexOf(" ") != -1) {
				 String[] eraparts = d.split(" ",2);
				 if(eraparts.length == 2) {
					 day = Integer.parseInt(eraparts[0]);
					 era = eraparts[1];

					if(era.equals("BC") || era.equals("bc") || era.equals("b.c.") ||  era.equals("B.C") || era.equals("B.C.")  ) {
						this_era = "BC";
						this_era_nid = bc_nid;
					}
				}
			} else {
				day = Integer.parseInt(d);

			}
		}
		 } catch (NumberFormatException e) {
			 logger.warn(datestr + "  ** bad number");
			 be_bad = new LegacyException.NotValidException("bad number");
			 // The index of the failing part chooses which malformed-field code is reported: 0 for
			 // year, 1 for month, 2 for day.
			 je_bad = AE_HTTP.MALFORMED_DATE("Malformed date part", i == 0 ? AE_HTTP.MALFORMED_YEAR : i == 1 ? AE_HTTP.MALFORMED_MONTH : AE_HTTP.MALFORMED_DAY);
			 return;
		 }
	}

	if(year > -1) {
		if(month > -1) { 

			// The month range is checked before Month.of, which would otherwise throw for values
			// outside 1 to 12.
			if(month < 1 || month > 12) {
				logger.warn(datestr + "  ** bad month");
				be_bad = new LegacyException.NotValidException("bad month");
				je_bad = AE_HTTP.MALFORMED_DATE("Month out of bounds", AE_HTTP.MALFORMED_MONTH);
				return;
			}

			bLEAP = false;
			Month monthJAVA = Month.of(month);
			int days = monthJAVA.minLength();
			// The Gregorian leap rule applies. For example, 2000 is a leap year (divisible by
			// 400), while 1900 is not (divisible by 100 but not 400), so February 1900 keeps its
			// 28-day minimum length.
			if((((year % 4) == 0) &&  ((year % 100) != 0) ) || ((year % 400) == 0   )) {  
				bLEAP = true;
				// only February gains a day in a leap year
				if(month == 2) { days = days + 1; }
			}
			// For example, "2013-02-29" gets 28 days for February and is rejected as too many
			// days.
			if(day > days) {
				logger.warn(datestr + "  ** too many days");
				be_bad = new LegacyException.NotValidException("too many days");
				je_bad = AE_HTTP.MALFORMED_DATE("Too many days", AE_HTTP.MALFORMED_DAY);
				return;
			}
			if(month == 2 && days == 29 && bLEAP == false) {
				logger.warn(datestr + "  ** no 29th that non leap yr ");
				be_bad = new LegacyException.NotValidException("non leap yr");
				je_bad = AE_HTTP.MALFORMED_DATE("No 29th of Feb on non-leap year.",AE_HTTP.MALFORMED_DAY);
				return;
			}

			// This also rejects "Y-M" with no day, because day stays at -1. Day 0 is rejected here
			// too.
			if((day < 1) || (day>31)) {
				logger.warn(datestr + "  ** day out of bounds");
				be_bad = new LegacyException.NotValidException("day out of bounds");
				je_bad = AE_HTTP.MALFORMED_DATE("Day out of bounds", AE_HTTP.MALFORMED_DAY);
				return;
			}

			// The calendar starts at the current time in the default zone and locale. Only day,
			// month and year are then set, so WEEK_OF_YEAR follows the default locale's week
			// rules.
			GregorianCalendar gc = new GregorianCalendar();
			gc.set(Calendar.DAY_OF_MONTH,day);
			gc.set(Calendar.MONTH, month -1); // 0 to 11 
			gc.set(Calendar.YEAR, year);
			int numberofDaysPassed = gc.get(Calendar.DAY_OF_YEAR);

			this_day = day;
			this_month = month;

			this_month_nid = null;
			if(month != null)                getMonthNid(month);

			// An upper-case US short name, such as "JUN", keeps the part names independent of the
			// default locale.
			String shortMonth = monthJAVA.getDisplayName(TextStyle.SHORT, Locale.US).toUpperCase();


			// The day is zero-padded to two digits, so the 2nd of February becomes "02FEB".
			String dayStr;
			if(day<10) { dayStr = "0" + day.toString();     
			} else {  dayStr = day.toString();   }

			this_daymonth = dayStr + shortMonth;

			this_year = year;

			// The year is zero-padded to four digits. For example, year 33 in March gives
			// "MAR-0033".
			String year4;
			if(year < 10 ) { 
				year4 = "000" + year;
			} else if(year < 100) {
				year4 = "00" + year;
			} else if(year < 1000) {
				year4 = "0" + year;
			} else {
				year4 = year.toString();
			}

			this_monthyear = shortMonth + "-" + year4; 


			this_doty = numberofDaysPassed;
			// the calendar's day of the year already counts 29 February in a leap year
			this_dotly = this_doty;

			this_dotw = getDotwString(gc.get(Calendar.DAY_OF_WEEK));
			this_dotw_nid = getDotwNid(gc.get(Calendar.DAY_OF_WEEK));
			this_woty = gc.get(Calendar.WEEK_OF_YEAR);

			// anne epoch day
			if(this_year  > 0  && this_day > 0 && this_month > 0) {
				this_anne_epoch_day = calcANNE_EPOCH();
			}

		} else {    // we didn't have a month so it was only a year
			logger.trace( "******* ONLY YEAR *******" );
			this_year = year;

		}
	}

	// default era
	if( this_era.length() == 0) { this_era = "AD"; }

	logger.trace( "******* " + datestr + " *******" );
	logger.trace( "year " + this_year  );
	if(this_month != null)  logger.trace( "month " + this_month );
	if(this_day != null)    logger.trace( "day " + this_day );
	if(this_era.length() > 0)       logger.trace( "era " + this_era );
	if(this_anne_epoch_day != null)  logger.trace( "ANNE EPOCH DAY " + this_anne_epoch_day );


	if(this_dotw != null)        logger.trace("dotw " + this_dotw);
	if(this_doty != null)        logger.trace("doty " +  this_doty);
	if(this_dotly != null)       logger.trace("dotly " + this_dotly);
	if(this_woty != null)        logger.trace("woty " + this_woty);
	if(this_daymonth != null)    logger.trace("DAYMONTH " + this_daymonth);
	if(this_monthyear != null)   logger.trace("MONTHYEAR " + this_monthyear);
	if(this_era != null)         logger.trace("ERA " + this_era);

}


/**
 * Maps Calendar.DAY_OF_WEEK values, where 1 is Sunday and 7 is Saturday, to three-letter names;
 * any other value gives "(bad dotw)".
 */
public static String getDotwString(Integer dotw) {

	if( dotw == 1)  { return "SUN"; }
	if( dotw == 2)  { return "MON"; }
	if( dotw == 3)  { return "TUE"; }
	if( dotw == 4)  { return "WED"; }
	if( dotw == 5)  { return "THU"; }
	if( dotw == 6)  { return "FRI"; }
	if( dotw == 7)  { return "SAT"; }

	return "(bad dotw)";

}

/**
 * Uses the same Sunday-first numbering as getDotwString. Out-of-range values give null, which
 * wireUpNewDate passes on as the relon target.
 */
public static Long getDotwNid(Integer dotw) {

	if( dotw == 1)  { return sun_nid; }
	if( dotw == 2)  { return mon_nid; }
	if( dotw == 3)  { return tue_nid; }
	if( dotw == 4)  { return wed_nid; }
	if( dotw == 5)  { return thu_nid; }
	if( dotw == 6)  { return fri_nid; }
	if( dotw == 7)  { return sat_nid; }
	return null;

}

/**
 * Maps 1 to 12 to the fixed month nids; any other value gives null.
 */
public static Long getMonthNid(Integer month) {

	if(month == 1)  {   return  jan_nid;  }
	if(month == 2)  {   return  feb_nid;   }
	if(month == 3)  {   return  mar_nid;   }
	if(month == 4)  {   return  apr_nid;   }
	if(month == 5)  {   return  may_nid;   }
	if(month == 6)  {   return  jun_nid;   }
	if(month == 7)  {   return  jul_nid;   }
	if(month == 8)  {   return  aug_nid;   }
	if(month == 9)  {   return  sep_nid;   }
	if(month == 10) {   return  oct_nid;   }
	if(month == 11) {   return  nov_nid;   }
	if(month == 12) {   return  dec_nid;   }

	return null;

}



/**
 * Both inputs must match "dd MM yyyy", or LocalDate.parse throws. For example, "01 01 2020" to "01
 * 03 2020" gives 60, and swapping the inputs gives -60.
 */
public Long dateDiff(String inputString1, String inputString2) { 

	DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd MM yyyy"); 
	LocalDate date1 = LocalDate.parse(inputString1, dtf);  
	LocalDate date2 = LocalDate.parse(inputString2, dtf);  

	long daysBetween = ChronoUnit.DAYS.between(date1, date2); 
	logger.trace("Days: " + daysBetween); 
	return daysBetween; 

} 


// picks up the date part nids from the outgoing relons, reserves accounts for parts not yet known locally
// and lists the parts not yet mined (new ones, whose number neurons got their accounts at validate) for their height
public void checkAndReserve_apply() {

	Long nid_emulated = getNidEmulated();

	// Reads every outgoing relon of this date neuron. Only nid targets (to_type 1) with a non-null
	// relation and target are used; the others are skipped, with a warning for the null cases.
	Collection<NarrRecord> dbRecords= DBHelper.getAllOuts(nid_emulated);

	if(dbRecords!=null) {

		Long reln_nid;
		Long to_a;
		byte to_type;
		for (NarrRecord r : dbRecords) {

			to_type = r.getValue(Narr.NARR.TO_TYPE).byteValue();
			if(to_type != 1) { continue; }
			reln_nid = r.getValue( Narr.NARR.RELN );
			if(reln_nid == null) 	{logger.warn("big trouble little china! -- null RELN ptr in txid:" + r.getValue(Narr.NARR.TRANSACTION_ID));continue;}
			to_a = r.getValue( Narr.NARR.TO_A);
			if(to_a == null) 	{logger.warn("big trouble little china! -- null TO_A ptr in txid:" + r.getValue(Narr.NARR.TRANSACTION_ID));continue;}


			if(day_nid.equals(reln_nid))    { this_day_nid = to_a; continue; }
			if(month_nid.equals(reln_nid))  { this_month_nid = to_a; continue; }

			// The accounts of year and day-of-year parts are created when missing or when the
			// stored neuron's height is -1. Month-year and day-month accounts are created only
			// when missing.
			if(year_nid.equals(reln_nid))  { 
				this_year_nid = to_a; 
				Account account = Account.getAccount(  this_year_nid);           
				if(account == null || DBHelper.getNeuron(this_year_nid).getHeight() == -1) {
					account = Account.getOrAddAccount( this_year_nid );           
					account.apply(new byte[32], 0);  
					update_at_mining.add( this_year_nid );
				}
				continue; 
			}

			// Day, month, weekday and era targets are only recorded, with no account work.
			// wireUpNewDate writes no week-of-year relon, and its doty relon carries whichever of
			// doty or dotly it chose.
			if(dotw_nid.equals(reln_nid))     { this_dotw_nid = to_a; continue; }

			if(doty_nid.equals(reln_nid))     { 
				this_doty_nid = to_a; 
				Account account = Account.getAccount(  this_doty_nid);           
				if(account == null || DBHelper.getNeuron(this_doty_nid).getHeight() == -1) {
					account = Account.getOrAddAccount( this_doty_nid);           
					account.apply(new byte[32], 0);  
					update_at_mining.add( this_doty_nid );
				}
				continue; 
			}

			if(monthyear_nid.equals(reln_nid))      { 
				this_monthyear_nid = to_a; 
				Account account = Account.getAccount(  this_monthyear_nid);           
				if(account == null) {
					account = Account.getOrAddAccount( this_monthyear_nid);           
					account.apply(new byte[32], 0);  
					update_at_mining.add( this_monthyear_nid );
				}
				continue; 
			}
			if(daymonth_nid.equals(reln_nid))       { 
				this_daymonth_nid = to_a; 
				Account account = Account.getAccount(  this_daymonth_nid);           
				if(account == null) {
					account = Account.getOrAddAccount( this_daymonth_nid);           
					account.apply(new byte[32], 0);  
					update_at_mining.add( this_daymonth_nid );
				}
				continue; 
			}

			if(era_nid.equals(reln_nid))      { 
				this_era_nid = to_a; 
				continue; 
			}
		}

	}

}

}
