/*
 * Repairs the node's hypergraph tables at boot and tracks whether runtime internet access is on.
 * It also decrypts and encrypts messages with the node's key or a neuron's seed. bootCleanGraph
 * runs the repair inside one store transaction: it runs the fixers, calls __innerCleanup only when
 * HEAL_METADATA is set, no cleanup flag is stored and the height is at least 105009, then commits
 * and records the boot height. __innerCleanup deletes or retypes relon rows that break relation
 * rules and creates indexes. The internet flag is shared by metaBadOut, metaGoodOut and the two
 * autoTUN methods; each of these resyncs BPI's annode mode and, when a GUI is attached, shows the
 * new state there.
 */
package anne.net;
import anne.ANNE;
import anne.ANNEGUI;
import anne.BlockchainProcessorImpl;
import anne.db.tables.Anbl;
import anne.db.tables.Anblelons;
import anne.db.tables.Bes;
import anne.db.tables.Narr;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.gui.GUI_PREFS;
import anne.props.Props;
import anne.utils.BOOTFIX;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.METAHEAL;
import anne.utils.NeuronHelper;
import anne.utils.RollbackHelper;
import anne.utils.THEFIXER;
import anne.utils.TheMother;

import annej.crypto.AnneCrypto;
import annej.entity.EncryptedMessage;
import brs.db.sql.Db;
import brs.db.store.Stores;
import brs.http.ParameterException;
import brs.props.Prop;
import brs.util.Convert;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkParametersAnneBase extends NetworkParametersBase {
	
	private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);

	private long nodeAccountId = 0L;
	
	/**
	 * Cached copy of the anne.nodeAccountId property, filled on demand by getNodeAccountIdStr.
	 */
	public String nodeLongStr = "";
	private String nodePubKey = "";

	/**
	 * Hex string that decryptByteArr(byte[], byte[], byte[]) parses into the private key bytes for
	 * every call.
	 */
	private String nodePrivKey = "";
	public byte [] pubKeyBytes = null;
	/**
	 * Supplies the feature flags and loads the boosty difficulty during boot; it is dereferenced
	 * without null checks, so it must be set before those calls.
	 */
	private TheMother mother = null; 

	/**
	 * Optional GUI; every use is guarded by a null check, so the node can run without one.
	 */
	private ANNEGUI ptrToANNEGUI = null;
	/**
	 * While false and a GUI is attached, bootCleanGraph refreshes the GUI neuron count after
	 * committing.
	 */
	public Boolean bPRELOADEDNIDS_GUICNT = false;
	
	/**
	 * ANNE ascii art
	 */
	public String ANNE_ASCII_ART = "";

	/**
	 * Block chain processor
	 */
	public BlockchainProcessorImpl BPI = null;
	
	/**
	 * Each pass selects Narr rows owned by NID_ANNE that match a forbidden reln/type/be
	 * combination and collects their transaction ids. It then deletes every Relons row carrying
	 * one of those ids, so all relons of the offending transaction go, not just the one matched
	 * row. After the passes it retypes be relons, removes NID_ANNE's anblelons, creates indexes
	 * and rebuilds the collab2 primary key. It stores the ran_onetime_cleanup flag only at height
	 * 105009 or above.
	 */
	public void __innerCleanup()
	{
		// Repeats the property check so a direct call also does nothing while metadata healing is
		// off.
		if (ANNE.getPropertyService().getBoolean(Props.HEAL_METADATA) == false)
		{
			return;
		}
		
		scatLog("doing ONE-TIME HYPERGRAPH BOOT CLEANUP (then will store ran_onetime_cleanup flag");
	
		Collection<Long> txids = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT))
				   .and(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.BE.eq(Consts.NID_PERSON))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		

		// Skips the delete when nothing matched; copying into an ArrayList gives in() a concrete
		// list of ids.
		if (txids.size() > 0)
		{
			ArrayList<Long> derpPerson = new ArrayList<Long>();
			for (Long txid : txids)
			{
				derpPerson.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + derpPerson.size() + " cant be person->has->constituent");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(derpPerson)).execute();
			});
		}
		
		// Second pass: type 1 rows whose reln is one of Consts.no_ofs_NOBES.
		Collection<Long> txidsBes = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.TYPE.eq((byte) 1))
				   .and(Narr.NARR.RELN.in(Consts.no_ofs_NOBES))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txidsBes.size() > 0)
		{
			ArrayList<Long> derpBes = new ArrayList<Long>();
			for (Long txid : txidsBes)
			{
				derpBes.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + derpBes.size() + " cant\' be BEs");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(derpBes)).execute();
			});
		}
		
		// Third pass: type 3 rows whose reln is one of Consts.ofs_NOHAS.
		Collection<Long> txidHAS = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.RELN.in(Consts.ofs_NOHAS))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txidHAS.size() > 0)
		{
			ArrayList<Long> derp3 = new ArrayList<Long>();
			for (Long txid : txidHAS)
			{
				derp3.add(txid);
			}
		
			AL1Log("hypergraph cleanup -- deleting " + derp3.size() + " can't be HAS");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(derp3)).execute();
			});
		}
		
		// Same filter as the first pass, but with be equal to NID_GROUP_EVENT instead of
		// NID_PERSON.
		Collection<Long> txids2 = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT))
				   .and(Narr.NARR.TYPE.eq((byte) 3))
				   .and(Narr.NARR.BE.eq(Consts.NID_GROUP_EVENT))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch()
				   .map(record -> record.get(Narr.NARR.TRANSACTION_ID));
		});
		
		if (txids2.size() > 0)
		{
			ArrayList<Long> derp2 = new ArrayList<Long>();
			
			for (Long txid: txids2)
			{
				derp2.add(txid);
			}
			
			AL1Log("hypergraph cleanup -- deleting " + derp2.size() + " group event -> " + "has->constitutent->");
			
			Db.useDSLContext(ctx -> {
				ctx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(derp2)).execute();
			});
			
		}
		
		// Relons for bday/bplace/dday/dplace must be type 1 (be), not type 3
		ArrayList<Long> berelns = new ArrayList<Long>();
		berelns.add(Consts.NID_BIRTHDAY);
		berelns.add(Consts.NID_DEATHDAY);
		berelns.add(Conversions.getSignedLong("7777813598381855599"));
		berelns.add(Conversions.getSignedLong("7776799915004256366"));
		
		Db.useDSLContext(ctx9 -> {
			// Only rows that are still type 3 are touched, so a second run finds nothing to
			// change; the logged result is the count of rows updated.
			int result = ctx9.update(Relons.RELONS).set(Relons.RELONS.TYPE, (byte)1).where(Relons.RELONS.RELN.in(berelns)).and(Relons.RELONS.TYPE.eq((byte)3)).execute();
			AL1Log("hypergraph cleanup -- fixed " + result + " be relons for bday/bplace/dday/dplace");
		});
		
		
		Db.useDSLContext(ctx1000 -> {
			// Deletes every anblelons row whose nid is NID_ANNE; the returned row count is logged.
			int result = ctx1000.delete(Anblelons.ANBLELONS).where(Anblelons.ANBLELONS.NID.eq(Consts.NID_ANNE)).execute();
			AL1Log("hypergraph cleanup -- fixed " + result + " bad anne anblelons (cleanup)");
		});
		
		
		// A person cannot be a constituent of a group event

		Collection<NarrRecord> narrs = Db.useDSLContext(ctx2 -> {
			return ctx2.selectFrom(Narr.NARR)
				   .where(Narr.NARR.RELN.eq(Consts.NID_CONSTITUENT_OF))
				   .and(Narr.NARR.TYPE.eq((byte) 1))
				   .and(Narr.NARR.BE.eq(Consts.NID_GROUP_EVENT))
				   .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
				   .fetch();
		});
		
		if (narrs.size() > 0)
		{
			ArrayList<Long> derp = new ArrayList<Long>();
			for (NarrRecord narr : narrs)
			{
				NeuronsRecord nr = DBHelper.getNeuron(narr.getToA());
				// A neuron with a null be is kept; only neurons whose be equals NID_PERSON mark
				// the narr's transaction for deletion.
				if (nr.getBe() != null && nr.getBe().equals(Consts.NID_PERSON))
				{
					derp.add(narr.getTransactionId());
				}
			}
			
			// Checked again because the person filter can leave no ids even when narrs matched.
			if (derp.size() > 0)
			{
			
				AL1Log("hypergraph cleanup -- deleting " + derp.size() + " group event->be->constituent of-> (some person)");
				
				Db.useDSLContext(ctxx -> {
					ctxx.deleteFrom(Relons.RELONS).where(Relons.RELONS.TRANSACTION_ID.in(derp)).execute();
				});
			}
		}
		
		Db.useDSLContext(ctxX -> {
			ctxX.update(Relons.RELONS)
			.set(Relons.RELONS.TYPE, (byte) 1)
			.where(
				Relons.RELONS.RELN.eq(Consts.NID_DEATHDAY).and(
				Relons.RELONS.TYPE.eq((byte) 3)))
			.execute();
		});
				

		Db.useDSLContext(ctx -> {
		
			// IF NOT EXISTS makes each index statement a no-op on later boots once the index is
			// there.
			ctx.execute("CREATE FULLTEXT INDEX IF NOT EXISTS anblstrx2 ON anbl (anblstr)");
			
			ctx.selectFrom(Anbl.ANBL).fetch();

			ctx.execute("CREATE INDEX IF NOT EXISTS rel_sponsored_byx ON relons (relon_sponsor)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS tosx2 ON relons (to_s)");
			
			try
			{
				// A failed full read is printed and retried once; a second failure propagates out
				// of the lambda and ends the cleanup.
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			
			ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx ON relons (hg_dependency_txid)");
				
			ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx ON relons (sys_ref_txid)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS relnx ON relons (reln)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS to_ax ON relons (to_a)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS rhex ON relons (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS fsx ON relons (firstseen_tis)");
			
			try
			{
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(Relons.RELONS).fetch();
			}
			
			
			// The relons_payment indexes mirror the relons ones above, with a 17 suffix to keep
			// index names distinct.
			ctx.execute("CREATE INDEX IF NOT EXISTS hgdepx17 ON relons_payment (hg_dependency_txid)");
				
			ctx.execute("CREATE INDEX IF NOT EXISTS sysreftxidx17 ON relons_payment (sys_ref_txid)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS relnx17 ON relons_payment (reln)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS to_ax17 ON relons_payment (to_a)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS rhex17 ON relons_payment (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS fsx17 ON relons_payment (firstseen_tis)");
			
			try
			{
				ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				ctx.selectFrom(RelonsPayment.RELONS_PAYMENT).fetch();
			}
			
			ctx.execute("CREATE INDEX IF NOT EXISTS sponsored_byx ON neurons (sponsored_by)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS owned_byx ON neurons (owned_by)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS bex ON neurons (be)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS hex ON neurons (height)");
			
			ctx.execute("CREATE INDEX IF NOT EXISTS sptxidx ON neurons (spawner_txid)");
			
			ctx.selectFrom(Neurons.NEURONS).fetch();
			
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
			
			ctx.selectFrom(Bes.BES).fetch();
			
			// Drop the existing primary key
			String dropPrimaryKeySQL = "ALTER TABLE collab2 DROP PRIMARY KEY";
			// Unlike the index statements, this has no IF EXISTS guard, so it runs on every call
			// of this method.
			ctx.execute(dropPrimaryKeySQL);

			// Add a new composite primary key on transaction_id, height and latest
			String createPrimaryKeySQL = "ALTER TABLE collab2 ADD PRIMARY KEY (transaction_id, height, latest)";
			// The composite key lets one transaction_id appear again at other heights or latest
			// values.
			ctx.execute(createPrimaryKeySQL);

			String createIndexSQL = "CREATE INDEX IF NOT EXISTS idx_latest ON account_balance (latest);";
			ctx.execute(createIndexSQL);
			
			String createFromNidIndex = "CREATE INDEX IF NOT EXISTS idx_fromawarez ON relons_awareness (from_nid);";
			ctx.execute(createFromNidIndex);
			
			String createRelnIndex = "CREATE INDEX IF NOT EXISTS idx_relnawarez ON relons_awareness (reln);";
			ctx.execute(createRelnIndex);
		});

		// Once stored, the flag becomes non-null in bootCleanGraph's ranit check, and the cleanup
		// is skipped on later boots.
		if (ANNE.getHeight() >= 105009)
		{
			GUI_PREFS.setPref("ran_onetime_cleanup", "yes");
		}

	}

	/**
	 * Repairs and reindexes the hypergraph at boot.
	 */
	public void bootCleanGraph() {
		
		// Fetched before the try so that the finally block can end the transaction on every path.
		Stores stores = ANNE.getStores();
		try {
			stores.beginTransaction();
			// Stopwatch
		
			long startTime = System.nanoTime();
			
			String ranit = GUI_PREFS.getPref("ran_onetime_cleanup");

			
			int anne_height = ANNE.getHeight();

			
			
			// Only while the newcollab fix is not yet active at the current height are the listed
			// neurons unfrozen with flag byte 0.
			if (THEFIXER.isFix(anne_height, THEFIXER.newcollab) == false)
			{
				ArrayList<Long> unfreeze = new ArrayList<Long>();

				unfreeze.add(Long.parseLong("-7114244626365740228"));
				
				for (Long fnid : unfreeze) {
					Db.useDSLContext(ctx -> {
						NeuronHelper.unfreezeNid(ctx, fnid, (byte) 0);
					});
				}
			}

			Db.useDSLContext(ctx -> {
				ctx.execute("CREATE INDEX IF NOT EXISTS idx_payfrom ON relons_payment (from_nid);");
			});
			
			// postInceptionAdds reports whether it changed accounts that require the account table
			// to be flushed.
			Boolean bFLUSH = BOOTFIX.postInceptionAdds(this);
			if (bFLUSH)
			{
				this.accountService.flushAccountTable();
			}
			
			// The race-docu and inception-name fixes run before THEFIXER.initBungles.
			this.fixRacesDocuRelon();
			
			this.fixInceptionNameBungles();
			
			THEFIXER.initBungles();
		

			if (ANNE.getPropertyService().getBoolean(Props.HEAL_METADATA))
			{
				System.out.println("Healing metadata." );
				METAHEAL.healAll();
				
				// A null ranit means the cleanup flag was never stored; below height 105009 the
				// cleanup is not attempted.
				if (ranit == null && anne_height >= 105009)
				{
					this.__innerCleanup();
				}

			}

			
			Db.useDSLContext(ctx -> {
				this.mother.loadBoostyDifficulty(ctx);
			});

			
			// Mempool relons are removed and anblelons fixed before the annode start relon is
			// written, all within the same transaction.
			RollbackHelper.deleteMempoolRelonsAtRestartOrManualPopOff(stores);
			RollbackHelper.fixAmblelons();
			this.makeLastKnownAnnodeStartRelon();

			// Committed before the boot height is recorded, so BPI sees the repaired state.
			stores.commitTransaction();
			
			this.BPI.setHeightAtBootup();
			
			if (ptrToANNEGUI != null && bPRELOADEDNIDS_GUICNT == false)
			{
				this.updateGUINEURONCNT();
			}
	
			stores.commitTransaction();
			// Stop watch
		

			DBHelper.endTime(startTime, 0, "index rebuilder");
			return;
		}
		catch (Exception e)
		{
			// Any failure is logged and the method returns normally; the finally block still ends
			// the store transaction.
			logger.error(e.toString(), e);
		}
		finally {
			stores.endTransaction();
		}
	}

	public void printGenesis()
	{
		System.out.println(this.ANNE_ASCII_ART);
	}	
	
	/**
	 * Logs a fixed banner at info level; unlike printGenesis it goes through the logger, not
	 * stdout.
	 */
	public void printGenesisInception()
	{
		String incept = "welcome to...\n\n\n"
		+"                           @@@@@@@@@@@@@@@@@@@@@@@@@@@@,\n"+
		"                      @@@@@@@@@@@@@@&%%&@@@@@@@@@@@@@@@@@@@@.\n"+
		"                    @@@@@@@@@,                        @@@@@@@@@@(\n"+
		"                 @@@@@@@@@                                .@@@@@@@@\n"+
		"               @@@@@@@@             %@@@@@@@@                @@@@@@@\n"+
		"             @@@@@@@@            (@@@@@@@@@@@@@.               @@@@@@&\n"+
		"           #@@@@@@@             @@@@@@@@@@@@@@@@.               @@@@@@/\n"+
		"          @@@@@@@@              @@@@@@@@@@@@@@@@/               /@@@@@@\n"+
		"         @@@@@@@@                @@@@@@@@@@@@@@%                 @@@@@@@ \n"+
		"        @@@@@@@@                    @@@@@@@@@                    @@@@@@@\n"+
		"       @@@@@@@@                                                  @@@@@@@\n"+
		"      @@@@@@@@@                                                  @@@@@@@*\n"+
		"      @@@@@@@@#         @@ @    @&@   @.  @,@  @%  @@@@@@        @@@@@@@@\n"+
		"      @@@@@@@@@        (@  /@   @  @  @.  @  @ @%  @@@(          @@@@@@@@\n"+
		"      @@@@@@@@@@       @    @@  @   @,@.  @   @@%  @@@@@@        @@@@@@@@\n"+
		"       @@@@@@@@@                                                  @@@@@@\n"+
		"        @@@@@@@\n"+
		"                            I  N  C  E  P  T  I  O  N";
		
		logger.info(incept);
	}
	
	/**
	 * Each of these feature flags is delegated to mother as is.
	 */
	public Boolean isPDNSactive()
	{
		return this.mother.isPDNSactive();
	}
	
	public Boolean isBOUNTYactive()
	{
		return this.mother.isBOUNTYactive();
	}
	
	public Boolean isASDFactive()
	{
		return this.mother.isASDFactive();
	}
	
	public Boolean isANNDLEactive()
	{
		return this.mother.isANNDLEactive();
	}
	
	/**
	 * Starts true; only the meta and autoTUN methods below change it.
	 */
	private Boolean bRUNTIME_INTERNET_ON = true;
	
	
	
	public Boolean getRuntimeInternetOn()
	{
		return this.bRUNTIME_INTERNET_ON;
	}
	
	/**
	 * Counts meta failures since the last success; metaGoodOut resets it to zero.
	 */
	public int consecutive_bads = 0;
	public void metaBadOut()
	{
		this.consecutive_bads++;

		// The 13th consecutive failure turns internet off, and so does every further failure until
		// a success. For example, 12 failures leave the flag unchanged, while the 13th sets it
		// false and forces a mode resync.
		if (this.consecutive_bads > 12)
		{
			this.bRUNTIME_INTERNET_ON = false;
			BPI.forceANNODEMODESYNC();
			
			if (this.ptrToANNEGUI != null)
			{
				this.ptrToANNEGUI.setInternetOff();
			}
		}
	}
	
	/**
	 * Turns internet on no matter what the counter is and leaves consecutive_bads unchanged; the
	 * GUI is told first, then BPI is resynced.
	 */
	public void autoTUNLeakPreventOff()
	{
		this.bRUNTIME_INTERNET_ON = true;
		if (this.ptrToANNEGUI != null)
		{
			this.ptrToANNEGUI.setInternetOn();
		}
		
		BPI.forceANNODEMODESYNC();
	}
	
	/**
	 * The reverse of autoTUNLeakPreventOff: BPI is resynced before the GUI is told.
	 */
	public void autoTUNLeakPreventOn()
	{
		this.bRUNTIME_INTERNET_ON = false;
		
		BPI.forceANNODEMODESYNC();
		
		if (this.ptrToANNEGUI != null)
		{
			this.ptrToANNEGUI.setInternetOff();
		}
	}
	
	public void metaGoodOut()
	{
		// Resyncs only on a change from off to on, so repeated successes cost nothing beyond
		// resetting the counter.
		if (bRUNTIME_INTERNET_ON == false)
		{
			this.bRUNTIME_INTERNET_ON = true;
			if (this.ptrToANNEGUI != null)
			{
				this.ptrToANNEGUI.setInternetOn();
			}
			
			BPI.forceANNODEMODESYNC();
		}
		
		this.consecutive_bads = 0;
	}
	
	/**
	 * Forwarded only when both the GUI and its wallet exist; otherwise the notice is dropped.
	 */
	public void inbound_mempool_paymentTX(Long from_nid, Long to_a, Long annies)
	{
		if (ANNEGUI.getInstance() != null && ANNEGUI.getInstance().getWallet() != null)
		{
			ANNEGUI.getInstance().getWallet().inbound_mempool_paymentTX(from_nid, to_a, annies);
		}
	}
	
	public void inbound_confirmed_neuron_identity_neuron(Long from_nid)
	{
		if (ANNEGUI.getInstance() != null && ANNEGUI.getInstance().getWallet() != null)
		{
			ANNEGUI.getInstance().getWallet().inbound_confirmed_neuron_identity_neuron(from_nid);
		}
	}
	
	/**
	 * Return the node's account ID.
	 *
	 * @return The node's account ID
	 */
	public Long getNodeAccountId() {
		return this.nodeAccountId;
	}

	public String getNodeAccountIdStr() {
		if (this.nodeLongStr == "")
		{
			// When the property is unset, the value becomes "defaultValue".
			this.nodeLongStr = ANNE.getPropertyService().getString(new Prop<>("anne.nodeAccountId", "defaultValue"));
		}
		return this.nodeLongStr;
	}

	public String getNodePubKey() {
		return this.nodePubKey;
	}

	/**
	 * decrypt against this node's wallet privkey
	 */
	public String decryptByteArr(byte[] msg, byte[] nonce, byte[] pubKey) throws ParameterException {
		// The hex key is parsed on every call. A decryption exception returns an empty string
		// instead of propagating, so callers cannot tell a failure from an empty message.
		String pk = this.nodePrivKey;
		
		byte[] pkBytes = Convert.parseHexString(pk);

		AnneCrypto bc = AnneCrypto.getInstance();

		EncryptedMessage bem = new EncryptedMessage(msg, nonce, true);
		try {
				String decrypted = Convert.toString(bc.decryptMessage(bem, pkBytes, pubKey));
			return decrypted;
	
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * decrypt against the neuron's seed and the sender's public key
	 */
	public String decryptByteArr(String nidlongstrforseed, byte[] msg, byte[] nonce, byte[] pubKeySender) throws ParameterException {

		// With no seed for the given nid, the method returns an empty string without attempting
		// decryption.
		String seed = this.getSeed(nidlongstrforseed);

		if (seed == null || seed.length() == 0)
		{
			return "";
		}

		AnneCrypto ac = AnneCrypto.getInstance();

		EncryptedMessage bem = new EncryptedMessage(msg, nonce, true);
		
		try {
			// This overload decrypts with the seed string rather than private key bytes, paired
			// with the sender's public key.
			byte[] D = ac.decryptMessage(bem, seed, pubKeySender);
			
			
			String decrypted = Convert.toString(D);
			return decrypted;
	
		}
		catch (Exception e)
		{
			
			return "";
		}
	}
	
	public EncryptedMessage encryptJSONObjForNid(String nidlongstrforseed, JsonObject jo, byte[] pubKeyBytes)
	{

		try {
		
			// The object is encoded to a string and then encrypted with encryptStringForNid; an
			// IOException from encoding falls through to the null return.
			String strToEncrypt = encodeJsonObject(jo);
		
			return encryptStringForNid(nidlongstrforseed, strToEncrypt, pubKeyBytes);
		}
		catch (IOException ux)
		{
		}
		
		return null; 
	}
}
