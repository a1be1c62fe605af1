/*
 * Computes anndle prices from the current lunar cycle and the anndle's stored relons, and checks
 * and settles purchase offers. Both constructors end in anndleByString, which calls
 * getAnndleNidAndOuts to set bNEW and any stored expiry. It then places the cycle inside a
 * 13-cycle meta cycle and calls calculateAnndlePrice, so the price fields only hold values after
 * that chain runs, and getJson reports them. The static vet methods return null when a check
 * passes and a user-facing message otherwise. nullifyAllOffersFor refunds the open offers on an
 * anndle, and expireAnndles passes anndles whose expiry cycle has been reached to NeuronCleanup.
 */
package anne.utils;

import anne.db.tables.Anbl;
import anne.db.tables.Narr;
import anne.db.tables.Neurons;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.jooq.SelectConditionStep;

public class AnndleHelper {


    public String anndle = "";       /* Stores the actual word or phrase of the anndle */
    public int anndle_meta_cycle = 0; /* Stores the 13-lunar cycle period that now falls in */
    public int lunar_cycle = 0;       /* Stores the lunar cycle of now */
    public int lunar_cycles_elapsed = 0;       /* Stores the lunar cycles elapsed in the current meta cycle */
    public int lunar_cycles_remaining = 0;      /* Stores the number of lunar cycles remaining after now */
    public int anndle_annies_price = 0;        /* Stores the price of the anndle for today in annies */
    public int anndle_13cycle_annies_price = 0;        /* Stores the price of the anndle for a complete 13-cycle in annies */
    /**
     * Fraction of a meta cycle left, truncated to four decimals. It exceeds 1 when a stored expiry
     * lies more than 13 cycles ahead.
     */
    public double percentCyclesRemaining = 0;
    public int buyback_offer_annies = 0;
    public int renew_now_annies_price = 0;
    public int min_user_offer = 0;
    /**
     * Set by getAnndleNidAndOuts to the last lunar-cycle-expire relon found;
     * expire_cycles_extended holds its parsed target cycle.
     */
    public NarrRecord expire_relon = null;
    public int expire_cycles_extended = 0;
    /**
     * Stays true until a name lookup or a relon fetch shows the anndle exists, and anndleByString
     * honours a stored expiry only when it is false.
     */
    public Boolean bNEW = true;

    /* Anndle pricing bounds and meta cycle length. */
    public static int ANNIES_CAP = 100000000;
    public static int ANNIES_MIN = 1000;
    public static int LUNAR_CYCLES_PER_META_CYCLE = 13;

    /**
     * The four relation ids that count as a response to an offer; vetAnndleResponses fetches
     * relons with these.
     */
    public static ArrayList<Long> valid_offer_responses = new ArrayList<>(Arrays.asList(
            Consts.NID_ANNDLE_ACCEPT_OFFER,
            Consts.NID_ANNDLE_REJECT_OFFER,
            Consts.NID_ANNDLE_OFFER_NULLIFIED,
            Consts.NID_ANNDLE_REVOKE_OFFER
    ));

    /**
     * Joins NEURONS to ANBL to get the anndle text for the neuron id and uses the first row. With
     * no row or empty text nothing else runs, so anndle stays empty and every price stays 0.
     */
    public AnndleHelper(Long anndle_nid) {
        Result<?> result = Db.useDSLContext(ctx -> {
            return (ctx
                    .select(Anbl.ANBL.ANBLSTR)
                    .from(Neurons.NEURONS)
                    .innerJoin(Anbl.ANBL)
                    .on(Neurons.NEURONS.ANBL_ID.eq(Anbl.ANBL.ANBL_ID))
                    .where(Neurons.NEURONS.NID.eq(anndle_nid))
                    .fetch());
        });

        String anndle_text = result.isEmpty() ? null : result.getValue(0, Anbl.ANBL.ANBLSTR);

        if( anndle_text != null && anndle_text.length() > 0 ) {
            this.bNEW = false;
            anndleByString(anndle_text);
        }
    }

    /**
     * Prices a name directly; bNEW stays true unless getAnndleNidAndOuts finds relons for it.
     */
    public AnndleHelper(String anndle) {
        AnndleHelper.this.anndleByString(anndle);
    }

    public static JsonElement resolveAnndle(String anndle) {
        return ( JsonHelper.processRelons(DBHelper.getAnndleAndItsRelons(Consts.NID_ANNDLE, anndle)) );
    }

    /**
     * Returns null when DBHelper does, and any non-empty result marks the anndle as existing.
     */
    public Collection<NarrRecord> getAnndleNidAndOuts(String anndle) {
        Collection<NarrRecord> outs = DBHelper.getAnndleAndItsRelons(Consts.NID_ANNDLE, anndle);
        if( outs == null )
            return (null);
        if( outs.size() > 0 )
            this.bNEW = false;

        for( NarrRecord narr : outs ) {
            if( narr.getReln().equals(Consts.NID_LUNAR_CYCLE_EXPIRE) ) {
                this.expire_relon = narr;
                // TO_S must hold an integer cycle number, otherwise parseInt throws
                // NumberFormatException.
                this.expire_cycles_extended = Integer.parseInt(narr.getToS());
            }
        }

        return (outs);
    }

    /**
     * Returns the next multiple of 13 strictly after the current cycle. For cycle 27, (13+27)%13 =
     * 1, so expires = 12 and the result is 39. For cycle 26 the remainder is 0, so expires = 13
     * and the result is also 39.
     */
    public static int getLunarCycleExpire() {
        int lunar_cycle = (NetworkParametersAnneBase.getInstance().getMoonth());
        int expires = 13 - (13 + lunar_cycle) % 13;
        System.out.println("next anndle expire cycle");
        return( lunar_cycle + expires );
    }

    public void anndleByString(String anndle) {
        this.anndle = anndle;
        getAnndleNidAndOuts(this.anndle);
        this.lunar_cycle = (NetworkParametersAnneBase.getInstance().getMoonth());
        // The integer division happens before floor, so floor changes nothing; cycle 27 gives
        // 27/13 = 2, which is meta cycle 3.
        this.anndle_meta_cycle = (int)Math.floor(this.lunar_cycle / LUNAR_CYCLES_PER_META_CYCLE) + 1;

        // Adding 13 before the modulo keeps the result in 0..12 for cycles down to -13; cycle 27
        // gives 1 elapsed and 12 remaining.
        int elapsed = (LUNAR_CYCLES_PER_META_CYCLE + this.lunar_cycle) % LUNAR_CYCLES_PER_META_CYCLE;
        this.lunar_cycles_elapsed = elapsed;

        this.lunar_cycles_remaining = LUNAR_CYCLES_PER_META_CYCLE - this.lunar_cycles_elapsed;

        /* If we have a stored expire lunar cycle */
        if( !this.bNEW && this.expire_cycles_extended > 0 ) {
            // A stored expiry replaces the meta-cycle count. Expiry 39 at cycle 27 gives 12
            // remaining, and an expiry further out gives more than 13.
            this.lunar_cycles_remaining = this.expire_cycles_extended - this.lunar_cycle;
        }

        this.percentCyclesRemaining = (double)this.lunar_cycles_remaining / LUNAR_CYCLES_PER_META_CYCLE;
        // Truncates to four decimals, so 12/13 = 0.92307... becomes 0.923.
        this.percentCyclesRemaining = Math.floor(this.percentCyclesRemaining * 10000.0) / 10000.0;

        calculateAnndlePrice();
    }

    /**
     * Needs percentCyclesRemaining and anndle already set by anndleByString. For a one-letter name
     * at 0.923, time_factored is 92,300,000 and the price is 92,300,000. The buyback is about
     * 73,840,000, the minimum offer about 81,224,000, the 13-cycle price 100,000,000 and renew
     * about 85,000,000. These figures are approximate because the factors are floats.
     */
    public void calculateAnndlePrice() {
        /* Calculate price directly proportional to cycles remaining */
        int time_factored = (int)Math.floor(AnndleHelper.ANNIES_CAP * this.percentCyclesRemaining);

        /* Factor the price based on anndle length */
        float size_factor = 1.0f;

        // Shorter names keep more of the price: one character gets the full price, falling to 0.2
        // at eight. Nine or more characters, and an empty string, get 0.1.
        if( this.anndle.length() == 1 ) {
            size_factor = 1.0f;
        }
        else if( this.anndle.length() == 2 ) {
            size_factor = 0.95f;
        }
        else if( this.anndle.length() == 3 ) {
            size_factor = 0.9f;
        }
        else if( this.anndle.length() == 4 ) {
            size_factor = 0.8f;
        }
        else if( this.anndle.length() == 5 ) {
            size_factor = 0.7f;
        }
        else if( this.anndle.length() == 6 ) {
            size_factor = 0.5f;
        }
        else if( this.anndle.length() == 7 ) {
            size_factor = 0.35f;
        }
        else if( this.anndle.length() == 8 ) {
            size_factor = 0.2f;
        }
        else {
            size_factor = 0.1f;
        }

        this.anndle_annies_price = (int)Math.floor(time_factored * size_factor);

        // Buyback share by fraction left: above 0.9 gets 0.8, 0.7 up to 0.9 gets 0.5, above 0.5
        // gets 0.3, above 0.3 gets 0.2, 0.154 up to 0.3 gets 0.1, and below 0.154 gets nothing.
        float buy_back_factor = 1.0f;
        if( this.percentCyclesRemaining > .9f ) {
            buy_back_factor = 0.8f;
        }

        else if( this.percentCyclesRemaining >= .7f ) {
            buy_back_factor = 0.5f;
        }

        else if( this.percentCyclesRemaining > .5f ) {
            buy_back_factor = 0.3f;
        }

        else if( this.percentCyclesRemaining > .3f ) {
            buy_back_factor = 0.2f;
        }

        else if( this.percentCyclesRemaining < .154f ) {
            buy_back_factor = 0.0f;
        }

        else /* < .3 > .154 */ {
            buy_back_factor = 0.1f;
        }

        this.buyback_offer_annies = (int)Math.floor(buy_back_factor * this.anndle_annies_price);

        // A user offer must be at least 10% above the buyback figure; this value is not included
        // in getJson.
        this.min_user_offer = (int)Math.floor( 1.1d * this.buyback_offer_annies );

        this.renew_now_annies_price = 0;

        // The full 13-cycle price ignores the time remaining and depends only on name length;
        // renewing now costs 85% of it.
        this.anndle_13cycle_annies_price = (int)Math.floor( ANNIES_CAP * size_factor );
        this.renew_now_annies_price = (int)Math.floor( (float)this.anndle_13cycle_annies_price * 0.85f );
    }

    public JsonObject getJson() {
        JsonObject ab = new JsonObject();
        ab.addProperty("anndle", this.anndle);
        ab.addProperty("anndle_annies_price", (Integer)this.anndle_annies_price);
        // The anne price is annies divided by 100 with the remainder dropped, so 92,300,000 gives
        // 923,000.
        ab.addProperty("anndle_anne_price", (Integer)(this.anndle_annies_price/100));
        ab.addProperty("anndle_13cycle_annies_price", (Integer)this.anndle_13cycle_annies_price);
        ab.addProperty("anndle_meta_cycle", (Integer)this.anndle_meta_cycle);
        ab.addProperty("lunar_cycle", (Integer)this.lunar_cycle);
        ab.addProperty("lunar_cycles_elapsed", (Integer)this.lunar_cycles_elapsed);
        ab.addProperty("lunar_cycles_remaining", (Integer)this.lunar_cycles_remaining);
        ab.addProperty("percentCyclesRemaining", (Double)this.percentCyclesRemaining);
        ab.addProperty("buyback_offer_annies", (Integer)this.buyback_offer_annies);
        ab.addProperty("renew_now_annies_price", (Integer)this.renew_now_annies_price);
        ab.addProperty("LUNAR_CYCLES_PER_META_CYCLE", (Integer)LUNAR_CYCLES_PER_META_CYCLE);
        return( ab );
    }

    /**
     * Returns null when nothing blocks action on the offer, including when the fetch returns null.
     * A response tied to this offer returns its message at once, even if an acceptance of another
     * offer was seen earlier. That other acceptance only yields its message after the whole list
     * shows no response tied to this offer.
     */
    public static String vetAnndleResponses(Long anndle_nid, Long txid_of_offer) {
        Collection<NarrRecord> response_relons = DBHelper.getRelonsFromWiths(anndle_nid, valid_offer_responses);

        if( response_relons == null ) {
            return( null );
        }

        Boolean bANOTHEROFFERACCEPTED = false;

        for( NarrRecord narr : response_relons ) {
            if( narr.getReln().equals(Consts.NID_ANNDLE_ACCEPT_OFFER) ) {
                if( narr.getToA().equals(txid_of_offer) ) {
                    return( "Your offer was already accepted.  You cannot take further action on it." );
                }
                else {
                    bANOTHEROFFERACCEPTED = true;
                }
            }
            else if( narr.getReln().equals(Consts.NID_ANNDLE_REJECT_OFFER) ) {
                if( narr.getToA().equals(txid_of_offer) ) {
                    return( "Your offer was already rejected.  You cannot take further action on it." );
                }
            }
            else if( narr.getReln().equals(Consts.NID_ANNDLE_REVOKE_OFFER) ) {
                if( narr.getToA().equals(txid_of_offer) ) {
                    return( "Your offer was already revoked.  You cannot take further action on it." );
                }
            }
            else if( narr.getReln().equals(Consts.NID_ANNDLE_OFFER_NULLIFIED) ) {
                if( narr.getToA().equals(txid_of_offer) ) {
                    return( "Your offer was nullifieid.  You cannot take further action on it." );
                }
            }
        }

        if( bANOTHEROFFERACCEPTED ) {
            return( "Another offer was accepted.  Your offer will auotmatically be refunded when the next block is mined." );
        }

        return (null);
    }

    /**
     * Checks run in order and the first failure's message is returned. Null means an offer relon
     * of type 7, aimed at target type 1, with no sys ref txid yet.
     */
    public static String vetReferencedOfferIsOffer(RelonsRecord offer_relon, Long txid_of_offer) {
        if( offer_relon == null ) {
            return ("relon " + txid_of_offer + " does not exist");
        }

        if( !offer_relon.getReln().equals(Consts.NID_ANNDLE_OFFER) ) {
            return( "The referenced relon is NOT an anndle offer." );
        }

        /* 7 is the TYPE_SYG_MSG relon type */
        if( offer_relon.getType().byteValue() != 7 ) {
            return ("The referenced relon must be TYPE_SYG_MSG.");
        }

        /* 1 is the TO_TYPE_ANNE target type */
        if( offer_relon.getToType().byteValue() != 1 ) {
            return ("The referenced relon must be TO_TYPE_ANNE.");
        }

        if( offer_relon.getToType().byteValue() != 1 ) {
            return ("The referenced relon must point to a nid.");
        }

        if( offer_relon.getSysRefTxid() != null ) {
            return ("This pending offer has already been responded to.");
        }

        return (null);
    }

    /**
     * Expects a non-null record. It must be an anndle, owned by the ANNE nid and of origin 6.
     */
    public static String vetReferencedAnndleIsValid(NeuronsRecord anndle_nr) {

        if( anndle_nr.getBe().longValue() != Consts.NID_ANNDLE.longValue() ) {
            return ("THIS IS NOT AN ANNDLE");
        }

        if( anndle_nr.getOwnedBy().longValue() != Consts.NID_ANNE.longValue() ) {
            return ("THIS ANNDLE IS NOT OWNED BY ANNE");
        }

        /* 6 is the node global origin */
        if( anndle_nr.getOrigin().byteValue() != 6 ) {
            return ("Only Anndles with origin of node global are valid here.");
        }

        return (null);
    }

    /**
     * Open offers are type-7 offer relons pointing at this anndle that have no sys ref txid.
     */
    public static void nullifyAllOffersFor(DSLContext ctx, long anndle_nid) {
        SelectConditionStep<NarrRecord> request = ctx
                .selectFrom(Narr.NARR)
                .where(Narr.NARR.TO_A.eq(anndle_nid))
                .and(Narr.NARR.RELN.eq(Consts.NID_ANNDLE_OFFER))
                .and(Narr.NARR.SYS_REF_TXID.isNull())
                .and(Narr.NARR.TYPE.eq((byte) 7));

        Collection<NarrRecord> openOfferRelons = request.fetch();

        if( openOfferRelons == null ) {
            return;
        }

        for( NarrRecord offer : openOfferRelons ) {
            Long annies = offer.getAnnies();
            Long offerer_nid = offer.getFromNid();

            // Pays each offer's annies back to its sender from the anndle, referencing the offer's
            // transaction id.
            Long txid_refund = InternalPayment.doToSideAndFromSide(anndle_nid, offerer_nid, annies, 1L, offer.getTransactionId(), Consts.NID_ANNDLE_OFFER_REFUND);

            // Stamping the refund txid onto the offer removes it from the open-offer query, so a
            // second call does not refund it again and vetReferencedOfferIsOffer rejects it.
            DBHelper.updateSysRefTxid(ctx, offer.getTransactionId(), txid_refund);

            LnotHelper.updateLnot(ctx, offer.getTransactionId(), "offer nullified and refunded");
        }
    }

    /**
     * Uses the lunar cycle at the given block height rather than the current one. TO_S is cast to
     * an integer in SQL and compared with <=, so an anndle whose expiry equals that cycle is
     * included.
     */
    public static void expireAnndles(DSLContext ctx, int height) {
        int lunar_cycle = (NetworkParametersAnneBase.getInstance().getMoonth(height));

        SelectConditionStep<NarrRecord> request = ctx
                .selectFrom(Narr.NARR)
                .where(Narr.NARR.RELN.eq(Consts.NID_LUNAR_CYCLE_EXPIRE).and(Narr.NARR.OWNED_BY.eq(Consts.NID_ANNE))
                .and(Narr.NARR.BE.eq(Consts.NID_ANNDLE))
                .and(Narr.NARR.TO_S.cast(Integer.class).lessOrEqual(lunar_cycle)));

        Collection<NarrRecord> expired_anndles = request.fetch();

        if( expired_anndles == null || expired_anndles.size() == 0 ) {
            return;
        }

        NeuronCleanup.massExileFromANNEWV(ctx, expired_anndles);
    }


}
