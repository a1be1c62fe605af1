/*
 * Handles an HTTP request that broadcasts a self relon, a typed relation from the sender to a
 * target given by to_type and to, optionally carrying an amount. processRequest validates the
 * sender, balance, relon shape and reserved relns, and applies identity and voting rules to type 4
 * awareness relons. It then decides who gets paid. Type 7 relons with particular relns take
 * dedicated routes for sending coins, buying, offers and numiner entries. Every other relon gets
 * its recipients from buildSelfRelonRecipients. The sender and reln decide whether the ASDF
 * trigger type replaces SelfRelonTx, and the recipient list is audited against the amount before
 * createTransaction.
 */
package anne.http.broadcasters.SelfRelons;

import anne.ANNE;
import anne.db.tables.records.Collab3Record;
import anne.http.APITag;
import anne.net.NetworkParametersAnneBase;
import anne.neurons.BEMCHASE;
import anne.tx.attachment.SelfRelonAttachment;
import anne.tx.tx.selfrelons.ASDFSelfTriggerTx;
import anne.tx.tx.selfrelons.SelfRelonTx;
import anne.tx.tx.selfrelons.Sellable;
import anne.utils.ANNEValidation;
import anne.utils.ASDF2;
import anne.utils.Collab3Helper;
import anne.utils.CollabHelper;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.NuMinerRace;
import anne.utils.NuMinerRaceHelper;
import anne.utils.PayDataTools;
import anne.utils.SpecialPropHandler;
import anne.utils.THEFIXER;
import anne.utils.TheGovenor;
import anne.utils.TheMother;
import anne.utils.exceptions.AE_HTTP;
import anne.utils.exceptions.AnneException;

import brs.Account;
import brs.LegacyException;
import brs.TransactionType;
import brs.http.APITransactionManager;
import brs.http.CreateTransaction;
import brs.http.ParameterParser;
import brs.services.ParameterService;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class  SendSelfRelon extends CreateTransaction {
	private final ParameterService parameterService;

	public SendSelfRelon(final ParameterService parameterService, final APITransactionManager apiTransactionManager) {
		super(new APITag[] {APITag.HYPERGRAPH, APITag.CREATE_TRANSACTION}, apiTransactionManager,"type", "reln", "to_type", "to","amountNQT");
		this.parameterService = parameterService;
	}

	@Override
	protected JsonElement processRequest(HttpServletRequest req) throws LegacyException {
		Account account = parameterService.getSenderAccount(req);
		// Unlike the keyless-neuron endpoints, a missing sender or a zero account id is refused
		// explicitly before the redlist check.
		if (account==null || account.id==0L ) {
			return AE_HTTP.ERROR_INCORRECT_REQUEST("Invalid transaction.  Must have a known sender.",AE_HTTP.INCORRECT_PARAMETER);
		}
		long senderNid=TheMother.getSender(account);
		if (senderNid==0L) {
		    return AE_HTTP.REDLISTED(senderNid);
        }
        // The amount sent, named annies throughout; it may be replaced after the recipient audit.
        long annies=ParameterParser.getAmountNQT(req);
		byte type =ParameterParser.getByte(req, "type", true);
		long reln=Conversions.getNid(req, "reln",true);

		byte to_type=ParameterParser.getByte(req, "to_type",true);
		String to=ParameterParser.getString(req, "to", true);

		// validate we have enough funds period
		long have_funds = account.getBalanceNQT();
		long mining_fee_paid = ParameterParser.getLong(req, "feeNQT", true);
		// The self-relon charge is the required payment for the balance and fee check.
		JsonElement bad_balance_fee = ANNEValidation.feeAndBalanceAE(have_funds, annies, mining_fee_paid, Consts.ANNIES_SELF_RELON.intValue(), to_type);
		if (bad_balance_fee!=null) { return bad_balance_fee; }

		// validate that it was submitted correctly
		JsonElement bad_relon_structure = ANNEValidation.validateRelonConformityAE(type,reln,to_type,to);
		if (bad_relon_structure!=null) { return bad_relon_structure; }

		// reserved relns can't be sent as self relons
		if (SpecialPropHandler.isReservedReln(reln)) {
			// This check throws instead of returning an error response, as do the vote and sale
			// checks below.
			throw new AnneException.RESERVED_RELN("Not a valid selfRelon reln");
		}

		// if it's awareness (type 4) then it must be an identity...
		if (type== 4 ) {
			if (!BEMCHASE.isChildOfClass(Long.valueOf(account.id),Consts.NID_IDENTITY)) {
				return AE_HTTP.ERROR_INCORRECT_REQUEST("Awareness relons can **ONLY** come from identities.  If you are an identity please submit the identity relon so ANNE knows!",AE_HTTP.INCORRECT_PARAMETER);
			}

			// if it's an awareness vote ensure they can vote
			if ((type== 4) &&  (reln ==Consts.NID_TRUE|| reln ==Consts.NID_FALSE||  reln == Consts2.NID_DUPE)) {
				Long toA = Conversions.getSignedLong(to);
                int h = ANNE.getHeight();
                // The collab-level checks apply only at heights where THEFIXER reports the c3_self
                // fix. At those heights the user who issued the collab is refused, and merge
                // requests, matched by reln or by collab type, accept votes only from merger
                // admins.
                if (THEFIXER.isFix(h,THEFIXER.c3_self)) {
                    Collab3Record c3=Collab3Helper.getCollabByTXID(toA);
                    if (c3.getCollaborator().equals(senderNid) )  {
                        throw new AnneException.ILLEGAL_ATTEMPT("The User that issued the collab already auto-votes!");
                    }
                    if ( (c3.getReln().equals(Consts.NID_MERGE_NEURON))  ||   (c3.getCollabType().byteValue() == CollabHelper.TYPE_MERGER_REQUEST )  )  {
                        // only ANND supers
                        if (!TheGovenor.isMergerAdminC3(senderNid)) {
                            throw new AnneException.ILLEGAL_ATTEMPT("only ANND supers can collab on MERGE requests.");
                        }
                    }

                }
				// make sure user hasn't already voted - no matter which type
				if (Collab3Helper.hasAlreadyVoted(senderNid,toA)) {
					throw new AnneException.ILLEGAL_ATTEMPT("user "+senderNid+" has already voted");
				}
			}
		}
		// Exactly one branch of the chain below assigns this, and branches are tested in order.
		// Every special route requires type 7, so any other type falls through to the general
		// builder.
		Collection<Map.Entry<String, Long>> recipients_manual;
		// special routes for type 7 relons with special game mechanics
        if (reln == Consts.NID_ANNIES &&  annies>0 && type== 7) {
			Long toA = Conversions.getSignedLong(to);
			// Sending NID_ANNIES with a positive amount pays the whole amount straight to the
			// account parsed from to.
			recipients_manual = PayDataTools.payAcct(toA, annies);
		} else {
		    // buying pays the current sponsor
			if (reln == Consts2.NID_BUY_IT && type== 7) {
                Long asset_nid = Conversions.getSignedLong(to);
                Long buyer_nid = senderNid;
                Sellable sellable = new Sellable(asset_nid);
                Boolean bFREEZEOK=true;
                // The freeze flag is passed as true. A non-null string is the rejection reason; an
                // accepted buy pays the full amount to the asset's current sponsor.
                String rez = sellable.validateBuySellable(buyer_nid, annies, bFREEZEOK);
                if (rez!=null) {
                    throw new AnneException.ILLEGAL_ATTEMPT(rez);
                }
                recipients_manual = new ArrayList<>();
                PayDataTools.addRecipient(recipients_manual,sellable.getCurrentSponsor(),annies);
            } else {
				// revoking costs a small fee
				if (reln == Consts2.NID_REVOKE_SELLABLE && type== 7) {
					// Revoking a sellable or an offer pays a fixed 1000 to the number mining fund
					// whatever amount was sent; the audit below then reconciles the sent amount
					// with that list.
					recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 1000L);
				} else {
					if (reln == Consts2.NID_REVOKE_OFFER && type== 7) {
						recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, 1000L);
					} else {
						if (reln == Consts2.NID_ACCEPT_OFFER && type== 7){
							// Accepting or declining an offer pays nobody, and the empty list goes
							// through the same audit.
							recipients_manual = new ArrayList(); // just a confirmation tx
						} else {
							if (reln == Consts2.NID_DECLINE_OFFER && type== 7){
                                recipients_manual = new ArrayList(); // just a confirmation tx
                            } else {
								if (reln == Consts2.NID_MAKE_OFFER && type== 7) {
									// Offers below 1,000,000 are refused; the message states this
									// minimum as 10k coins. An accepted offer pays the whole
									// amount to the NID_SELLABLE account.
									if (annies < 1000000) {
										throw new AnneException.ILLEGAL_ATTEMPT("minimum offer to make for any nume is 10k coins.");
									}
									recipients_manual = PayDataTools.payAcct(Consts2.NID_SELLABLE, annies);
								} else {
									if (reln == Consts.NID_NUMINER_ENTRY && annies > 0 && type== 7) {
										// A numiner entry must lie between 1,000,000 and 1,000,100
										// inclusive: 1,000,050 passes, while 999,999 and 1,000,101
										// fail. It is paid to the number mining fund, and the
										// account named in to must already exist.
										if ( annies<1_000_000 ||  annies>1_000_100) {
											return  AE_HTTP.ERROR_INCORRECT_REQUEST("Numiner entry must be 10,000-10,000.1 annecoins.  No fire fee is paid out. (this was "+annies+")",AE_HTTP.INCORRECT_PARAMETER);
										}
										recipients_manual = PayDataTools.payAcct(Consts.NID_NUMBER_MINING_FUND, annies);
										Long toA = Conversions.getSignedLong(to);
										Account toAccount = Account.getAccount(toA);
										if (toAccount==null) {
											return  AE_HTTP.ERROR_INCORRECT_REQUEST("to account must exist",AE_HTTP.INCORRECT_PARAMETER);
										}
									} else {
										// a race entry is paid to the race neuron
										if (reln == Consts2.NID_NUMINER_RACE_ENTRY && annies > 0 && type== 7) {
											// A race entry needs at least 1,000,000, a to that
											// parses, a parent that is a LIMITED or OPEN race
											// neuron, and a non-null race from validateRaceEntry.
											// The amount is then paid to the race neuron itself.
											if (annies < 1_000_000L) {
												return  AE_HTTP.ERROR_INCORRECT_REQUEST("Minimum Numiner race entries are 10,000 annecoins.",AE_HTTP.INCORRECT_PARAMETER);
											}
											Long toA = Conversions.getSignedLong(to);
											if (toA==null) {
												return  AE_HTTP.ERROR_INCORRECT_REQUEST("to of this relon must be the neuron of the race you wish to enter..",AE_HTTP.INCORRECT_PARAMETER);
											}
											if (!NuMinerRaceHelper.isValidRaceClassParent(toA)) {
												return  AE_HTTP.ERROR_INCORRECT_REQUEST("This relon is only valid when pointing to a NUMINER RACE NEURON of LIMITED or OPEN.",AE_HTTP.INCORRECT_PARAMETER);
											}
											NuMinerRace theRace = NuMinerRaceHelper.validateRaceEntry(senderNid, toA, annies);
											if (theRace==null) {
												return  AE_HTTP.ERROR_INCORRECT_REQUEST("not a valid numimer race entry.",AE_HTTP.GENERAL_ERROR);
											}

											recipients_manual = PayDataTools.payAcct(toA, annies);
										} else {
											// a limited race neuron is funded through the race fund
											if (reln == Consts2.NID_NUMINER_RACETYPE_LIMITED && annies > 0 && type== 7) {
												NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
												// Creating a LIMITED or OPEN race neuron needs at
												// least 1,000,000 and pays the whole amount into the
												// race fund, logging the deposit.
												if (annies < 1_000_000L) {
													return  AE_HTTP.ERROR_INCORRECT_REQUEST("Minimum Numiner race entries are 10,000 annecoins.",AE_HTTP.INCORRECT_PARAMETER);
												}

												recipients_manual = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, annies);
												npab.numinerLog("(NUMINERRACE) api -- putting annies "+annies+" into race fund for new LIMITED RACE neuron");
											} else {
												// an open race neuron is funded through the race fund
												if (reln == Consts2.NID_NUMINER_RACETYPE_OPEN && annies > 0 && type== 7) {

                                                    NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

													if (annies < 1_000_000L) {
														return  AE_HTTP.ERROR_INCORRECT_REQUEST("Minimum Numiner race entries are 10,000 annecoins.",AE_HTTP.INCORRECT_PARAMETER);
													}
													recipients_manual = PayDataTools.payAcct(Consts2.NID_NUMINER_RACE_FUND, annies);
                                                    npab.numinerLog("(NUMINERRACE) api -- putting annies "+annies+" into race fund for new OPEN RACE neuron");

												} else {
													// build money pools for other relons
													recipients_manual = PayDataTools.buildSelfRelonRecipients(account.id,type, reln, to_type, to, annies);
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}
		}

		///
		/// relons that might need to trigger an ASDF use the ASDF trigger transaction type
		///
		Boolean bREROUTE = ASDF2.checkForASDFTriggerReroute_SOLO(account.id,reln);
		// bREROUTE depends only on the sender and the reln. When it is set, the ASDF trigger type
		// replaces SelfRelonTx in the attachment.
		TransactionType TTINSTANCE=null;
		if (bREROUTE) {
		    System.out.println("reroute to ASDF Trigger pattern");
		    TTINSTANCE= ASDFSelfTriggerTx.INSTANCE;
        } else {
		    TTINSTANCE=SelfRelonTx.INSTANCE;
        }

		// A positive audit result replaces annies, a negative one rejects the request as an
		// incorrect payment, and zero keeps the amount as sent.
		Long adjustedAmountNQT = PayDataTools.auditBalanceEqualTEST(annies,recipients_manual);
		if (adjustedAmountNQT> 0L) {
			annies=adjustedAmountNQT;
		} else {
			if (adjustedAmountNQT< 0L) {
				return  AE_HTTP.ERROR_INCORRECT_PAYMENT(annies,adjustedAmountNQT);
			}
		}

		// The chosen transaction type goes into the attachment along with the recipient list and
		// the current chain height.
		SelfRelonAttachment relon =
				new
                        SelfRelonAttachment(
						account.id,
						type,
						reln,
						to_type,
						to,
						recipients_manual,
						ANNE.getBlockchain().getHeight(),
						TTINSTANCE);

		JsonElement response =
		createTransaction(
				req,
				account,
				null,
				annies,
				relon);
		return response;
	}
}
