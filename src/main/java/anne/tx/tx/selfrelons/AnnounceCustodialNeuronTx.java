/*
 * Creates a custodial neuron from an announce transaction (subtype 14). Validation requires a
 * non-zero, known sender, the MAKE_CUSTODIAL reln, a TXID target and a valid fee and balance. For
 * signed transactions, the public key announcement must derive to the recipient's id, and that id
 * becomes the new neuron. The stored relon named by the target supplies the class-or-instance reln
 * and the class nid. The neuron, a system relon linking it to its class and the relon itself are
 * then written, and applyAttachment credits the new account with the amount.
 */
package anne.tx.tx.selfrelons;

import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.SelfRelonAttachment;
import anne.utils.ANNEValidation;
import anne.utils.Consts;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.DBHelperInternal;
import anne.utils.FC_REVALIDATE;
import anne.utils.NeuronHelper;
import anne.utils.TheMother;
import anne.utils.exceptions.AnneException;

import annej.crypto.AnneCrypto;
import annej.entity.AnneAddress;

import brs.Account;
import brs.Appendix;
import brs.Attachment;
import brs.LegacyException;
import brs.Transaction;
import brs.TransactionType;
import brs.db.sql.Db;
import brs.services.AccountService;

import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnounceCustodialNeuronTx extends SelfRelonTx {
	
	public final static TransactionType INSTANCE = new AnnounceCustodialNeuronTx();
	
	public static final byte ANNOUNCE_NEURON_SUBTYPE = 14; 
	public AnnounceCustodialNeuronTx() {
		
	}
	
	Logger logger = LoggerFactory.getLogger(AnnounceCustodialNeuronTx.class);


	@Override
    public Collection<NarrRecord> validateAttachmentChase(Transaction transaction) throws LegacyException.ValidationException {
		bDOINGCHASE = true;
        validateAttachment(transaction);
        return passthruOuts;
    }

    /**
     * The nid is only set on the signed path that reaches setNewNid; an early return skips the
     * call, so this returns whatever getNewNid already holds.
     */
    @Override
    public Long validateAttachmentReturnNid(Transaction transaction) throws LegacyException.ValidationException {
        validateAttachment(transaction);
        return getNewNid();
    }

    
    @Override
    public void validateAttachment(Transaction transaction) throws LegacyException.ValidationException {

        SelfRelonAttachment relon = (SelfRelonAttachment) transaction.getAttachment(); 
        long senderNid = TheMother.getSender(transaction);

        // TheMother.getSender yields 0 for a redlisted sender, so a zero id is rejected before the
        // account lookup.
        if(senderNid==0)
        {
        	throw new AnneException.REDLIST("redisted nid "+Conversions.getUnsignedString(senderNid)); 
        }
        Account senderAccount = Account.getAccount(senderNid);
        
        if (senderAccount == null) {
        	throw new AnneException.UnknownNeuron("sender "+senderNid+" is an unknown neuron");
        }
        
        long have_funds = senderAccount.getBalanceNQT();
        long amountNQT =  transaction.getAmountNQT();
        
        logger.debug("(AnnounceCustodialNeuronTx) amountNQT "+amountNQT);
        
        long mining_fee_paid = transaction.getFeeNQT();
        byte to_type = relon.getToType();
        byte type =  relon.getType();
        long reln = relon.getReln(); 
        String to = relon.getTo(); 
        
        //note that the A value will be derived from the pubkeyannouncement
        
        if(reln!=Consts.NID_MAKE_CUSTODIAL)
        {
        	throw new AnneException.RESERVED_RELN("reln must be MAKE_CUSTODIAL");
        	
        }
        //to must be TXID (to type 2)
        if(to_type!=2)
        {
        	throw new AnneException.MalformedRelon("To type must be TO_TYPE_TXID for AnnounceNeuron.");
        }
        {
	        // Both checks return an exception rather than throwing, and the first one found is
	        // thrown.
	        AnneException invalid = ANNEValidation.feeAndBalance(have_funds, amountNQT, mining_fee_paid, 0, to_type);
	        if(invalid!=null)
	        {
	        	throw invalid;
	        }
	        AnneException malformed = ANNEValidation.validateRelonConformity(type, reln, to_type, to);
	        if(malformed!=null)
	        {
	        	throw malformed;
	        }
        }
        
        //now we have to create it
        if (transaction.getSignature() != null) {
        	FC_REVALIDATE fcr = null;
        	long txid = transaction.getId();
        	
	        // With the inherited fc set, a stored txid that has no revalidate record returns
	        // early, and so does a record already marked as revalidated. Otherwise the record is
	        // marked so that only this first revalidation goes on. Without fc, only the
	        // stored-txid check applies.
	        if(fc!=null)
	        {
	        	fcr = fc.isRevalidateHack(txid);
	        	if(fcr==null && DBHelper.txidExists(txid))
				{
					return;//cool
				}
	        	if(fcr!=null && fcr.isRevalidated())
	        	{
	        		//was already validated, we are done
	        		return;
	        	}
	        	if(fcr!=null)
	        	{
	        		fcr.setRevalidated();//only the first time
	        	}
	        }
			else if(DBHelper.txidExists(txid))
			{
				return;//cool
			}

	        Appendix.PublicKeyAnnouncement  pka = transaction.getPublicKeyAnnouncement();
	        if (pka==null)
	        {
	        	logger.debug("missing public key announcement");
	        	throw new AnneException.InvalidChildReln("missing public key announcement.  MUST BE PROVIDED HERE.");
	        	
	        }
	        byte[] pubKeyBytes = pka.getPublicKey();
	        
	        AnneCrypto bc = AnneCrypto.getInstance();
	        AnneAddress address = bc.getAddressFromPublic(pubKeyBytes);
	        if(address==null)
	        {
	        	throw new AnneException.CustodialError("pubkey bytes doesn't produce an ANNE ACCT");
	        }
	        // The account derived from the announced key must be the transaction's recipient; that
	        // id becomes the new custodial neuron.
	        long new_custodial_nid = address.getSignedLongId();
	        if(new_custodial_nid!=transaction.getRecipientId())
	        {
	        	logger.debug("new custodial nid and recipient should be the same.");
	        	throw new AnneException.AmountProblem("new custodial nid and recipient should be the same.");
	        	
	        }
	        

	        setNewNid(new_custodial_nid);
			
	        // The to field is parsed as the txid of an existing relon. Its reln says whether the
	        // new neuron is a class or an instance, and its toA gives the class neuron.
	        Long custodial_txid = Conversions.getSignedLong(to);
	        RelonsRecord custodial_relon = DBHelper.getRelon(custodial_txid);//get this on revalidate too
	        if(custodial_relon==null)
	        {
	        	throw new AnneException.MalformedRelon("txid must be known");
	        }
	        
	        Long instOrClass = custodial_relon.getReln();
	        Long custodial_class_nid = custodial_relon.getToA();
	        
	        
	        
	        logger.info("new custodial neuron made "+new_custodial_nid);
	        logger.debug("new custodial nid class "+custodial_class_nid);
	        
	        
	        // Writes happen on first validation, or on a revalidation whose record asks to redo
	        // the neuron. Otherwise the nid and chase outs are still set but nothing is inserted.
	        if((fcr!=null && fcr.redoNeuron())   || fcr==null)
	        {
		        Db.useDSLContext(ctx -> {
		            
		            // neuron type: 0 = class, 1 = instance
		            Byte ntype = null;
		            // If the referenced reln is neither NID_CLASS nor NID_INST, ntype stays null
		            // and is inserted as null.
		            if(instOrClass.longValue()==Consts.NID_CLASS.longValue())
		            {
		            	ntype = (byte)0;
		            }
		            else if(instOrClass.longValue()==Consts.NID_INST.longValue())
		            {
		            	ntype = (byte)1;
		            }
		            
		            NeuronHelper.insertNewNeuron_at_VALIDATE(ctx, new_custodial_nid
		            		,null, custodial_class_nid, 
		            		senderNid, null, (byte)8, ntype, 
		            		(byte)1,
		            		(byte)0 ,0L, null, 0L, 
		            		0, 
		            		txid, (byte)0);
		        });

		        // The system relon needs its own txid, so one is derived from the new nid plus a
		        // fixed suffix.
		        Long txid_emulated = Conversions.getSeededLongFromString(new_custodial_nid+"be");
		        // Links the new neuron to its class through the referenced relon's reln, with
		        // custodial_txid kept as the reference.
		        DBHelperInternal.insertNodeRelonWithSysRef(txid
		        ,txid_emulated
		        ,new_custodial_nid, 
		        (byte)1, instOrClass, 
		        (byte)1, custodial_class_nid, "", 
		        custodial_txid);
		        
		        
				// The whole amount is recorded as annies; no self-relon fee is deducted here.
				long extraAnnies = amountNQT;
	        	
	        	DBHelper.insertRelon_at_VALIDATE(relon, transaction, extraAnnies);
	        }
	        
	        // Outs are filled only when called through validateAttachmentChase, which sets
	        // bDOINGCHASE.
	        if(bDOINGCHASE)
	        {
	        	setOutsFromFromNid(new_custodial_nid);
	        }
        }
    }

    @Override
    public byte getSubtype() {
        return ANNOUNCE_NEURON_SUBTYPE;
    }

    @Override
    public String getDescription() {
        return "Announce neuron";
    }

    /**
     * A recipient is needed because it must equal the account derived from the announced public
     * key.
     */
    @Override
    public boolean hasRecipient() {
        return true;
    }
    

    @Override
    public void parseAppendices(Transaction.Builder builder, int flags, byte version, ByteBuffer buffer)
            throws LegacyException.ValidationException {
        // Flag bits 0 to 3 select the message, encrypted message, public key announcement and
        // encrypt-to-self message. They are read in this fixed order, which must match their order
        // in the buffer.
        int position = 1;
        if ((flags & position) != 0) {
            builder.message(new Appendix.Message(buffer, version));
        }
        position <<= 1;
        if ((flags & position) != 0) {
            builder.encryptedMessage(new Appendix.EncryptedMessage(buffer, version));
        }
        position <<= 1;
        if ((flags & position) != 0) {
        	
            builder.publicKeyAnnouncement(new Appendix.PublicKeyAnnouncement(buffer, version));
            
        }
        position <<= 1;
        if ((flags & position) != 0) {
            builder.encryptToSelfMessage(new Appendix.EncryptToSelfMessage(buffer, version));
        }
    }


    @Override
    protected void applyAttachment(Transaction transaction, Account senderAccount, Account recipientAccount, int height) {
        System.out.println("(applyAttachment) for AnnounceCustodialNeuronTx");
        AccountService accountService =NetworkParametersAnneBase.getInstance().getAcccountService();
        // The recipient is created if absent, and both its balance and unconfirmed balance are
        // credited with the full amount; the sender is not debited in this method.
        accountService.addToBalanceAndUnconfirmedBalanceNQT(accountService.getOrAddAccount(transaction.getRecipientId()), transaction.getAmountNQT());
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
