/*
 * Defines fixed Long identifiers (nids) used across the program, plus two membership checks over
 * subsets of them. Each constant is built once at class load by passing a decimal string to
 * Conversions.getSignedLong. None of those strings starts with a minus sign, so every value goes
 * through that method's unsigned path. NUMINERRACES and lockboxes gather some of the constants
 * into lists, and isRace and isLockBox report whether a given nid is in one of them. Static fields
 * initialise in the order written, so each list must stay below the constants it holds.
 */
package anne.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * All members are static and the class keeps no per-instance state. The values are boxed Long
 * objects, so compare them with equals rather than ==. For values this large, == compares object
 * references and can fail even when the numbers match.
 */
public class Consts2
{
	// Numine nids
	public static final Long NID_NUMINER_RACE_FUND = Conversions.getSignedLong("7777777777000000000");
	/**
	 * The values in this block rise by one from the fund nid. A new constant needs a number no
	 * other constant here uses, because the lists and checks below tell nids apart only by value.
	 */
	public static final Long NID_NUMINER_RACE_ENTRY = Conversions.getSignedLong("7777777777000000001");
	public static final Long NID_ENTRY_AMOUNT = Conversions.getSignedLong("7777777777000000002");
	public static final Long NID_MIN_PLAYERS = Conversions.getSignedLong("7777777777000000003");
	
	// nids that are part of the system that can be added to be monitored for a block
	public static final Long NID_NUMINER_RACETYPE_LIMITED = Conversions.getSignedLong("7777777777000000005");
	public static final Long NID_NUMINER_RACETYPE_OPEN = Conversions.getSignedLong("7777777777000000006");
	/**
	 * Built from the two race-type constants just above. If this declaration moved above them,
	 * both fields would still be null when the list was made, and isRace would match only a null
	 * argument.
	 */
	public static final ArrayList<Long> NUMINERRACES = new ArrayList<Long>(Arrays.asList(
			NID_NUMINER_RACETYPE_LIMITED,
			NID_NUMINER_RACETYPE_OPEN
	));
	
	/**
	 * Returns true only for NID_NUMINER_RACETYPE_LIMITED or NID_NUMINER_RACETYPE_OPEN. A null nid,
	 * or any other value such as NID_NUMINER_RACE_FUND, gives false.
	 */
	public static Boolean isRace(Long nid)
	{
		// ArrayList.contains matches by equals, so a Long parsed elsewhere from the same digits
		// matches even though it is a different object.
		if (NUMINERRACES.contains(nid))
		{
			return true;
		}
		return false;
	}
	public static final Long NID_NUMBER_OF_PLAYERS_REQUIRED = Conversions.getSignedLong("7777777777000000007");
	public static final Long NID_NUMINER_RACE_STATUS = Conversions.getSignedLong("7777777777000000008");
	/**
	 * The three status values are not gathered into any list here, so there is no membership check
	 * for them. Testing a status means comparing it with equals against each constant.
	 */
	public static final Long NID_STATUS_OPEN = Conversions.getSignedLong("7777777777000000009");
	public static final Long NID_STATUS_CLOSED = Conversions.getSignedLong("7777777777000000010");
	public static final Long NID_STATUS_COMPLETE = Conversions.getSignedLong("7777777777000000011");
	
	// special array nid in Numine
	public static final Long NID_NUMINER_RACE_WINNER = Conversions.getSignedLong("7777777777000000012"); // this is an array!!

	public static final Long NID_BLOCKID = Conversions.getSignedLong("7777777777000000013");
	public static final Long NID_NUMINER_WINTYPE = Conversions.getSignedLong("7777777777000000014");
	public static final Long NID_OVERTIME_ROUND = Conversions.getSignedLong("7777777777000000015");

	public static final Long NID_ADF_PARTNER = Conversions.getSignedLong("7777777777000000016");

	public static final Long NID_ANNE_APPROVED_SWAP_PROVIDER = Conversions.getSignedLong("7777777777000000017");
	public static final Long NID_SUPPORTED_COINS = Conversions.getSignedLong("7777777777000000018");
	public static final Long NID_SWAP_TIMEOUT = Conversions.getSignedLong("7777777777000000019");

	// sellable
	public static final Long NID_SELLABLE = Conversions.getSignedLong("7777777777000000020");
	public static final Long NID_SOLD = Conversions.getSignedLong("7777777777000000021");
	public static final Long NID_REVOKE_SELLABLE = Conversions.getSignedLong("7777777777000000022");

	public static final Long NID_NUME = Conversions.getSignedLong("7777777777000000023"); // this nid just identifies a Nume, and is also an array
	public static final Long NID_NUME_TYPE = Conversions.getSignedLong("7777777777000000024"); // distinguishes between Marias/Nizzas, determines layout
	
	// NumineCO achievements
	public static final Long NID_NC_MOST_ENTRIES_IN_A_ROUND = Conversions.getSignedLong("7777777777000000025");
	public static final Long NID_NC_MOST_WINS_IN_A_ROUND = Conversions.getSignedLong("7777777777000000026");

	// NumineRC achievements
	public static final Long NID_NRC_LONGEST_OVERTIME = Conversions.getSignedLong("7777777777000000027");
	public static final Long NID_NRC_I_WAS_THERE = Conversions.getSignedLong("7777777777000000028");
	
	// NumineInt achievements
	public static final Long NID_NRI_MOST_ENTRIES_IN_RND = Conversions.getSignedLong("7777777777000000029");
	public static final Long NID_NRI_MOST_WINS_IN_RND = Conversions.getSignedLong("7777777777000000030");
	public static final Long NID_NRI_MOST_BIGS_IN_RND = Conversions.getSignedLong("7777777777000000031");
	public static final Long NID_NRI_MOST_MIDS_IN_RND = Conversions.getSignedLong("7777777777000000032");
	public static final Long NID_NRI_MOST_MINIS_IN_RND = Conversions.getSignedLong("7777777777000000033");
	public static final Long NID_NRI_MOST_CONSOS_IN_RND = Conversions.getSignedLong("7777777777000000034");
	
	public static final Long NID_NUMINERACE_NUM = Conversions.getSignedLong("7777777777000000035");
	
	// Nume props
	public static final Long NID_SELL_PRICE = Conversions.getSignedLong("7777777777000000036"); // given to Nume child and parent versions
	/**
	 * The path constants hold only identifier numbers, in sequence after the sell price nid; no
	 * path text is stored in this class.
	 */
	public static final Long NID_IMG_RELATIVE_PATH = Conversions.getSignedLong("7777777777000000037");
	public static final Long NID_VID_RELATIVE_PATH = Conversions.getSignedLong("7777777777000000038");
	public static final Long NID_AUDIO_RELATIVE_PATH = Conversions.getSignedLong("7777777777000000039");
	
	// nid for initiating a sale without a roster
	public static final Long NID_SEND_SPONSORSHIP = Conversions.getSignedLong("7777777777000000040");
	
	public static final Long NID_BUY_IT = Conversions.getSignedLong("7777777777000000041");
	public static final Long NID_NUMESTONE = Conversions.getSignedLong("7777777777000000042");
	public static final Long NID_LOCK_NUME = Conversions.getSignedLong("7777777777000000043");
	public static final Long NID_MAKE_OFFER = Conversions.getSignedLong("7777777777000000044");
	public static final Long NID_MAKE_TRADE_OFFER = Conversions.getSignedLong("7777777777000000045");
	public static final Long NID_REVOKE_OFFER = Conversions.getSignedLong("7777777777000000046");
	public static final Long NID_DECLINE_OFFER = Conversions.getSignedLong("7777777777000000047");
	public static final Long NID_ACCEPT_OFFER = Conversions.getSignedLong("7777777777000000048");
	public static final Long NID_TRADE_DEAL = Conversions.getSignedLong("7777777777000000049");
	public static final Long NID_RECEIVES_ASSET = Conversions.getSignedLong("7777777777000000050");
	public static final Long NID_RECEIVES_ANNIES = Conversions.getSignedLong("7777777777000000051");
	public static final Long NID_GIVES_ASSET = Conversions.getSignedLong("7777777777000000052");
	public static final Long NID_GIVES_ANNIES = Conversions.getSignedLong("7777777777000000053");
	public static final Long NID_DEAL_MEMBER = Conversions.getSignedLong("7777777777000000054");
	
	public static final Long NID_SCANTAMAN = Conversions.getSignedLong("7777777777000000055");
	
	public static final Long NID_OFFER_NULLIFIED = Conversions.getSignedLong("7777777777000000056");
	

	public static final Long NID_MAKE_JUSTICE = Conversions.getSignedLong("7777777777000000058");
	public static final Long NID_REMOVE_JUSTICE = Conversions.getSignedLong("7777777777000000059");
	
	public static final Long NID_DUPE = Conversions.getSignedLong("7777777777000000060");
	public static final Long NID_WRONG_ONE = Conversions.getSignedLong("7777777777000000061");
	
	// node installers
	public static final Long NID_ANNE_NODE_ZIP = Conversions.getSignedLong("7777777777000000068");
	public static final Long NID_ANNE_NODE_WIN64_ZIP = Conversions.getSignedLong("7777777777000000069");
	public static final Long NID_MARIA_SNAP = Conversions.getSignedLong("7777777777000000070");
	public static final Long NID_NUMESTONE_FUND = Conversions.getSignedLong("7777777777000000071");
	
	
	public static final Long NID_PART_OF = Conversions.getSignedLong("7777777777000000075");
	public static final Long NID_PART = Conversions.getSignedLong("7777777777000000076");
	public static final Long NID_SIGNIFICANT_EVENT = Conversions.getSignedLong("7777777777000000077");
	/**
	 * Values from here on are not consecutive (77, 84, 101, 102, 103, 115), so the next free
	 * number cannot be worked out from the line above.
	 */
	public static final Long NID_TEMPORAL_DATA = Conversions.getSignedLong("7777777777000000084");
	public static final Long NID_CHILD_UNIT = Conversions.getSignedLong("7777777777000000101");
	public static final Long NID_PARENT_UNIT = Conversions.getSignedLong("7777777777000000102");
	public static final Long NID_ENDOWMENT = Conversions.getSignedLong("7777777777000000103");
	public static final Long NID_ANNECOIN_PRICE = Conversions.getSignedLong("7777777777000000115"); // in annecoin
	
	// accept / deny types for ADFs	
	public static final Long NID_ASDF_MAKE_YES = Conversions.getSignedLong("7777777777000000116");
	public static final Long NID_ASDF_MAKE_NO = Conversions.getSignedLong("7777777777000000117");
	public static final Long NID_ASDF_TAKE_YES = Conversions.getSignedLong("7777777777000000118");
	public static final Long NID_ASDF_TAKE_NO = Conversions.getSignedLong("7777777777000000119");
	
	// types of warrant deploy (for instantiation)
	public static final Long NID_DEPLOYABLE = Conversions.getSignedLong("7777777777000000120");
	public static final Long NID_WD_INSTOF = Conversions.getSignedLong("7777777777000000121");
	public static final Long NID_WD_SUBCLASS = Conversions.getSignedLong("7777777777000000122");
	
	
	// cNID: 7777777777000000139
	public static final Long NID_LOCKBOX = Conversions.getSignedLong("7777777777000000139"); // this one is just to group lockboxes together
	public static final Long NID_LOCKBOX500k = Conversions.getSignedLong("7777777777000000140");
	public static final Long NID_LOCKBOX600k = Conversions.getSignedLong("7777777777000000141");
	public static final Long NID_LOCKBOX700k = Conversions.getSignedLong("7777777777000000142");
	public static final Long NID_LOCKBOX800k = Conversions.getSignedLong("7777777777000000143");
	public static final Long NID_LOCKBOX900k = Conversions.getSignedLong("7777777777000000144");
	public static final Long NID_LOCKBOX1000k = Conversions.getSignedLong("7777777777000000145");
	
	/**
	 * The sized lockbox values jump from 145 to 148 because 146 and 147 are taken by the two
	 * tester constants declared further down.
	 */
	public static final Long NID_LOCKBOX2000k = Conversions.getSignedLong("7777777777000000148");
	public static final Long NID_LOCKBOX3000k = Conversions.getSignedLong("7777777777000000149");
	public static final Long NID_LOCKBOX5000k = Conversions.getSignedLong("7777777777000000150");
	
	// cNID: 7777777777000000146
	public static final Long NID_LOCKBOX_TESTER = Conversions.getSignedLong("7777777777000000146");
	/**
	 * Both tester nids are listed in lockboxes, so isLockBox treats them the same as the sized
	 * lockboxes. The list below must stay after every constant it names, for the same
	 * initialisation-order reason as NUMINERRACES.
	 */
	public static final Long NID_LOCKBOX_TESTER2 = Conversions.getSignedLong("7777777777000000147");
	
	// cNids: 140-150
	public static final ArrayList<Long> lockboxes = new ArrayList<Long>(Arrays.asList(
			NID_LOCKBOX500k,
			NID_LOCKBOX600k,
			NID_LOCKBOX700k,
			NID_LOCKBOX800k,
			NID_LOCKBOX900k,
			NID_LOCKBOX1000k,
			NID_LOCKBOX2000k,
			NID_LOCKBOX3000k,
			NID_LOCKBOX5000k,
			NID_LOCKBOX_TESTER,
			NID_LOCKBOX_TESTER2
	));

	/**
	 * Returns true for any of the eleven nids in lockboxes, for example NID_LOCKBOX700k or
	 * NID_LOCKBOX_TESTER2. It returns false for the grouping nid NID_LOCKBOX, which is not in the
	 * list, and for null.
	 */
	public static final Boolean isLockBox(Long nid)
	{
		if (lockboxes.contains(nid))
		{
			return true;
		}
		return false;
	}
}
