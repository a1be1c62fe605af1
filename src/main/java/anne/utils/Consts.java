/*
 * Collects the program's fixed settings as static members: fee amounts named in annies, neuron IDs
 * (NIDs) built from decimal strings by Conversions.getSignedLong, byte codes for relon types,
 * target types, origins and phases, time spans counted in blocks, chain limits and network keys.
 * Callers read the fields directly or call small static predicates such as isANNE, avoidBes,
 * isValidHanai, badChildTxReln and relonFee. Each predicate tests a value against a fixed list or
 * a chain of equality checks. All state is set once, during class initialization, in textual
 * order, with the epoch instant computed in a static block. Several lists draw NIDs from Consts2,
 * ASDF2Helper, NeuronAnndle and PDN, so initializing this class also initializes those.
 */
package anne.utils;

import anne.neurons.NeuronAnndle;
import anne.neurons.PDN;

import brs.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Static fields initialize top to bottom when the class first loads. A field whose initializer
 * reads another non-constant field must stay below it, or it reads null or 0. The NID fields come
 * from a method call, so they are not compile-time constants and are null until their own line
 * runs.
 */
public class Consts {

	// ================================================================================================================================
	// Annie cost constants
	// ================================================================================================================================

	// --------------------------------------------
	// MINIMUM ASDF RISK
	// --------------------------------------------

	public static int annies_min_asdf_risk_make = 1000000;
	/**
	 * The two risk minimums are plain mutable statics, not final, so any code can reassign them
	 * and every later reader sees the new value. The make threshold of 1,000,000 is ten times the
	 * take threshold of 100,000.
	 */
	public static int annies_min_asdf_risk_take = 100000;
	
	
	// --------------------------------------------
	// CREATING NUMESTONE
	// --------------------------------------------
	
	public static Long numestone_create = 7700L;
	
	
	// --------------------------------------------
	// INS LIMIT
	// --------------------------------------------	
	public static Integer INS_LIMIT = 100;


	// --------------------------------------------
	// HYPER MODE
	// --------------------------------------------
	
	public static Long HYPER_MODE_ANNIES = 220000000000L;
	
	
	// --------------------------------------------
	// NUMINER payouts
	// --------------------------------------------

	public static Long annies_numiner_entry_fee = 1000000L;

	/**
	 * The slice counts here and below are plain ints that this class never uses in any
	 * calculation; each sits beside the payout amounts of its tier.
	 */
	public static int numiner_slice_full = 47;

	/**
	 * Computed once at class load from the entry fee above: 500 × 1,000,000 = 500,000,000.
	 * Reassigning annies_numiner_entry_fee later leaves this and every other derived payout
	 * unchanged, and the entry fee must stay declared above these lines.
	 */
	public static Long annies_partial_big_numiner = 500L * annies_numiner_entry_fee;
	/**
	 * 7777 × 1,000,000 = 7,777,000,000, which is beyond the int range of 2,147,483,647. The L
	 * suffix together with the Long operand keeps the multiplication in 64-bit arithmetic, so it
	 * does not wrap.
	 */
	public static Long annies_partial_big_HYPER   = 7777L * annies_numiner_entry_fee;
	public static int numiner_slice_big = 21;

	/**
	 * Mid tier: 100 × 1,000,000 = 100,000,000 for the normal payout and 777 × 1,000,000 =
	 * 777,000,000 for the HYPER one.
	 */
	public static Long annies_partial_mid_numiner = 100L * annies_numiner_entry_fee;
	public static Long annies_partial_mid_HYPER   = 777L * annies_numiner_entry_fee;
	public static int numiner_slice_mid = 17;

	/**
	 * Mini tier: 15 × 1,000,000 = 15,000,000 normal and 77 × 1,000,000 = 77,000,000 HYPER.
	 */
	public static Long annies_partial_mini_numiner = 15L * annies_numiner_entry_fee;
	public static Long annies_partial_mini_HYPER   = 77L * annies_numiner_entry_fee;
	public static int numiner_slice_mini = 12;

	/**
	 * Consolation tier: 3 × 1,000,000 = 3,000,000 normal and 7 × 1,000,000 = 7,000,000 HYPER, the
	 * smallest of the five tiers.
	 */
	public static Long annies_conso_numiner = 3L * annies_numiner_entry_fee;
	public static Long annies_conso_HYPER   = 7L * annies_numiner_entry_fee;
	public static int numiner_slice_conso = 3;
	
	
	// ================================================================================================================================
	// Constant NIDs
	// ================================================================================================================================
	
	
	// -----------------
	// Numine Nation
	// -----------------
	
	public static final Long NID_NUMBER_MINING_FUND = Conversions.getSignedLong("7774834249319081160"); // .mining fund
	
	/**
	 * Each NID is a boxed Long. Compare NIDs with equals, as the predicates in this class do,
	 * because == on two Long objects compares references and can be false for equal values outside
	 * the small boxed-value cache.
	 */
	public static final Long NID_NUMINER_FULL_WINNER = Conversions.getSignedLong("777511114984554974"); // .full winner
		
	public static final Long NID_NUMINER_PARTIAL_BIG_SHARE = Conversions.getSignedLong("777057732297049430"); // .partial winner
	public static final Long NID_NUMINER_PARTIAL_MID_SHARE = Conversions.getSignedLong("7771946884052628405"); // .partial winner
	public static final Long NID_NUMINER_PARTIAL_MINI_SHARE = Conversions.getSignedLong("7774771600182850408"); // .partial winner
	public static final Long NID_NUMINER_CONSOLATION  = Conversions.getSignedLong("7774119563678869322"); // .consolation
	
	public static final Long NID_NUMINER_ENTRY = Conversions.getSignedLong("7771530745672708035"); // .numine entry

	
	// -----------------
	// General classes
	// -----------------
	public static final Long NID_ANNE_SYS_CLASS = Conversions.getSignedLong("7775402688912060933");
	public static final Long NID_GEN_PROP_CLASS = Conversions.getSignedLong("7770801601458804038");
	public static final Long NID_ACHAT = Conversions.getSignedLong("7772867043812936263");
	public static final Long NID_ACHAT_ANNODE_URI = Conversions.getSignedLong("777143718802813558");
	public static final Long NID_ANTOR = Conversions.getSignedLong("7773036193798210488");
	public static final Long NID_AUTHOR = Conversions.getSignedLong("7779863026234386372");
	
	// -----------------
	// Funds
	// -----------------	
	public static final Long NID_ANNE_DEV_FUND = Conversions.getSignedLong("7770353147211057540"); // .fund annedev
	
	
	// -----------------
	// general physical beings
	// -----------------
	public static final Long NID_EC_ACTION = Conversions.getSignedLong("7774365287013199911"); // ec action
	public static final Long NID_EC_NON_LIVING_THING = Conversions.getSignedLong("7773981355789251728");
	public static final Long NID_EC_LIVING_THING = Conversions.getSignedLong("7772014754426478363");
	public static final Long NID_EC_THING = Conversions.getSignedLong("7778260411935216992");
	
	// -----------------
	// gen
	// -----------------	
	public static final Long NID_GOVERNANCE = Conversions.getSignedLong("7771671873508876461");
	public static final Long NID_BLOCK_WINNER = Conversions.getSignedLong("7776164025119639648");
	public static final Long NID_BLOCK_SHARE_WINNER = Conversions.getSignedLong("777072988166742136");
	public static final Long NID_HANAI_OUT = Conversions.getSignedLong("7778381533903269856");
	public static final Long NID_HANAI_IN = Conversions.getSignedLong("7773785541375535981");
	public static final Long NID_HANAI_IN_REJECT = Conversions.getSignedLong("7772421775758796352");
	public static final Long NID_HANAI_IN_ALL = Conversions.getSignedLong("7773285486970861931");
	public static final Long NID_FUND = Conversions.getSignedLong("7776570505699865118");

		// -----------------
		// OTC
		// -----------------	
		public static final Long NID_ANNE_OTC = Conversions.getSignedLong("-9182848888558979025"); // .OTC

		// --------------------
		// anndle
		// --------------------	
		public static final Long NID_AOE = Conversions.getSignedLong("7774534916375278299");
				
	public static final Long NID_HANAI_AND_COLLAB = Conversions.getSignedLong("7777343524618811798");
	public static final Long NID_ACCEPT_RELON_ONLY = Conversions.getSignedLong("7776209936855135438"); 
	public static final Long NID_REJECT_RELON_ONLY = Conversions.getSignedLong("7775459356522660302"); 	
	public static final Long NID_ACCEPT_COLLAB_HANAI = Conversions.getSignedLong("7776242842114517972"); 
	public static final Long NID_REJECT_COLLAB_HANAI = Conversions.getSignedLong("7776217829049139253");	
	public static final Long NID_ACCEPT_COLLAB_HANAI_ALL = Conversions.getSignedLong("7773734743483119116");
	public static final Long NID_ACCEPT_ANJ_INVITE = Conversions.getSignedLong("7774382206911325219"); 
	public static final Long NID_REJECT_ANJ_INVITE = Conversions.getSignedLong("777184939498367203");
	
	
	public static final Long NID_AKA = Conversions.getSignedLong("7777180587425253122"); 
	public static final Long NID_ANNDLE = Conversions.getSignedLong("7772143308845525283"); 
	public static final Long NID_ANNDLE_SELLBACK = Conversions.getSignedLong("77793877955602199");
	public static final Long NID_ANNDLE_RENEW = Conversions.getSignedLong("7777763623704051918");
	
	public static final Long NID_ANNDLE_OFFER = Conversions.getSignedLong("7775310066328986130");
	public static final Long NID_ANNDLE_REVOKE_OFFER = Conversions.getSignedLong("7777984968890672286");
	public static final Long NID_ANNDLE_REJECT_OFFER = Conversions.getSignedLong("7778362583058494579");
	public static final Long NID_ANNDLE_ACCEPT_OFFER = Conversions.getSignedLong("7771162452567479785");	
	public static final Long NID_ANNDLE_OFFER_REFUND = Conversions.getSignedLong("7777288463269446287");	
	public static final Long NID_ANNDLE_OFFER_NULLIFIED = Conversions.getSignedLong("7775865098209225416");
	public static final Long NID_ANNDLE_FUND = Conversions.getSignedLong("7778364653750126639");

	public static final Long NID_LUNAR_CYCLE_EXPIRE = Conversions.getSignedLong("777895112534050356");
	
	
	// --------------------
	// Annex
	// --------------------
	public static final Long NID_ANNEX = Conversions.getSignedLong("7775093227033351572");
	public static final Long NID_ANNEX_BY = Conversions.getSignedLong("7771428403886879153");
	
	// --------------------
	// AnORGs
	// --------------------
	public static final Long NID_ANORG = Conversions.getSignedLong("7777778897441556324");
	public static final Long NID_ANORG_DVOTE = Conversions.getSignedLong("7772171285820605524");
	
	
	// --------------------
	// Service terms
	// --------------------
	public static final Long NID_SERVICE_TERM = Conversions.getSignedLong("7778128204103734929");

	// --------------------
	// General
	// --------------------	
	public static final Long NID_CLASS_DESC = Conversions.getSignedLong("7777732071930766985");
	public static final Long NID_ANNE = Conversions.getSignedLong("7777770163980908667");
	public static final Long NID_ANNE_ADMIN = Conversions.getSignedLong("7777771543345157118");
	public static final Long NID_ANNE_ADMIN_BACKUP = Conversions.getSignedLong("7777044340734581180");
		
	/**
	 * The three entries are read when this line runs, so the list must stay below the three NID
	 * declarations it names. Declaring it final fixes only the reference, and callers can still
	 * add or remove entries.
	 */
	public static final ArrayList<Long> master = new ArrayList<Long>(Arrays.asList(
			NID_ANNE,
			NID_ANNE_ADMIN,
			NID_ANNE_ADMIN_BACKUP
			));
	
	/**
	 * ArrayList.contains matches by Long.equals, so a caller's own boxed copy of an admin NID is
	 * found. A null argument returns false because the list holds no null.
	 */
	public final static Boolean isANNE(Long nid) {
		if (master.contains(nid)) {return true;}		
		return false;
	}	
	
	/**
	 * Same membership test as isANNE, plus one extra NID declared just below the method. The field
	 * is read at call time, so its later declaration does not matter once the class is
	 * initialized. A null nid passes the contains check and then throws NullPointerException at
	 * the equals call.
	 */
	public final static Boolean isANNE_hack(Long nid) {
		
		if (master.contains(nid)) {return true;}		
		
		if (nid.equals(NID_MRSCATMAN)) {return true;} 
		
		return false;		
	}
		
	public static final Long NID_MRSCATMAN = Conversions.getSignedLong("777776301542347271");
	public static final Long NID_JOHNNY5 = Conversions.getSignedLong("7777798716640079675");
	public static final Long NID_ANJUCATOR = Conversions.getSignedLong("7775009149036337280");

	public static final Long NID_ANJVTOP =  Conversions.getSignedLong("7775094174782013630");
	public static final Long NID_ANNE_BLOCK_TRIGGER = Conversions.getSignedLong("7770514447679553139");
	public static final Long NID_ANNE_EPOCH_DAY = Conversions.getSignedLong("7778857555786131806");
	
	public static final Long NID_REDLIST = Conversions.getSignedLong("7773260417288127971");
	public static final Long NID_ANNE_SYS_ANNOUNCE = Conversions.getSignedLong("7777961960607822223"); // ANNE system announcements		
	
	public static final Long NID_ANNODE_BRICK_POINT =  Conversions.getSignedLong("777004069246568712");
	public static final Long NID_ANNODE_BRICK_PT_MSG =  Conversions.getSignedLong("7771381953594362011");
	public static final Long NID_ANNODE_BRICK_PT_MIN_VERSION =  Conversions.getSignedLong("7776219282356411272");
	public static final Long NID_ANNODE_BRICK_PT_ACTIVATION_BLOCK =  Conversions.getSignedLong("7770141402154065935");

	public static final Long NID_ANNIES =  Conversions.getSignedLong("7771153305797255960");
	
	
	public static final Long NID_ANNODE_URI =  Conversions.getSignedLong("7775200563510845790");
	public static final Long NID_DIG =  Conversions.getSignedLong("7778765030709506308");
	public static final Long NID_ASDF =  Conversions.getSignedLong("7774123821045389572"); // ASDFs
	
	
	// --------------------
	// arborPrune
	// --------------------	
	public static final Long NID_ARBOR_PRUNE = Conversions.getSignedLong("777918832015451554");


	// --------------------
	// More general
	// --------------------	
	public static final Long NID_ASSOC = Conversions.getSignedLong("777837095094060702");
	public static final Long NID_BIRTHDAY = Conversions.getSignedLong("7774793041983944904");
	public static final Long NID_BIRTH_NAME = Conversions.getSignedLong("7770585205993013954");
	public static final Long NID_ASSASSINATE = Conversions.getSignedLong("7775224059824713823");
	public static final Long NID_DEATHDAY = Conversions.getSignedLong("7775451663389638990");
	public static final Long NID_BOOSTIES = Conversions.getSignedLong("7772889444404452615");
	public static final Long NID_BOOSTIES_BUCKET = Conversions.getSignedLong("7776774728242910650");
	public static final Long NID_BOUNTY_CLAIM = Conversions.getSignedLong("7777462743773526396"); // bounty claim
	public static final Long NID_ANNODE_BUCKET = Conversions.getSignedLong("7770065103119748823");
	public static final Long NID_PENDING_HANAI = Conversions.getSignedLong("7776275301750156832");
	public static final Long NID_WINNER_PAYOUT = Conversions.getSignedLong("7778589396232770515");
	public static final Long NID_BOUNTY = Conversions.getSignedLong("7772768880266899814");
	public static final Long NID_COMPANY = Conversions.getSignedLong("7772013259370769039");
	public static final Long NID_COMPANY_TYPE = Conversions.getSignedLong("7771419270983974071");
	public static final Long NID_CORP_REGISTRATION_POLITY = Conversions.getSignedLong("7775972763622961295");
	public static final Long NID_HEADQUARTERS = Conversions.getSignedLong("7775518395372784977");
	public static final Long NID_GROUP_EVENT = Conversions.getSignedLong("7777943654909778097");
	public static final Long NID_GROUP = Conversions.getSignedLong("7774037854818954199");
	public static final Long NID_COUNTRY = Conversions.getSignedLong("7773279276859581115");	
	public static final Long NID_CLASS = Conversions.getSignedLong("7777942827590344670"); // The class neuron
	public static final Long NID_INST = Conversions.getSignedLong("7777109984382823688"); // is instance of this class
	
	
	// ----------------
	// DDS
	// ----------------
	public static final Long NID_DDS = Conversions.getSignedLong("7779217783975400919");
	public static final Long NID_DDS_SRC = Conversions.getSignedLong("7778133976189354085");
	public static final Long NID_delegate_vote = Conversions.getSignedLong("777888550313830205");
	
	
	// ----------------
	// General
	// ----------------
	public static final Long NID_DESC = Conversions.getSignedLong("7779025607680638924");
	public static final Long NID_EVAL = Conversions.getSignedLong("7776011636867438465");
	public static final Long NID_FAUCET_FEEDER = Conversions.getSignedLong("7779981020330121085");
	public static final Long NID_GARDENTYPE = Conversions.getSignedLong("7773397126684636358");
	public static final Long NID_GENDER = Conversions.getSignedLong("7776266836705549230");
	public static final Long NID_INST_GARDENTYPE = Conversions.getSignedLong("7771542651914330289");
	public static final Long NID_IS = Conversions.getSignedLong("7775323663099289436");
	
	// ----------------
	// Garden states
	// ----------------
	public static final Long NID_GT_OWNER_COLLAB = Conversions.getSignedLong("7778367819213636391");
	public static final Long NID_GT_COMMUNAL = Conversions.getSignedLong("7775536037932928919");
	public static final Long NID_GT_OWNER_ONLY = Conversions.getSignedLong("7776218453394292289");
	
	
	
	// ----------------
	// Date
	// ----------------
	public static final Long NID_DATE = Conversions.getSignedLong("7776322997340577329");
	public static final Long NID_DATE_GREGORIAN = Conversions.getSignedLong("777137291158471827"); // date/gregorian
	
	
	public static final Long NID_REMEMBERZ = Conversions.getSignedLong("7779275038752038222");
	public static final Long NID_INTRABLOCK_PENDING = Conversions.getSignedLong("7772178508525445062");

	
	public static final Long NID_DENY_WV = Conversions.getSignedLong("7770245499442134915");
	public static final Long NID_FREEZE = Conversions.getSignedLong("7776758007315842114");
	
	
	
	
	// ----------------
	// Identity
	// ----------------
	public static final Long NID_IDENTITY = Conversions.getSignedLong("7778460139233034749");
	public static final Long NID_ID_MINER = Conversions.getSignedLong("7774067842216408975");
	public static final Long NID_ID_ANNODE = Conversions.getSignedLong("7777777985638153890");
	public static final Long NID_ID_APP = Conversions.getSignedLong("7778868011102771570");
	public static final Long NID_ID_CORP = Conversions.getSignedLong("7775126160437279358");
	public static final Long NID_ID_GOV_BODY = Conversions.getSignedLong("7770801267514926196");
	public static final Long NID_ID_INDIV = Conversions.getSignedLong("7776971213981656361");
	public static final Long NID_ID_ORACLE = Conversions.getSignedLong("777941170343283715");
	public static final Long NID_ID_PGP = Conversions.getSignedLong("7773474671233329577");
	public static final Long NID_ID_EI = Conversions.getSignedLong("7777798527035018972");
	
	public static final Long NID_RELIGION = Conversions.getSignedLong("777925711019642749");
	public static final Long NID_POLITICAL_PARTY = Conversions.getSignedLong("7771124117310918099");
	public static final Long NID_OCCUPATION = Conversions.getSignedLong("7774593245582491319");
	
	
	/**
	 * Ten identity class NIDs, which IsIdentity_class tests against and isValidHanai rejects.
	 */
	public static final ArrayList<Long> identities = new ArrayList<Long>(Arrays.asList(
			NID_IDENTITY,
			NID_ID_MINER,
			NID_ID_ANNODE,
			NID_ID_APP,
			NID_ID_CORP,
			NID_ID_GOV_BODY,
			NID_ID_INDIV,
			NID_ID_ORACLE,
			NID_ID_PGP,
			NID_ID_EI
			));
	
	
	/**
	 * Membership test by Long.equals. A class NID outside the ten entries, including null, gives
	 * false.
	 */
	public static boolean IsIdentity_class(Long nid) {

		if (identities.contains(nid)) {
			return true;
		}
		
		return false;
	}

	
	// -----------------
	// Random assoc
	// -----------------
	public static final Long NID_ANBL = Conversions.getSignedLong("7773795520052184088");
	public static final Long NID_CONSTITUENT = Conversions.getSignedLong("7775238842023699728");
	public static final Long NID_CONSTITUENT_OF = Conversions.getSignedLong("7771195041236647730");
	public static final Long NID_HISTORIC_CONSTITUENT_OF  = Conversions.getSignedLong("7465326185907237471");
	public static final Long NID_HISTORIC_CONSTITUENT = Conversions.getSignedLong("9298877321416670868");
	public static final Long NID_MEMBER = Conversions.getSignedLong("7774234737693337904");
	public static final Long NID_MEMBER_OF = Conversions.getSignedLong("7771323162068539738");
	public static final Long NID_PARTICIPANT = Conversions.getSignedLong("7772308481505259319");
	public static final Long NID_PARTICIPANT_OF = Conversions.getSignedLong("7776908840642789745");
	public static final Long NID_BOARD_MEMBER = Conversions.getSignedLong("7773721544735553188");
	public static final Long NID_BOARD_MEMBER_OF = Conversions.getSignedLong("7775205884503390304");
	public static final Long NID_FOUNDER = Conversions.getSignedLong("7773741333644308987");
	public static final Long NID_FOUNDER_OF = Conversions.getSignedLong("7778112941848478136");

	
	/**
	 * Index i in this list and index i in no_ofs_NOBES name the two sides of the same association:
	 * founder, board member, participant, member and constituent, in that order. Keep both lists
	 * in the same order when adding an entry. The historic constituent pair appears in neither
	 * list.
	 */
	public static final ArrayList<Long> ofs_NOHAS = new ArrayList<Long>(Arrays.asList(
			NID_FOUNDER_OF,
			NID_BOARD_MEMBER_OF,
			NID_PARTICIPANT_OF,
			NID_MEMBER_OF,
			NID_CONSTITUENT_OF
			));
	
	/**
	 * Holds the forward side of each pair in ofs_NOHAS, in the same order.
	 */
	public static final ArrayList<Long> no_ofs_NOBES = new ArrayList<Long>(Arrays.asList(
			NID_FOUNDER,
			NID_BOARD_MEMBER,
			NID_PARTICIPANT,
			NID_MEMBER,
			NID_CONSTITUENT
			));
		
	
	// -----------------
	// Corporate assoc
	// -----------------	
	public static final Long NID_CORPSPONSOR = Conversions.getSignedLong("7777670247182851992");
	public static final Long NID_CORPSPONSOR_OF = Conversions.getSignedLong("7772087542288975131");


	
	// -----------------
	// Files & URI's
	// -----------------	
	public static final Long NID_DATA_URL = Conversions.getSignedLong("7775367751718991425");
	public static final Long NID_FILE_FINGERPRINT = Conversions.getSignedLong("7774472646258496586");
	public static final Long NID_FILE_SIZE = Conversions.getSignedLong("7770613549369528475");
	public static final Long NID_ENTITY = Conversions.getSignedLong("7775965067238290504");
	public static final Long NID_MEMETIC = Conversions.getSignedLong("7779959823859193016");
	public static final Long NID_FILE = Conversions.getSignedLong("7775682115334476760");
	public static final Long NID_VID = Conversions.getSignedLong("7772892807996216912");
	public static final Long NID_AUDIO = Conversions.getSignedLong("7777637061760581244");
	public static final Long NID_IMG = Conversions.getSignedLong("7772973406618599102");
	
	
	
	
	
	// ----------------
	// General
	// ----------------
	public static final Long NID_MARRY = Conversions.getSignedLong("6385755796053286049");
	
	public static final Long NID_FOUNDED_ON = Conversions.getSignedLong("7772745521469079754");
	public static final Long NID_ESTABLISHED = Conversions.getSignedLong("7774165034042346848");
	public static final Long NID_UNIVERSITY = Conversions.getSignedLong("7771577574214483635");
	public static final Long NID_INHIBIT = Conversions.getSignedLong("777581383667732382");
	public static final Long NID_INTEGER = Conversions.getSignedLong("7775505125310503749");
	public static final Long NID_KEYLESS_PAY = Conversions.getSignedLong("7771064906243877097");
	public static final Long NID_LANG = Conversions.getSignedLong("7777662227658988771"); // language class
	public static final Long NID_LANG_ENGLISH = Conversions.getSignedLong("777722641707973679");
	public static final Long NID_LANG_JAPANESE = Conversions.getSignedLong("777800947254702297");
	public static final Long NID_LANG_SPANISH = Conversions.getSignedLong("7777241829933420914");
	public static final Long NID_LANG_RUSSIAN = Conversions.getSignedLong("7778976951344211762");
	public static final Long NID_LANG_BAHASAINDO = Conversions.getSignedLong("7777863438557529430");
	public static final Long NID_LKASHUTDOWN = Conversions.getSignedLong("7770617466782943864");
	public static final Long NID_LKASTART = Conversions.getSignedLong("7770265054570280193");
	public static final Long NID_LET_WV = Conversions.getSignedLong("7779279922094725823");
	public static final Long NID_LOCATION = Conversions.getSignedLong("7775670854606187707"); // geo location
	public static final Long NID_BODY_OF_WATER = Conversions.getSignedLong("7772051844626318620");
	public static final Long NID_MAKE_ACTION = Conversions.getSignedLong("7779000837012326152");
	public static final Long NID_MAKE_CUSTODIAL = Conversions.getSignedLong("7778593465311902303");
	public static final Long NID_MAKE_DATE = Conversions.getSignedLong("7771903652223599868");
	public static final Long NID_MAKE_IMG = Conversions.getSignedLong("7779601435233589280");
	public static final Long NID_MAKE_SYMBOL = Conversions.getSignedLong("7771149320550437941");
	public static final Long NID_MAKE_LOCATION = Conversions.getSignedLong("7777564219572819129");
	public static final Long NID_MAKE_INTEGER = Conversions.getSignedLong("7773497986078093746");
	public static final Long NID_MAKE_KEYLESS = Conversions.getSignedLong("7776157600356963165");
	public static final Long NID_MAKE_PERSON = Conversions.getSignedLong("7771801135056150128");
	public static final Long NID_MAKE_COMPANY = Conversions.getSignedLong("777950857929447723");
	public static final Long NID_MAKE_ACTIONEVENT = Conversions.getSignedLong("7776832446666400296"); 
	public static final Long NID_MAKE_ANORG = Conversions.getSignedLong("7771642700241611064"); 
	public static final Long NID_MAKE_ANNDLE = Conversions.getSignedLong("777623943332475085"); 
	public static final Long NID_MAKE_BOUNTY = Conversions.getSignedLong("7775295870250788931");
	public static final Long NID_REPLACE_RELN = Conversions.getSignedLong("7770850079401823426"); 
	public static final Long NID_REPLACE_TO = Conversions.getSignedLong("777383945773360537");
	public static final Long NID_STREAMPAY = Conversions.getSignedLong("7779403914189757295");
	public static final Long NID_BLOCK_FREQUENCY = Conversions.getSignedLong("7772686674875797392");
	public static final Long NID_MIMETYPE = Conversions.getSignedLong("7777176012795245449");
	public static final Long NID_MIRROR = Conversions.getSignedLong("7771857764028242565");
	public static final Long NID_NAME = Conversions.getSignedLong("7770034521431820596"); // general name entry
	public static final Long NID_NAUGHTY = Conversions.getSignedLong("777196566549205857");
	public static final Long NID_MERGE_NEURON = Conversions.getSignedLong("7775453604074825079");
	public static final Long NID_MERGED_WITH = Conversions.getSignedLong("7775681672672970556");
	public static final Long NID_NATIONALITY = Conversions.getSignedLong("7772786288596504983");
	public static final Long NID_CITIZENSHIP = Conversions.getSignedLong("7773415791436217714");
	public static final Long NID_TRIBAL_IDENTITY = Conversions.getSignedLong("7770927790880535113");
	public static final Long NID_NECROSIS = Conversions.getSignedLong("7773636908287156942");
	public static final Long NID_LAT = Conversions.getSignedLong("7773164283122952368"); // latitude
	public static final Long NID_LONG = Conversions.getSignedLong("7776410985703118068"); // longitude
	public static final Long NID_NUMBER = Conversions.getSignedLong("777466536043042154");
	public static final Long NID_ONBOARDED_BY = Conversions.getSignedLong("7773313682960722182");
	public static final Long NID_OWNED_BY = Conversions.getSignedLong("7770602908121069199");
	public static final Long NID_OWNS = Conversions.getSignedLong("7778252068245252155");
	public static final Long NID_PERSON = Conversions.getSignedLong("7773974326223336303");
	public static final Long NID_POLARITY = Conversions.getSignedLong("7778811780002344235");
	public static final Long NID_POS = Conversions.getSignedLong("7771641909001981874");
	public static final Long NID_NEG = Conversions.getSignedLong("777797306450052899");
	public static final Long NID_NEU = Conversions.getSignedLong("7772223634951560391");
	public static final Long NID_POLITY = Conversions.getSignedLong("7773730208317207007");
	public static final Long NID_PROPORTION = Conversions.getSignedLong("7779861280974626916");
	public static final Long NID_VOTE_RESULT = Conversions.getSignedLong("7770885647556226532");
	public static final Long NID_SITE = Conversions.getSignedLong("7775256219385612317");
	public static final Long NID_GEO_SITE = Conversions.getSignedLong("7772492123548075783");
	public static final Long NID_ROLE_MAPPER_ACTION = Conversions.getSignedLong("7775935060062601273");
	public static final Long NID_ROLE_MAPPER = Conversions.getSignedLong("7770273269579595019");
	public static final Long NID_ROLE_MAPPER_BETENSE = Conversions.getSignedLong("7778791128313669071");
	public static final Long NID_ROLE_MAPPER_BESTATE = Conversions.getSignedLong("7770250558819326868");
	public static final Long NID_DEFINEDBY = Conversions.getSignedLong("7772056616837510132");
	public static final Long NID_DEFINES = Conversions.getSignedLong("7778557818829959373");
	public static final Long NID_SAFUID = Conversions.getSignedLong("7774440805627554213");
	public static final Long NID_SYS_MSG_CMD = Conversions.getSignedLong("7775628525395840248");
	public static final Long NID_SMART_SEARCH = Conversions.getSignedLong("7773734358383597712");
	public static final Long NID_SPONSORED_BY = Conversions.getSignedLong("7777123609427148390");
	public static final Long NID_TRUE = Conversions.getSignedLong("7772350562155572794"); // boolean check for TRUE value
	public static final Long NID_FALSE = Conversions.getSignedLong("7773618045699891001"); // boolean check for FALSE value
	public static final Long NID_OP_EQ = Conversions.getSignedLong("7775618696518156032");
	public static final Long NID_OP_NEQ = Conversions.getSignedLong("7775628753205217910");
	public static final Long NID_OP_LT = Conversions.getSignedLong("7775667956029190870");
	public static final Long NID_OP_LTE = Conversions.getSignedLong("7775675477949841201");
	public static final Long NID_OP_GT = Conversions.getSignedLong("7775682071577396678");
	public static final Long NID_OP_GTE = Conversions.getSignedLong("7775684994215435705");
	public static final Long NID_VALID = Conversions.getSignedLong("7774661268892779601");
	public static final Long NID_INVALID = Conversions.getSignedLong("777430275866238743");
	
	
	// ---------------------
	// Replace
	// ---------------------
	public static final Long NID_R_WHERE = Conversions.getSignedLong("7779297186094235437");	
	public static final Long NID_R_WHEN = Conversions.getSignedLong("777581408555193886");	
	public static final Long NID_R_ACTOR = Conversions.getSignedLong("7777573229173770374");	
	public static final Long NID_R_THEME = Conversions.getSignedLong("7777401229711945348");
	

	// ---------------------
	// Configuration
	// ---------------------
	
	public static final Long NID_DISTRO_REQ = Conversions.getSignedLong("7778840860841443809");
	
	
	// ---------------------
	// Replace
	// ---------------------	
	public static final ArrayList<Long> valid_replace_classes = new ArrayList<Long>(Arrays.asList(
			NID_PERSON,
			NID_COMPANY,
			NID_GROUP,
			NID_GROUP_EVENT,
			NID_EC_LIVING_THING,
			NID_EC_NON_LIVING_THING,
			NID_OCCUPATION,
			NID_RELIGION,
			NID_NATIONALITY,
			NID_TRIBAL_IDENTITY
			));


	
	// ================================================================================================================================
	// constants
	// ================================================================================================================================
	
	// -----------------
	// Collab annies
	// -----------------
	public static final Integer ANNIES_SELF_RELON = 400;
	/**
	 * The division runs on the unboxed int value and the result is then widened to long: 400 / 2 =
	 * 200. An odd base would round down, for example 401 / 2 = 200.
	 */
	public static final long ANNIES_RELON_PART_FIREFEE = (ANNIES_SELF_RELON / 2);
	public static final Integer ANNIES_CHILD_RELON = 400;
	public static final Integer ANNIES_OWN_PROOF = 800;
	public static final Integer ANNIES_PAYDATA = 100;
	public static final Integer ANNIES_COLLAB_RESP = 0; // free
	public static final Integer ANNIES_COLLAB_REQ = 600;
	public static final Integer ANNIES_COLLAB_ANDY = 200;
	public static final Integer ANNIES_COLLAB_HANAI = 300;
	public static final Integer ANNIES_HANAI_ONLY = 200;

	public static final Integer ANNIES_ANJ_INVITE = 900;
	
	public static final Integer COLLAB_MAX_PENDING_REQ = 100; // max pending collab requests
	/**
	 * This span is in seconds, 7 × 24 × 3600 = 604800, unlike time_week further down, which counts
	 * blocks.
	 */
	public static final Integer COLLAB_AUTO_DELETE_REQ_SECS = 604800; // one week
	
	
	// true when an .inst relon points at one of these special classes
	public static final Boolean avoidBes(Long reln, byte type, byte to_type, String to) {
		
		// reln must be non-null, because equals is called on it. Any relation other than NID_INST
		// returns false at once.
		if (reln.equals(NID_INST)) {
			
			// Only a BE-type relon whose target is a plain NID goes further. Every other type or
			// to_type returns false without parsing `to`, so non-numeric targets are never handed
			// to getSignedLong.
			if (to_type == TO_TYPE_ANNE && type == TYPE_BE) {
				
				// Example: reln NID_INST, type TYPE_BE, to_type TO_TYPE_ANNE, and `to` parsing to
				// NID_ASDF returns true. The same input with type TYPE_HAS returns false from the
				// check above.
				Long toA = Conversions.getSignedLong(to);
				
				if (toA.equals(NID_BOUNTY)) {return true;}
				if (toA.equals(NID_ANNDLE)) {return true;}
				if (toA.equals(NID_DISTRO_REQ)) {return true;}
				if (toA.equals(NID_STREAMPAY)) {return true;}
				if (toA.equals(NID_ASDF)) {return true;}
				if (toA.equals(Consts2.NID_NUME)) {return true;}
				if (toA.equals(Consts2.NID_NUMESTONE)) {return true;}
				if (toA.equals(Consts2.NID_LOCKBOX)) {return true;}
				// Classes outside the fixed list can still match through PDN.IsPDN_class, which
				// decides the PDN family.
				if (PDN.IsPDN_class(toA)) {return true;}
			}
			
			return false;
		}
		
		return false;
	}

	// ---------------------------------------
	// Param
	// ---------------------------------------

	public static final Integer ANNIES_GLOBALNEURON = 800;
	public static final Integer ANNIES_GLOBAL_LOCATION_NEURON = 1000;
	public static final Integer ANNIES_CLAIM_BOUNTY = 2000;

	// custodial
	public static final Integer ANNNIES_CUSTODIAL = 900;
	public static final Integer ANNIES_CUSTODIAL_NEURON_NODE = 800;
	public static final Integer ANNIES_CUSTODIAL_NEURON_TO = 100;
	
	// keyless
	public static final Integer ANNNIES_KEYLESS = 900;
	/**
	 * Alias of ANNNIES_KEYLESS. Both names hold the same Integer value of 900, so changing one
	 * line changes both.
	 */
	public static final Integer ANNIES_KEYLESS = ANNNIES_KEYLESS;
	public static final Integer ANNIES_KEYLESS_NEURON_NODE = 500;
	public static final Integer ANNIES_KEYLESS_NEURON_TO = 400;
	
	public static final Integer ANNIES_PDN_NODE = 2000;
	public static final Integer ANNIES_PDN_VIEW_NODE = 600;
	
	public static final Integer ANNIES_VOTECALL = 1000;
	public static final Integer ANNIES_SET_ADMIN_RIGHTS = 1000;
	
	public static final Integer ANNIES_BUY_OFFER_PESTER_FEE = 400;
	public static final Integer ANNIES_REVOKE_OFFER_FEE = 400;

	/**
	 * Relon type codes run contiguously from 0 to 11, then jump to 17 and 18 for the two payment
	 * types. Codes 12 to 16 are not assigned in this class.
	 */
	public static final byte TYPE_SYS = 0;
	public static final byte TYPE_BE = 1;
	public static final byte TYPE_PARAM = 2;
	public static final byte TYPE_HAS = 3;
	public static final byte TYPE_AWARENESS = 4;
	public static final byte TYPE_EXPERIENCE = 5;
	public static final byte TYPE_CLUMP = 6;
	public static final byte TYPE_SYS_MSG = 7;
	public static final byte TYPE_BRAIN = 8;
	public static final byte TYPE_ROLE = 9;
	public static final byte TYPE_METAN = 10;
	public static final byte TYPE_EPISODIC = 11;
	
	public static final byte TYPE_INTERNAL_PAY = 17;
	public static final byte TYPE_BROADCAST_PAY = 18;
	
	/**
	 * The list holds Byte elements, so a lookup needs a Byte argument. Calling contains(17) with
	 * an int literal boxes to Integer, which never equals a Byte, and returns false.
	 */
	public static final ArrayList<Byte> type_payments = new ArrayList<Byte>(Arrays.asList(
			TYPE_INTERNAL_PAY,
			TYPE_BROADCAST_PAY
			));

	public static final ArrayList<Long> classOrInst = new ArrayList<Long>(Arrays.asList(
			NID_CLASS, 
			NID_INST
			));
	

	/**
	 * Each specialized brain type is 20 plus its seed index, for example seed 7 gives 27.
	 * TYPE_BRAIN40 keeps that offset at 60.
	 */
	public static final byte TYPE_BRAIN0 = 20;  // .brain specialized seed 0
	public static final byte TYPE_BRAIN1 = 21;  // .brain specialized seed 1
	public static final byte TYPE_BRAIN2 = 22;  // .brain specialized seed 2
	public static final byte TYPE_BRAIN3 = 23;  // .brain specialized seed 3
	public static final byte TYPE_BRAIN4 = 24;  // .brain specialized seed 4
	public static final byte TYPE_BRAIN5 = 25;  // .brain specialized seed 5
	public static final byte TYPE_BRAIN6 = 26;  // .brain specialized seed 6
	public static final byte TYPE_BRAIN7 = 27;  // .brain specialized seed 7
	public static final byte TYPE_BRAIN8 = 28;  // .brain specialized seed 8
	public static final byte TYPE_BRAIN9 = 29;  // .brain specialized seed 9
	public static final byte TYPE_BRAIN10 = 30;  // .brain specialized seed 10
	public static final byte TYPE_BRAIN11 = 31;  // .brain specialized seed 11
	public static final byte TYPE_BRAIN12 = 32;  // .brain specialized seed 12
	public static final byte TYPE_BRAIN13 = 33;  // .brain specialized seed 13
	public static final byte TYPE_BRAIN14 = 34;  // .brain specialized seed 14
	public static final byte TYPE_BRAIN15 = 35;  // .brain specialized seed 15
	public static final byte TYPE_BRAIN16 = 36;  // .brain specialized seed 16	
	public static final byte TYPE_BRAIN17 = 37;  // .brain specialized seed 17	
	public static final byte TYPE_BRAIN18 = 38;  // .brain specialized seed 18	
	public static final byte TYPE_BRAIN19 = 39;  // .brain specialized seed 19
	public static final byte TYPE_BRAIN20 = 40;  // .brain specialized seed 20
	public static final byte TYPE_BRAIN40 = 60;  // .brain specialized seed 40
	
	/**
	 * These codes sit near the top of the signed byte range. A new code above 127 would need an
	 * explicit cast and would then be stored as a negative number.
	 */
	public static final byte TYPE_LOOKING_GLASS = 119;	
	public static final byte TYPE_BRAIN120 = 120;	
	public static final byte TYPE_BRAIN121 = 121;

	
	public static final byte TO_TYPE_SEED = 0;
	
	/**
	 * Plain target types take codes 1 to 13. relonFee and the small to_type predicates below
	 * branch on these values.
	 */
	public static final byte TO_TYPE_ANNE = 1; // stored as plain NID
	public static final byte TO_TYPE_TXID = 2; // stored as plain TXID
	public static final byte TO_TYPE_URL = 3;
	public static final byte TO_TYPE_NUMBER = 4;
	public static final byte TO_TYPE_DATE = 5;
	public static final byte TO_TYPE_DATETIME = 6;
	public static final byte TO_TYPE_STRING = 7;
	public static final byte TO_TYPE_BLOB = 8;
	public static final byte TO_TYPE_TIME = 9;
	public static final byte TO_TYPE_BOOLEAN = 10;
	public static final byte TO_TYPE_FILEHASH = 11;
	public static final byte TO_TYPE_IPV4 = 12;
	public static final byte TO_TYPE_IPV6 = 13;
	
	// encrypted
	public static final byte TO_TYPE_ENCR_ANNE = 31;
	/**
	 * Each encrypted target type is its plain counterpart plus 30, for example TO_TYPE_STRING 7
	 * becomes TO_TYPE_ENCR_STRING 37 and TO_TYPE_IPV6 13 becomes 43.
	 */
	public static final byte TO_TYPE_ENCR_TXID = 32;
	public static final byte TO_TYPE_ENCR_URL = 33;
	public static final byte TO_TYPE_ENCR_NUMBER = 34;
	public static final byte TO_TYPE_ENCR_DATE = 35;
	public static final byte TO_TYPE_ENCR_DATETIME = 36;
	public static final byte TO_TYPE_ENCR_STRING = 37;
	public static final byte TO_TYPE_ENCR_BLOB = 38;
	public static final byte TO_TYPE_ENCR_TIME = 39;
	public static final byte TO_TYPE_ENCR_BOOLEAN = 40;
	public static final byte TO_TYPE_ENCR_FILEHASH = 41;
	public static final byte TO_TYPE_ENCR_IPV4 = 42;
	public static final byte TO_TYPE_ENCR_IPV6 = 43;
	
	// boolean checking
	public static final byte BYTE_FREEZE = 0x01;
	/**
	 * The freeze flags and the post-trigger flags share the values 0x00 and 0x01. The byte alone
	 * does not say which flag it holds, and the field it is read from decides that.
	 */
	public static final byte BYTE_UNFREEZE = 0x00;
	public static final byte BYTE_POST_TRIGGER_RAN_TRUE = 0x01;
	public static final byte BYTE_POST_TRIGGER_RAN_FALSE = 0x00;
	
	public static final byte BYTE_APLEX_NID = 0x00;
	/**
	 * The APLEX byte selects whether the accompanying id is read as a NID (0x00) or a TXID (0x01).
	 */
	public static final byte BYTE_APLEX_TXID = 0x01;


	// txtypes
	public static final String TXTYPE_STR_STANDARD = "** standard self relon **";
	public static final String TXTYPE_STR_ANNVOICE = "** annvoice **";
	public static final String TXTYPE_STR_MAKEGLOBAL = "** MAKEGLOBAL - make gobal neuron **";
	public static final String TXTYPE_STR_OWNPROOF = "** Prove neuron ownership **";
	public static final String TXTYPE_STR_CHILDRELON = "** standard child relon **";
	public static final String TXTYPE_STR_KEYLESSCLASS = "** keyless class **";
	public static final String TXTYPE_STR_SYSMSG = "**SYS MSG RELON **";
	public static final String TXTYPE_STR_GENSYSMSG_PDN = "** ANNODE SYS MSG to user **";
	/**
	 * Byte transaction type codes run from 1 to 11 with no code 0. They stand apart from the
	 * marker strings above.
	 */
	public static final byte TXTYPE_CHILDRELON = 1;
	public static final byte TXTYPE_KEYLESSCLASS = 2;
	public static final byte TXTYPE_COLLAB_REQ = 3;
	public static final byte TXTYPE_MAKEGLOBAL_LOCATION = 4;
	public static final byte TXTYPE_VIEW_PDN = 5;
	public static final byte TXTYPE_DELEGATED_TX = 6;
	public static final byte TXTYPE_GENSYSMSG_PDN = 7;
	public static final byte TXTYPE_MAKEGLOBAL_COMPANY = 8;
	public static final byte TXTYPE_ADD_ADMIN = 9;
	public static final byte TXTYPE_HANAI_ONLY = 10;
	public static final byte TXTYPE_COLLAB_HANAI = 11;

	/**
	 * Unknown is 0x02 rather than 0, so a zeroed byte reads as ntype_class, not as unknown.
	 */
	public static final byte ntype_unknown = 0x02;
	public static final byte ntype_class = 0x00;
	public static final byte ntype_inst = 0x01;
	
	// origin
	public static final byte origin_chain = 0x00;
	/**
	 * Origin codes run from 0x00 to 0x09, then 0x0C. Codes 0x0A and 0x0B are not assigned in this
	 * class.
	 */
	public static final byte origin_node = 0x01;
	public static final byte origin_preload = 0x02;
	public static final byte origin_ownproved = 0x03;
	public static final byte origin_contract = 0x04;
	public static final byte origin_node_keyless = 0x05;
	public static final byte origin_node_global = 0x06;
	public static final byte origin_node_keyless_sellable = 0x07;
	
	public static final byte origin_custodial = 0x08;
	public static final byte origin_node_keyless_worldview = 0x09;
	
	public static final byte origin_external_ml = 0x0C; // machine learning
	
	// annie fee for a relon by its to_type
	public static int relonFee(byte TT) {
		
		// Fee in annies from a chain of equality checks on the target type. Seed and blob cost
		// 400, URL 300, string 200, every other plain type 100, and every encrypted type 400. For
		// example, TO_TYPE_STRING returns 200 and TO_TYPE_ENCR_STRING returns 400.
		if (TT == TO_TYPE_SEED) {return 400;}
		if (TT == TO_TYPE_ANNE) {return 100;}
		if (TT == TO_TYPE_TXID) {return 100;}
		if (TT == TO_TYPE_URL) {return 300;}
		if (TT == TO_TYPE_NUMBER) {return 100;}
		if (TT == TO_TYPE_DATE) {return 100;}
		if (TT == TO_TYPE_DATETIME) {return 100;}
		if (TT == TO_TYPE_STRING) {return 200;}
		if (TT == TO_TYPE_BLOB) {return 400;}
		if (TT == TO_TYPE_TIME) {return 100;}
		if (TT == TO_TYPE_BOOLEAN) {return 100;}
		if (TT == TO_TYPE_FILEHASH) {return 100;}
		if (TT == TO_TYPE_IPV4) {return 100;}
		if (TT == TO_TYPE_IPV6) {return 100;}
		
		// encrypted
		if (TT == TO_TYPE_ENCR_ANNE) {return 400;}
		// All thirteen encrypted target types share the flat fee of 400, whatever the size of
		// their plain counterpart's fee.
		if (TT == TO_TYPE_ENCR_TXID) {return 400;}
		if (TT == TO_TYPE_ENCR_URL) {return 400;}
		if (TT == TO_TYPE_ENCR_NUMBER) {return 400;}
		if (TT == TO_TYPE_ENCR_DATE) {return 400;}
		if (TT == TO_TYPE_ENCR_DATETIME) {return 400;}
		if (TT == TO_TYPE_ENCR_STRING) {return 400;}
		if (TT == TO_TYPE_ENCR_BLOB) {return 400;}
		if (TT == TO_TYPE_ENCR_TIME) {return 400;}
		if (TT == TO_TYPE_ENCR_BOOLEAN) {return 400;}
		if (TT == TO_TYPE_ENCR_FILEHASH) {return 400;}
		if (TT == TO_TYPE_ENCR_IPV4) {return 400;}
		if (TT == TO_TYPE_ENCR_IPV6) {return 400;}
		
		// A byte that matches none of the checks, such as a relon type code passed by mistake or
		// an unassigned value like 14, costs 0.
		return 0;
	}
	
	public static String getOriginName(byte origin) {
		
		// Maps an origin byte to a display label through an if-else chain.
		if (origin == origin_chain) {return "chain";}
		else if (origin == origin_node) {return "node";}
		else if (origin == origin_preload) {return "preload";}
		else if (origin == origin_ownproved) {return "ownproved";}
		else if (origin == origin_contract) {return "contract";}
		else if (origin == origin_node_keyless) {return "node keyless";}
		else if (origin == origin_node_global) {return "node global";}
		else if (origin == origin_custodial) {return "custodial";}
		else if (origin == origin_external_ml) {return "external ml";}
		
		// Bytes with no branch above return "?". These include origin_node_keyless_sellable and
		// origin_node_keyless_worldview as well as unassigned codes.
		return "?";
	}	
	
	public static Boolean isKeylessOrigin(byte origin) {
		
		// Only the keyless and global node origins count here. The sellable and worldview keyless
		// origins have their own predicates and return false from this one.
		if (origin == origin_node_keyless || origin == origin_node_global) {return true;}
		
		return false;
	}
	
	public static Boolean isKeylessSelfWorldview(byte origin) {
		
		if (origin == origin_node_keyless_worldview) {return true;}
		
		return false;
	}
	
	public static Boolean isKeylessSellable(byte origin) {
		
		if (origin == origin_node_keyless_sellable) {return true;}
		
		return false;
	}
	
	/**
	 * Holds the same two origins that isKeylessOrigin tests, so a change to one should be matched
	 * in the other. Lookups must pass a Byte for equals to match.
	 */
	public static final List<Byte> not_keyed = new ArrayList<Byte>(Arrays.asList(
			origin_node_keyless,
			origin_node_global
			));
	
	// relon origin
	public static final byte rorigin_annode = 0;
	/**
	 * Relon origin codes are 0, 1, 2 and 5. Codes 3 and 4 are not assigned in this class.
	 */
	public static final byte rorigin_broadcast = 1;
	public static final byte rorigin_collab_broadcast = 2;
	public static final byte rorigin_annode_collab = 5;
	
	/**
	 * Neither this list nor the one below is final, so callers can replace the reference itself as
	 * well as change its contents.
	 */
	public static List<Long> neuronInfoRelns = new ArrayList<Long>(Arrays.asList(
			NID_OWNED_BY,
			NID_SPONSORED_BY
			));
	
	/**
	 * The (byte) casts make Arrays.asList build a List<Byte>. Without them the literals would box
	 * to Integer and the declaration would not compile.
	 */
	public static List<Byte> neuronInfoSchemas = new ArrayList<Byte>(Arrays.asList(
			(byte) 0,
			(byte) 1
			));
	
	/**
	 * Seven class NIDs collected for callers to test relation classes against. No method in this
	 * class reads the list.
	 */
	public static List<Long> makeRelnClasses = new ArrayList<Long>(Arrays.asList(
			NID_DATE_GREGORIAN,
			NID_NUMBER,
			NID_INTEGER,
			NID_PROPORTION,
			NID_LOCATION,
			NID_EC_ACTION,
			NID_ANNDLE
			));
	
	/**
	 * True only for the two target types stored as plain ids, a NID or a TXID. Every encrypted or
	 * literal type returns false.
	 */
	public static boolean isToA__Type(byte to_type) {
		
		if (to_type == TO_TYPE_ANNE) {return true;}
		if (to_type == TO_TYPE_TXID) {return true;}
		
		return false;
	}	
	
	/**
	 * Number, date, string and boolean targets qualify. Datetime, time, URL, blob, id types and
	 * all encrypted types return false.
	 */
	public static boolean isAnblIndexable(byte to_type) {
	    
	    if (to_type == TO_TYPE_NUMBER) {return true;}
	    if (to_type == TO_TYPE_DATE) {return true;}
	    if (to_type == TO_TYPE_STRING) {return true;}
        if (to_type == TO_TYPE_BOOLEAN) {return true;}
	    return false;
	}	
	
	/**
	 * Reading NeuronAnndle.NID_SUBANNDLE and the PDN fields here initializes those classes while
	 * Consts initializes.
	 */
	public static ArrayList<Long> invalid_hanai = new ArrayList<Long>(Arrays.asList(
			NID_ANNDLE,
			NID_ANORG_DVOTE,
			NID_STREAMPAY,
			NID_BOUNTY,
			NID_ASDF,
			NeuronAnndle.NID_SUBANNDLE,
			PDN.NID_PDN_PUBLIC_ACCESS,
			PDN.NID_PDN_VIP,			
			PDN.NID_PDN_BEARER_TOKEN	
			));
	
	/**
	 * The long argument is boxed to Long for both lookups, which match by value.
	 */
	public static Boolean isValidHanai(long class_nid) {
	    
        // Identity classes are rejected first, whether or not they appear in invalid_hanai.
        if (IsIdentity_class(class_nid)) {
            return false;
        }
        
        // indexOf returns -1 when no element equals the value, which makes the class valid.
        // Example: NID_PERSON is in neither list and returns true, while NID_ASDF is found here
        // and returns false.
        if (Consts.invalid_hanai.indexOf(class_nid) == -1) {
            return true;
        }
        
        return false;
    }
	
	/**
	 * The L suffix is required because the literal is beyond int range. The list is mutable, so
	 * accounts can be added at runtime.
	 */
	public static ArrayList<Long> KNOWN_MEMO_ACCTS = new ArrayList<Long>(Arrays.asList(
			
			599015992427635231L
			
			));
	
	public static Boolean memoRequired(Long addr) {
		
		// A null addr is not an error here: indexOf returns -1 and the method answers false.
		if (KNOWN_MEMO_ACCTS.indexOf(addr) != -1) {
			return true;
		}
		
		return false;
	
	}
	
	/**
	 * Relations listed here are refused as child transaction relations. The list mixes local NIDs
	 * with fields from ASDF2Helper, Consts2 and NeuronAnndle, so those classes must also
	 * initialize.
	 */
	public static ArrayList<Long> invalid_child_relns = new ArrayList<Long>(Arrays.asList(
			
			NID_ACCEPT_COLLAB_HANAI,
			NID_ACCEPT_RELON_ONLY,
			
			// ANNDLE
			NID_ANNDLE,
			NID_ANNDLE_SELLBACK,
			NID_ANNDLE_RENEW,
			NID_ANNDLE_OFFER,
			NID_ANNDLE_OFFER_REFUND,
			NID_ANNDLE_REJECT_OFFER,
			NID_ANNDLE_ACCEPT_OFFER,
			NID_ANNDLE_OFFER_NULLIFIED,
			NID_ANJVTOP,
			NID_ANORG_DVOTE,
			
			// ASDF
			NID_HANAI_OUT,
			ASDF2Helper.NID_ASDF_STATUS,
			ASDF2Helper.NID_ASDF_REFUNDED,
			ASDF2Helper.NID_ASDF_RESULT,
			ASDF2Helper.NID_ASDF_RESULT_FUTURE_OBSERVED,
			ASDF2Helper.NID_ASDF_RESULT_FUTURE_NOT_OBSERVED,			

			NID_HANAI_AND_COLLAB,
			NID_HANAI_IN,
			NID_HANAI_IN_REJECT,			
			NID_ANNE,
			NID_ANNEX,
			NID_ANNEX_BY,
			NID_ANNE_ADMIN,
			NID_ANNE_ADMIN_BACKUP,
			NID_MAKE_ACTION,
			NID_MAKE_ACTIONEVENT,
			NID_MAKE_ANNDLE,
			NID_MAKE_ANORG,
			NID_MAKE_COMPANY,
			NID_MAKE_CUSTODIAL,
			NID_MAKE_DATE,
			NID_MAKE_IMG,
			NID_MAKE_INTEGER,
			NID_MAKE_KEYLESS,
			NID_MAKE_LOCATION,
			NID_MAKE_PERSON,
			NID_SAFUID,
			NID_MAKE_SYMBOL,	
			NID_ONBOARDED_BY,
			NID_OWNS,
			NID_OWNED_BY,						
			NID_REJECT_COLLAB_HANAI, 
			NID_REJECT_RELON_ONLY,
			NID_SPONSORED_BY,
			NID_VOTE_RESULT,
			NID_BOOSTIES,
			NeuronAnndle.NID_SUBANNDLE_OF,
			NeuronAnndle.NID_SUBANNDLE,
			NID_PENDING_HANAI,
			NID_REDLIST,
			
			// numine relations
	        Consts2.NID_NUMINER_RACETYPE_LIMITED,
	        Consts2.NID_NUMINER_RACETYPE_OPEN,
	        Consts2.NID_NUMINER_RACE_ENTRY,
	        Consts2.NID_NUMINER_RACE_FUND,
			NID_NUMINER_ENTRY,
			Consts2.NID_SOLD
			
			));
	
	
	public static Boolean badChildTxReln(long reln) {
		
		// The long argument is boxed to Long and compared by equals during a linear scan of the
		// list. Example: NID_OWNS is listed and returns true, while NID_NAME is not and returns
		// false.
		if (invalid_child_relns.indexOf(reln) != -1) {
			return true;
		}
		
		return false;
	
	}
	
	

	/**
	 * Phase codes run contiguously from 0x00 to 0x04.
	 */
	public static final byte PHASE_HTTPAPI = 0x00;
	public static final byte PHASE_VALIDATE = 0x01;
	public static final byte PHASE_MINE = 0x02;
	public static final byte PHASE_GRACE_FINAL = 0x03;
	public static final byte PHASE_SYNC = 0x04;

	// -------------------------------------------------------
	// MISC
	// -------------------------------------------------------	
	public static final long _MIN_BOOSTIES_DRAW_ANNIES = 1000000;

	// -------------------------------------------------------
	// ANNE TIME CONSTANTS (counted in blocks)
	// -------------------------------------------------------
	public static final int time_hour = 30;		
	/**
	 * Block counts assume a 120-second block, BLOCK_TIME below: 30 blocks × 120 s = 3600 s for an
	 * hour, and 24 × 30 = 720 blocks for a day.
	 */
	public static final int time_day = 720;
	/**
	 * 720 × 7 = 5040 blocks.
	 */
	public static final int time_week = 720 * 7;
	/**
	 * 354 × 60 = 21240 blocks, the same value as BLOCK_REWARD_CYCLE. At 120 s per block that is
	 * 2,548,800 s, or 29.5 days.
	 */
	public static final int time_lunar_cycle = 354 * 60;
	
	public static final int TRIM_DERRIVED_TBLS_MOD = 3600;


	// -------------------------------------------------------
	// NETWORKS
	// -------------------------------------------------------
	public static final String ANNE_NETWORK_MAINNET = "ANNE";

	
	// -------------------------------------------------------
	// BASIC BLOCKCHAIN
	// -------------------------------------------------------
	public static final int BLOCK_HEADER_LENGTH = 232;
	public static final long MAX_BALANCE_ANNE = 2200000000000L;

	public static final long ONE_ANNE = 100L;
	/**
	 * Ten whole units at 100 base units each, so 1000.
	 */
	public static final long MIN_ANNIES_SEND = 10L * ONE_ANNE;
	
	public static final long DELETE_WHEN_MINER_FIXED = ONE_ANNE;	
	/**
	 * 2,200,000,000,000 × 100 = 220,000,000,000,000, which fits comfortably in a long.
	 */
	public static final long MAX_BALANCE_NQT = MAX_BALANCE_ANNE * ONE_ANNE;

	public static final long INITIAL_BASE_TARGET = 38650387592L;
	public static final int BLOCK_REWARD_START = 1000000;
	public static final int BLOCK_REWARD_CYCLE = 21240;
	public static final int BLOCK_REWARD_CYCLE_PERCENTAGE = 99;
	public static final int BLOCK_REWARD_18500_HEIGHT = 8453521;
	public static final int BLOCK_REWARD_SUNSET_AMOUNT = 18500;
	public static final int BLOCK_REWARD_LIMIT_HEIGHT = 14655601;
	public static final int BLOCK_REWARD_LIMIT_AMOUNT = 0;
	/**
	 * Thirteen reward cycles, which is also thirteen times time_lunar_cycle, because the two spans
	 * are equal.
	 */
	public static final int SUPER_CYCLE = (BLOCK_REWARD_CYCLE * 13); // 276120
	public static final int BLOCK_REWARD_SOLO_CUT = 51;
	/**
	 * The two cut fractions are doubles, so amounts computed from them are floating-point until a
	 * caller converts them back.
	 */
	public static final double BLOCK_REWARD_SHARE_CUT = .07;
	public static final double BLOCK_REWARD_SHARE_BROADCAST_FEE = .02;
	public static final long MIN2_BASE_TARGET = 2000000000L; // 2 billion	
	
	public static final int MAX_ROLLBACK = 1;
	public static final int MAX_SYNC_RECOVERY_ROLLBACK = 137;
	/**
	 * Seconds per block. The block-counted time spans above depend on it, and changing it alone
	 * would stretch or shrink those spans.
	 */
	public static final int BLOCK_TIME = 60 * 2;
	/**
	 * 420 seconds, which at 120 s per block is three and a half blocks.
	 */
	public static final int SEVEN_MINUTES = 60 * 7;
	public static final int GRACE_WINDOW = 30;

	public static final int GRACE_CLOCK_MS = 1499;
	
	// other
	public static final int MIN_BASE_SOLUTION = 110;
	public static final int ORDINARY_TRANSACTION_BYTES = 176;
	public static final int MAX_ARBITRARY_MESSAGE_LENGTH = 1000;
	public static final int MAX_ENCRYPTED_MESSAGE_LENGTH = 1000;
	public static final int BLOCK_PROCESS_THREAD_DELAY = 1000;

	// relon constants
	public static final int ANT_SIZE_kb = 512;
	/**
	 * Uses 1000 bytes per kilobyte, not 1024: 512 × 1000 = 512,000.
	 */
	public static final int ANT_SIZE_b = (ANT_SIZE_kb * 1000);
	
	
	public static final int TBAB_DIST_BACK = 3;
	public static final int TBAB_DIST_FWD = 2;

	public static final int MAX_NUMBER_TRANSACTIONS = 12000;
	/**
	 * 12,000 transactions × 176 bytes = 2,112,000 bytes, which is well inside int range.
	 */
	public static final int MAX_PAYLOAD_LENGTH = MAX_NUMBER_TRANSACTIONS * ORDINARY_TRANSACTION_BYTES;
	public static final int MAX_MULTI_OUT_RECIPIENTS = 64;
	
	// API limits
	public static final int MAX_API_RETURNED_ITEMS = 1500;


	public static final String HTTP = "http://";
	
	/**
	 * A blank final. Java requires the static block below to assign it exactly once.
	 */
	public static final long EPOCH_BEGINNING;
	/**
	 * Thirty-six digit characters, 0 to 9 and then a to z, in the same order Character.forDigit
	 * uses for radix 36.
	 */
	public static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";

	static {

		// getInstance starts from the current time in UTC, and every field is overwritten below,
		// so the machine's local zone has no effect.
		Calendar epochBeginning = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		Integer epoch_year = 2023;
		Integer epoch_month = 11; // months begin at 0, 0 is January
		Integer epoch_day = 12;
		
		Integer epoch_hour = 23;
		Integer epoch_min = 32;
		Integer epoch_sec = 0;
		Integer epoch_millisec = 0;

		// The six-argument set leaves the milliseconds of the current time in place. Without the
		// next line, EPOCH_BEGINNING would differ between runs by up to 999 ms.
		epochBeginning.set(epoch_year, epoch_month, epoch_day, epoch_hour, epoch_min, epoch_sec);
		epochBeginning.set(Calendar.MILLISECOND, epoch_millisec);
		// Milliseconds since the Unix epoch, fixed for the life of the process.
		EPOCH_BEGINNING = epochBeginning.getTimeInMillis();
	}
	
	
	// -------------------------------------------------------
	// VERSIONS
	// -------------------------------------------------------
	public static final Version MIN_PEER_VERSION = Version.parse("v10.1.0");
	/**
	 * Both version thresholds are parsed once, when the class initializes.
	 */
	public static final Version MIN_PEER_LAST_VERSION = Version.parse("v10.0.6");
	

	// -------------------------------------------------------
	// COMS
	// -------------------------------------------------------	
	public static final String RESPONSE = "response";
	public static final String TOKEN = "token";

	public static final String WEBSITE = "website";
	public static final String PROTOCOL = "protocol";
	public static final String ANNOUNCED_PORT = "announced_port";
	public static final String APPLICATION = "application";

	/**
	 * A plain int port, which callers use as the default when no other port is configured.
	 */
	public static final int DEFAULT_P2P_PORT = 9115;
	public static final String ANTOR_VERSION = "2.0";
}
