/*
 * Validates and applies the sale of keyless assets and the offer cycle on them: make, accept,
 * decline and revoke, plus nullification of open offers when an asset changes hands. The validate
 * methods run before mining and return an error string, which is empty or null when the request
 * passes. The accept, decline and revoke validators also write a pending response relon at height
 * -1, which later validations find through getResponseRel and reject. The apply methods run at
 * mining height: they write relons, update the latest neurons row together with its NEURONCACHE
 * entry, and move annies between the NID_SELLABLE account and users. Offer money sits in the
 * sellable account until an accept pays it to the sponsor or a decline, revoke or nullify refunds
 * it.
 */
package anne.http.broadcasters.ChildRelons;

import anne.ANNE;
import anne.db.tables.Beline;
import anne.db.tables.Neurons;
import anne.db.tables.Relons;
import anne.db.tables.records.BelineRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.external_data.ChaindataWebsocket;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;
import anne.utils.LnotHelper;
import anne.utils.NEURONCACHE;
import anne.utils.NeuronHelper;
import anne.utils.NumesHelper;
import anne.utils.Numestone;

import brs.Account;
import brs.db.sql.Db;
import brs.services.AccountService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

/**
 * Holds only static helpers and no fields; all state shared between calls lives in the relons and
 * neurons tables, NEURONCACHE and the account balances.
 */
public class SellerHelper {

    /**
     * Checks run in this order and the first failure's message is returned; an empty string means
     * the sender may change the asset. A null asset or sender is rejected before any cache lookup.
     */
    public static String validateSellableChange(Long asset_nid, Long senderNid) {
        if (asset_nid == null || senderNid == null) {
            return "asset and sender must be non null";
        }
        NeuronsRecord nr = NEURONCACHE.getNeuron(asset_nid);
        if (nr == null) {
            return "nid " + asset_nid + " does not exist";
        }
        
        if (!Consts.isANNE(nr.getOwnedBy())) {
            return "nid " + asset_nid + " is not owned by anne.";
        } 
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // Only the current sponsor may change the asset; equals compares the Long values, not
        // object identity.
        if (!(nr.getSponsoredBy().equals(senderNid))) {
            return "nid " + asset_nid + " is NOT sponsored by user "+senderNid+" attempting to set price";
        } else {
            npab.numinerLog("sender "+senderNid+" is the sponsor of "+asset_nid);
        }
        if (!Consts.isKeylessSellable(nr.getOrigin())) {
            return "nid " + asset_nid + " is not a keyless neuron and cannot be sellable.";
        }
        // Freeze 1 is set by numeLocked_atValidate and cleared to 0 by sellableIsSold,
        // revokeSellableApply and hijackBoostiesAsPriceHolder.
        if (nr.getFreeze() == 1) {
            return "nid " + asset_nid + " is froze and no changes are possbile.";
        }
        // Both comparisons must be true to reject, so an asset passes when its be is either
        // NID_NUME or NID_NUMESTONE.
        if ((!nr.getBe().equals(Consts2.NID_NUME)) && (!nr.getBe().equals(Consts2.NID_NUMESTONE))) {
            return "nid " + asset_nid + " must be a NUME or NUMESTONE";
        }
        return "";
    }

    /**
     * Applies a buy-it sale at mining. sellableIsSold moves the sponsor first, then a sold relon
     * records the price, open offers are refunded and nullified, and the change is published.
     * Numestones get one more step with the new sponsor.
     */
    public static void moveSponsorshipFromBuyIt_AtMining(Long txidref, Long asset_nid, Long new_sponsor, int mining_height, Long annies_paid) {
        Db.useDSLContext((ctx) -> {
            sellableIsSold(ctx, asset_nid, new_sponsor, mining_height, annies_paid);
            // The sold relon id is seeded from the referencing txid, asset, price and height.
            // Because txidref + asset_nid.toString() is string concatenation, txidref 11, asset
            // 22, price 500 and height 7 give the seed "1122_s_500h3_7".
            Long txid_emulated_sold = Conversions.getSeededLongFromString(txidref + asset_nid.toString() + "_s_" + annies_paid + "h3_" + mining_height);
            NumesHelper.insertRelonToS(ctx, mining_height, txid_emulated_sold, asset_nid, (byte) 0, Consts2.NID_SOLD, (byte) 4, annies_paid.toString(), txidref);
            final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
            npab.numinerLog("mined sell move sponsorship of asset " + asset_nid + " to new sponsor " + new_sponsor);

            // Read after sellableIsSold, which has already put the updated row in the cache when
            // the update returned one; only be is used from it here.
            NeuronsRecord asset = NEURONCACHE.getNeuron(asset_nid);
            // always payback, whether numestone or not
            paybackAndDeleteOffers_atMiningXX(ctx, asset.getBe(), txidref, asset_nid, mining_height);
            // Any be other than NID_NUMESTONE is published under NID_NUME and the method ends. The
            // numestone branch publishes under NID_NUMESTONE and then runs the Numestone steps.
            if (!asset.getBe().equals(Consts2.NID_NUMESTONE)) {
                ChaindataWebsocket.publishNuminerMarketChanges(Consts2.NID_NUME, mining_height, txid_emulated_sold, (byte) 0, asset_nid, Consts2.NID_SOLD, (byte) 4, annies_paid, txidref, null, null);
                return;
            }
            ChaindataWebsocket.publishNuminerMarketChanges(Consts2.NID_NUMESTONE, mining_height, txid_emulated_sold, (byte) 0, asset_nid, Consts2.NID_SOLD, (byte) 4, annies_paid, txidref, null, null);
            // Only numestones reach this point; their Numestone data is updated for the new
            // sponsor inside the same context as the neuron update.
            Numestone ns = new Numestone(asset_nid);
            ns.getOuts();
            ns.numestoneSoldTo(ctx, asset_nid, new_sponsor);
        });
    }
    
    /**
     * Same sponsor move and sold relon as the buy-it path, but published under the caller's be and
     * with no offer payback or Numestone step. acceptOfferApply does the refunds itself afterwards
     * through the SKIPONE variant, so the accepted offer is left out.
     */
    public static void moveSponsorshipFromAcceptOffer_AtMining(Long be, Long txidref, Long asset_nid, Long new_sponsor, int mining_height, Long annies_paid) {
        Db.useDSLContext((ctx) -> {
            sellableIsSold(ctx, asset_nid, new_sponsor, mining_height, annies_paid);
            Long txid_emulated_sold = Conversions.getSeededLongFromString(txidref + asset_nid.toString() + "_s_" + annies_paid + "h3_" + mining_height);
            NumesHelper.insertRelonToS(ctx, mining_height, txid_emulated_sold, asset_nid, (byte) 0, Consts2.NID_SOLD, (byte) 4, annies_paid.toString(), txidref);
            final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
            npab.numinerLog("mined sell move sponsorship of asset " + asset_nid + " to new sponsor " + new_sponsor);

            ChaindataWebsocket.publishNuminerMarketChanges(be, mining_height, txid_emulated_sold, (byte) 0, asset_nid, Consts2.NID_SOLD, (byte) 4, annies_paid, txidref, null, null);

        });
    }

    /**
     * Refunds in full and nullifies every open offer on the asset. An offer is open when it is a
     * type 3 NID_MAKE_OFFER relon whose SYS_REF_TXID is null and no decline, accept, revoke or
     * nullify relon refers to it. Example: offers A and B, plus a decline D whose sys ref is A,
     * give handled {A: true, B: false, D: true}, so only B is refunded through
     * handleOfferApply_nonrevoke with NID_OFFER_NULLIFIED.
     */
    public static void paybackAndDeleteOffers_atMiningXX(DSLContext ctx, Long be,
            Long broadcast_txid, Long asset_nid, int height) {
        // get the valid offers supplied.
        Collection<RelonsRecord> relons = ctx.selectFrom(Relons.RELONS).
                where(Relons.RELONS.FROM_NID.eq(asset_nid)).
                and(Relons.RELONS.RELN.eq(Consts2.NID_MAKE_OFFER)).
                and(Relons.RELONS.TYPE.eq((byte) 3)).
                and(Relons.RELONS.SYS_REF_TXID.isNull()).
                fetch();
        // Returning here when there are no offers also means the second query is never built with
        // an empty IN list.
        if (relons.size() == 0) {
            return;
        }
        ArrayList<Long> rel_txids = new ArrayList<Long>();
        // Keys start as the open offer txids, all false; any key still false after the response
        // scan is refunded.
        HashMap<Long, Boolean> handled = new HashMap<Long, Boolean>();
        for (RelonsRecord rel : relons) {
            rel_txids.add(rel.getTransactionId());
            handled.put(rel.getTransactionId(), false);
        }

        ArrayList<Long> handlers = new ArrayList<Long>();
        handlers.add(Consts2.NID_DECLINE_OFFER);
        handlers.add(Consts2.NID_ACCEPT_OFFER);
        handlers.add(Consts2.NID_REVOKE_OFFER);
        handlers.add(Consts2.NID_OFFER_NULLIFIED);
        Collection<RelonsRecord> relons2 = ctx.selectFrom(Relons.RELONS).
                where(Relons.RELONS.FROM_NID.eq(asset_nid)).
                and(Relons.RELONS.RELN.in(handlers)).
                and(Relons.RELONS.SYS_REF_TXID.in(rel_txids)).
                fetch();
        // Both ids are set. The response's own txid adds a true key that is then skipped, and its
        // sys ref marks the offer it answers as handled.
        for (RelonsRecord rel : relons2) {
            handled.put(rel.getTransactionId(), true);
            handled.put(rel.getSysRefTxid(), true);
        }
        // Each refund goes through __addOfferHandled, which writes a response relon and calls
        // DBHelper.updateSysRefTxid on that offer.
        for (Long key : handled.keySet()) {
            Boolean value = handled.get(key);
            if (!value) {
                handleOfferApply_nonrevoke(ctx, be, broadcast_txid, key, Consts2.NID_OFFER_NULLIFIED, height);
            }
        }
    }

    /**
     * Finds the response to one offer: the relon on the asset whose SYS_REF_TXID is the offer
     * txid, or null when there is none. jOOQ's fetchOne throws when more than one row matches.
     */
    public static RelonsRecord getResponseRel(Long asset_nid, Long internal_txid_of_offer) {
        return Db.useDSLContext((ctx) -> {
            RelonsRecord rr = ctx.selectFrom(Relons.RELONS)
                    .where(Relons.RELONS.FROM_NID.eq(asset_nid))
                    .and(Relons.RELONS.SYS_REF_TXID.eq(internal_txid_of_offer))
                    .fetchOne();
            return rr;
        });
    }

    /**
     * Finds the relon on the asset at height -1, the marker that the offer validators write
     * through __addOfferHandled before mining. A hit makes every validator refuse a new action on
     * the asset. fetchOne throws when more than one such row exists.
     */
    public static RelonsRecord getResponseRel(Long asset_nid) {
        return Db.useDSLContext((ctx) -> {
            RelonsRecord rr = ctx.selectFrom(Relons.RELONS)
                    .where(Relons.RELONS.FROM_NID.eq(asset_nid))
                    .and(Relons.RELONS.HEIGHT.eq(-1))
                    .fetchOne();
            return rr;
        });
    }

    // pays back and nullifies all unhandled offers on the asset except not_this_txid
    public static void paybackAndDeleteOffers_atMining_SKIPONE(DSLContext ctx, Long be,
            Long broadcast_txid, Long asset_nid, Long not_this_txid, int height) {
        // get the valid offers supplied.
        Collection<RelonsRecord> relons = ctx.selectFrom(Relons.RELONS).
                where(Relons.RELONS.FROM_NID.eq(asset_nid)).
                and(Relons.RELONS.RELN.eq(Consts2.NID_MAKE_OFFER)).
                and(Relons.RELONS.TYPE.eq((byte) 3)).
                and(Relons.RELONS.TRANSACTION_ID.notEqual(not_this_txid)).
                and(Relons.RELONS.SYS_REF_TXID.isNull()).
                fetch();
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        ArrayList<Long> rel_txids = new ArrayList<Long>();
        HashMap<Long, Boolean> handled = new HashMap<Long, Boolean>();
        // The query already excludes not_this_txid, and the loop skips it again, so the accepted
        // offer is not refunded here; acceptOfferApply pays its annies to the sponsor instead.
        for (RelonsRecord rel : relons) {
            if (rel.getTransactionId().longValue() == not_this_txid.longValue()) {
                continue;
            }
            npab.numinerLog("adding txid as unhandled: " + rel.getTransactionId());
            rel_txids.add(rel.getTransactionId());
            handled.put(rel.getTransactionId(), false);
        }

        // Same response scan as paybackAndDeleteOffers_atMiningXX, but this method has no early
        // return, so rel_txids may be empty here.
        ArrayList<Long> handlers = new ArrayList<Long>();
        handlers.add(Consts2.NID_DECLINE_OFFER);
        handlers.add(Consts2.NID_ACCEPT_OFFER);
        handlers.add(Consts2.NID_REVOKE_OFFER);
        handlers.add(Consts2.NID_OFFER_NULLIFIED);
        Collection<RelonsRecord> relons2 = ctx.selectFrom(Relons.RELONS).
                where(Relons.RELONS.FROM_NID.eq(asset_nid)).
                and(Relons.RELONS.RELN.in(handlers)).
                and(Relons.RELONS.SYS_REF_TXID.in(rel_txids)).
                fetch();
        npab.numinerLog("rels found:" + relons2.size());
        for (RelonsRecord rel : relons2) {
            handled.put(rel.getTransactionId(), true);
            handled.put(rel.getSysRefTxid(), true);
            npab.numinerLog("setting txid as HANDLED: " + rel.getTransactionId());
        }
        for (Long key : handled.keySet()) {
            Boolean value = handled.get(key);
            if (!value) {
                handleOfferApply_nonrevoke(ctx, be, broadcast_txid, key, Consts2.NID_OFFER_NULLIFIED, height);
            }
        }
    }

    // we payback the offer user the full offer amount from the sellable account
    public static Long handleOfferApply_nonrevoke(DSLContext ctx, Long be, Long broadcast_txid, Long internal_txid_of_offer, Long action_nid, int height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        npab.numinerLog("(handleOfferApply_nonrevoke) action:" + action_nid + " offertxid " + internal_txid_of_offer + " at apply in block h " + height);
        // Expects the offer relon to exist; its annies and relon sponsor set the refund amount and
        // recipient.
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        Long annies = offer_narr.getAnnies();
        Long user_who_paid = offer_narr.getRelonSponsor();

        // TODO, should there be a cancel fee?
        Long status_txid = __addOfferHandled(ctx, be, broadcast_txid, offer_narr.getFromNid(), action_nid, internal_txid_of_offer, height);

        npab.numinerLog("status txid:" + status_txid + " with reln " + action_nid);

        // The status relon is already written by this point, so a shortfall below still leaves the
        // offer with its response.
        AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();
        npab.numinerLog("paying user back offer " + annies + " less cancel fee, 10 coins DUE TO action: " + action_nid);
        Account SellableHolderAcct = accountService.getAccount(Consts2.NID_SELLABLE);
        // Checking before the debit keeps the sellable balance from going negative; on a shortfall
        // the user receives nothing. For example, a balance of 3000 against an offer of 5000 stops
        // here.
        if (SellableHolderAcct.getBalanceNQT() < annies) {
            final NetworkParametersAnneBase npab2 = NetworkParametersAnneBase.getInstance();
            npab2.numinerLog("CATASTROPHIC ERROR.  Sellable acct can't cover the payback???? balace:" + SellableHolderAcct.getBalanceNQT() + " needed:" + annies);
            // this should NEVER happen really
            return status_txid;
        }
        // Debit then credit, each on both balance and unconfirmed balance. With an offer of 5000
        // and a sellable balance of 12000, the sellable account ends at 7000 and the offerer gains
        // 5000.
        accountService.addToBalanceAndUnconfirmedBalanceNQT(SellableHolderAcct, -annies);

        Account UserAcct = accountService.getAccount(user_who_paid);
        accountService.addToBalanceAndUnconfirmedBalanceNQT(UserAcct, annies);
        npab.numinerLog("seller acct balance after hanleOfferApply:" + SellableHolderAcct.getBalanceNQT());
        return status_txid;
    }

    /**
     * Refunds a revoked offer minus a fixed cancel fee of 1000 annies, which stays in the sellable
     * account. No relon is written here; the revoke response was written at height -1 by
     * validateOfferRevocation.
     */
    public static void revokeOfferApply(DSLContext ctx, Long internal_txid_of_offer, int height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        npab.numinerLog("(revokeOfferApply) offertxid " + internal_txid_of_offer + " at apply in block h " + height);
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        Long annies = offer_narr.getAnnies();
        Long user_who_paid = offer_narr.getRelonSponsor();
        AccountService accountService = npab.getAcccountService();

        // TODO, should there be a cancel fee?
        Long cancelfee = 1000L;
        // Example: an offer of 5000 gives finalAnnies 4000, so the sellable account pays 4000 and
        // keeps 1000. An offer of 600 gives -400, and the method returns with no transfer.
        Long finalAnnies = annies - cancelfee;
        // prevent crazy from ever happening
        if (finalAnnies < 0) {
            return;
        }
        npab.numinerLog("paying user " + user_who_paid + " back offer " + annies + " less cancel fee, 10 coins");

        Account SellableHolderAcct = accountService.getAccount(Consts2.NID_SELLABLE);
        // The check uses finalAnnies, the amount actually debited.
        if (SellableHolderAcct.getBalanceNQT() < finalAnnies) {
            final NetworkParametersAnneBase npab2 = NetworkParametersAnneBase.getInstance();
            npab2.numinerLog("CATASTROPHIC ERROR.  Sellable acct can't cover the payback???? balace:" + SellableHolderAcct.getBalanceNQT() + " needed:" + annies);
            // this should NEVER happen really
            return;
        }
        accountService.addToBalanceAndUnconfirmedBalanceNQT(SellableHolderAcct, -finalAnnies);

        Account UserAcct = accountService.getAccount(user_who_paid);
        accountService.addToBalanceAndUnconfirmedBalanceNQT(UserAcct, finalAnnies);
        npab.numinerLog("seller acct balance after revokeOfferApply:" + SellableHolderAcct.getBalanceNQT());
    }

    /**
     * Moves the latest neuron row to the new sponsor at mining height. It also clears boosties,
     * where hijackBoostiesAsPriceHolder keeps the price, and clears freeze.
     */
    public static void sellableIsSold(DSLContext ctx, Long asset_nid, Long new_sponsor, int mining_height, Long annies_paid) {
        NeuronsRecord currRec = NEURONCACHE.getNeuron(asset_nid, true);
        // A historic copy is saved when the current row has height 0, or when mining is past its
        // height and the row is confirmed. Example: a confirmed row at height 100 mined at 105
        // gets a copy; mining again at 100 updates the row in place with no copy.
        if (currRec.getHeight() == 0 || (mining_height > currRec.getHeight() && currRec.getConfirmed().equals((byte) 1))) {
            NeuronHelper.insertHistoricFromExisting(ctx, currRec);
        }
        // Only the row flagged latest is changed; returning() hands back the updated row so the
        // cache entry can be replaced with it.
        NeuronsRecord nr  = ctx.update(Neurons.NEURONS)
                .set(Neurons.NEURONS.BOOSTIES, 0L)
                .set(Neurons.NEURONS.FREEZE, (byte) 0)
                .set(Neurons.NEURONS.HEIGHT, mining_height)
                .set(Neurons.NEURONS.SPONSORED_BY, new_sponsor)
                .where(Neurons.NEURONS.NID.eq(asset_nid))
                .and(Neurons.NEURONS.LATEST.eq(true))
                .returning().fetchAny();
        // When the update returns no row, the new values are applied only to the cached record.
        if (nr != null) {
            NEURONCACHE.addToNRS(asset_nid, nr);
        } else {
             // this is a problem
            currRec.setSponsoredBy(new_sponsor);
            currRec.setPrevAnnexPrice(annies_paid);
            currRec.setBoosties(0L);
            currRec.setHeight(mining_height);           
        }
    }

    /**
     * Asset checks shared by the offer validators: the asset must exist, be owned by ANNE, have a
     * keyless sellable origin and not be frozen. Returns "" when all pass; unlike
     * validateSellableChange it checks neither sponsor nor be.
     */
    public static String validateSellable(Long asset_nid) {
        NeuronsRecord nr = NEURONCACHE.getNeuron(asset_nid);
        if (nr == null) {
            return "nid " + asset_nid + " does not exist";
        }
        if (!Consts.isANNE(nr.getOwnedBy())) {
            return "nid " + asset_nid + " is not owned by anne can is not a sellable.";
        }
        if (!Consts.isKeylessSellable(nr.getOrigin())) {
            return "nid " + asset_nid + " is not a keyless neuron and cannot be sellable.";
        }
        if (nr.getFreeze() == 1) {
            return "nid " + asset_nid + " is froze and no changes are possbile.";
        }
        return "";
    }

    /**
     * The asset checks alone decide the outcome; the result is only logged on the way through.
     */
    public static String validateMakeOffer(Long offer_user_nid, Long asset_nid) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        // offering user need not be an anne
        String rez = validateSellable(asset_nid);
        npab.numinerLog("(validateMakeOffer)make off from user " + offer_user_nid + " for asset_nid:" + asset_nid + " rez:" + rez);
        return rez;
    }

    /**
     * Applies an offer at mining: it inserts the offer relon and leaves a note for the asset's
     * current sponsor. The note shows anniesOffer / 100 in integer division, so 12345 annies reads
     * as 123.
     */
    public static void makeOfferApply(DSLContext ctx, Long from_user_nid, Long txid_of_offer, Long asset_nid, Long anniesOffer, int height) {
        NeuronsRecord nr = DBHelper.getNeuron(asset_nid);
        Long hodler_nid = nr.getSponsoredBy();
        // The note is keyed by the emulated offer id returned here.
        Long emulated_offer_txid = __makeNumeOfferRelon(ctx, nr.getBe(), asset_nid, height, txid_of_offer, anniesOffer, from_user_nid);
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("make offer apply, emulated offer txid: " + emulated_offer_txid + " height:" + height);
        LnotHelper.addNote(ctx, emulated_offer_txid, asset_nid, Consts2.NID_MAKE_OFFER, hodler_nid, from_user_nid, "an offer of " + (anniesOffer / 100) + " has been made for your asset");
    }

    // inserts the offer relon for the asset and publishes it as a market change
    public static Long __makeNumeOfferRelon(DSLContext ctx, Long be, Long asset_nid, int h, Long offer_txid, Long annies, Long buyer_offer_user_nid) {
        // Seed for the offer relon id: asset 22, height 7 and offer txid 99 give "22offer799".
        Long txid_emulated_offer = Conversions.getSeededLongFromString(asset_nid.toString() + "offer" + h + offer_txid);
        // Type 3 with NID_MAKE_OFFER are the values the payback queries use to find open offers.
        NumesHelper.insertRelonToA_withAnniesAndSponsor(ctx, h, txid_emulated_offer, asset_nid, (byte) 3, Consts2.NID_MAKE_OFFER, (byte) 2, offer_txid, annies, buyer_offer_user_nid);
        ChaindataWebsocket.publishNuminerMarketChanges(be, h, txid_emulated_offer, (byte) 3, asset_nid, Consts2.NID_MAKE_OFFER, (byte) 2, offer_txid, null, annies, buyer_offer_user_nid);
        // Market changes are flushed here only when the blockchain processor reports live.
        if (ANNE.getBlockchainProcessor().isLive()) {
            ChaindataWebsocket.flush_NuminerMarketChanges();
        }
        return txid_emulated_offer;
    }

    /**
     * Writes a response relon of kind reln_nid for the offer, calls DBHelper.updateSysRefTxid on
     * the offer with broadcast_txid, and publishes the change. Validators pass height -1 to leave
     * a pending marker; mining paths pass the block height.
     */
    public static Long __addOfferHandled(DSLContext ctx, Long be, Long broadcast_txid, Long nume_nid, Long reln_nid, Long offer_txid, int height) 
    {
        // offer_txid + nume_nid + height are numeric additions of long values before + "" makes a
        // string, so the seed is their decimal sum: offer 100, asset 20 and height 5 give "125".
        Long txid_emulated_sold = Conversions.getSeededLongFromString(offer_txid + nume_nid + height + "");
        NumesHelper.insertRelonToA_HG(ctx, height, txid_emulated_sold, nume_nid, (byte) 0, reln_nid, (byte) 2, offer_txid, offer_txid, broadcast_txid);
        DBHelper.updateSysRefTxid(ctx, offer_txid, broadcast_txid);
        ChaindataWebsocket.publishNuminerMarketChanges(be, height, txid_emulated_sold, (byte) 0, nume_nid, reln_nid, (byte) 2, offer_txid, offer_txid, null, null);
        if (ANNE.getBlockchainProcessor().isLive()) {
            ChaindataWebsocket.flush_NuminerMarketChanges();
        }
        return txid_emulated_sold;
    }

    /**
     * Checks an accept request and, if it passes, writes the pending accept at once. Checks run in
     * this order: the offer exists and is a NID_MAKE_OFFER relon, the asset passes
     * validateSellable, the offer has no response and the asset has no pending height -1 response,
     * and the accepter is the asset's sponsor. Returns null on success rather than an empty
     * string.
     */
    public static String validateOfferAccept(Long accepting_user_nid, Long internal_txid_of_offer, Long broadcast_txid) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        if (offer_narr == null) {
            npab.numinerLog("(validateOfferAccept) Offer txid " + internal_txid_of_offer + " does not exist");
            return "Offer txid " + internal_txid_of_offer + " does not exist";
        }
        if (!offer_narr.getReln().equals(Consts2.NID_MAKE_OFFER)) {
            npab.numinerLog("(validateOfferAccept) internal txid of offer was NOT an offer! cannot accept. " + internal_txid_of_offer);
            return "internal txid of offer was NOT an offer! cannot accept. " + internal_txid_of_offer;
        }
        Long asset_nid = offer_narr.getFromNid();
        String rez = validateSellable(asset_nid);
        // validateSellable signals success with an empty string, so only a non-empty result stops
        // the accept.
        if (rez != null && rez.length() > 0) {
            return rez;
        }
        RelonsRecord reponse_rel = getResponseRel(asset_nid, internal_txid_of_offer);
        if (reponse_rel != null) {
            return "(validateOfferAccept) this has already been handled";            
        } else {
            // Rejects while another action on this asset is still pending at height -1.
            RelonsRecord reponse_other_rel = getResponseRel(offer_narr.getFromNid());
            if (reponse_other_rel != null) {
                return "(validateOfferAccept) this has already been another action accepted first";            
            }
        }
        // validateSellable has already returned an error when the cache lacks this neuron.
        NeuronsRecord nr = NEURONCACHE.getNeuron(asset_nid);

        if (!nr.getSponsoredBy().equals(accepting_user_nid)) {
            npab.numinerLog("(validateOfferAccept) must be the sponsor to accept offer.  Possible malicious activity attempt");
            return "(validateOfferAccept) must be the sponsor to accept offer.  Possible malicious activity attempt";
        }
        // record the acceptance as pending (height -1) and update the notification
        Db.useDSLContext((ctx) -> {
           Long status_txid = __addOfferHandled(ctx, nr.getBe(), broadcast_txid, asset_nid, Consts2.NID_ACCEPT_OFFER, internal_txid_of_offer, -1);
           npab.numinerLog("offer " + internal_txid_of_offer + " accepted, status txid:" + status_txid);
           // The offer's note text is changed in the same context that wrote the pending accept
           // relon.
           LnotHelper.updateLnot(ctx, internal_txid_of_offer, "offer accepted");
        });
        return null;
    }

    /**
     * Same checks as validateOfferAccept, but the two response checks run before validateSellable,
     * and broadcast_txid comes first in the parameters. On success it writes a pending
     * NID_DECLINE_OFFER response, marks the note declined and returns null.
     */
    public static String validateOfferDecline(Long broadcast_txid, Long accepting_user_nid, Long internal_txid_of_offer) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        if (offer_narr == null) {
            npab.numinerLog("(validateOfferDecline) Offer txid " + internal_txid_of_offer + " does not exist");
            return "Offer txid " + internal_txid_of_offer + " does not exist";
        }
        if (!offer_narr.getReln().equals(Consts2.NID_MAKE_OFFER)) {
            npab.numinerLog("(validateOfferDecline) internal txid of offer was NOT an offer! cannot decline. " + internal_txid_of_offer);
            return "internal txid of offer was NOT an offer! cannot decline. " + internal_txid_of_offer;
        }
        RelonsRecord reponse_rel = getResponseRel(offer_narr.getFromNid(), internal_txid_of_offer);
        if (reponse_rel != null) {
            return "(validateOfferDecline) this has already been handled";            
        } else {
            RelonsRecord reponse_other_rel = getResponseRel(offer_narr.getFromNid());
            if (reponse_other_rel != null) {
                return "(validateOfferDecline) this has already been another action accepted first";            
            }
        }
        Long asset_nid = offer_narr.getFromNid();
        String rez = validateSellable(asset_nid);
        if (rez != null && rez.length() > 0) {
            return rez;
        }
        NeuronsRecord nr = NEURONCACHE.getNeuron(asset_nid);
        if (!nr.getSponsoredBy().equals(accepting_user_nid)) {
            npab.numinerLog("(validateOfferDecline) must be the sponsor to decline offer.  Possible malicious activity attempt");
            return "(validateOfferDecline) must be the sponsor to decline offer.  Possible malicious activity attempt";
        }

        Db.useDSLContext((ctx) -> {
            __addOfferHandled(ctx, nr.getBe(), broadcast_txid, offer_narr.getFromNid(), Consts2.NID_DECLINE_OFFER, internal_txid_of_offer, -1);
            LnotHelper.updateLnot(ctx, internal_txid_of_offer, "offer declined");
        });
        return null;
    }

    /**
     * Applies an accepted offer at mining. It marks the offer with the accepting txid and moves
     * sponsorship to the offerer. It then pays the offer's annies from the sellable account to the
     * sponsor on the asset record fetched at the start, and finally refunds and nullifies the
     * other open offers.
     */
    public static void acceptOfferApply(DSLContext ctx, Long sender_nid, Long accepting_txid, Long internal_txid_of_offer, int height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        npab.numinerLog("acceptOfferApply offertxid " + internal_txid_of_offer + " at apply in block h " + height);
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        Long annies = offer_narr.getAnnies();
        Long asset_nid = offer_narr.getFromNid();
        // Fetched before the sponsorship move; its sponsor field names the account credited below.
        NeuronsRecord asset = DBHelper.getNeuron(asset_nid);
        if (asset == null) {
            npab.numinerLog("MASSIVE PROBLEM, offer acceptance nid doesn't exist! " + offer_narr.getFromNid());
            return;
        }
        // DBHelper.updateSysRefTxid is called on the offer before the sponsor move; the later
        // SKIPONE call also excludes this offer by txid.
        DBHelper.updateSysRefTxid(ctx, internal_txid_of_offer, accepting_txid);
        // asset sponsor changed over to the offering user
        
        // TODO... this really should be that they PAY whatever the offer is at this time NOT get paid the offer
        // just thinking about all of the edge cases where the seller could drain the above offers (by baiting
        // with low prices) then when competing offers are in place, they can raise it again and get both!
        moveSponsorshipFromAcceptOffer_AtMining(asset.getBe(), accepting_txid, asset_nid, offer_narr.getRelonSponsor(), height, annies);

        AccountService accountService = NetworkParametersAnneBase.getInstance().getAcccountService();

        npab.numinerLog("paying old sponsor " + asset.getSponsoredBy() + " annies " + annies);

        Account SellableHolderAcct = accountService.getAccount(Consts2.NID_SELLABLE);
        // A shortfall returns here, after the sponsorship move but before the offer money moves
        // and before the other open offers are refunded.
        if (SellableHolderAcct.getBalanceNQT() < annies) {
            final NetworkParametersAnneBase npab2 = NetworkParametersAnneBase.getInstance();
            npab2.numinerLog("CATASTROPHIC ERROR.  Sellable acct can't cover the payback???? balace:" + SellableHolderAcct.getBalanceNQT() + " needed:" + annies);
            // this should NEVER happen really
            return;
        }
        // Example: an offer of 5000 with a sellable balance of 9000 leaves 4000 there and credits
        // the sponsor 5000.
        accountService.addToBalanceAndUnconfirmedBalanceNQT(SellableHolderAcct, -annies);

        Account UserAcct = accountService.getAccount(asset.getSponsoredBy());
        accountService.addToBalanceAndUnconfirmedBalanceNQT(UserAcct, annies);
        npab.numinerLog("seller acct balance after acceptOfferApply:" + SellableHolderAcct.getBalanceNQT());
        // Runs last, with the accepting txid as the broadcast id, so each nullify response written
        // for the other offers carries this accept's txid.
        paybackAndDeleteOffers_atMining_SKIPONE(ctx, asset.getBe(), accepting_txid, asset_nid, internal_txid_of_offer, height);
    }

    /**
     * Applies a decline at mining: it marks the offer with the declining txid and refunds the full
     * amount to the offerer through handleOfferApply_nonrevoke, with no cancel fee. It returns
     * early with no refund when the asset is not found.
     */
    public static void declineOfferApply(DSLContext ctx, Long sender_nid, Long declining_txid, Long internal_txid_of_offer, int height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("declineOfferApply offertxid " + internal_txid_of_offer + " at apply in block h " + height);

        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        Long asset_nid = offer_narr.getFromNid();
        NeuronsRecord asset = DBHelper.getNeuron(asset_nid);
        if (asset == null) {
            npab.numinerLog("MASSIVE PROBLEM, offer decline nid doesn't exist! " + offer_narr.getFromNid());
            return;
        }        
        DBHelper.updateSysRefTxid(ctx, internal_txid_of_offer, declining_txid);
        handleOfferApply_nonrevoke(ctx, asset.getBe(), declining_txid, internal_txid_of_offer, Consts2.NID_DECLINE_OFFER, height);
    }

    /**
     * Checks a revoke request: the offer must exist and be a NID_MAKE_OFFER relon, with no
     * response and no pending response on its asset. It must belong to offer_user_nid, and its
     * asset must pass validateSellable. On success it returns null; revokeOfferApply later refunds
     * the offer less the fee.
     */
    public static String validateOfferRevocation(Long broadcast_txid, Long offer_user_nid, Long internal_txid_of_offer) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        RelonsRecord offer_narr = DBHelper.getRelon(internal_txid_of_offer);
        if (offer_narr == null) {
            npab.numinerLog("(validateOfferRevocation) Offer txid " + internal_txid_of_offer + " does not exist");
            return "Offer txid " + internal_txid_of_offer + " does not exist";
        }
        if (!offer_narr.getReln().equals(Consts2.NID_MAKE_OFFER)) {
            npab.numinerLog("(validateOfferRevocation) internal txid of offer was NOT an offer! cannot delete. " + internal_txid_of_offer);
            return "internal txid of offer was NOT an offer! cannot delete. " + internal_txid_of_offer;
        }
        RelonsRecord reponse_rel = getResponseRel(offer_narr.getFromNid(), internal_txid_of_offer);
        if (reponse_rel != null) {
            return "(validateOfferRevocation) this has already been handled";            
        } else {
            RelonsRecord reponse_other_rel = getResponseRel(offer_narr.getFromNid());
            if (reponse_other_rel != null) {
                return "(validateOfferRevocation) this has already been another action accepted first";            
            }
        }
        // Unlike accept and decline, the requester must be the offer's relon sponsor, not the
        // asset's sponsor.
        if (!offer_narr.getRelonSponsor().equals(offer_user_nid)) {
            npab.numinerLog("(validateOfferRevocation) must be the offering user to revoke it.  Possible malicious activity attempt");
            return "(validateOfferRevocation) must be the offering user to revoke it.  Possible malicious activity attempt";
        }

        Long asset_nid = offer_narr.getFromNid();
        String rez = validateSellable(asset_nid);
        if (rez != null && rez.length() > 0) {
            return rez;
        }
        // Reached only after every check has passed; the offer's note is removed before the
        // pending NID_REVOKE_OFFER relon is written.
        Db.useDSLContext((ctx) -> {
            LnotHelper.removeLnotByTxid(ctx, internal_txid_of_offer);
            NeuronsRecord asset = NEURONCACHE.getNeuron(asset_nid);
            __addOfferHandled(ctx, asset.getBe(), broadcast_txid, offer_narr.getFromNid(), Consts2.NID_REVOKE_OFFER, internal_txid_of_offer, -1);
        });
        return null;
    }

    /**
     * Takes an asset off sale at mining: it clears boosties and freeze on the latest row at the
     * new height but keeps the sponsor. The historic copy follows the same rule as in
     * sellableIsSold.
     */
    public static void revokeSellableApply(DSLContext ctx, Long txid, Long asset_nid, int mining_height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(revokeSellableApply) asset " + asset_nid + " h=" + mining_height);

        NeuronsRecord currRec = NEURONCACHE.getNeuron(asset_nid, true);
        // && binds tighter than ||, so this matches the bracketed test in sellableIsSold: height
        // 0, or mining past a confirmed row.
        if (currRec.getHeight() == 0 || mining_height > currRec.getHeight() && currRec.getConfirmed().equals((byte) 1)) {
            NeuronHelper.insertHistoricFromExisting(ctx, currRec);
        }
        NeuronsRecord nr  = ctx.update(Neurons.NEURONS)
                .set(Neurons.NEURONS.BOOSTIES, 0L)
                .set(Neurons.NEURONS.FREEZE, (byte) 0)
                .set(Neurons.NEURONS.HEIGHT, mining_height)
                .where(Neurons.NEURONS.NID.eq(asset_nid))
                .and(Neurons.NEURONS.LATEST.eq(true))
                .returning().fetchAny();
        if (nr != null) {
            NEURONCACHE.addToNRS(asset_nid, nr);
        } else {
            currRec.setBoosties(0L);
            currRec.setHeight(mining_height);
        }
    }

    /**
     * Stores a sale price in the BOOSTIES column of the latest row and unfreezes the asset.
     * Example: price 750 at height 40 on a confirmed row at height 30 saves a historic copy, then
     * sets boosties 750, freeze 0 and height 40.
     */
    public static void hijackBoostiesAsPriceHolder(DSLContext ctx, Long asset_nid, Long price_as_boosties, int mining_height) {
        final NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.numinerLog("(hijackBoostiesAsPriceHolder) asset " + asset_nid + " price " + price_as_boosties + " h=" + mining_height);

        NeuronsRecord currRec = NEURONCACHE.getNeuron(asset_nid, true);
        // Recovery when the cache has no latest row. NEURONCACHE.noLatest looks the neuron up
        // anyway; if it is found, setMostRecentToLatestHACK is called on the database and the
        // in-memory record is marked latest. This lets the update below match on LATEST = true.
        if (currRec == null) {
            npab.numinerLog(">>>>>>>>>> MAJOR PROBLEM, asset_nid:" + asset_nid + " not in db??????");
            currRec = NEURONCACHE.noLatest(ctx, asset_nid);
            if (currRec != null) {
                npab.numinerLog(">>>>>>>>>>  no latest test:  THERE IS NO LATEST SET IN DB!!!");
                NEURONCACHE.setMostRecentToLatestHACK(ctx, asset_nid);
                currRec.setLatest(true);
            } else {
                npab.numinerLog("NODE IS IN HOSED WITHOUT NEURON " + asset_nid);                
            }
        }
        if (currRec.getHeight() == 0 || mining_height > currRec.getHeight() && currRec.getConfirmed().equals((byte) 1)) {
            NeuronHelper.insertHistoricFromExisting(ctx, currRec);
        }
        NeuronsRecord nr  = ctx.update(Neurons.NEURONS)
                .set(Neurons.NEURONS.BOOSTIES, price_as_boosties)
                .set(Neurons.NEURONS.FREEZE, (byte) 0)
                .set(Neurons.NEURONS.HEIGHT, mining_height)
                .where(Neurons.NEURONS.NID.eq(asset_nid))
                .and(Neurons.NEURONS.LATEST.eq(true))
                .returning().fetchAny();
        if (nr != null) {
            NEURONCACHE.addToNRS(asset_nid, nr);
        } else {
            currRec.setBoosties(price_as_boosties);
            currRec.setHeight(mining_height);
            currRec.setFreeze((byte)0);
        }
    }
    
    /**
     * Locks an asset: it sets freeze to 1 and clears boosties on the latest row, after which
     * validateSellable and validateSellableChange reject it. The historic copy and cache update
     * follow sellableIsSold.
     */
    public static void numeLocked_atValidate(DSLContext ctx, Long asset_nid, int mining_height) {
        NetworkParametersAnneBase.getInstance().numinerLog("(numeLocked) asset " + asset_nid + " h=" + mining_height);

        NeuronsRecord currRec = NEURONCACHE.getNeuron(asset_nid, true);
        if (currRec.getHeight() == 0 || mining_height > currRec.getHeight() && currRec.getConfirmed().equals((byte) 1)) {
            NeuronHelper.insertHistoricFromExisting(ctx, currRec);
        }
        NeuronsRecord nr  = ctx.update(Neurons.NEURONS)
                .set(Neurons.NEURONS.BOOSTIES, 0L)
                .set(Neurons.NEURONS.FREEZE, (byte) 1)
                .set(Neurons.NEURONS.HEIGHT, mining_height)
                .where(Neurons.NEURONS.NID.eq(asset_nid))
                .and(Neurons.NEURONS.LATEST.eq(true))
                .returning().fetchAny();
        if (nr != null) {
            NEURONCACHE.addToNRS(asset_nid, nr);
        } else {
            currRec.setBoosties(0L);
            currRec.setHeight(mining_height);
        }
    }    
    
    /**
     * Returns beline rows owned by any id in wvs whose be, or any of BEM1 to BEM12, equals be, and
     * whose text contains the given text ignoring case. The or chain sits inside one and, so the
     * owner, be and text conditions must all hold.
     */
    public static Collection<BelineRecord> getTextMatch_BEM(String text, List<Long> wvs, Long be) {
        return Db.useDSLContext((ctx) -> {
            SelectConditionStep<BelineRecord> request = ctx.selectFrom(Beline.BELINE)
                    .where(Beline.BELINE.OWNED_BY.in(wvs)                              
                                .and(Beline.BELINE.BE.eq(be)
                                    .or(Beline.BELINE.BEM1.eq(be))
                                    .or(Beline.BELINE.BEM2.eq(be))
                                    .or(Beline.BELINE.BEM3.eq(be))
                                    .or(Beline.BELINE.BEM4.eq(be))
                                    .or(Beline.BELINE.BEM5.eq(be))
                                    .or(Beline.BELINE.BEM6.eq(be))
                                    .or(Beline.BELINE.BEM7.eq(be))
                                    .or(Beline.BELINE.BEM8.eq(be))
                                    .or(Beline.BELINE.BEM9.eq(be))
                                    .or(Beline.BELINE.BEM10.eq(be))
                                    .or(Beline.BELINE.BEM11.eq(be))
                                    .or(Beline.BELINE.BEM12.eq(be)))
                                .and(Beline.BELINE.TEXT.containsIgnoreCase(text)));
            return request.fetch(); 
        });      
    }    

}
