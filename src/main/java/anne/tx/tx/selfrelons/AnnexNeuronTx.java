/*
 * Validates and settles the annex-neuron self-relon transaction (subtype 18). Validation checks
 * the relon's dimension, target type and reln, and rejects targets that have a pending type-5
 * collab or any intrablock-pending entry. It then prices the annex with annexobj and audits the
 * transaction's recipient list against the fees it computes. A signed, not yet stored transaction
 * is cached as a relon, and its target is marked intrablock-pending for the next height.
 * gracePeriodFINAL later records the price change, clears that mark and the cache entry, updates
 * counters, inserts a back-relon to the payout neuron and publishes the event.
 */
package anne.tx.tx.selfrelons;

import anne.ANNE;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.external_data.ChaindataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEIDHelper;
import anne.utils.ANNEValidation;
import anne.utils.APLEXHelper;
import anne.utils.AnnexHelper;
import anne.utils.Collab3Helper;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.NeuronHelper;
import anne.utils.PayDataTools;
import anne.utils.RELONCACHE;
import anne.utils.SteelYard;
import anne.utils.THEFIXER;
import anne.utils.annexobj;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnexNeuronTx extends SelfRelonTx {
	
	/**
	 * Single shared instance, also passed to both attachment parsers at the end of the class.
	 */
	public final static TransactionType INSTANCE = new AnnexNeuronTx();
	
	public static final byte ANNEX_NEURON_SUBTYPE = 18; 
	
	
	private static final Logger logger = LoggerFactory.getLogger(AnnexNeuronTx.class);
    @Override
    public byte getSubtype() {
        return ANNEX_NEURON_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Annex Neuron";
    }

    
    
    /**
     * Sets the inherited chase flag before validating and returns the inherited passthruOuts
     * field; validateAttachment itself never fills passthruOuts.
     */
    @Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
    	bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {
        // The cast assumes every transaction of this subtype carries a SelfRelonAttachment; any
        // other attachment fails with ClassCastException.
        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment(); 
        // 7 = TYPE_SYS_MSG dimension
        if(relon.getType()!=7)
        {
        	throw new AnneException.WrongRelonDimension("Annex neuron must be in the TYPE_SYS_MSG dimension!");
        }
        long senderId = transaction.getSenderId(); //nid
        Account senderAccount = Account.getAccount(senderId);
        if (senderAccount == null) {
        	throw new AnneException.UnknownNeuron("sender " + senderId + " is an unknown neuron");
        }
        byte to_type = relon.getToType();
        // 1 = TO_TYPE_ANNE
        if(to_type!=1)
        {
        	throw new AnneException.GenProtocolRuleBreak("To type of Annex must be TO_TYPE_ANNE");	
        }
        long reln = relon.getReln(); 
        if(reln!=Consts.NID_ANNEX)
        {
        	throw new AnneException.RESERVED_RELN("ANNEX must be the reln");	
        	
        }
        String to = relon.getTo(); 
       
        {
        	// The combined conformity check runs only after the separate dimension, to-type and
        	// reln checks, so those failures report their own more specific exceptions.
        	AnneException malformed = ANNEValidation.validateRelonConformity((byte)7, reln, to_type, to);
        	if(malformed!=null)
        	{
        		throw malformed;
        	}
        }
        
        Long toA = relon.getToA(); 
        if(Collab3Helper.hasPendingCollab5(toA))
        {
        	throw new AnneException.GenProtocolRuleBreak("cannot annex a neuron with pending collabl type 5. Must first become approved.");	
        }
        
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        
        
        // Unsigned transactions get only the field checks above and fall through to the end; the
        // pending, pricing and payment checks and all writes need a signature.
        if (transaction.getSignature() != null) {
            long txid = transaction.getId();
            
            // An already stored txid counts as valid, and returning here keeps the cache insert
            // and the pending mark from being repeated.
            if(DBHelper.txidExists(txid))
            {
            	return;//cool
            }
            
            NarrRecord narr;
            {
            	//todo , maybe we want some way to see whos' holding it up so it's clearer if its limbo or annex or boosty
            	narr = DBHelperInternal.checkForINTRATBLOCKPENDING_any(toA);
            }
            if(narr!=null)
            {
            	//this is either pending annex/boosty! WAIT
            	throw new AnneException.PendingANNEX("There is already a pending annex/boosty present.");
            }
            
            String ref_hash = transaction.getReferencedTransactionFullHash();
            long amountNQT = transaction.getAmountNQT(); // annies sent
            // At validation the whole amount counts toward the payout, whereas gracePeriodFINAL
            // subtracts ANNIES_SELF_RELON first.
            long extraAnnies = amountNQT;
            long from_nid = senderId;
            
            {
            	String AnnexMsg =  AnnexHelper.enforceAnnexability(toA, ref_hash,
                		transaction.getFullHash(), from_nid,AnnexHelper.ANNEXCHG.ANNEX_VALIDATE);
            	if(AnnexMsg!=null)
            	{
            		NetworkParametersAnneBase.getInstance().AL1Log("annex error:"+AnnexMsg);
            		throw new AnneException.GenProtocolRuleBreak(AnnexMsg);
                	
            	}
            }
            if(extraAnnies==0)
            {
            	throw new AnneException.AmountProblem("Payment annies must be included to do an ANNEX.");
            }
            
            
            //audit payment structure!
            NeuronsRecord nr = DBHelper.getNeuron(toA);
            // The payout goes to the sponsor and falls back to the owner when the neuron has no
            // sponsor.
            Long annex_payout_to = nr.getSponsoredBy();
        	if (annex_payout_to==null)
        	{
        		annex_payout_to = nr.getOwnedBy();
        	}
        	Collection<Map.Entry<String, Long>> recipients_manual_audit = PayDataTools.empty();
        	int h = ANNE.getBlockchain().getHeight();
        	annexobj AO = annexobj.calculatePriceWithHeight(nr, AnnexHelper.ANNEXCHG.ANNEX_VALIDATE, 
        			h, annex_payout_to);
        	
        	Long audit = 0L;
        	// Each sponsored relon that has a relon sponsor adds RELON_SPONSOR_FIRE * fibo_factor
        	// for that sponsor; relons with a null sponsor add nothing.
        	for(NarrRecord r: AO.sponsored_rels)
        	{
        		// The cap is tested before a fee is added, so the running total can pass
        		// extraAnnies by the last fee added.
        		if(audit>extraAnnies)
        		{
        			 logger.warn("big trouble, more payout than extra annies");
        			 break;
        		}
        		
        		Long relon_sponsor = r.getRelonSponsor(); 
            	if(relon_sponsor!=null)
        		{
        			int factorized_firefee = AnnexHelper.RELON_SPONSOR_FIRE*AO.fibo_factor;
        			PayDataTools.addRecipient(recipients_manual_audit, relon_sponsor, factorized_firefee);
        			audit+=factorized_firefee;
        		}
        	}
        	
        	// The remainder after the sponsor fees is what the payout neuron gets; for example,
        	// 1000 annies with two fees of 50 leaves 900.
        	Long neuron_sp_payout = extraAnnies - audit;
    		// If the remainder is at or above payoutforannex it passes quietly. If it is below
    		// that but at or above payoutforannex_buf, the shortfall is logged and allowed. Below
    		// payoutforannex_buf it is rejected.
    		if(neuron_sp_payout < AO.payoutforannex)
    		{
    			if(neuron_sp_payout < AO.payoutforannex_buf)
            	{
                    //insufficient! give err
                    npab
                            .AL1Log("underpayment for ANNEX expected:"+AO.annex_price+"( or min "+AO.payoutforannex_buf+") got "+neuron_sp_payout);
                    throw new AnneException.AmountProblem("underpayment for ANNEX expected:"+AO.annex_price+"( or min "+AO.payoutforannex_buf+") got "+neuron_sp_payout);
            		
            	}
            	else
            	{
            		//within the grace buffer, allow this
                    npab
                    .AL1Log("ANNEX allowed through min variance grace buffer.. but it was short! expected:"+AO.annex_price+"( or min "+AO.payoutforannex_buf+") got "+neuron_sp_payout);
            		
            	}	
    		}
    		// The expected recipients are keyed by id strings, as the BigInteger parse below
    		// shows.
    		PayDataTools.addRecipient(recipients_manual_audit, annex_payout_to, neuron_sp_payout);
    		
    		// Recipient checking applies only from the height where this fix is active. Each
    		// recipient entry is read as [id, amount] and must be covered, within anne_variance,
    		// by the expected list. On the first failure both lists are logged and the transaction
    		// is rejected.
    		if(THEFIXER.isFix(ANNE.getHeight(), THEFIXER.dupe_relon_reln_prevention))
    		{
    			Collection<List<Long>> recp = relon.getRecipients();
    			for(List<Long> recipient2: recp)
        		{
        			long actualPaidRecipient = recipient2.get(0);
        			long actualPaidAmount = recipient2.get(1);
        			Boolean pass = PayDataTools.auditRecipientsAtleast(recipients_manual_audit, actualPaidRecipient, actualPaidAmount, AO.anne_variance);
        			if(!pass)
        			{        
        					npab.AL1Log("payments from transaction to:");
        					for(List<Long> recipient2b: recp)
        	        		{
        						long testRecipient2 = recipient2b.get(0);
        						long testVal2 = recipient2b.get(1);
        						npab.AL1Log(testRecipient2 + " annies:" + testVal2);
        	        		}
        					
        					npab.AL1Log("this node calculates payments should be:");   
        					
        					for(Map.Entry<String,Long> recipient: recipients_manual_audit)
        					{
        						// BigInteger.longValue keeps the low 64 bits, so an id written as
        						// an unsigned decimal string maps back to its signed long.
        						long recipientId = new BigInteger(recipient.getKey()).longValue();
        						long auditValue = recipient.getValue();
        						npab.AL1Log(recipientId + " annies:" + auditValue);
        					}
        					
        					throw new AnneException.AmountProblem("payment bad");         			       			
        			}
        		}
    		}
    		
    		DBHelper.insertRelon_at_VALIDATE_cacheit(relon, transaction, amountNQT);
            
            
            // The pending mark is set for h+1, the height of the block that should include this
            // transaction, and is removed again in gracePeriodFINAL.
            DBHelperInternal.setINTRABLOCKPENDING(h+1, 
            		txid,toA,"pending annex chg",  
            		getType(), getSubtype());
            
            BlockchainProcessorImpl bpi = ANNE.getBlockchainProcessor();
        	
        	// The mempool ("MP") event is published only when websockets and annex publishing are
        	// both on and the node is live.
        	if(bpi.bWEBSOCKETS_ON)
            {
        		if(bpi.bWS_ONANNEX &&bpi.isLive())
            	{
        		    ChaindataWebsocket.publishANNEX(transaction.getId(),"MP",AO.price_lvl,
        		    		toA, annex_payout_to, from_nid, h+1, extraAnnies);		
            	}
            }
            return;
        }
        
        
        
    }

    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
    	SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment(); 	
    	
    	// Funds move per the relon's recipients; the pricing and audit happen at validation, not
    	// here.
    	SteelYard.moveSelfRelonFunds(relon, transaction.getAmountNQT());

    }


    @Override
    public void gracePeriodFINAL(Transaction transaction, int height) {
    	SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment(); 	
    	
    	Long nid = relon.getToA();
    	long txid = transaction.getId();
    	long amountNQT =  transaction.getAmountNQT();
    	// Here the self-relon fee is subtracted from the amount before crediting, unlike in
    	// validation.
    	long extraAnnies = amountNQT - Consts.ANNIES_SELF_RELON.intValue();
    	Long from_nid = relon.getFrom();
    	
    	NeuronsRecord nr = DBHelper.getNeuron(nid);
    	int h = ANNE.getBlockchain().getHeight();
    	
    	Long annex_payout_to2 = nr.getSponsoredBy();
    	if (annex_payout_to2==null)
    	{
    		annex_payout_to2 = nr.getOwnedBy();
    	}
    	
    	// The price is recomputed at the current height in ANNEX_GRACE mode, and its
    	// rel_sponsor_val is deducted from the annies-in count below.
    	annexobj AO = annexobj.calculatePriceWithHeight(nr, AnnexHelper.ANNEXCHG.ANNEX_GRACE, 
    			h, annex_payout_to2);
    	
    	
    	// All settlement writes share one DSL context.
    	Db.useDSLContext(ctx -> 
    	{
    		
    		//ok,.this is enacted transfer.
    		
    		Long annex_payout_to3 = nr.getSponsoredBy();
        	if (annex_payout_to3==null)
        	{
        		annex_payout_to3 = nr.getOwnedBy();
        	}
    		// The returned price level is passed to both the SSE push and the websocket event
    		// below.
    		int newPriceLvl = NeuronHelper.documentAnnexChange(ctx, nid,  extraAnnies, transaction.getFullHash(),  relon.getFrom()); 
    		
    		// Clears the pending mark and relon cache entry that validation created for this
    		// target and txid.
    		DBHelperInternal.deleteINTRABLOCKPENDING(nid);
    		RELONCACHE.nukeEntry(txid);
    		
    		APLEXHelper.incrimentAnniesIn(ctx, nid, extraAnnies-AO.rel_sponsor_val, (byte)0);
    		APLEXHelper.incrimentRelonsFromAnnex(ctx, nid,  height);
    		ANNEIDHelper.incrimentDidANNEX(ctx, from_nid, height);
    		ANNEIDHelper.incrimentGotANNEXED(ctx, annex_payout_to3, height); //this isnt exact sometimes, if a the chain was disrupted.. might be loose timings. just an APROXIMATE
    		
    		
    		
    		AnnexHelper.printAnnexDebug(AnnexHelper.ANNEXCHG.ANNEX_MINING, AO, nr, "mining for annex", relon.getFrom());
    		
    		{
    			
    			// The back-relon needs a txid of its own, so one is derived from the real txid
    			// plus a fixed suffix; the real txid is still passed as its reference.
    			Long txidEmu = Conversions.getSeededLongFromString(txid+"annexback");
    			
    			// 7 = TYPE_SYS_MSG, 1 = TO_TYPE_ANNE
    			DBHelperInternal.insertNodeRelonWithRefAndAnniesATGRACE(ctx, txid, txidEmu, annex_payout_to3, (byte)7,
        				Consts.NID_ANNEX_BY, (byte)1, relon.getFrom(), null, 
        				txid, 
        				extraAnnies, transaction.getHeight());
    			
    		}

    		ANNE.pushAnnex_SSE(nid, from_nid, annex_payout_to3, extraAnnies, newPriceLvl, height);
    		
    		
    		// Published as "B", against "MP" at validation, and sent even when the live and
    		// websocket flags checked in validation are off.
    		ChaindataWebsocket.publishANNEX(transaction.getId(),"B", newPriceLvl,
		    		nid,annex_payout_to3, from_nid, height, extraAnnies);
    	});
        
    }
    
    
    
    @Override
    public Attachment.AbstractAttachment parseAttachment(ByteBuffer buffer, byte transactionVersion) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(buffer, transactionVersion, INSTANCE);     
    }

    @Override
    protected Attachment.AbstractAttachment parseAttachment(JsonObject attachmentData) throws LegacyException.NotValidException {
        return new SelfRelonAttachment(attachmentData, INSTANCE);
    }
    
}
