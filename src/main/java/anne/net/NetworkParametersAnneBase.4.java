/*
 * Boots the node's graph store and decides how it starts by checking whether the relons table
 * already holds records. If it does, junk relons are cleaned, cached boot data is replayed and
 * ancron jobs are preloaded on a background thread. If it does not, the database collation is set,
 * the inception graph is loaded in its own transaction and the indexes and keys are rebuilt before
 * the neuron count is checked. Both paths end by building the numes trophy cache and forcing sync
 * mode, unless a bad key setup or a bad inception marks the node corrupt first. Two further
 * methods repair specific relon rows in place through jOOQ updates.
 */
package anne.net;

import anne.ALEXANNDRIA.AnneFiles;
import anne.ANCRON.ANCRON_OBJ;
import anne.ANNE;
import anne.ANNEGUI;
import anne.ANTOR.ANTORUS;
import anne.BlockchainProcessorImpl;
import anne.db.tables.Anbl;
import anne.db.tables.Bes;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.debug.LOCKING_DEBUG;
import anne.external_data.BashInvoker;
import anne.gui.GUI_PREFS;
import anne.neurons.loaders.EarlyConcepts;
import anne.props.Props;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.DBHelper;
import anne.utils.LOCALRELONHELPER;
import anne.utils.NumesTrophyCache;
import anne.utils.TheMother;
import brs.db.sql.Db;
import brs.db.store.Stores;
import java.util.ArrayList;
import java.util.List;
import org.jooq.impl.DSL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase{
	private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
	private AnneFiles AF = null;
	private BlockingPats blocking_pats = null;
	/**
	 * Checked only after the graph is prepared; when true, init2 marks the node corrupt and
	 * returns before the trophy cache is built or sync mode is entered.
	 */
	public Boolean _bBADSETUP = false;
	private TheMother mother = null;
	/**
	 * Stays null until the very end of init2, so it is still null after any early return.
	 */
	private List<String> every_block_jobs = null;
	private NumesTrophyCache numes = null;
	/**
	 * Every use is null-checked, so init2 runs without a GUI and only skips the display updates.
	 */
	private ANNEGUI ptrToANNEGUI = null;
	/**
	 * Set to true only when the pref is exactly "YES"; the match is case-sensitive.
	 */
	private Boolean bAUTOSYNCRECOVER = false;
	public String ANNE_ASCII_ART = "";
	/**
	 * Dereferenced with no null check on both boot paths, so it must be set before init2 runs.
	 */
	public BlockchainProcessorImpl BPI = null;
	/**
	 * Passed to the inception loader only between activateInceptionHelper and
	 * deactivateInceptionHelper.
	 */
	public INCEPTIONHELPER inceptionHelper = null;
	

	/**
	 * Runs init2a first, then shared setup such as file access, blocking patterns and boot
	 * scripts, and then chooses the populated or empty boot path.
	 */
	@Override
	public void init2() {
		init2a();
		Boolean debugThreads = ANNE.getPropertyService().getBoolean(Props.DEBUG_THREADS);
		if(debugThreads) {
			LOCKING_DEBUG.doDEBUG(true);
		}
		AF = new AnneFiles();
		String srpref = GUI_PREFS.getPref("autoSyncRecover");
		if(srpref != null && srpref.equals("YES")) {
			bAUTOSYNCRECOVER = true;
		}	
		blocking_pats = new BlockingPats();
		blocking_pats.init();
		System.out.println("root: "+ANTORUS.getRoot()); 
		// Root and PHP path are set before the loop below, so each boot script runs with both
		// already in place.
		BashInvoker.setRoot(ANTORUS.getRoot());
		BashInvoker.setPhpPath(ANNE.getPropertyService().getString(Props.PATH_TO_PHP));
		List<String> bash_tables = ANNE.getPropertyService().getStringList(Props.BASH_ALT_TABLES);
		if(bash_tables.size() > 0) {
			// Scripts run in the order the property lists them; an empty list runs none.
			for (int s = 0; s < bash_tables.size(); s++) {
				String bashname = bash_tables.get(s);
				BashInvoker.execBoot(bashname);
			}
		}
		//if the db is already loaded with data
		if(DBHelper.relonsHaveRecords()) {
			if(ptrToANNEGUI != null) {
				// Paired with showWhenReady further down; the early return for a bad setup skips
				// that call, so the GUI stays hidden.
				ptrToANNEGUI.hideUntilReady();
			}
			logger.info("(initDefaultGlobalNeurons) brain base memory already present. Wiping -1 relons. Skipping inception load.");
			scatLog("*** A test new scat log, network: "+ANNE.getPropertyService().getString(Props.NETWORK_NAME)+" ***");
			//wipe junk -1 relons
			bootCleanGraph();
			if(_bBADSETUP) {
				logger.warn("your annode key is not properly set in your config.  \nexample:");
				logger.warn("anne.nodeSecret = PUTYOURSEEDHERE");
				logger.warn("anne.nodeAccountId = 15999339555780595576");
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			//process cached bootbrics from bootup
			mother.processBootBricsAfterBlockchainLoad();
			//populate numes trophy memcache
			numes = new NumesTrophyCache();
			// Called after the trophy cache is built and before sync mode is forced.
			BPI.setSabu();
			//clean garbage
			System.gc();	
			//now force into sync mode
			BPI.forceANNODEMODESYNC();
			//display gui of relons and neurons
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.showWhenReady();
			}
			//preload active ancron jobs
			new Thread(() -> {
				ArrayList<Long> active_ancron_nids = LOCALRELONHELPER.getAllActiveANCRONS();
				if(active_ancron_nids != null && active_ancron_nids.size() > 0) {
					ancronLog(active_ancron_nids.size()+" jobs in local relons to preload.");
					ANCRON_OBJ.preloadActiveAncronNids(active_ancron_nids);
				} else {
					ancronLog("no ancrons jobs in local relons to preload.");
				}
			}).start();
		}
		//if starting with empty tables
		else {
			Stores stores = ANNE.getStores();
			// This pref is cleared every time the node starts from empty tables.
			GUI_PREFS.removePref("ran_onetime_cleanup");
			//force utf8mb4 collation on the database
			try {
				String[] dbUrl = ANNE.getPropertyService().getString(Props.DB_URL).split("/");
				if(dbUrl.length > 1) {
					String db = dbUrl[dbUrl.length - 1];
					stores.beginTransaction();
					Db.useDSLContext(ctx -> {
						ctx.execute("ALTER DATABASE "+db+" COLLATE utf8mb4_unicode_520_ci");
					});
					stores.commitTransaction();
					stores.endTransaction();
				}
			} catch (Exception e) {
				logger.warn("db force collation problem "+e.toString());
			}
			//load inception
			try {
				// The first transaction loads the inception graph. The helper is deactivated after
				// commit but before endTransaction. If this throws, control jumps to the catch
				// below and the index work is skipped.
				stores.beginTransaction();
				activateInceptionHelper();
				BPI.setInceptionMode();
				EarlyConcepts ECS = new EarlyConcepts(stores);
				ECS.initBrain(inceptionHelper);
				//to relon to store/track dates every annode started
				makeLastKnownAnnodeStartRelon();
				accountService.flushAccountTable();
				stores.commitTransaction();
				deactivateInceptionHelper();
				stores.endTransaction();
				
				// The second transaction does schema work inside the same try, so a failure here
				// is logged and its changes are not committed.
				stores.beginTransaction();
				Db.useDSLContext(ctx -> {
					//make boosty
					mother.makeBoostyTracker(ctx);
					//set faster on relns
					ctx.execute("ALTER TABLE anbl DROP INDEX anblstrx");
					ctx.execute("CREATE FULLTEXT INDEX IF NOT EXISTS anblstrx2 ON anbl (anblstr)");
					ctx.selectFrom(Anbl.ANBL).fetch(); //force index
					
					ctx.execute("CREATE INDEX IF NOT EXISTS rel_sponsored_byx ON relons (relon_sponsor)");
					ctx.execute("CREATE INDEX IF NOT EXISTS tosx2 ON relons (to_s)");
					// The full-table read is retried once after a failure; a second failure is not
					// caught here and reaches the outer catch.
					try {
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					}
					ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx ON relons (hg_dependency_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx ON relons (sys_ref_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS relnx ON relons (reln)");
					ctx.execute("CREATE INDEX IF NOT EXISTS to_ax ON relons (to_a)");
					ctx.execute("CREATE INDEX IF NOT EXISTS rhex ON relons (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS fsx ON relons (firstseen_tis)");
					try {
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(Relons.RELONS).fetch(); //force index
					}
					
					ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx17 ON relons_payment (hg_dependency_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx17 ON relons_payment (sys_ref_txid)");
					ctx.execute("CREATE INDEX IF NOT EXISTS relnx17 ON relons_payment (reln)");
					ctx.execute("CREATE INDEX IF NOT EXISTS to_ax17 ON relons_payment (to_a)");
					ctx.execute("CREATE INDEX IF NOT EXISTS rhex17 ON relons_payment (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS fsx17 ON relons_payment (firstseen_tis)");
					try {
						ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch(); //force index
					} catch(Exception e) {
						e.printStackTrace();
						//and again
						ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch(); //force index
					}
					
					ctx.execute("CREATE INDEX IF NOT EXISTS sponsored_byx ON neurons (sponsored_by)");
					ctx.execute("CREATE INDEX IF NOT EXISTS owned_byx ON neurons (owned_by)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bex ON neurons (be)");
					ctx.execute("CREATE INDEX IF NOT EXISTS hex ON neurons (height)");
					ctx.execute("CREATE INDEX IF NOT EXISTS sptxidx ON neurons (spawner_txid)");
					ctx.selectFrom(Neurons.NEURONS).fetch(); //force index
					
					ctx.execute("CREATE INDEX IF NOT EXISTS bemx ON bes (be)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem1x ON bes (bem1)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem2x ON bes (bem2)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem3x ON bes (bem3)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem4x ON bes (bem4)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem5x ON bes (bem5)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem6x ON bes (bem6)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem7x ON bes (bem7)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem8x ON bes (bem8)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem9x ON bes (bem9)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem10x ON bes (bem10)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem11x ON bes (bem11)");
					ctx.execute("CREATE INDEX IF NOT EXISTS bem12x ON bes (bem12)");
					ctx.selectFrom(Bes.BES).fetch(); //force index
					
					// Rebuilds the collab2 primary key as the composite (transaction_id, height,
					// latest); the drop must run first because a table holds only one primary key.
					String dropPrimaryKeySQL = "ALTER TABLE collab2 DROP PRIMARY KEY";
					ctx.execute(dropPrimaryKeySQL);
					String createPrimaryKeySQL = "ALTER TABLE collab2 ADD PRIMARY KEY (transaction_id, height, latest)";
					ctx.execute(createPrimaryKeySQL);
					ctx.execute("CREATE INDEX IF NOT EXISTS idx_latest ON account_balance (latest);");
				});
				stores.commitTransaction();
			} catch(Exception e) {
				logger.error(e.toString(), e);
			} finally {
				stores.endTransaction();
			}
			// Runs in its own transaction after the try/finally, so it still runs when inception
			// or index work failed and was only logged.
			stores.beginTransaction();
			prepInceptionMusts();
			stores.commitTransaction();
			stores.endTransaction();
			//record height at bootup
			BPI.setHeightAtBootup();
			//display correct counts on load
			int countRelons = DBHelper.countRelons();
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.updateRelons(countRelons);
			}
			int countNeurons = DBHelper.countNeurons();
			if(ptrToANNEGUI != null) {
				ptrToANNEGUI.updateNeurons(countNeurons);
			}
			//after inception is loaded, show inception graph
			BPI.showAfterInception();
			// Anything other than exactly 92174 neurons, including 0 after a failed load, marks
			// the node corrupt. It then returns before the key check, the cache, sync mode, the
			// banner and the job list load.
			if(countNeurons != 92174) {
				logger.warn("BAD INCEPTION, MUST HAVE neurons:92174");
				logger.warn("You HAVE neurons:"+countNeurons);
				getInstance().scatLog("BAD INCEPTION, MUST HAVE neurons:92174");
				getInstance().scatLog("You HAVE neurons:"+countNeurons);
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			if(_bBADSETUP) {
				logger.warn("your annode key is not properly set in your config.  \nexample:");
				logger.warn("anne.nodeSecret = PUTYOURSEEDHERE");
				logger.warn("anne.nodeAccountId = 15999339555780595576");
				ANNE.getBlockchainProcessor().forceANNODEMODECORRUPT();
				return;
			}
			//populate numes trophy memcache
			numes = new NumesTrophyCache();
			BPI.setSabu();
			//clean garbage
			System.gc();
			//now force into sync mode
			BPI.forceANNODEMODESYNC();
		}
		// Reached only when neither boot path returned early.
		ANNE_ASCII_ART = "welcome to...\n\n\n"+
		"                           @@@@@@@@@@@@@@@@@@@@@@@@@@@@,\n" + 
		"                      @@@@@@@@@@@@@@&%%&@@@@@@@@@@@@@@@@@@@@.\n" + 
		"                    @@@@@@@@@,                        @@@@@@@@@@(\n" + 
		"                 @@@@@@@@@                                .@@@@@@@@\n" + 
		"               @@@@@@@@             %@@@@@@@@                @@@@@@@\n" + 
		"             @@@@@@@@            (@@@@@@@@@@@@@.               @@@@@@&\n" + 
		"           #@@@@@@@             @@@@@@@@@@@@@@@@.               @@@@@@/\n" + 
		"          @@@@@@@@              @@@@@@@@@@@@@@@@/               /@@@@@@\n" + 
		"         @@@@@@@@                @@@@@@@@@@@@@@%                 @@@@@@@ \n" + 
		"        @@@@@@@@                    @@@@@@@@@                    @@@@@@@\n" + 
		"       @@@@@@@@                                                  @@@@@@@\n" + 
		"      @@@@@@@@@                                                  @@@@@@@*\n" + 
		"      @@@@@@@@#         @@ @    @&@   @.  @,@  @%  @@@@@@        @@@@@@@@\n" + 
		"      @@@@@@@@@        (@  /@   @  @  @.  @  @ @%  @@@(          @@@@@@@@\n" + 
		"      @@@@@@@@@@       @    @@  @   @,@.  @   @@%  @@@@@@        @@@@@@@@\n" + 
		"       @@@@@@@@@                                                  @@@@@@\n" + 
		"        @@@@@@@\n";		
		System.out.println(ANNE_ASCII_ART);
		// Loaded last, so a node that was marked corrupt never fills this list.
		every_block_jobs = ANNE.getPropertyService().getStringList(Props.EVERY_BLOCK_JOBS);
	}
	
	/**
	 * Sets to_type to 1 on every type-3 relon whose reln is NID_NUMINER_WINTYPE and whose to_type
	 * is not already 1. The count of rows changed is logged. A second run matches no rows and logs
	 * 0.
	 */
	public void fixRacesDocuRelon() {
		Db.useDSLContext(ctx -> {
			int races = ctx.update(Relons.RELONS)
					.set(Relons.RELONS.TO_TYPE, (byte)1)
					.where(Relons.RELONS.RELN.eq(Consts2.NID_NUMINER_WINTYPE))
					.and(Relons.RELONS.TYPE.eq((byte)3))
					.and(Relons.RELONS.TO_TYPE.notEqual((byte)1))
					.execute();
			AL1Log("hypergraph cleanup -- fixed "+races+" race documentations.");
		});
	}
	
	/**
	 * Removes one trailing comma from height-0 name relons of type 1 and to_type 7. SQL SUBSTRING
	 * is 1-based, so for "Paris," of length 6 it keeps characters 1 to 5, giving "Paris". Only
	 * values ending in "," match, so a value with two trailing commas loses one per run.
	 */
	public void fixInceptionNameBungles() {
		Db.useDSLContext(ctx -> {
			int bungles = ctx.update(Relons.RELONS)
					.set(Relons.RELONS.TO_S, DSL.substring(Relons.RELONS.TO_S, DSL.inline(1),DSL.length(Relons.RELONS.TO_S).minus(DSL.inline(1))))
					.where(Relons.RELONS.RELN.eq(Consts.NID_NAME))
					.and(Relons.RELONS.TYPE.eq((byte)1))
					.and(Relons.RELONS.TO_TYPE.eq((byte)7))
					.and(Relons.RELONS.HEIGHT.eq(0))
					.and(Relons.RELONS.TO_S.like("%,"))
					.execute();
			AL1Log("hypergraph cleanup -- fixed "+bungles+" name bungles.");
		});
	}
	
}
