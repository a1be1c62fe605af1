/*
 * Builds and checks payout lists for relon transactions, where each list is a collection of
 * entries mapping a neuron id, written as a decimal string, to an amount in annies. The builders
 * pick each payee by following a neuron's sponsor, then its owner, falling back to
 * Consts.NID_ANNE, and addRecipient merges extra annies into an entry that already has the same
 * id. The audit methods compare such an expected list against a total or against the recipients
 * actually paid, allowing slack only on the NID_ANNE entry. Data comes from DBHelper,
 * COLLABCACHE3, NEURONCACHE and direct jOOQ queries; the class keeps no state of its own.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.Neurons;
import anne.db.tables.Transaction;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.db.tables.records.TransactionRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.childrelons.ChildRelonTx;
import anne.tx.tx.selfrelons.SelfRelonTx;

import brs.db.sql.Db;
import brs.db.store.Dbs;

import java.math.BigInteger;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayDataTools {
    private static final Logger logger = LoggerFactory.getLogger(PayDataTools.class);



    
    // simple tools to test balance and pay acct.


    public static Boolean auditTotal(Collection<Map.Entry<String, Long>> rec1, Long must_be_val) {
        // Sums every entry into a long; an empty collection sums to 0, so it passes only when
        // must_be_val is 0. E.g. entries 300 and 100 checked against 400 give true.
        long audit = 0;
        for (Map.Entry<String,Long> recipient : rec1) {
            audit = audit + recipient.getValue();
        }
        if(audit != must_be_val.longValue()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns on the first entry whose key parses to actualPaidRecipient: true when the expected
     * value is not above actualPaidAmount, and for Consts.NID_ANNE also true when the shortfall is
     * at most ANNE_variance. E.g. expected 500, paid 450, variance 100: 500-100=400 is not above
     * 450, so true. If no key matches, the result is false.
     */
    public static Boolean auditRecipientsAtleast(Collection<Map.Entry<String, Long>> manualAuditRecs, Long actualPaidRecipient, Long actualPaidAmount, Long ANNE_variance) {
        //return on FIRST MATCH
        for (Map.Entry<String,Long> recipient : manualAuditRecs) {
            // BigInteger.longValue keeps the low 64 bits, so a key wider than a long wraps instead
            // of failing; a non-numeric key throws NumberFormatException.
            long recipientId = new BigInteger(recipient.getKey()).longValue();
            long auditValue = recipient.getValue();
            if( recipientId == actualPaidRecipient.longValue()) {
                if(auditValue > actualPaidAmount) {
                    if(actualPaidRecipient.equals(Consts.NID_ANNE)) {
                        // ANNE variance allowed here.
                        if(auditValue-ANNE_variance > actualPaidAmount) {
                            return false;
                        }
                        else return true;
                        
                    }
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns null when every expected entry has an element in rec2 with the same id and amount,
     * otherwise a message. Each rec2 element is a list whose index 0 is the recipient id and index
     * 1 the amount. Matching is not one-to-one: two equal expected entries can both match one rec2
     * element, so only the size check compares counts.
     */
    public static String auditRecipientsEqual(Long txid, Collection<Map.Entry<String, Long>> manualAuditRec1, Collection<List<Long>> rec2) {
        if(manualAuditRec1.size() != rec2.size()) {
            NetworkParametersAnneBase.getInstance().scatLog("OOP (rec1 and rec2 not equal) wrong recipients; rec2="+rec2.size()+" manRec1 size:"+manualAuditRec1.size());
            NetworkParametersAnneBase.getInstance().scatLog("problem txid:"+txid);
            // Mismatches are always logged, but a message is returned only when the height-gated
            // dupe_relon_reln_prevention rule is active at ANNE.getHeight(); below that height the
            // result is null, as if the lists agreed.
            if(!THEFIXER.isFix(ANNE.getHeight(),THEFIXER.dupe_relon_reln_prevention)) {return null;}
            return "(rec1 and rec2 not equal) wrong recipients; rec2="+rec2.size()+" manRec1 size:"+manualAuditRec1.size();
        }


        for (Map.Entry<String, Long> recipient : manualAuditRec1) {
            long recipientId = new BigInteger(recipient.getKey()).longValue();
            long value = recipient.getValue();
            Boolean bFOUND = false;
            // Linear scan per expected entry, so the cost is the product of the two sizes.
            for (List<Long> recipient2 : rec2) {
              long testRecipient = recipient2.get(0);
              long testVal = recipient2.get(1);
              if( recipientId == testRecipient && value == testVal) {
                bFOUND = true;
                break;
              }
            }
            if(!bFOUND) {
                NetworkParametersAnneBase.getInstance().scatLog("problem txid:"+txid);
                if(!THEFIXER.isFix(ANNE.getHeight(),THEFIXER.dupe_relon_reln_prevention)) {return null;}
                return "(neuron "+recipientId+" not found in recipients) wrong recipients";
            }
        }

        return null;
    }    

    /**
     * Same size check and height gating as auditRecipientsEqual, but an entry for NID_ANNE also
     * matches a paid amount that, plus ANNE_variance, reaches the expected one. E.g. expected 500
     * to NID_ANNE, paid 420, variance 100: 520 >= 500, so it matches. For any other id the amounts
     * must be equal.
     */
    public static String auditRecipientsAtleast(Long txid, Collection<Map.Entry<String, Long>> manualAuditRec1, Collection<List<Long>> rec2, Long ANNE_variance) {
        if(manualAuditRec1.size() != rec2.size()) {
            NetworkParametersAnneBase.getInstance().scatLog("OOP (rec1 and rec2 not equal) wrong recipients; rec2="+rec2.size()+" manRec1 size:"+manualAuditRec1.size());
            NetworkParametersAnneBase.getInstance().scatLog("problem txid:"+txid);
            if(!THEFIXER.isFix(ANNE.getHeight(),THEFIXER.dupe_relon_reln_prevention)) {return null;}
            return "(rec1 and rec2 not equal) wrong recipients; rec2="+rec2.size()+" manRec1 size:"+manualAuditRec1.size();
        }
        
        for (Map.Entry<String, Long> recipient : manualAuditRec1) {
            long recipientId = new BigInteger(recipient.getKey()).longValue();
            long value = recipient.getValue();
            Boolean bFOUND = false;
            for (List<Long> recipient2 : rec2) {
              long testRecipient = recipient2.get(0);
              long testVal = recipient2.get(1);
            
              if( recipientId == testRecipient) {
                // found the right recipient
                if( value == testVal ) {
                    bFOUND = true;
                    break;
                } else {
                    if(recipientId == Consts.NID_ANNE ) {
                        // ANNE variance
                        if( testVal + ANNE_variance >= value) {
                            bFOUND = true;
                            break;
                        }
                    }
                    // Logged for every element with the right id whose amount is not accepted,
                    // including a higher amount; the scan then goes on through the remaining
                    // elements.
                    NetworkParametersAnneBase.getInstance().AL1Log("underpayment detected to "+recipientId);
                }
                
              }

            }
            if(!bFOUND) {
                NetworkParametersAnneBase.getInstance().scatLog("problem txid:"+txid);
                if(!THEFIXER.isFix(ANNE.getHeight(),THEFIXER.dupe_relon_reln_prevention)) {return null;}
                return "(neuron "+recipientId+" not found in recipients) wrong recipients";
            }
        }

        return null;
    }    
    
    
    // random => C-RELON => RELON
    public static Collection<Map.Entry<String, Long>> buildChildRelonRecipients(Long senderNid, Long from_nid, byte type, long reln, byte to_type, String to, Long amountNQT) {
        // Payees start from the two-part split in "child" mode, with senderNid as the party used
        // for fallbacks.
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        recipients_manual = setRelonRecipients(senderNid, type, reln, to_type, to, "child");
        // Negative when amountNQT is below the fixed fee; then nothing is added.
        long extraAnnies = amountNQT-Consts.ANNIES_CHILD_RELON;
        if(extraAnnies>0) {     
            // With to_type 1 the extra goes to the target neuron, merged into its entry when it is
            // already a payee; other target types drop the extra and only log it at debug level.
            if( to_type == (byte) 1) {
                Long to_nid = Conversions.getSignedLong(to);
                addRecipient(recipients_manual, to_nid, extraAnnies);
            } else {
                logger.debug("(PayDataTools) extraAnnies "+extraAnnies+" present but NO TO S...");
            }
            
        }
        return recipients_manual;
    }


    public static Collection<Map.Entry<String, Long>> buildSelfRelonRecipients(Long from_nid, byte type, long reln, byte to_type, String to, Long amountNQT) {
        // Both hanai reln values pay a flat 400 annies to from_nid through payAcct instead of the
        // two-part split, which uses from_nid as the sender in "self" mode. Any amount above
        // Consts.ANNIES_SELF_RELON then goes to the target neuron when to_type is 1 and is dropped
        // silently otherwise.
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        if(reln == Consts.NID_HANAI_IN) {
            recipients_manual = payAcct(from_nid, 400L);
        } else if(reln == Consts.NID_HANAI_IN_REJECT) {
            recipients_manual = payAcct(from_nid, 400L);
        } else {
            recipients_manual = setRelonRecipients(from_nid, type, reln, to_type, to, "self");
        }
        

        long extraAnnies = amountNQT-Consts.ANNIES_SELF_RELON;
        if(extraAnnies>0 && to_type == (byte) 1) {
            Long to_nid = Conversions.getSignedLong(to);
            addRecipient(recipients_manual, to_nid, extraAnnies);
        }
        // More than two payees is only noted in the log, not rejected. E.g. reln sponsor X, target
        // sponsor Y and 50 extra annies to target T give three entries X, Y and T:50.
        if(recipients_manual.size() > 2) {
            NetworkParametersAnneBase.getInstance().AL1Log("note: this tx has more than 2 payees");
        }
        return recipients_manual;
    }    

    // static helpers
    public static Collection<Map.Entry<String, Long>> setHanaiHolderRecipient(long recipient) {
        // Unlike payAcct, an id for which Consts.isANNE holds is not replaced by NID_ANNE here.
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        long amt1 = Consts.ANNIES_HANAI_ONLY;


        recipients_manual.add(new AbstractMap.SimpleEntry<>(""+recipient, amt1));
        return recipients_manual;

    }

    public static Collection<Map.Entry<String, Long>> setHanaiCollabHolderRecipient(long recipient) {
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        long amt1 = Consts.ANNIES_COLLAB_HANAI;

        recipients_manual.add(new AbstractMap.SimpleEntry<>(""+recipient, amt1));
        return recipients_manual;
    }

    /**
     * Splits the fee into two parts of Consts.ANNIES_RELON_PART_FIREFEE: rec1 for the reln
     * neuron's side and rec2 for the target's side. Same payee yields one entry with both parts,
     * otherwise two entries with rec1 first. Ids for which Consts.isANNE holds collapse to
     * NID_ANNE so they can merge. childOrSelf matters only for a to_type 2 target with no relon
     * row and no transaction row.
     */
    public static Collection<Map.Entry<String, Long>> setRelonRecipients(long senderNid, byte type, long reln, byte to_type, String to, String childOrSelf) {
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        // Zero marks a part as not yet resolved; later steps test rec2 == 0 for that.
        long rec1 = 0;
        long amt1 = Consts.ANNIES_RELON_PART_FIREFEE;
        long rec2 = 0;
        long amt2 = Consts.ANNIES_RELON_PART_FIREFEE;
        NeuronsRecord relnRec = DBHelper.getNeuron(reln);
        // get the reln sponsor
        ///////////////// RELN ownership
        if( relnRec == null) {
            rec1 = Consts.NID_ANNE;
        } else if (relnRec.getSponsoredBy() != null) {
            rec1 = relnRec.getSponsoredBy();
            if(Consts.isANNE(rec1)) rec1 = Consts.NID_ANNE; 
        } else if (relnRec.getOwnedBy() != null) {
            // owner 
            rec1 = relnRec.getOwnedBy();
            if(Consts.isANNE(rec1)) rec1 = Consts.NID_ANNE;
        } else {
            // ok, ANNE then
            rec1 = Consts.NID_ANNE;
        }

        //else pick up TO S
        if( to_type == 1 ) {
            // With to_type 1, to holds a neuron id; that neuron's sponsor, else owner, gets the
            // second part, with 0 treated the same as null.
            long to_a = Conversions.getSignedLong(to);

            NeuronsRecord toRec = DBHelper.getNeuron(to_a);

            if(toRec == null) {
                rec2 = Consts.NID_ANNE;
            } else if(toRec.getSponsoredBy() != null && toRec.getSponsoredBy().longValue() != 0L){
                rec2 = toRec.get(Neurons.NEURONS.SPONSORED_BY);
                if(Consts.isANNE(rec2)) rec2 = Consts.NID_ANNE; 
            } else if (toRec.getOwnedBy() != null && toRec.getOwnedBy().longValue() != 0L) {
                rec2 = toRec.getOwnedBy();
                if(Consts.isANNE(rec2)) rec2 = Consts.NID_ANNE; 
            } else {
                rec2 = Consts.NID_ANNE;
            }
        } else if( to_type == 2) {
            // split the payment per the rules.
            
            // set second recipient
            long txid = Conversions.getSignedLong(to);
            // With to_type 2, to holds a transaction id and the payee depends on reln. Only
            // NID_TRUE copies a collaborator into rec2; the NID_FALSE and Consts2.NID_DUPE
            // branches leave rec2 at 0, so the final default pays NID_ANNE.
            Collab3Record toCollabRelon = null;
            Long collaborator = null;
            if(reln == Consts.NID_TRUE) {
                // if reln NID_TRUE
                toCollabRelon = COLLABCACHE3.getCollabRelon(txid, true);
                // get the collaborator out of the cache record
                if(toCollabRelon != null) {
                    collaborator = toCollabRelon.getCollaborator();                    
                    if(Consts.isANNE(collaborator)) collaborator = Consts.NID_ANNE; 
                }
                
                // A missing cache row or a collaborator of null or 0 leaves rec2 at 0, which the
                // default below turns into NID_ANNE.
                if(collaborator == null || collaborator == 0L) {
                    // just pay ANNE
                } else {
                    // send it to the colab
                    
                    rec2 = collaborator;
                }
            } else if(reln == Consts.NID_FALSE) {
                // its a false shoot, just pay ANNE.
                toCollabRelon = COLLABCACHE3.getCollabRelon(txid, true);
                if(toCollabRelon != null) {
                    collaborator = Consts.NID_ANNE;
                }
            } else if(reln == Consts2.NID_DUPE) {
                // from x-relon SETTLED TRUE => DUPE
                toCollabRelon = COLLABCACHE3.getCollabRelon(txid, true);
                // get the collaborator out of the cache record
                if(toCollabRelon != null) {
                    collaborator = Consts.NID_ANNE;
                }

            } else {
                // so it's not a true shoot.
                // get the id of the TXID
                
                RelonsRecord toRelon = DBHelper.getRelon(txid);
                // No relon row for the target: below the arborDig height an arbor-prune reln pays
                // NID_ANNE; otherwise the transaction table is searched for the id.
                if(toRelon == null) {
                    int h = ANNE.getHeight();
                    // before the arborDig fix, a missing arbor-prune target pays ANNE
                    if ( reln == Consts.NID_ARBOR_PRUNE && !THEFIXER.isFix(h,THEFIXER.arborDig)) {
                       rec2 = Consts.NID_ANNE;
                    } else {
                        // Q: its a child or a self-relon?
                        TransactionRecord tx = Db.useDSLContext(ctx -> {
                            // fetchOne gives null when no row matches and throws if several do.
                            var request = ctx.selectFrom(Transaction.TRANSACTION)
                                .where(Transaction.TRANSACTION.ID.eq(txid));
                            return request.fetchOne();
                        });
                        

                        // No transaction row either: "self" mode pays the sender's sponsor, else
                        // owner, else the sender itself, or the sender id when it has no neuron
                        // row; "child" mode pays NID_ANNE. No isANNE mapping is applied on this
                        // path.
                        if(tx == null) {
                                if (childOrSelf.equals("self")) {
                                    NeuronsRecord fromNeuron = DBHelper.getNeuron(senderNid);
                                    if(fromNeuron == null) {
                                        rec2 = senderNid;
                                    } else {
                                        if(fromNeuron.getSponsoredBy() != null) {
                                            rec2 = fromNeuron.getSponsoredBy();
                                        } else if(fromNeuron.getOwnedBy() != null) {
                                            rec2 = fromNeuron.getOwnedBy();
                                        } else {
                                            rec2 = fromNeuron.getNid();
                                        }
                                    }
                                    
                                } else {
                                    rec2 = Consts.NID_ANNE;
                                }
                            
                        }
                        // rec2 still 0 here normally means a transaction row was found; it is
                        // decoded through the Dbs transaction store. A self-relon pays its from
                        // neuron; a child-relon pays its from neuron's sponsor, else owner, or
                        // senderNid when that neuron is unknown. Other types leave rec2 at 0 for
                        // the default.
                        if(rec2 == 0) {
                            Dbs dbs = Db.getDbsByDatabaseType();
                            try {
                                brs.Transaction TX = dbs.getTransactionDb().loadTransaction(tx);
                                
                                if(TX != null && TX.getType().getType() == SelfRelonTx.ANNE_TYPE.getType()) {
                                    SelfRelonAttachment selfRelon = (SelfRelonAttachment) TX.getAttachment();
                                        rec2 = selfRelon.getFrom();

                                } else if(TX != null && TX.getType().getType() == ChildRelonTx.ANNE_TYPE.getType()) {
                                    ChildRelonAttachment childRelon = (ChildRelonAttachment) TX.getAttachment();
                                    NeuronsRecord fromNeuron = DBHelper.getNeuron(childRelon.getFrom());

                                    if(fromNeuron == null) {
                                        rec2 = senderNid;
                                    } else {
                                        if(fromNeuron.getSponsoredBy() != null) {
                                            rec2 = fromNeuron.getSponsoredBy();
                                        } else {
                                            rec2 = fromNeuron.getOwnedBy();
                                        }
                                    }

                                }
                            } catch(Exception e) {
                                e.printStackTrace();
                                // Any exception while loading or casting the transaction sends the
                                // part to NID_ANNE.
                                rec2 = Consts.NID_ANNE;
                            }
                        }
                    }

                } else {
                    // test for relon-sponsor
                    Long relon_sponsor = toRelon.getRelonSponsor();
                    // A relon row exists: a set, non-zero relon sponsor takes the part; otherwise
                    // the relon's from neuron's sponsor, else owner, else the from neuron itself,
                    // or NID_ANNE when that neuron has no row.
                    if(Consts.isANNE(relon_sponsor)) relon_sponsor = Consts.NID_ANNE;
                    if( relon_sponsor == null || relon_sponsor == 0L) {
                        // not sponsored
                        // pick up TO.FROM.SPONSOR
                        Long from_nid = toRelon.getFromNid();
                        NeuronsRecord fromRec = DBHelper.getNeuron(from_nid);
                        if(fromRec == null) {
                            rec2 = Consts.NID_ANNE;
                        } else {
                            if( fromRec.get(Neurons.NEURONS.SPONSORED_BY) != null) {
                                rec2 = fromRec.get(Neurons.NEURONS.SPONSORED_BY);
                                if(Consts.isANNE(rec2)) rec2 = Consts.NID_ANNE; 
                            } else if (fromRec.get(Neurons.NEURONS.OWNED_BY) != null){
                                // has owner
                                rec2 = fromRec.get(Neurons.NEURONS.OWNED_BY);
                                if(Consts.isANNE(rec2)) rec2 = Consts.NID_ANNE; 
                            }
                        }
                        if(rec2 == 0) rec2 = from_nid;

                    } else {
                        rec2 = relon_sponsor;
                    }

                }
                

            }

        } else {
            // any other target type pays ANNE
            rec2 = Consts.NID_ANNE;
        }



        // !? flag this somehow
        if(rec2 == 0) {
            // Every path that leaves rec2 unresolved ends here and pays NID_ANNE.
            rec2 = Consts.NID_ANNE;
        }
        
        // E.g. rec1 = S and rec2 = S give one entry S with both parts; rec1 = S and rec2 = T give
        // S and T with one part each.
        if(rec1 != rec2) {
            if(rec1 != 0) {
                recipients_manual.add(new AbstractMap.SimpleEntry<>(""+rec1, amt1));
            }
            if( rec2 != 0) {
                recipients_manual.add(new AbstractMap.SimpleEntry<>(""+rec2, amt2));
            } else {
                System.out.println("what is this?");
            }
        } else {
            // same recipient for both parts
            recipients_manual.add(new AbstractMap.SimpleEntry<>(""+rec1, amt1+amt2));
        }
        return recipients_manual;
    } 

    /**
     * Keys are built by string concatenation, so they are decimal ids that the audit methods can
     * parse back with BigInteger.
     */
    public static Collection<Map.Entry<String, Long>> payAcct(Long acct_nid, long annies) {
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        Long final_nid = acct_nid;
        if(Consts.isANNE(final_nid)) final_nid = Consts.NID_ANNE; 

        recipients_manual.add(new AbstractMap.SimpleEntry<>(""+final_nid, annies));
        logger.trace("(add recipient) recipient:"+final_nid+
            " annides:"+annies);
        return recipients_manual;   
    }


    public static Collection<Map.Entry<String, Long>> empty() {
        // A new mutable list, so callers can add to it through addRecipient.
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        return recipients_manual;
    }

    /**
     * Returns 0 when the entry sum equals amountNQT or recipients is null. Too much going out
     * returns amountNQT minus the sum, a negative number; too little returns the sum itself, not
     * the gap. E.g. amount 1000 with sum 1200 returns -200; with sum 800 it returns 800.
     */
    public static Long auditBalanceEqualTEST(Long amountNQT, Collection<Map.Entry<String, Long>> recipients) {
        Long total_annies = 0L;
        if(recipients == null) return 0L;
        for (Map.Entry<String, Long> recipient : recipients) {
            total_annies += recipient.getValue();
        }

        if( !total_annies.equals(amountNQT)) {
            System.out.println("we have a balance problem in this TX");
            if(total_annies > amountNQT) {
                System.out.println("too many annies going out.");
                return amountNQT-total_annies;
            } else {
                System.out.println("too few annies going out.");
                return total_annies;
            }
        } else {
            return 0L;
        }


    }

    public static void addRecipient(Collection<Map.Entry<String, Long>> recipients_manual, Long recipient_nid, long annies) {



        // Mapping isANNE ids to NID_ANNE first lets these merge with entries the builders already
        // wrote as NID_ANNE.
        Long final_nid = recipient_nid;
        if(Consts.isANNE(final_nid)) final_nid = Consts.NID_ANNE;


        // The first entry with a matching id is changed in place through setValue, which
        // AbstractMap.SimpleEntry supports, so the list keeps one entry per id while every add
        // goes through here. E.g. [T:100] plus T 50 gives [T:150]; a new id is appended instead.
        for (Map.Entry<String, Long> recipient : recipients_manual) {
            long recipientId = new BigInteger(recipient.getKey()).longValue();
            if (final_nid == recipientId) {
                long amountNQT = recipient.getValue();
                amountNQT += annies;
                recipient.setValue(amountNQT);
                return;
            }            
        }
        recipients_manual.add(new AbstractMap.SimpleEntry<>(""+final_nid, annies));
        logger.trace("(addRecipient) recipient:"+final_nid+
            " annies:"+annies);
    }

    public static void fixAnne(Collection<Map.Entry<String, Long>> recipients_manual, Long anne_variance) {
        
            
            // Lowers only the first NID_ANNE entry, in place, by anne_variance, clamped at 0;
            // other entries, and lists with no NID_ANNE entry, are left as they are. E.g. 300 with
            // variance 500 becomes 0.
            for(Map.Entry<String, Long> recipient : recipients_manual)
            {
                long recipientId = new BigInteger(recipient.getKey()).longValue();
                if(recipientId == Consts.NID_ANNE) {
                    long amountNQT = recipient.getValue();
                    amountNQT = Math.max(0, amountNQT - anne_variance);
                    recipient.setValue(amountNQT);
                    return;
                }
            }    
    }


    // pays nid1 and the sponsor/owner of to_a; one combined entry when they are the same
    public static Collection<Map.Entry<String, Long>> addManualPairChase2nd(long nid1, long fee1, long to_a, long fee2) {
        // Unlike the two-part split, a target with neither sponsor nor owner pays to_a itself,
        // nid1 is not passed through Consts.isANNE, and a sponsor stored as 0 is taken as is. E.g.
        // nid1 = S with a target sponsored by S gives one entry S with fee1 + fee2.
        Collection<Map.Entry<String, Long>> recipients_manual = new ArrayList<>();
        long nid2;
        NeuronsRecord toRec = DBHelper.getNeuron(to_a);

        if(toRec == null) {
            nid2 = Consts.NID_ANNE;
        } else 
        if(toRec.get(Neurons.NEURONS.SPONSORED_BY) != null){
            nid2 = toRec.get(Neurons.NEURONS.SPONSORED_BY);
            if(Consts.isANNE(nid2)) nid2 = Consts.NID_ANNE; 
        } else 
        if (toRec.get(Neurons.NEURONS.OWNED_BY) != null) {
            nid2 = toRec.get(Neurons.NEURONS.OWNED_BY);
            if(Consts.isANNE(nid2)) nid2 = Consts.NID_ANNE; 
        } else {
            nid2 = to_a; 
        }

        if(nid1 != nid2) {
            recipients_manual.add(new AbstractMap.SimpleEntry<>(""+nid1, fee1));
            recipients_manual.add(new AbstractMap.SimpleEntry<>(""+nid2, fee2));

        } else {
            recipients_manual.add(new AbstractMap.SimpleEntry<>(""+nid1, fee1 + fee2));
        }        
        return recipients_manual;
    }


    
    // utility
    public static Collection<NarrRecord> getSponsoredRels(Long nid) {
        // Returns the narr rows sent from nid whose owner is NID_ANNE and whose relon sponsor is
        // set; jOOQ fetch yields an empty result, not null, when none match.
        Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
            var request = ctx.selectFrom(Narr.NARR)
                .where(Narr.NARR.FROM_NID.eq(nid)
                .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
                .and(Narr.NARR.RELON_SPONSOR.isNotNull())
                );
                
            return request.fetch();
        });
        return dbRecords;
    }
    // utility
    public static Collection<NarrRecord> getSponsoredRelsBefore(Long nid, int height) {
        // Same filter, limited to rows with a height strictly below the given height.
        Collection<NarrRecord> dbRecords = Db.useDSLContext(ctx -> {
                var request = ctx.selectFrom(Narr.NARR)
                    .where(Narr.NARR.FROM_NID.eq(nid)
                    .and(Narr.NARR.HEIGHT.lessThan(height))
                    .and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
                    .and(Narr.NARR.RELON_SPONSOR.isNotNull())
                    );
                    
                return request.fetch();
            });
        return dbRecords;
    }    
    



    // XXX q: this is kludgy
    public static Long setAndyRecipient(long from_nid) {
        // Reads the sender through NEURONCACHE rather than DBHelper and returns its sponsor, or
        // NID_ANNE when the neuron is unknown or unsponsored; unlike the other resolvers there is
        // no owner fallback and no isANNE mapping.
        NeuronsRecord fromNOBJ = NEURONCACHE.getNeuron(from_nid);
        if(fromNOBJ == null) {
            return Consts.NID_ANNE;
        } else if (fromNOBJ.getSponsoredBy() == null) {
            return Consts.NID_ANNE;
        } else {
            return fromNOBJ.getSponsoredBy();
        }
    }

    

}
