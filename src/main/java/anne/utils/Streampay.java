/*
 * Computes payment schedules for a streampay fund whose settings are stored as narrative records
 * attached to the fund's id. loadStreampayDetails, reached through validateAndSetDefaultRelons,
 * must run first. It fills the sp_ fields and the freeze and sign-of-life heights, and sets bVALID
 * with a reason. calculateFirstPayment or calculateThisNextPayment then read the paying account's
 * balance and set the next payment's amount and height and whether it can be covered.
 * calculateThisNextPayment goes on into calculateNextNext for the payment after that. Results are
 * left in package-private fields that callers read after each call.
 */
package anne.utils;

import anne.ANNE;
import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnneBase;

import brs.Account;

import java.util.ArrayList;
import java.util.Collection;

import org.jooq.DSLContext;

public class Streampay
{

    /**
     * Only the fund id is stored. Every other field keeps its default until loadStreampayDetails
     * reads the fund's records.
     */
    public Streampay(Long streampay_nid)
    {
        sp_fund_nid = streampay_nid;
    }

    /**
     * Ignores hg_dependency_txid and only loads and validates the fund's settings. After it
     * returns, bVALID and invalid_reason hold the outcome.
     */
    public void validateAndSetDefaultRelons(DSLContext ctx, Long hg_dependency_txid)
    {
        loadStreampayDetails(ctx, true);
    }

    public void calculateThisPayment(DSLContext ctx, int current_height)
    {
        calculateThisNextPayment(ctx, current_height);//calculates this one and next, and 2 next

    }

    /**
     * Picks the first payable height from a base height. Freeze 100 with min start 150 gives 150.
     * With min start 0 or 90 it gives 101, the block after freeze.
     */
    public int getFirstPaymentHeight(int freeze_height)
    {
        int first_height = freeze_height;
        if ((sp_min_start_block > 0) && (sp_min_start_block > freeze_height)) //only use min height if it's larger than freeze height
        {
            first_height = Math.max(freeze_height + 1, sp_min_start_block);
        }
        else
        {
            first_height = freeze_height + 1;

        }

        return first_height;

    }

    /**
     * Counts the schedule heights first_height, first_height + sp_frequency, and so on, up to and
     * including the given height. First 101, frequency 10 and next 131 give 101, 111, 121 and 131,
     * so 4. The count starts at 1, so it returns 1 even when first_height is already past the
     * given height.
     */
    public int countPaymentsMade(int first_height, int hypothetical_future_next_height)
    {
        NetworkParametersAnneBase.getInstance().SPLog("<<<< countPaymentsMade first_height:" + first_height + " hypthetical future next height:" + hypothetical_future_next_height);
        int payment_height = first_height;
        int payments = 1;

        while (payment_height <= hypothetical_future_next_height)
        {
            payment_height += sp_frequency;
            if (payment_height > hypothetical_future_next_height)
            {
                break;
            }
            payments++;
        }
        NetworkParametersAnneBase.getInstance().SPLog("<<<< payments (including this one) made:" + payments);

        return payments;
    }

    /**
     * Sizes the first payment at the first payable height. It checks neither the minimum payment
     * nor the payment after next. A positive added_annies replaces the account balance, so an
     * amount not yet credited can be costed.
     */
    public void calculateFirstPayment(DSLContext ctx, int current_height, long added_annies)
    {
        // Cleared first so that every early return leaves the payment marked as not covered.
        bCANCOVERNEXT = false;
        if (sp_fund_nid == null)
        {
            return;
        }
        // The paying account is the fund itself or its owner. Any other sp_src value logs and
        // returns with no amounts set.
        if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_THEFUND))
        {

            theFund = Account.getAccount((sp_fund_nid));
        }
        else if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_OWNER))
        {
            theFund = Account.getAccount((sp_owner_nid));
        }
        else
        {
            NetworkParametersAnneBase.getInstance().SPLog("big trouble little china, NEVER SHOULD have no src set on paystream.");
            return;
        }

        // Also stores first_height in the field that calculateNextNext later overwrites.
        first_height = getFirstPaymentHeight(current_height);

        long fund_balance_annies = 0;
        if (added_annies > 0)
        {
            fund_balance_annies = added_annies;
        }
        else
        {
            if (theFund != null)
            {
                fund_balance_annies = theFund.getBalanceNQT();

            }
        }
        // The owner's reserved minimum is taken off only when the owner pays. When the fund pays,
        // its whole balance is usable.
        if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_OWNER))
        {
            if (sp_keep_min_balance > 0)
            {
                fund_balance_annies -= sp_keep_min_balance;
            }
        }

        // An empty or overdrawn source clears the amount and height, which callers can read as no
        // payment.
        if (fund_balance_annies <= 0)
        {

            next_payment_annies_SANSFEE = 0;
            next_payment_height = 0;
            return;

        }

        //fees are based on the current height
        int payment_fees = ((sp_benefactors.size()) * StreampayHelper.getPaymentFee(current_height));

        // Fees for every benefactor come off before the percentage is applied, so each benefactor
        // receives the percentage of what is left after fees.
        long balance_to_work_with = fund_balance_annies - payment_fees;

        // If sp_qt matches neither type, next_payment_annies_SANSFEE keeps its earlier value.
        if (sp_qt.equals(StreampayHelper.NID_QT_PERCENT))
        {
            next_payment_annies_SANSFEE = (long) Math.floor((sp_qv_percent_val * (balance_to_work_with)));
        }
        else if (sp_qt.equals(StreampayHelper.NID_QT_SPECIFIC))
        {
            next_payment_annies_SANSFEE = sp_qv_specific_val;

        }

        next_payment_height = first_height;

        int payments_needed = sp_benefactors.size();

        // The total covers one fee and one payment for each benefactor. Take balance 1000, 2
        // benefactors, fee 5 and percent 0.1: the payment is floor(0.1*990) = 99, the total needed
        // is 10 + 198 = 208, it is covered, and 792 remains.
        annies_needed_INCLUDINGFEES = ((StreampayHelper.getPaymentFee(current_height) * payments_needed)
                + (payments_needed * next_payment_annies_SANSFEE));

        if (annies_needed_INCLUDINGFEES <= fund_balance_annies)
        {
            bCANCOVERNEXT = true;
        }

        new_balance_after_next = fund_balance_annies - annies_needed_INCLUDINGFEES;
        //next next is not calculated for the first payment

    }

    /**
     * Sizes the payment that falls one frequency after current_height, always from the live
     * account balance. If that payment can be covered, it then sizes the payment after it from the
     * balance that would remain.
     */
    public void calculateThisNextPayment(DSLContext ctx, int current_height)
    {
        bCANCOVERNEXT = false;
        if (sp_fund_nid == null)
        {
            return;
        }

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_THEFUND))
        {

            theFund = Account.getAccount((sp_fund_nid));
        }
        else if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_OWNER))
        {
            theFund = Account.getAccount((sp_owner_nid));
        }
        else
        {
            npab.SPLog("big trouble little china, NEVER SHOULD have no src set on paystream.");
            return;
        }

        long fund_balance_annies = 0;

        if (theFund != null)
        {
            fund_balance_annies = theFund.getBalanceNQT();
        }

        // Same reservation rule as calculateFirstPayment: only an owner-funded stream holds back
        // sp_keep_min_balance.
        if (sp_keep_min_balance > 0)
        {
            if (sp_src.equals(StreampayHelper.NID_STREAMPAY_SRC_OWNER))
            {
                fund_balance_annies -= sp_keep_min_balance;
            }
        }

        // This return clears only the next-payment fields. The next-next fields keep whatever an
        // earlier call left in them.
        if (fund_balance_annies <= 0)
        {

            next_payment_annies_SANSFEE = 0;
            next_payment_height = 0;
            return;

        }

        //fees are based on the current height
        if (sp_qt.equals(StreampayHelper.NID_QT_PERCENT))
        {
            int fees = ((StreampayHelper.getPaymentFee(current_height)) * sp_benefactors.size());

            long balance_to_work_with = fund_balance_annies - fees;

            //save these values
            next_payment_annies_SANSFEE = (long) Math.floor((sp_qv_percent_val * (balance_to_work_with)));

        }
        else if (sp_qt.equals(StreampayHelper.NID_QT_SPECIFIC))
        {
            //fixed amount per payment; fees are added per payment below.

            next_payment_annies_SANSFEE = sp_qv_specific_val;

        }

        //next payment is relative to the current height.
        next_payment_height = current_height + sp_frequency;

        int payments_needed = sp_benefactors.size();

        annies_needed_INCLUDINGFEES = ((StreampayHelper.getPaymentFee(current_height) * payments_needed)
                + (payments_needed * next_payment_annies_SANSFEE));

        // A payment under the minimum makes the whole stream invalid, not just this cycle, and
        // stops before the cover check and calculateNextNext run.
        if (next_payment_annies_SANSFEE < sp_min_payment)
        {
            //automatically set the flag to off
            bCANCOVERNEXT = false;
            bCANCOVERNEXTNEXT = false;
            npab.SPLog("<<<< this payment cannot be made.  It falls below min of " + sp_min_payment);
            bVALID = false;//need to set for close fund.
            return;

        }

        if (annies_needed_INCLUDINGFEES <= fund_balance_annies)
        {
            bCANCOVERNEXT = true;
        }

        // This can go negative when the payment is not covered. calculateNextNext then returns
        // early because bCANCOVERNEXT is false.
        new_balance_after_next = fund_balance_annies - annies_needed_INCLUDINGFEES;

        calculateNextNext(next_payment_height, new_balance_after_next);

    }

    /**
     * Sign-of-life records move the start forward, so payment counting restarts from the latest
     * sign of life after the freeze.
     */
    public int getRelativeStartHeight()
    {
        //relative to freeze or last sign of life, whichever is later.
        return Math.max(freeze_height, last_sign_of_life_height);

    }

    /**
     * Sizes the payment one frequency after next_height, paid from running_balance, the balance
     * expected after the next payment. It needs bCANCOVERNEXT as already set by
     * calculateThisNextPayment.
     */
    public void calculateNextNext(int next_height, long running_balance)
    {
        bCANCOVERNEXTNEXT = false;

        if (bCANCOVERNEXT == false)
        {
            next_next_payment_annies_SANSFEE = 0;
            next_next_payment_height = 0;

            return;
        }

        // When a total-payments cap is set, payments are counted from the relative start, so a
        // later sign of life resets the count.
        if (sp_total_payments > 0)
        {
            //we've got to count payments.
            NetworkParametersAnneBase.getInstance().SPLog("<<<< this SP has total payments set to " + sp_total_payments);

            if (running_balance <= 0)
            {
                next_next_payment_annies_SANSFEE = 0;
                next_next_payment_height = 0;
                return;

            }
            int startHeight = getRelativeStartHeight();
            first_height = getFirstPaymentHeight(startHeight);

            //count the payments up to and including the next one, and check against the allowed total.
            int payments_made_so_far = countPaymentsMade(first_height, next_height);
            // The count includes the payment at next_height. With a cap of 3, first 101 and
            // frequency 10, next 131 counts 4, so 131 is the last payment and no next-next is set.
            if (payments_made_so_far > sp_total_payments)
            {
                this.bCANCOVERNEXTNEXT = false;
                next_next_payment_annies_SANSFEE = 0;
                next_next_payment_height = 0;
                bCANCOVERNEXTNEXT = false;
                NetworkParametersAnneBase.getInstance().SPLog("<<<< this payment will be the last per total payments value");
                return;
            }

        }
        else
        {
            //simpler check:
            if (running_balance <= 0)
            {
                next_next_payment_annies_SANSFEE = 0;
                next_next_payment_height = 0;

                return;

            }
        }

        next_next_payment_height = next_height + sp_frequency;

        if (sp_qt.equals(StreampayHelper.NID_QT_PERCENT))
        {
            // Fees for this later payment use the fee schedule at next_height rather than at the
            // current height.
            int fees = ((StreampayHelper.getPaymentFee(next_height)) * sp_benefactors.size());

            long balance_to_work_with = running_balance - fees;

            //save these values
            next_next_payment_annies_SANSFEE = (long) Math.floor((sp_qv_percent_val * (balance_to_work_with)));

        }
        else if (sp_qt.equals(StreampayHelper.NID_QT_SPECIFIC))
        {
            next_next_payment_annies_SANSFEE = sp_qv_specific_val;

        }

        if (next_next_payment_annies_SANSFEE < sp_min_payment)
        {
            // When the later payment would fall under the minimum, the whole remaining running
            // balance is recorded as the amount to close back to the owner.
            close_fund_to_owner = running_balance;
            //automatically set the flag to off
            bCANCOVERNEXTNEXT = false;
            NetworkParametersAnneBase.getInstance().SPLog("<<<< this will be the last payment.  Next payment falls below min of " + sp_min_payment);
            return;

        }

        int payments_needed = sp_benefactors.size();

        // Same cost rule as the next payment: one fee and one payment for each benefactor,
        // compared with the balance left after the next payment.
        long annies_needed = ((StreampayHelper.getPaymentFee(next_height) * payments_needed)
                + (payments_needed * next_next_payment_annies_SANSFEE));
        if (annies_needed <= running_balance)
        {
            bCANCOVERNEXTNEXT = true;
        }
    }

    /**
     * Reads every outgoing record of the fund in one pass and then validates in a fixed order. The
     * first failing check sets invalid_reason and returns with bVALID false. bINIT is not read.
     * Fields are not reset first, so running it again on the same instance appends the benefactors
     * again and keeps the earlier maxima.
     */
    public void loadStreampayDetails(DSLContext ctx, Boolean bINIT)
    {
        streampay_outs = DBHelper.getAllOutsORDER(ctx, sp_fund_nid, -1);

        NarrRecord qval = null;

        for (NarrRecord r : streampay_outs)
        {
            Long reln = r.getReln().longValue();
            byte type = r.getType();
            // Type 3 records carry settings. Frequency, min start block, total payments and min
            // payment keep the largest value seen across duplicate records. Quantity type, source
            // and keep-min take the last record read, and benefactors accumulate, duplicates
            // included.
            if (type == 3)
            {

                if (reln.equals(StreampayHelper.NID_QUANTITY_TYPE))
                {
                    sp_qt = r.getToA();
                }
                else if (reln.equals(StreampayHelper.NID_QUANTITY_VAL))
                {

                    qval = r;

                }
                else if (reln.equals(StreampayHelper.NID_CYCLE_FREQUENCY))
                {
                    // A non-numeric value here, or in any other integer or long setting parsed
                    // below, throws out of the method instead of marking the stream invalid.
                    if (Integer.valueOf(r.getToS()) > sp_frequency)
                    {
                        sp_frequency = Integer.valueOf(r.getToS());
                    }
                }
                else if (reln.equals(StreampayHelper.NID_BENEFACTOR))
                {
                    sp_benefactors.add(r.getToA());
                }
                else if (reln.equals(StreampayHelper.NID_MIN_START_BLOCK))
                {
                    if (Integer.valueOf(r.getToS()) > sp_min_start_block)
                    {
                        sp_min_start_block = Integer.valueOf(r.getToS());
                    }

                }
                else if (reln.equals(StreampayHelper.NID_STREAMPAY_SRC))
                {
                    sp_src = (r.getToA());

                }
                else if (reln.equals(StreampayHelper.NID_STREAMPAY_KEEPMIN_BALANCE))
                {
                    sp_keep_min_balance = Long.parseLong(r.getToS());

                }
                else if (reln.equals(StreampayHelper.NID_STREAMPAY_MAX_TOTAL_PAYMENTS))
                {
                    if (Integer.parseInt(r.getToS()) > sp_total_payments)
                    {
                        sp_total_payments = Integer.parseInt(r.getToS());
                    }

                }
                else if (reln.equals(StreampayHelper.NID_STREAMPAY_MIN_PAYMENT))
                {
                    // A min-payment record can only raise the limit, and never below
                    // StreampayHelper.getMinPayment(). Without such a record sp_min_payment stays
                    // 0.
                    if (Math.max(StreampayHelper.getMinPayment(), Integer.parseInt(r.getToS())) > sp_min_payment)
                    {
                        sp_min_payment = Math.max(StreampayHelper.getMinPayment(), Integer.parseInt(r.getToS()));
                    }

                }
                else if (reln.equals(StreampayHelper.NID_SIGN_OF_LIFE))
                {
                    // The type 3 record only switches the feature on. The actual sign-of-life
                    // events are the type 7 records handled below.
                    sp_sign_of_life_active = true;

                }
            }

            else if (type == 1)
            {

                // The owner comes from the owning id of type 1 records. The last non-null one read
                // wins.
                if (r.getOwnedBy() != null)
                {
                    sp_owner_nid = r.getOwnedBy();
                }

            }
            else if ((type == 0) && (r.getReln().equals(Consts.NID_FREEZE)))
            {

                freeze_txid = r.getTransactionId();
                freeze_height = r.getHeight();
            }
            else if ((type == 7) && (r.getReln().equals(Consts.NID_FREEZE)))
            {

                freeze_txid = r.getTransactionId();
                freeze_height = r.getHeight();
            }
            else if ((type == 7) && (r.getReln().equals(StreampayHelper.NID_SIGN_OF_LIFE)))
            {
                sp_signs_of_life.add(r);
                // Only the highest sign-of-life height is kept for scheduling. The full list is
                // kept in sp_signs_of_life.
                if (r.getHeight() > last_sign_of_life_height)
                {
                    last_sign_of_life_height = r.getHeight();
                }

            }

        }
        //we have to have these
        if (sp_owner_nid == null)
        {
            bVALID = false;
            invalid_reason = "must have an owner";
            return;
        }
        if (sp_qt == null)
        {
            bVALID = false;
            invalid_reason = "quantity type not set";
            return;
        }

        // Frequency 0 must be rejected here, because with a step of 0 the counting loop in
        // countPaymentsMade would never advance.
        if (sp_frequency == 0)
        {
            bVALID = false;
            invalid_reason = "frequency not set";
            return;
        }

        if (sp_frequency > StreampayHelper.max_frequency)
        {
            bVALID = false;
            invalid_reason = "frequency is above max";
            return;
        }

        if (sp_frequency < StreampayHelper.getMinFrequency())
        {
            bVALID = false;
            invalid_reason = "frequency is below the min";
            return;
        }

        if (sp_benefactors.size() == 0)
        {
            bVALID = false;
            invalid_reason = "no benefactors set";
            return;
        }
        // A benefactor that is neither in the neuron cache nor a valid new account is only
        // reported. The stream stays valid either way.
        for (int s = 0; s < sp_benefactors.size(); s++)
        {
            String nidlongstr = Conversions.getUnsignedString(sp_benefactors.get(s));
            if ((NEURONCACHE.getNeuron(sp_benefactors.get(s)) == null) && (!ANNE.getBlockchainProcessor().isValidNewAcct(nidlongstr)))
            {
                //the benefactor may have been created in this block or later; this check is not enforced.

                //check the global account history for the new account.
                if (Account.getAccount(sp_benefactors.get(s)) == null)
                {
                    System.out.println("We need a bric pt to actually enforce this.. as it will fork the network.");
                }

            }

        }

        // The quantity value record is only parsed after the type is known, because the same text
        // is read as a Float for percent and as a Long for a specific amount.
        if (qval == null)
        {
            bVALID = false;
            invalid_reason = "no quantity value set";
            return;
        }
        if (sp_qt.equals(StreampayHelper.NID_QT_PERCENT))
        {
            sp_qv_percent_val = Float.valueOf(qval.getToS());
            if (sp_qv_percent_val < StreampayHelper.min_percent)
            {
                bVALID = false;
                invalid_reason = "min thresh of " + StreampayHelper.min_percent + " for percent val not met";
                return;
            }
            if (sp_qv_percent_val > StreampayHelper.max_percent)
            {
                bVALID = false;
                invalid_reason = "max thresh of " + StreampayHelper.max_percent + " for percent val crossed";
                return;
            }

        }
        else if (sp_qt.equals(StreampayHelper.NID_QT_SPECIFIC))
        {
            sp_qv_specific_val = Long.valueOf(qval.getToS());
            if (sp_qv_specific_val < StreampayHelper.getMinPayment())
            {
                bVALID = false;
                invalid_reason = "min thresh of " + StreampayHelper.getMinPayment() + " for specific val not met";
                return;
            }
            if (sp_qv_specific_val > StreampayHelper.max_specific)
            {
                bVALID = false;
                invalid_reason = "max thresh of " + StreampayHelper.max_specific + " for specific val crossed";
                return;
            }

        }
        else
        {
            bVALID = false;
            invalid_reason = "invalid quantity type";
            return;
        }

        // Reached only when every check above has passed, so bVALID true means all required
        // settings are present and within range.
        bVALID = true;

    }

    Long sp_fund_nid = null;
    Long sp_owner_nid = null;
    Long initial_funded_annies = null;
    Collection<NarrRecord> streampay_outs = null;

    /**
     * Compared against StreampayHelper.NID_QT_PERCENT and NID_QT_SPECIFIC. Any other value makes
     * the stream invalid.
     */
    Long sp_qt = null;
    int sp_frequency = 0;
    ArrayList<Long> sp_benefactors = new ArrayList<Long>();
    //percent value stored as float; only values within the min/max thresholds are accepted.
    Float sp_qv_percent_val = null;
    Long sp_qv_specific_val = null;

    Boolean bVALID = false;
    String invalid_reason = null;

    Account theFund = null;
    long next_payment_annies_SANSFEE = 0;
    long next_next_payment_annies_SANSFEE = 0;
    /**
     * Block heights of the next and the following payment. 0 means no payment is scheduled.
     */
    int next_payment_height = 0;
    int next_next_payment_height = 0;

    /**
     * True when the source balance covers the next payment and its fees for all benefactors.
     * calculateNextNext only proceeds when it is true.
     */
    Boolean bCANCOVERNEXT = false;
    Boolean bCANCOVERNEXTNEXT = false;

    long new_balance_after_next = 0;
    long annies_needed_INCLUDINGFEES = 0; //total annies needed, including fees for all payments.
    /**
     * Stays null unless calculateNextNext finds the later payment under the minimum.
     */
    Long close_fund_to_owner = null;

    Long freeze_txid = null;

    int freeze_height = 0;

    int sp_min_payment = 0;
    Boolean sp_sign_of_life_active = false;
    ArrayList<NarrRecord> sp_signs_of_life = new ArrayList<NarrRecord>();
    int last_sign_of_life_height = 0;

    int sp_min_start_block = 0;
    /**
     * Defaults to paying from the fund itself when no source record exists.
     */
    Long sp_src = StreampayHelper.NID_STREAMPAY_SRC_THEFUND;
    Long sp_keep_min_balance = (long) 0;
    int sp_total_payments = 0;
    /**
     * Set by both calculateFirstPayment and calculateNextNext, so it holds whichever base height
     * ran last.
     */
    int first_height = 0;

}
