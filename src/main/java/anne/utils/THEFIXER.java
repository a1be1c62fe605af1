/*
 * Holds height-gated rule switches and per-height balance corrections. Each thefix pairs an
 * activation height with a note. isFix is true once the given height reaches that activation
 * height, and isFix_NetworkSpecific picks the mainnet or the testnet rule by the configured
 * network name. initBungles fills bungles, which maps a height to its list of Bungle corrections
 * for hasBungles and getBungles to read. It must run before those reads, and running it again
 * replaces each list.
 */
package anne.utils;

import anne.ANNE;
import anne.props.Props;

import java.util.ArrayList;
import java.util.HashMap;

//Rules which help getting unstuck at various points in history
public class THEFIXER {
	public static HashMap<Integer, ArrayList<Bungle>> bungles = new HashMap<Integer, ArrayList<Bungle>>();
	/**
	 * Registers three corrections, at heights 424275, 425197 and 426374. Each Bungle takes an id,
	 * an amount, its height and a delta, in that order.
	 */
	public static void initBungles() {
		
		long nid_bungle1 = 784616117821104279L;
		long balRecFix_bungle1_amount = 10015581203L;
		long bungle1_delta_balance = 60000000L;
		
		int brickheight = 424275;
		Bungle balRecFix_bungle1 = new Bungle( nid_bungle1, balRecFix_bungle1_amount, brickheight, bungle1_delta_balance);
		ArrayList<Bungle> bungle1 = new ArrayList<Bungle>();
		bungle1.add(balRecFix_bungle1);
		// The key is read back from the Bungle's own height field, so it always matches the height
		// the Bungle was built with.
		bungles.put(balRecFix_bungle1.height, bungle1);

		long nid_bungle2 = 5384688692276050005L;
		long bungle2_amount = 19381900L;
		int block_match_of_snapshot = 425197;
		Bungle balRecFix_bungle2 = new Bungle( nid_bungle2, bungle2_amount, block_match_of_snapshot, 19000424L);
		ArrayList<Bungle> bungle2 = new ArrayList<Bungle>();
		bungle2.add(balRecFix_bungle2);
		bungles.put(balRecFix_bungle2.height, bungle2);

		long nid_bungle3 = -8161792432112164839L;
		long sad_bugged_amount = 3475900555L;
		long bungle3_delta_balance = 2775900455L;
		int other_blocks_match_of_snapshot = 426374;
		Bungle balRecFix_bungle3 = new Bungle( nid_bungle3, sad_bugged_amount, other_blocks_match_of_snapshot, bungle3_delta_balance);
		ArrayList<Bungle> bungle3 = new ArrayList<Bungle>();
		bungle3.add(balRecFix_bungle3);
		bungles.put(balRecFix_bungle3.height, bungle3);

	}
	
	public static Boolean hasBungles(int height) {
		return bungles.containsKey(height);
	}
	
	/**
	 * Returns null for a height with no entry, so check hasBungles first.
	 */
	public static ArrayList<Bungle> getBungles(int height) {
		return bungles.get(height);
	}
	
	
	/**
	 * A rule is on at its height and at every later height. Several rules share a height (50000,
	 * 326330) and switch on together. The order of declaration does not matter:
	 * unique_collab_byparts at 352756 is listed after c3_self at 390503.
	 */
	public static thefix oop_SMSOLO_algo = new thefix(340, "minus one caused SM to not payout in 2 of 10 blocks");
	public static thefix oop_SM_INBLOCKSIG = new thefix(4445, "SMs need to be in the block signature");
	public static thefix oop_TBAB_MinusOne = new thefix(12777, "Top Block at Broadcast should have been top block minus 1 (for rollback graceperiod)");
	public static thefix oop_noMoreDupesOk = new thefix(17253, "No more 'new neuron' dupes ok.  Rejecting the hack.");
	public static thefix grace_in_blocknow = new thefix(20606, "Grace period now IN the block, no 1rollback, thus all deadlines adjusted back 30 seconds.");
	public static thefix no_dupes_family = new thefix(21850, "No more dupe group neurons ending in family hanai'd.");
	public static thefix boosties_rollover = new thefix(40505, "Boosties now rollover and keep price up AND draw algo now adjusts.");
	public static thefix sp_min_increases = new thefix(43000, "Increase Streampay minimums");
	public static thefix no_annex_sysclass = new thefix(50000, "no annex of sys class neurons");
	public static thefix anne_wv_dupe_re_inception_bipass = new thefix(50000,"rule change in inception to fix missing back indexes exposed dupes that got through.");
	public static thefix dupe_relon_reln_prevention = new thefix(63910,"stop the dag nab dupe relons for st pete's sake.");
	public static thefix dupe_datepart = new thefix(67772,"yet another dupe prevention fix");
	public static thefix sm_ba_donation_to_boosties = new thefix(110000,"if SM or BA aren't onboarded they donate win to boosties fund.");
	public static thefix sm_min_dq = new thefix(136000, "if SM is too good, u are dq'd this round! choose ur TB wisely!");
	
	public static thefix numiner = new thefix(326330, "numine available.");
	
	public static thefix newcollab = new thefix(326330, "new collab model.");
	public static thefix arborDig = new thefix(326330, "dig up missing arbor prune.");	          
	
	public static thefix annebrickonly = new thefix(351500, "Only ANNE can broadcast brick pts (even if non-anne are ignored).");
	
	public static thefix c3_self = new thefix(390503, "Collaborator auto voted.");
	
	public static thefix unique_collab_byparts = new thefix(352756, "no dupe collabs, by conceptual parts");
	

	/**
	 * 5003 * 1000 = 5_003_000.
	 */
	public static thefix adf_sm_change = new thefix(5003 * 1000, "solo miner doesn't scoop unclaimed SMs anymore, ADF does.");
	

	/**
	 * A height equal to active_block already counts as fixed. For sp_min_increases at 43000,
	 * height 42999 gives false and 43000 gives true.
	 */
	public static Boolean isFix(int height_now, thefix tf) {

		if(height_now >= tf.active_block) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The mainnet rule applies only when the NETWORK_NAME property is exactly "ANNE", compared
	 * case-sensitively. Any other name uses the testnet rule.
	 */
	public static Boolean isFix_NetworkSpecific(int height_now, thefix tf_mainnet, thefix tf_testnet) {
		if(ANNE.getPropertyService().getString(Props.NETWORK_NAME).equals("ANNE")) {
			if(isFix(height_now, tf_mainnet)) {
				return true;
			}			
		} else {
			if(isFix(height_now, tf_testnet)) {
				return true;
			}	
		}
		
		return false;
	}
	
}
