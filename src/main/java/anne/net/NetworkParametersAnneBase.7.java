/*
 * Splits each block's reward among fixed fund accounts, the ADF account, up to seven share miners
 * and their broadcasters, and the block generator, crediting balances through AccountService and
 * InternalPayment. Past one cutoff height the whole reward step is skipped and the generator
 * receives only the block fees. Below it, a fixed basis-point table is paid first and the ADF
 * amount is set aside. Then either a solo-mining height pays the rest to the generator, or a
 * nested chain walks the share-miner slots sm1 to sm7 in order and stops at the first empty one.
 * Every path pays the ADF before the generator, and the generator always gets the fees plus
 * whatever remains of the reward.
 */
package anne.net;
import anne.ANNE;
import anne.Block;
import anne.BlockchainProcessorImpl;
import anne.db.tables.records.RelonsRecord;
import anne.utils.InternalPayment;
import anne.utils.THEFIXER;

import brs.Account;
import brs.services.AccountService;
import brs.util.Convert;
import java.util.HashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides only the reward-distribution step of NetworkParametersBase; everything else is
 * inherited.
 */
public class NetworkParametersAnneBase extends NetworkParametersBase {
    /**
     * Used only to log solo-mining heights, and only while BPI reports the node as live.
     */
    private final Logger logger = LoggerFactory.getLogger(NetworkParametersAnneBase.class);
    /**
     * Every balance change in this class goes through this service, including the lookups that
     * create missing accounts with getOrAddAccount.
     */
    private AccountService accountsServiceCopy;
    /**
     * Consulted only through isLive() to decide whether the solo-mining log line is written; it
     * starts out null.
     */
    public BlockchainProcessorImpl BPI = null;

    /**
     * Pays out blockRewardTotal plus the block's fees for the given height; every branch ends with
     * exactly one generator payment, so nothing in the reward is left unassigned. All shares are
     * basis points of blockRewardTotal (parts of 10000), computed with long multiplication
     * followed by integer division, so each share rounds down. The running remainder blockReward
     * is what the generator finally gets on top of the fees.
     */
    @Override
    public void getBlockRewardDistribution(Account rewardAccount, Long blockRewardTotal, int height, Block block) {
        // The fees are kept apart from the reward pool; no share below is taken from them, and
        // they are added only in the final generator payment.
        long rewardFeesNQT = block.getTotalFeeNQT();

        // past this height the generator only receives the fees
        int nomore = 14655601;
        // Strictly greater: the cutoff height itself still goes through the full distribution.
        if (height > nomore) {
            InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT));
            return;
        }

        // Account id to share in basis points; a HashMap is enough because payment order does not
        // change any amount.
        HashMap<Long, Integer> distribution = new HashMap<Long, Integer>();
        distribution.put(Convert.parseAccountId("7773807530496280004"), 330);
        distribution.put(Convert.parseAccountId("18427918333732410583"), 125);
        distribution.put(Convert.parseAccountId("9052002273852010278"), 125);
        distribution.put(Convert.parseAccountId("3278233074628313816"), 25);
        distribution.put(Convert.parseAccountId("12038012814516254920"), 25);
        distribution.put(Convert.parseAccountId("11111142366492938012"), 15);
        distribution.put(Convert.parseAccountId("7772269667943309921"), 250);
        distribution.put(Convert.parseAccountId("777776301542347271"), 100);
        distribution.put(Convert.parseAccountId("7778960696975598447"), 75);
        distribution.put(Convert.parseAccountId("8952122635653861124"), 25);
        // These fixed shares sum to 1095 basis points, which is 10.95 percent of the reward.
        int total_distros = 330 + 125 + 125 + 25 + 25 + 15 + 250 + 100 + 75 + 25;
        // ANNEDF holds the difference
        Integer block_reward_lunar_cycle = getMoonth(height);

        // ADF keeps 30 percent minus the fixed shares minus 10 basis points per lunar cycle, with
        // the cycle capped at 154. For example, cycle 0 gives 3000 - 1095 - 0 = 1905, and cycle
        // 154 or later gives 3000 - 1095 - 1540 = 365.
        Integer annedf_retained = 30*100 - total_distros - ( Math.min(154,block_reward_lunar_cycle) * 10 );
        long ADF_NID = Convert.parseAccountId("7770353147211057540");
        // Holds the ADF amount in the base unit once the loop has computed it; it stays 0 if the
        // ADF account lookup returns null.
        long ADF_ANNIES = 0l;
        distribution.put(ADF_NID, annedf_retained);
        // total_ADF equals 3000 - min(154, cycle) * 10, so it falls from 3000 to 1460 as cycles
        // pass; the below-590 warning only prints and does not change any amount.
        int total_ADF = total_distros + annedf_retained;
        if(total_ADF < 590){
            System.out.println("ERROR in ADF CALC, total ADF: "+total_ADF);
        }
        // Running remainder of the reward that will go to the generator; each share paid or set
        // aside is subtracted from it.
        Long blockReward = blockRewardTotal;

        // An account whose lookup returns null is skipped entirely, so its share stays in
        // blockReward and ends up with the generator.
        for (Long distAccountID : distribution.keySet()) {
            Account distAccount = accountsServiceCopy.getOrAddAccount(distAccountID);
            if (distAccount != null) {
                // Multiply first, then divide. For example, a reward of 1,000,000 and 330 basis
                // points gives 330,000,000 / 10000 = 33,000.
                long distAmount = blockRewardTotal * (long) (distribution.get(distAccountID)) / 10000L;
                // The ADF share is subtracted here as well, even though it is not credited yet, so
                // the generator never receives it.
                blockReward = blockReward - (distAmount);
                // the ADF share is paid later through payADF
                if (distAccountID != ADF_NID) {
                    // Fund shares count both as spendable balance and as forged balance, the same
                    // way the later payment helpers are expected to treat mining income.
                    accountsServiceCopy.addToBalanceAndUnconfirmedBalanceNQT(distAccount, distAmount);
                    accountsServiceCopy.addToForgedBalanceNQT(distAccount, distAmount);
                } else {
                    ADF_ANNIES = distAmount;
                }
            }
        }
        // The THEFIXER flag picks which height residue counts as a solo-mining block; both
        // branches pay the same way once chosen.
        if(THEFIXER.isFix(height,THEFIXER.oop_SMSOLO_algo)){
            // With the fix active, (height + 9) % 5 == 0 holds when height % 5 == 1; for example,
            // height 101 gives 110 % 5 = 0.
            if ((10 + height - 1) % 5 == 0) {
                if(BPI.isLive()){
                    logger.info("block numbers that are multiples of 5 are SOLO MINING only");
                }
                // On a solo block no share-miner amounts are taken, so after the ADF is paid the
                // generator gets the fees plus the full miner portion left in blockReward.
                payADF(ADF_ANNIES);
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                return;
            }
        }else {
            // Without the fix, (10 + height) % 5 == 0 holds exactly when height is a multiple of
            // 5; for example, height 100 gives 110 % 5 = 0.
            if ((10 + height) % 5 == 0) {
                if(BPI.isLive()){
                    logger.info("block numbers that are multiples of 5 are SOLO MINING only");
                }
                payADF(ADF_ANNIES);
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                return;
            }
        }
        // Everything not taken by the funds and the ADF, which ranges from 7000 to 8540 basis
        // points, since it equals 7000 + min(154, cycle) * 10. The range check only prints.
        int miner_pie = (10000 - total_ADF);
        if(miner_pie < 7000 || miner_pie > 8540){
            System.out.println("problem with miner pie "+miner_pie);
        }

        // Each share miner gets 7 percent of the miner pie, rounded down. For example, a pie of
        // 8540 gives 597.8, which becomes 597 basis points.
        int share_miner_cut = (int) Math.floor(Math.floor(miner_pie * 0.07));
        long share_miner_annies = blockRewardTotal * (long) share_miner_cut / 10000L;
        // When a separate broadcaster is involved, the miner keeps 90 percent of the cut, rounded
        // down; for a cut of 597, 537.3 becomes 537.
        int share_miner_cut_less_fee = (int) Math.floor(Math.floor(share_miner_cut * 0.9));
        long share_miner_less_fee_annies = blockRewardTotal * (long) share_miner_cut_less_fee / 10000L;
        // The broadcaster's part is rounded up; for a cut of 597, 59.7 becomes 60, so 537 + 60
        // makes up the whole 597.
        int broadcaster_cut = (int) Math.floor(Math.ceil(share_miner_cut * 0.10));
        long broadcaster_annies_cut = blockRewardTotal * (long) broadcaster_cut / 10000L;
        Long audit_add = (broadcaster_annies_cut + share_miner_less_fee_annies);

        // make sure we are paying out atleast as much as 7% - avoid floor/rounding issues..
        if (audit_add < share_miner_annies) {
            // Any shortfall caused by converting the two split cuts separately is added to the
            // broadcaster, so the split payout is never less than one full share.
            Long rounding_error = share_miner_annies - audit_add;
            broadcaster_annies_cut += rounding_error;
        }

        // up to seven share miners; every missing one leaves its share to the ADF once adf_sm_change applies
        if (block.sm1nid != null) {
            // Each present share miner removes one full share_miner_annies from the generator's
            // remainder, whether or not a broadcaster takes part of it.
            blockReward = blockReward - share_miner_annies;
            Account sm1acct = accountsServiceCopy.getOrAddAccount(block.sm1nid);

            // A broadcaster is paid only when one is set and differs from the miner; otherwise the
            // miner receives the whole share and no broadcaster fee is split off.
            if (block.sm1_ba_nid != null && !block.sm1_ba_nid.equals(block.sm1nid)) {
                // When the miner is hosted on this node, the record returned by
                // doBlockShareReward2 is also registered with ANNE under the block height.
                if (nidOnThisAnnode(block.sm1nid)) {
                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 1, accountsServiceCopy, sm1acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockShareReward(height, 1, accountsServiceCopy, sm1acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                }
                // The broadcaster is paid separately from the miner, and the rounding correction
                // computed above is included here.
                paySubmittingAnnode(block.sm1_ba_nid, broadcaster_annies_cut);
            } else {
                if (nidOnThisAnnode(block.sm1nid)) {
                    // With no separate broadcaster the miner gets the full share_miner_annies.
                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 1, accountsServiceCopy, sm1acct, null, share_miner_annies);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockShareReward(height, 1, accountsServiceCopy, sm1acct, null, share_miner_annies);
                }
            }

            // The slots are nested, so sm2 is looked at only when sm1 is set; a set sm3 after an
            // empty sm2 is never paid.
            if (block.sm2nid != null) {
                blockReward = blockReward - share_miner_annies;
                Account sm2acct = accountsServiceCopy.getOrAddAccount(block.sm2nid);
                if (block.sm2_ba_nid != null && !block.sm2_ba_nid.equals(block.sm2nid)) {
                    if (nidOnThisAnnode(block.sm2nid)) {
                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 2, accountsServiceCopy, sm2acct, block.sm2_ba_nid, share_miner_less_fee_annies);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockShareReward(height, 2, accountsServiceCopy, sm2acct, block.sm2_ba_nid, share_miner_less_fee_annies);
                    }
                    paySubmittingAnnode(block.sm2_ba_nid, broadcaster_annies_cut);
                } else {
                    if (nidOnThisAnnode(block.sm2nid)) {
                        // share_miner_cut * blockRewardTotal / 10000L is the same product and
                        // floor division as share_miner_annies, so it gives the same value.
                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 2, accountsServiceCopy, sm2acct, null, share_miner_cut * blockRewardTotal / 10000L);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockShareReward(height, 2, accountsServiceCopy, sm2acct, null, share_miner_cut * blockRewardTotal / 10000L);
                    }
                }

                // Third slot, with the same deduction, broadcaster split and relon rules as the
                // first two.
                if (block.sm3nid != null) {
                    blockReward = blockReward - share_miner_annies;
                    Account sm3acct = accountsServiceCopy.getOrAddAccount(block.sm3nid);

                    if (block.sm3_ba_nid != null && !block.sm3_ba_nid.equals(block.sm3nid)) {
                        if (nidOnThisAnnode(block.sm3nid)) {
                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 3, accountsServiceCopy, sm3acct, block.sm3_ba_nid, share_miner_less_fee_annies);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockShareReward(height, 3, accountsServiceCopy, sm3acct, block.sm3_ba_nid, share_miner_less_fee_annies);
                        }
                        paySubmittingAnnode(block.sm3_ba_nid, broadcaster_annies_cut);
                    } else {
                        if (nidOnThisAnnode(block.sm3nid)) {
                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 3, accountsServiceCopy, sm3acct, null, share_miner_cut * blockRewardTotal / 10000L);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockShareReward(height, 3, accountsServiceCopy, sm3acct, null, share_miner_cut * blockRewardTotal / 10000L);
                        }
                    }
                    // Fourth slot, reached only when slots 1 to 3 are all set.
                    if (block.sm4nid != null) {
                        blockReward = blockReward - share_miner_annies;
                        Account sm4acct = accountsServiceCopy.getOrAddAccount(block.sm4nid);

                        if (block.sm4_ba_nid != null && !block.sm4_ba_nid.equals(block.sm4nid)) {
                            if (nidOnThisAnnode(block.sm4nid)) {
                                RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 4, accountsServiceCopy, sm4acct, block.sm4_ba_nid, share_miner_less_fee_annies);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockShareReward(height, 4, accountsServiceCopy, sm4acct, block.sm4_ba_nid, share_miner_less_fee_annies);
                            }
                            paySubmittingAnnode(block.sm4_ba_nid, broadcaster_annies_cut);
                        } else {
                            if (nidOnThisAnnode(block.sm4nid)) {
                                RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 4, accountsServiceCopy, sm4acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockShareReward(height, 4, accountsServiceCopy, sm4acct, null, share_miner_cut * blockRewardTotal / 10000L);
                            }
                        }
                        // Fifth slot; the pattern repeats unchanged.
                        if (block.sm5nid != null) {
                            blockReward = blockReward - share_miner_annies;
                            Account sm5acct = accountsServiceCopy.getOrAddAccount(block.sm5nid);
                            if (block.sm5_ba_nid != null && !block.sm5_ba_nid.equals(block.sm5nid)) {
                                if (nidOnThisAnnode(block.sm5nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 5, accountsServiceCopy, sm5acct, block.sm5_ba_nid, share_miner_less_fee_annies);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockShareReward(height, 5, accountsServiceCopy, sm5acct, block.sm5_ba_nid, share_miner_less_fee_annies);
                                }
                                paySubmittingAnnode(block.sm5_ba_nid, broadcaster_annies_cut);
                            } else {
                                if (nidOnThisAnnode(block.sm5nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 5, accountsServiceCopy, sm5acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockShareReward(height, 5, accountsServiceCopy, sm5acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                }
                            }
                            // Sixth slot; after this comes the last slot, which closes the chain.
                            if (block.sm6nid != null) {
                                blockReward = blockReward - share_miner_annies;
                                Account sm6acct = accountsServiceCopy.getOrAddAccount(block.sm6nid);
                                if (block.sm6_ba_nid != null && !block.sm6_ba_nid.equals(block.sm6nid)) {
                                    if (nidOnThisAnnode(block.sm6nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 6, accountsServiceCopy, sm6acct, block.sm6_ba_nid, share_miner_less_fee_annies);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockShareReward(height, 6, accountsServiceCopy, sm6acct, block.sm6_ba_nid, share_miner_less_fee_annies);
                                    }
                                    paySubmittingAnnode(block.sm6_ba_nid, broadcaster_annies_cut);
                                } else {
                                    if (nidOnThisAnnode(block.sm6nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 6, accountsServiceCopy, sm6acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockShareReward(height, 6, accountsServiceCopy, sm6acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                    }
                                }

                                // With all seven slots set, the miners take 7 × 597 = 4179 basis
                                // points at a pie of 8540, which leaves 4361 basis points plus the
                                // fees for the generator.
                                if (block.sm7nid != null) {
                                    blockReward = blockReward - share_miner_annies;
                                    Account sm7acct = accountsServiceCopy.getOrAddAccount(block.sm7nid);
                                    if (block.sm7_ba_nid != null && !block.sm7_ba_nid.equals(block.sm7nid)) {
                                        if (nidOnThisAnnode(block.sm7nid)) {
                                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 7, accountsServiceCopy, sm7acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                                            ANNE.addExtraRelon(rr, block.getHeight());
                                        } else {
                                            InternalPayment.doBlockShareReward(height, 7, accountsServiceCopy, sm7acct, block.sm1_ba_nid, share_miner_less_fee_annies);
                                        }
                                        paySubmittingAnnode(block.sm7_ba_nid, broadcaster_annies_cut);
                                    } else {
                                        if (nidOnThisAnnode(block.sm7nid)) {
                                            RelonsRecord rr = InternalPayment.doBlockShareReward2(height, 7, accountsServiceCopy, sm7acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                            ANNE.addExtraRelon(rr, block.getHeight());
                                        } else {
                                            InternalPayment.doBlockShareReward(height, 7, accountsServiceCopy, sm7acct, null, share_miner_cut * blockRewardTotal / 10000L);
                                        }
                                    }
                                    // The ADF is paid before the generator so its amount is
                                    // credited for every outcome; no share-miner share is left
                                    // over for it in this branch.
                                    payADF(ADF_ANNIES);
                                    if (nidOnThisAnnode(block.sm7nid)) {
                                        // Same relon pattern as the share payments, applied to the
                                        // generator's payment of fees plus the remaining reward.
                                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                    }
                                    return;
                                } else {
                                    // Only slot 7 is empty. After the adf_sm_change fix its share
                                    // goes to the ADF instead of the generator; before the fix it
                                    // stays in blockReward.
                                    if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                        long adf_change = 1 * share_miner_annies;
                                        blockReward = blockReward - adf_change;
                                        payADF(ADF_ANNIES + adf_change);
                                    }else{payADF(ADF_ANNIES);}
                                    if (nidOnThisAnnode(block.sm7nid)) {
                                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                        ANNE.addExtraRelon(rr, block.getHeight());
                                    } else {
                                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                    }
                                    return;
                                }
                            } else {
                                // Slots 6 and 7 are empty, so two unpaid shares move to the ADF
                                // when the fix is active.
                                if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                    long adf_change = 2 * share_miner_annies;
                                    blockReward = blockReward - adf_change;
                                    payADF(ADF_ANNIES + adf_change);
                                }else{payADF(ADF_ANNIES);}
                                if (nidOnThisAnnode(block.sm6nid)) {
                                    RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                    ANNE.addExtraRelon(rr, block.getHeight());
                                } else {
                                    InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                                }
                                return;
                            }
                        } else {
                            // Three empty slots (5 to 7), handled by the same rule with a
                            // multiplier of 3.
                            if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                                long adf_change = 3 * share_miner_annies;
                                blockReward = blockReward - adf_change;
                                payADF(ADF_ANNIES + adf_change);
                            }else{payADF(ADF_ANNIES);}
                            if (nidOnThisAnnode(block.sm5nid)) {
                                RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                                ANNE.addExtraRelon(rr, block.getHeight());
                            } else {
                                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                            }
                            return;
                        }
                    } else {
                        // Four empty slots (4 to 7); with a cut of 597 that moves 2388 basis
                        // points to the ADF.
                        if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                            long adf_change = 4 * share_miner_annies;
                            blockReward = blockReward - adf_change;
                            payADF(ADF_ANNIES + adf_change);
                        }else{payADF(ADF_ANNIES);}
                        if (nidOnThisAnnode(block.sm4nid)) {
                            RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                            ANNE.addExtraRelon(rr, block.getHeight());
                        } else {
                            InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                        }
                        return;
                    }
                } else {
                    // Five empty slots (3 to 7) move to the ADF under the fix.
                    if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                        long adf_change = 5 * share_miner_annies;
                        blockReward = blockReward - adf_change;
                        payADF(ADF_ANNIES + adf_change);
                    }else{payADF(ADF_ANNIES);}
                    if (nidOnThisAnnode(block.sm3nid)) {
                        RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                        ANNE.addExtraRelon(rr, block.getHeight());
                    } else {
                        InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                    }
                    return;
                }
            } else {
                // Only sm1 is set, so six shares are redirected when the fix is active.
                if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                    long adf_change = 6 * share_miner_annies;
                    blockReward = blockReward - adf_change;
                    payADF(ADF_ANNIES + adf_change);
                }else{payADF(ADF_ANNIES);}
                if (nidOnThisAnnode(block.sm2nid)) {
                    RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                    ANNE.addExtraRelon(rr, block.getHeight());
                } else {
                    InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
                }
                return;
            }
        } else {
            // No share miner at all. Under the fix all seven shares go to the ADF, so, for
            // example, at a pie of 8540 the generator keeps 8540 - 4179 = 4361 basis points plus
            // the fees.
            if(THEFIXER.isFix(height,THEFIXER.adf_sm_change)){
                long adf_change = 7 * share_miner_annies;
                blockReward = blockReward - adf_change;
                payADF(ADF_ANNIES + adf_change);
            }else{payADF(ADF_ANNIES);}
            // The generator is paid last, as in every other branch, after the ADF amount has been
            // fixed.
            if (nidOnThisAnnode(block.sm1nid)) {
                RelonsRecord rr = InternalPayment.doBlockRewardAndFees2(block.getHeight(), accountsServiceCopy, rewardAccount, rewardFeesNQT + blockReward);
                ANNE.addExtraRelon(rr, block.getHeight());
            } else {
                InternalPayment.doBlockRewardAndFees(Integer.valueOf(block.getHeight()), accountsServiceCopy, rewardAccount, Long.valueOf(rewardFeesNQT + blockReward));
            }
        }
    }

}
