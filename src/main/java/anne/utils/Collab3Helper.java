/*
 * Manages collaboration requests stored in the COLLAB3 table. It creates pending rows with a first
 * vote, adds weighted governance votes to them, decides success, failure or dupe, and applies the
 * result to relons, neurons and voter reputation. Each request has one current row flagged LATEST
 * plus historic copies: a mutator copies the current row to a non-latest row before changing it at
 * a greater block height, then updates only the LATEST row. A vote goes through
 * tallyAWV_governship, which adds weighted points to per-role buckets, and then apply_governship,
 * which reads those buckets in a fixed order. apply_governship calls collabSuccess, collabFailed
 * or collabDupe and then adjusts reputation. Many reads go through COLLABCACHE3, and the record
 * objects returned are changed together with the database row.
 */
package anne.utils;

import anne.ALEXANNDRIA.AnneFileNDE;
import anne.ANNE;
import anne.db.tables.Anbls;
import anne.db.tables.Collab3;
import anne.db.tables.Relons;
import anne.db.tables.RelonsAwareness;
import anne.db.tables.records.AnneidRecord;
import anne.db.tables.records.Collab3Record;
import anne.db.tables.records.NarrRecord;
import anne.db.tables.records.NeuronsRecord;
import anne.db.tables.records.RelonsAwarenessRecord;
import anne.net.NetworkParametersAnneBase;
import anne.tx.attachment.ChildRelonAttachment;

import brs.Transaction;
import brs.db.sql.Db;
import brs.util.Convert;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Collab3Helper {

    /**
     * Used only by the two relon approve methods, and only when the chain is live; every other log
     * line goes through NetworkParametersAnneBase.
     */
    private static final Logger logger = LoggerFactory.getLogger(CollabHelper.class);

    /**
     * Both collab type constants are public and non-final. collabFailed and collabDupe compare
     * against the literal 5, which equals the initial value of TYPE_ANNODE_COLLAB, so changing
     * this field alone would not change those branches.
     */
    public static byte TYPE_MERGER_REQUEST = 4;
    public static byte TYPE_ANNODE_COLLAB = 5;

    /**
     * The relns that count as governance votes: true, false and dupe. Both governshipParticipants
     * and hasAlreadyVoted filter RelonsAwareness rows with this list, so a reln added here is
     * treated as a vote in both queries, while tallyAWV_governship still acts only on these three.
     */
    public static List<Long> gov_relns = new ArrayList<>(Arrays.asList(Consts.NID_TRUE, Consts.NID_FALSE, Consts2.NID_DUPE));

    /**
     * Fails every LATEST collab that starts at the given neuron (FROM_NID) or points at it (TO_A),
     * whatever its current status, and passes each one to ANNEPostBlock.GT.setFinalized. Collabs
     * that name the neuron only as their RELN are left alone, and no relons are removed here. Each
     * status change goes through updateCollabStatus, so a historic copy is written first when
     * height is above the row's stored height.
     */
    public static void neuronNuked_mustNukeCollabs(DSLContext ctx, Long nuked_nid, int height) {
        int c3s_deleted = 1;
        Collection<Collab3Record> c3s = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.FROM_NID.eq(nuked_nid).and( Collab3.COLLAB3.LATEST.eq(true) )).fetch();
        // always fail, no draws, ever
        for( Collab3Record c3 : c3s ) {
            updateCollabStatus(ctx, c3, "f", height);
            ANNEPostBlock.GT.setFinalized(c3);
            c3s_deleted++;
        }
        Collection<Collab3Record> c3s_in = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TO_A.eq(nuked_nid).and( Collab3.COLLAB3.LATEST.eq(true) )).fetch();
        for( Collab3Record c3i : c3s_in ) {
            updateCollabStatus(ctx, c3i, "f", height);
            ANNEPostBlock.GT.setFinalized(c3i);
            c3s_deleted++;
        }

        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.AL1Log("(neuronNuked_mustNukeCollabs) collabs handled:"+c3s_deleted);
    }

    /**
     * Marks a collab failed at the given height and finalizes it. For collab type 5 the failure
     * spreads to the neuron named in FROM_NID. context_txid is the deciding transaction and is
     * passed on to NECROSIS_NEURON. collab_rel must be non-null and have a stored height, because
     * updateCollabStatus reads it.
     */
    public static void collabFailed(DSLContext ctx, Collab3Record collab_rel, int height, Long context_txid) {
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        updateCollabStatus(ctx, collab_rel, "f", height);
        ANNEPostBlock.GT.setFinalized(collab_rel);

        // annode collab: fail everything from and to the sponsored neuron, drop its relons, then necrose it
        int c3s_deleted = 1;
        // 5 is the initial value of TYPE_ANNODE_COLLAB; any other collab type stops after the
        // single status change and finalize above.
        if( collab_rel.getCollabType() == 5 ) {
            Long from_nid = collab_rel.getFromNid();
            // from_nid is passed as both neuron arguments, and deactivation happens before any
            // other collab or relon tied to the neuron is touched.
            NeuronHelper.deactivateNID_GRACEFINAL(ctx, from_nid, from_nid, height);
            Collection<Collab3Record> c3s = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.FROM_NID.eq(from_nid).and( Collab3.COLLAB3.LATEST.eq(true) )).fetch();
            // always fail, no draws, ever
            for( Collab3Record c3 : c3s ) {
                // The triggering collab was already set to 'f' and finalized above, so skipping it
                // by transaction id avoids a second status write and a second setFinalized call.
                // Every fetched row needs a non-null transaction id for this equals call.
                if( c3.getTransactionId().equals(collab_rel.getTransactionId()) ) {
                    continue;
                }
                updateCollabStatus(ctx, c3, "f", height);
                ANNEPostBlock.GT.setFinalized(c3);
                c3s_deleted++;
            }
            // Incoming collabs are those whose TO_A is the neuron's id. As in the outgoing sweep,
            // status is not filtered, so collabs that were already decided are rewritten to 'f'.
            Collection<Collab3Record> c3s_in = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.TO_A.eq(from_nid).and( Collab3.COLLAB3.LATEST.eq(true) )).fetch();
            for( Collab3Record c3i : c3s_in ) {
                if( c3i.getTransactionId().equals(collab_rel.getTransactionId()) ) {
                    continue;
                }
                updateCollabStatus(ctx, c3i, "f", height);
                ANNEPostBlock.GT.setFinalized(c3i);
                c3s_deleted++;
            }
            // update the state
            int relons_deleted = ctx.delete(Relons.RELONS).where(Relons.RELONS.FROM_NID.eq(from_nid).or(Relons.RELONS.RELN.eq(from_nid)).or(Relons.RELONS.TO_A.eq(from_nid) )).execute();

            // The relon delete and this awareness delete both match the neuron as source, reln or
            // target. Their counts feed only the log line that follows.
            int awareness_deleted = ctx.delete(RelonsAwareness.RELONS_AWARENESS).where(RelonsAwareness.RELONS_AWARENESS.FROM_NID.eq(from_nid).or(RelonsAwareness.RELONS_AWARENESS.RELN.eq(from_nid)).or(RelonsAwareness.RELONS_AWARENESS.TO_A.eq(from_nid) )).execute();
            npab.AL1Log("collabs handled:"+c3s_deleted + " relons_deleted: "+relons_deleted + " awz deleted: "+awareness_deleted);
            // Necrosis comes last, after every collab, relon and awareness row tied to the neuron
            // has been failed or deleted.
            NeuronHelper.NECROSIS_NEURON(ctx, from_nid, context_txid, height);
        }
    }

    /**
     * Builds an unsaved NarrRecord from a collab and a file node. Text and BE come from nde; the
     * relon fields, height and FLATHEXINT come from c3, and the collaborator becomes the relon
     * sponsor. Each field is copied only when non-null, so a missing source value leaves the new
     * record's default. SysRefTxid and FirstseenTis are always set to null, and nde must be
     * non-null.
     */
    public static NarrRecord Collab3ToNarr(Collab3Record c3, AnneFileNDE nde) {
        NarrRecord nr = new NarrRecord();
        if( nde.getName() != null ) {
            nr.setText(nde.getName());
        }
        if( nde.getBe() != null ) {
            nr.setBe(nde.getBe());
        }
        if (c3.getTransactionId() != null) {
            nr.setTransactionId(c3.getTransactionId());
        }
        if (c3.getFromNid() != null) {
            nr.setFromNid(c3.getFromNid());
        }
        if (c3.getType() != null) {
            nr.setType(c3.getType());
        }
        if (c3.getReln() != null) {
            nr.setReln(c3.getReln());
        }
        if (c3.getToType() != null) {
            nr.setToType(c3.getToType());
        }
        if (c3.getToA() != null) {
            nr.setToA(c3.getToA());
        }
        if (c3.getToS() != null) {
            nr.setToS(c3.getToS());
        }
        nr.setSysRefTxid(null);
        if (c3.getHeight() != null) {
            nr.setHeight(c3.getHeight());
        }
        if (c3.getFlathexint() != null) {
            nr.setFlathexint(c3.getFlathexint());
        }
        if (c3.getCollaborator() != null) {
            nr.setRelonSponsor(c3.getCollaborator());
        }
        nr.setFirstseenTis(null);
        return nr;
    }

    // TODO: very similar to collabFailed -- refactor
    public static void collabDupe(DSLContext ctx, Collab3Record collab_rel_deemed_a_dupe, int height, Long context_txid) {
        // Runs the same cascade as collabFailed, with three differences. The given collab is
        // marked 'd' instead of 'f'. Only collabs leaving the neuron through FROM_NID are failed,
        // not those pointing at it through TO_A. Each failed supporting collab is logged by txid.
        // The relon and awareness deletes and the final necrosis match collabFailed.
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        updateCollabStatus(ctx, collab_rel_deemed_a_dupe, "d", height);
        ANNEPostBlock.GT.setFinalized(collab_rel_deemed_a_dupe);

        // annode collab: fail everything from the sponsored neuron, drop its relons, then necrose it
        int c3s_deleted = 1;
        // Only type 5 collabs spread the result; a dupe of any other type ends with its own status
        // change and finalize.
        if( collab_rel_deemed_a_dupe.getCollabType() == 5 ) {
            Long from_nid = collab_rel_deemed_a_dupe.getFromNid();
            NeuronHelper.deactivateNID_GRACEFINAL(ctx, from_nid, from_nid, height);
            Collection<Collab3Record> c3s = ctx.selectFrom(Collab3.COLLAB3).where(Collab3.COLLAB3.FROM_NID.eq(from_nid).and( Collab3.COLLAB3.LATEST.eq(true) )).fetch();
            // all other pending collabs fail
            for( Collab3Record c3 : c3s ) {
                if( c3.getTransactionId().equals(collab_rel_deemed_a_dupe.getTransactionId()) ) {
                    // the dupe itself stays finalized as 'd'
                    continue;
                }
                npab.AL1Log("collab was dupe, remove supporting collabs "+c3.getTransactionId());
                updateCollabStatus(ctx, c3, "f", height);
                ANNEPostBlock.GT.setFinalized(c3);
                c3s_deleted++;
            }
            // update the state
            int relons_deleted = ctx.delete(Relons.RELONS).where(Relons.RELONS.FROM_NID.eq(from_nid).or(Relons.RELONS.RELN.eq(from_nid)).or(Relons.RELONS.TO_A.eq(from_nid) )).execute();

            int awareness_deleted = ctx.delete(RelonsAwareness.RELONS_AWARENESS).where(RelonsAwareness.RELONS_AWARENESS.FROM_NID.eq(from_nid).or(RelonsAwareness.RELONS_AWARENESS.RELN.eq(from_nid)).or(RelonsAwareness.RELONS_AWARENESS.TO_A.eq(from_nid) )).execute();
            npab.AL1Log("collabs handled:"+c3s_deleted + " relons_deleted: "+relons_deleted + " awz deleted: "+awareness_deleted);
            NeuronHelper.NECROSIS_NEURON(ctx, from_nid, context_txid, height);
        }
    }

    /**
     * Accepts a collab in this order: status 't', then the relon, then a merge when the reln is
     * NID_MERGE_NEURON. The status change and relon insert stay in place even if the merge branch
     * returns early. transaction is the deciding transaction; its sender and id drive the merge
     * step. getType and getReln must be non-null on collab_rel.
     */
    public static void collabSuccess(DSLContext ctx, Collab3Record collab_rel, int height, Transaction transaction) {
        updateCollabStatus(ctx, collab_rel, "t", height);

        // Type 1 collabs go to SpecialPropHandler instead of getting a plain relon row. Every
        // other type goes through insertManualCollab3ApproveRelon_at_VALIDATE, which builds a
        // RELONS row from the collab.
        if( collab_rel.getType() == 1 ) {
            SpecialPropHandler.handleChildBECollab3Relon(ctx, collab_rel);

        }
        else {
            // this will produce a "full" relon record
            insertManualCollab3ApproveRelon_at_VALIDATE(ctx, collab_rel);
        }
        // a merge reln also performs the merge
        if (collab_rel.getReln().equals(Consts.NID_MERGE_NEURON)) {
            // Only a sender for which Consts.isANNE holds may complete a merge. Otherwise the
            // merge is skipped with a log line, but the status and relon changes above remain, and
            // apply_governship still goes on to adjust reputation.
            Long finalAnjudgeNid = transaction.getSenderId();
            if (!Consts.isANNE(finalAnjudgeNid)) {
                NetworkParametersAnneBase.getInstance().scatLog("IMPOSSIBLE --- non ANNE anjudge made collab merger thru.  We should NEVER see this.");
                return;
            }

            long from_nid = collab_rel.getFromNid();
            Long to_a = collab_rel.getToA();

            // The merge runs from the collab's FROM_NID into its TO_A. getFromNid is unboxed into
            // a long here, so it must be non-null.
            mergeobj MO = new mergeobj(from_nid, to_a);
            MO.genMergeRecon(height, false, AnnexHelper.ANNEXCHG.ANNEX_VIA_MERGE_MINING);
            // The merge trigger pairs the deciding transaction's id with the collab's transaction
            // id.
            MergeHelper.setMergeTrigger(ctx, transaction.getId(), collab_rel.getTransactionId());
            return;
        }
    }

    /**
     * Returns every governance vote on a collab: RelonsAwareness rows whose TO_A is the collab
     * txid and whose reln is in gov_relns. It opens its own context through Db.useDSLContext
     * instead of taking a ctx. No ordering is requested, so rows come back in whatever order the
     * database gives, and one voter may appear more than once.
     */
    public static Collection<RelonsAwarenessRecord> governshipParticipants(Long txid) {
        return Db.useDSLContext(
            ctx -> {
                SelectConditionStep<RelonsAwarenessRecord> request = ctx
                    .selectFrom(RelonsAwareness.RELONS_AWARENESS)
                    .where(RelonsAwareness.RELONS_AWARENESS.TO_A.eq(txid))
                    .and(RelonsAwareness.RELONS_AWARENESS.RELN.in(gov_relns));

                return request.fetch();
            }
        );
    }

    /**
     * Decides a pending collab from its vote buckets and applies the result. The order is fixed: a
     * nonzero CPts decides alone (positive accepts, negative rejects), then CDupePts > 0 marks a
     * dupe, then the judge plus peasant majorities, then the judge plus peasant dupe rule.
     * Example: CPts 0, CDupePts 0, JPts 2, PPts 4, PDupePts 1 gives accept, since 2 ≥ 1, 4 ≥ 3 and
     * 4 > 1.
     */
    public static void apply_governship(DSLContext ctx, Transaction transaction, Long txid_of_collab, Long reln, int height) {
        // Returns at once when ANNEPostBlock.GT.handledCollab reports this txid. setCollabHandled
        // is called below both when a decision is reached and when none is.
        if( ANNEPostBlock.GT.handledCollab(txid_of_collab) ) {
            return;
        }
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();

        // The cached record is used without a null check, so txid_of_collab must name an existing
        // collab.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(txid_of_collab, true);
        String finalstatus="";
        if( c3.getAwvCPts() > 0 ) {
            finalstatus = "t";
            npab.AL1Log("collab " + txid_of_collab + " success due to CPts " + c3.getAwvCPts());
            // insert relon
            collabSuccess(ctx, c3, height, transaction);
        }
        else if( c3.getAwvCPts() < 0 ){
            finalstatus = "f";
            npab.AL1Log("collab " + txid_of_collab + " fail due to CPts " + c3.getAwvCPts());
            // fail it
            collabFailed(ctx, c3, height, transaction.getId());
        }
        // handle dupe, CPts
        else if( c3.getAwvCDupePts() > 0 ){
            finalstatus = "d";
            npab.AL1Log("collab " + txid_of_collab + " dupe due to CPts " + c3.getAwvCDupePts());
            collabDupe(ctx, c3, height, transaction.getId());
        }
        // super majority of judge tips
        else if( c3.getAwvJPts() >= 1 && c3.getAwvPPts() >= 3 && c3.getAwvPPts() > c3.getAwvPDupePts() ){
            // accept
            finalstatus = "t";
            // Accept needs JPts ≥ 1, PPts ≥ 3 and PPts strictly above PDupePts. With PPts 3 and
            // PDupePts 3 this branch is not taken.
            npab.AL1Log("collab " + txid_of_collab + " success due to JPts " + c3.getAwvJPts() + " and ppts "+c3.getAwvPPts());
            // insert relon
            collabSuccess(ctx, c3, height, transaction);
        }
        else if( c3.getAwvJPts() <= -1 && c3.getAwvPPts() <= -3 && Math.abs(c3.getAwvPPts()) > c3.getAwvPDupePts()){
            // Reject mirrors accept with the signs flipped: JPts ≤ -1, PPts ≤ -3 and |PPts| >
            // PDupePts. Example: JPts -1, PPts -4 and PDupePts 2 reject, since 4 > 2.
            finalstatus = "f";
            npab.AL1Log("collab " + txid_of_collab + " fail due to JPts " + c3.getAwvJPts() + " and ppts "+c3.getAwvPPts());
            // fail it
            collabFailed(ctx, c3, height, transaction.getId());
        }
        // handle dupe majority, JPts
        else if( c3.getAwvJDupePts() > 1 && c3.getAwvPDupePts() >= 3 ){
            // JDupePts must exceed 1, so at least 2, together with PDupePts ≥ 3. JDupePts 1 with
            // PDupePts 5 leaves the collab undecided.
            finalstatus = "d";
            npab.AL1Log("collab " + txid_of_collab + " dupe due to JPts " + c3.getAwvJDupePts() + " and ppts "+c3.getAwvPDupePts());
            collabDupe(ctx, c3, height, transaction.getId());
        }
        else {
            // no decision yet
            ANNEPostBlock.GT.setCollabHandled(txid_of_collab);
            // Undecided: no status change, no reputation change and no setFinalized call. The
            // buckets keep their values for later votes.
            return;
        }
        // add rep to sponsor
        String collaborator_nidlongstr = Convert.toUnsignedLong(c3.getCollaborator());
        if( finalstatus == "t" ) {
            npab.AL1Log("(collaborator) accepted " + collaborator_nidlongstr + ". Increase pos rep 1");
            ANNEIDHelper.incrimentAWVRep(ctx, c3.getCollaborator(), height);
        }
        else if( finalstatus == "f" ) {
            npab.AL1Log("(collaborator) rejected " + collaborator_nidlongstr + " Increase neg rep 1");
            ANNEIDHelper.incrimentAWVRepNeg(ctx, c3.getCollaborator(), height);
        }
        else if( finalstatus == "d" ) {
            npab.AL1Log("(collaborator) dupe " + collaborator_nidlongstr + " no rep change");
        }
        // increase / decrease citizens /judges
        ArrayList<Long> nids = new ArrayList<>();
        // Voter reputation follows the outcome. On 't', a true vote earns positive rep and a false
        // vote negative rep; on 'f' it is the reverse; on 'd' only dupe votes earn positive rep.
        // Dupe votes on a 't' or 'f' outcome change nothing, because neither of those branches
        // checks NID_DUPE.
        Collection<RelonsAwarenessRecord> participants  = governshipParticipants(txid_of_collab);
        for( RelonsAwarenessRecord rar : participants ) {

            // only the first vote of each voter counts
            if( nids.indexOf(rar.getFromNid()) != -1 ) {
                continue;
            }

            nids.add(rar.getFromNid());
            String user_nidlongstr = Convert.toUnsignedLong(rar.getFromNid());
            String txid_longstr = Convert.toUnsignedLong(rar.getTransactionId());
            if( finalstatus == "t" ) {
                if( rar.getReln().equals(Consts.NID_TRUE) ) {
                    npab.AL1Log("correct 'true' vote by " + user_nidlongstr + "(collab txid " + txid_longstr + "). Increase pos rep 1");
                    ANNEIDHelper.incrimentAWVRep(ctx, rar.getFromNid(), height);
                }
                else if( rar.getReln().equals(Consts.NID_FALSE) ) {
                    npab.AL1Log("incorrect 'false' vote by " + user_nidlongstr + "(collab txid " + txid_longstr + "). Increase neg rep 1");
                    ANNEIDHelper.incrimentAWVRepNeg(ctx, rar.getFromNid(), height);
                }
            }
            else if( finalstatus == "f" ) {
                // voted true on a rejected collab, reduce rep
                if( rar.getReln().equals(Consts.NID_TRUE) ) {
                    npab.AL1Log("incorrect 'true' vote by " + user_nidlongstr + "(collab txid " + txid_longstr + "). Increase neg rep 1");
                    ANNEIDHelper.incrimentAWVRepNeg(ctx, rar.getFromNid(), height);
                }
                // correct vote, increase rep
                else if( rar.getReln().equals(Consts.NID_FALSE) ) {
                    npab.AL1Log("correct 'false' vote by " + user_nidlongstr + "(collab txid " + txid_longstr + "). Increase pos rep 1");
                    ANNEIDHelper.incrimentAWVRep(ctx, rar.getFromNid(), height);
                }
            }
            else if( finalstatus == "d" ) {
                if( rar.getReln().equals(Consts2.NID_DUPE) ) {
                    // correct vote, increase rep
                    npab.AL1Log("correct 'dupe' vote by " + user_nidlongstr + "(collab txid " + txid_longstr + "). Increase pos rep 1");
                    ANNEIDHelper.incrimentAWVRep(ctx, rar.getFromNid(), height);
                }
                else {
                    // incorrect true/false vote
                    npab.AL1Log("incorrect true/false vote (this was a dupe!) by " + user_nidlongstr + "(collab txid " + txid_longstr + ").  Rep unaffected.");
                }
            }


        }
        // Both calls run only after a decision, once the status, cascade and reputation changes
        // above are done.
        ANNEPostBlock.GT.setCollabHandled(txid_of_collab);
        ANNEPostBlock.GT.setFinalized(c3);
    }

    // Record the vote (+CPt / -CPt for anne, +JPt / -JPt for judges, +PPt / -PPt for peasants)
    public static void tallyAWV_governship(Transaction transaction, Long txid_of_collab, Long reln, int height) {
        // Adds one weighted vote to a pending collab, in a context of its own. Weight is rep minus
        // three times negative rep: below 0 denies the vote, up to 100 gives 1, 101 to 999 gives
        // 2, and 1000 or more gives 3. Example: rep 150 and neg rep 10 give 120, so weight 2; rep
        // 50 and neg rep 20 give -10, so no vote. True adds the weight and false subtracts it;
        // dupe adds to a dupe bucket.
        Db.useDSLContext(
            ctx -> {
                Collab3Record collab = COLLABCACHE3.getCollabRelon(ctx, txid_of_collab, true);
                if( collab == null || !collab.getStatusText().equals("p") ) {
                    // either the collab doesn't exist, or it was already accepted / rejected.
                    return;
                }
                // The sender's ANNEID record is read without a null check. Every voter needs an
                // entry, and a role too unless Consts.isANNE holds for it.
                AnneidRecord anneid = ANNEIDCACHE.getANNEID(transaction.getSenderId(), true);
                String role = anneid.getAwvRole();
                int user_rep_to_use = anneid.getAwvRep() - (3*anneid.getAwvRepNeg());
                // isn't allowed to vote
                if( user_rep_to_use < 0 ) {
                    return;
                }
                // vote weight grows with reputation
                if( user_rep_to_use <= 100 ) {
                    user_rep_to_use = 1;
                }
                else if( user_rep_to_use < 1000 ) {
                    user_rep_to_use = 2;
                }
                // super weight to top level users
                else {
                    user_rep_to_use = 3;
                }
                // The isANNE check comes before the role check, so an ANNE sender always lands in
                // the C buckets whatever its role. Judges ('j') feed the J buckets and everyone
                // else the P buckets. A reln outside the three governance values changes nothing.
                if( reln.equals(Consts.NID_TRUE) ) {
                    if( Consts.isANNE(transaction.getSenderId()) ) {
                        updateCollabCpts(ctx, txid_of_collab, user_rep_to_use, height);
                    }
                    else if( role.equals("j") ) {
                        updateCollabJpts(ctx, txid_of_collab, user_rep_to_use, height);
                    }
                    else {
                        updateCollabPpts(ctx, txid_of_collab, user_rep_to_use, height);
                    }
                }
                else if( reln.equals(Consts.NID_FALSE) ) {
                    if( Consts.isANNE(transaction.getSenderId()) ) {
                        updateCollabCpts(ctx, txid_of_collab, -user_rep_to_use, height);
                    }

                    else if( role.equals("j") ) {
                        updateCollabJpts(ctx, txid_of_collab, -user_rep_to_use, height);
                    }
                    else {
                        updateCollabPpts(ctx, txid_of_collab, -user_rep_to_use, height);
                    }
                }
                else if( reln.equals(Consts2.NID_DUPE) ) {
                    // Dupe votes are only ever added here, never subtracted, so this method only
                    // makes the dupe buckets grow.
                    if( Consts.isANNE(transaction.getSenderId()) ) {
                        updateCollabCDupepts(ctx, txid_of_collab, user_rep_to_use, height);
                    }

                    else if( role.equals("j") ) {
                        updateCollabJDupepts(ctx, txid_of_collab, user_rep_to_use, height);
                    }
                    else {
                        updateCollabPDupepts(ctx, txid_of_collab, user_rep_to_use, height);
                    }
                }

            }
        );


    }

    /* Must have a valid neuron, relon exists, whatever. */
    public static String auditANNECollab(Long from_nid, Long reln_nid, Long to_nid) {
        // Checks a collab request against neuron ownership. It returns an empty string when the
        // request passes, or a short reason otherwise. The checks apply only when the FROM neuron
        // is owned by NID_ANNE: the reln neuron must then exist and also be owned by NID_ANNE, and
        // a non-null to_nid must name an existing neuron. from_nid must name an existing neuron
        // with a non-null owner, because its record is used directly.
        NeuronsRecord neuron = DBHelper.getNeuron(from_nid);
        // all this won't matter if it's not a neuron we own.
        if( neuron.getOwnedBy().longValue() == Consts.NID_ANNE.longValue() ) {

            NeuronsRecord neuronReln = DBHelper.getNeuron(reln_nid);
            if( neuronReln == null ) {
                return "no reln neuron found";
            }
            Long relnOwnedByAudit = neuronReln.getOwnedBy();

            if( relnOwnedByAudit.longValue() != Consts.NID_ANNE.longValue() ) {
                return "reln is non-anne owned but collab request is on an ANNE neuron";
            }

            // Can be null, fine
            if( to_nid != null ) {
                NeuronsRecord neuronToA = DBHelper.getNeuron(to_nid);
                if (neuronToA == null) {
                    return "no toA neuron found";
                }
            }
        }
        return "";

    }


    /**
     * Stores a new pending ('p') collab row from a child-relon attachment, with the sender as
     * collaborator and the transaction id as key. Height is stored as -1, below any real block
     * height, so the first updateCollabBlockHeight for this txid writes a historic copy and sets
     * the real height. The sender's own request counts as its first vote: exactly 1 point,
     * unweighted, in the C, J or P bucket.
     */
    public static void insertCollab3(ChildRelonAttachment collabRelon, Transaction transaction, Long owner_nid, Long be, byte collab_type) {

        Integer height = -1;
        Db.useDSLContext(ctx -> {

            // if the toA is stringable, use the unique anbl id for it
            String to_s = collabRelon.getToS();
            Long to_a = collabRelon.getToA();
            Byte to_type = collabRelon.getToType();
            // A string target is replaced by its unique anbl id only when all of these hold: the
            // type pair is anblable, to_type is below 31, to_s has 1 to 63 characters, and
            // Consts.isAnblIndexable accepts to_type. to_s is still stored with it. A 64-character
            // to_s keeps the attachment's own to_a.
            if (DBHelper.anblable(collabRelon.getType(), to_type)
                    && to_type < 31
                    && to_s != null
                    && to_s.length() > 0
                    && Consts.isAnblIndexable(to_type)
                    && to_s.length() <= 63) {
                to_a = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, collabRelon.getFrom(), collabRelon.getType());
            }

            // Obtain anneid/judge status
            AnneidRecord anneid = ANNEIDCACHE.getANNEID(transaction.getSenderId(), true);
            String role = anneid.getAwvRole();
            int cpts=0, jpts=0, ppts=0;

            // apply votes according to acl
            if( Consts.isANNE(transaction.getSenderId()) ) {
                cpts = 1;
            }
            else if( role.equals("j") ) {
                jpts = 1;
            }
            else {
                ppts = 1;
            }

            // Columns not listed here, including the three dupe buckets and LATEST, are left to
            // the table's defaults.
            ctx.insertInto(Collab3.COLLAB3,
                Collab3.COLLAB3.TRANSACTION_ID,
                Collab3.COLLAB3.HEIGHT,
                Collab3.COLLAB3.FROM_NID,
                Collab3.COLLAB3.TYPE,
                Collab3.COLLAB3.RELN,
                Collab3.COLLAB3.TO_TYPE,
                Collab3.COLLAB3.TO_A,
                Collab3.COLLAB3.TO_S,
                Collab3.COLLAB3.COLLABORATOR,
                Collab3.COLLAB3.BE,
                Collab3.COLLAB3.STATUS_TEXT,
                Collab3.COLLAB3.COLLAB_TYPE,
                    Collab3.COLLAB3.FLATHEXINT,
                Collab3.COLLAB3.AWVCPTS,
                Collab3.COLLAB3.AWVJPTS,
                Collab3.COLLAB3.AWVPPTS)
                .values(transaction.getId(),
                    height,
                    collabRelon.getFrom(),
                    collabRelon.getType(),
                    collabRelon.getReln(),
                    collabRelon.getToType(),
                    to_a,
                    to_s,
                    transaction.getSenderId(),
                    be,
                    "p",
                    collab_type,
                        collabRelon.getFlathexint(),
                    cpts,
                    jpts,
                    ppts)
                .execute();
        });
        NetworkParametersAnneBase.getInstance().AL1Log("collab record " + Conversions.getUnsignedString(transaction.getId()) + " added for sender " + transaction.getSenderId());
    }

    /**
     * Wraps COLLABCACHE3.getCollabRelon with true. It returns the cached record, or null when none
     * is found.
     */
    public static Collab3Record getCollabByTXID(Long txid) {

        Collab3Record dbRelonRecord = COLLABCACHE3.getCollabRelon(txid, true);

        if (dbRelonRecord != null) {
            return dbRelonRecord;
        } else {return null;}
    }


    /**
     * Returns current pending ('p') collabs whose collab type is in ctypes, read in a fresh
     * context.
     */
    public static Collection<Collab3Record> getAllPendingCollabs(ArrayList<Byte> ctypes) {
        return Db.useDSLContext(
                ctx -> ctx
                        .selectFrom(Collab3.COLLAB3)
                        .where(Collab3.COLLAB3.COLLAB_TYPE.in(ctypes))
                        .and(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                        .and( Collab3.COLLAB3.LATEST.eq(true) )
                        .fetch());
    }

    /**
     * Uses the same filter as getAllPendingCollabs(ctypes), but inner-joins NEURONS on FROM_NID.
     * Collabs whose source neuron has no row are therefore left out, and each row carries the
     * columns of both tables. The jOOQ result is written out as JSON text and parsed back with
     * Gson into a JsonArray.
     */
    public static JsonArray getAllPendingCollabs_view(ArrayList<Byte> ctypes) {
        return Db.useDSLContext(
                ctx -> {
                    String json = ctx
                    .select()
                    .from(Collab3.COLLAB3)
                    .join(anne.db.tables.Neurons.NEURONS).on(Collab3.COLLAB3.FROM_NID.eq(anne.db.tables.Neurons.NEURONS.NID))
                    .where(Collab3.COLLAB3.COLLAB_TYPE.in(ctypes))
                    .and(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                    .and( Collab3.COLLAB3.LATEST.eq(true) )
                    .fetch()
                    .formatJSON();
                    return JsonParser.parseString(json).getAsJsonArray();
                    }
                );
    }

    /**
     * Returns all current pending collabs, of every collab type.
     */
    public static Collection<Collab3Record> getAllPendingCollabs() {
        return Db.useDSLContext(
                ctx -> ctx
                        .selectFrom(Collab3.COLLAB3)
                        .where(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                        .and( Collab3.COLLAB3.LATEST.eq(true) )
                        .fetch());
    }

    /**
     * Untyped counterpart of getAllPendingCollabs_view, with the same inner join on FROM_NID and
     * the same JSON round trip.
     */
    public static JsonArray getAllPendingCollabs_view() {
        return Db.useDSLContext(
                ctx -> {
                    String json = ctx
                    .select()
                    .from(Collab3.COLLAB3)
                    .join(anne.db.tables.Neurons.NEURONS).on(Collab3.COLLAB3.FROM_NID.eq(anne.db.tables.Neurons.NEURONS.NID))
                    .where(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                    .and( Collab3.COLLAB3.LATEST.eq(true) )
                    .fetch()
                    .formatJSON();
                    return JsonParser.parseString(json).getAsJsonArray();
                    });
    }

    /**
     * Counts current pending collabs that name nid as FROM_NID, RELN or TO_A, leaving out collab
     * types equal to CollabHelper.TYPE_MERGER_REQUEST. A nonzero count means an undecided request
     * still refers to the neuron. This overload runs on the caller's ctx.
     */
    public static int getCollabsInvolvingDataNid(DSLContext ctx, Long nid) {
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                // merger requests are excluded
                .where(Collab3.COLLAB3.COLLAB_TYPE.notEqual(CollabHelper.TYPE_MERGER_REQUEST))

                .and(
                    Collab3.COLLAB3.FROM_NID.eq(nid).or(Collab3.COLLAB3.RELN.eq(nid)).or(Collab3.COLLAB3.TO_A.eq(nid))
                )
                .and(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                .and( Collab3.COLLAB3.LATEST.eq(true) );
        Collection<Collab3Record> dbRelonRecords = request.fetch();
        if (dbRelonRecords != null) {
            return dbRelonRecords.size();
        } else {
            return 0;
        }
    }

    /**
     * Same count as the ctx overload, run in a context opened through Db.useDSLContext.
     */
    public static int getCollabsInvolvingDataNid(Long nid) {
        Collection<Collab3Record> dbRelonRecords = Db.useDSLContext(
                ctx -> {
                    SelectConditionStep<Collab3Record> request = ctx
                            .selectFrom(Collab3.COLLAB3)
                            // merger requests are excluded
                            .where(Collab3.COLLAB3.COLLAB_TYPE.notEqual(CollabHelper.TYPE_MERGER_REQUEST))

                            .and(
                                    Collab3.COLLAB3.FROM_NID.eq(nid).or(Collab3.COLLAB3.RELN.eq(nid)).or(Collab3.COLLAB3.TO_A.eq(nid))
                            )
                            .and(Collab3.COLLAB3.STATUS_TEXT.eq("p"))
                            .and( Collab3.COLLAB3.LATEST.eq(true) );
                    return request.fetch();
                }
        );

        if (dbRelonRecords != null) {
            return dbRelonRecords.size();
        } else {
            return 0;
        }
    }


    /**
     * Inserts a collab row with a status and collab type chosen by the caller, unlike
     * insertCollab3, which always stores 'p' from an attachment. Height is stored as -1, and
     * FLATHEXINT and the dupe buckets are not set. The first vote comes from the collaborator's
     * identity, not a transaction sender: 1 point by the same ANNE-then-judge rule, so
     * collaborator needs an ANNEID record.
     */
    public static void insertNewCollab3(DSLContext ctx, Long txid, Long from_nid, byte type, Long reln_nid, byte to_type, Long to_a, String to_s, Long collaborator, Long owner_nid, Long be, String status_text, byte collab_type, Long status_txid) {

        AnneidRecord anneid = ANNEIDCACHE.getANNEID(collaborator, true);
        String role = anneid.getAwvRole();
        int cpts=0, jpts=0, ppts=0;

        // apply votes according to acl
        if( Consts.isANNE(collaborator) ) {
            cpts = 1;
        }
        else if( role.equals("j") ) {
            jpts = 1;
        }
        else {
            ppts = 1;
        }

        ctx.insertInto(
                Collab3.COLLAB3,
                Collab3.COLLAB3.TRANSACTION_ID,
                Collab3.COLLAB3.HEIGHT,
                Collab3.COLLAB3.FROM_NID,
                Collab3.COLLAB3.TYPE,
                Collab3.COLLAB3.RELN,
                Collab3.COLLAB3.TO_TYPE,
                Collab3.COLLAB3.TO_A,
                Collab3.COLLAB3.TO_S,
                Collab3.COLLAB3.COLLABORATOR,
                Collab3.COLLAB3.BE,
                Collab3.COLLAB3.STATUS_TEXT,
                Collab3.COLLAB3.COLLAB_TYPE,
                Collab3.COLLAB3.AWVCPTS,
                Collab3.COLLAB3.AWVJPTS,
                Collab3.COLLAB3.AWVPPTS)
                .values(txid,
                        -1,
                        from_nid,
                        type,
                        reln_nid,
                        to_type,
                        to_a,
                        to_s,
                        collaborator,
                        be,
                        status_text,
                        collab_type,
                        cpts,
                        jpts,
                        ppts)
                .execute();
        NetworkParametersAnneBase.getInstance().scatLog("(insertNewCollab3) from_nid:"+from_nid + " txid:" + txid);
    }

    /**
     * Reads the current (LATEST) row for a txid straight from the table on the given ctx, without
     * going through COLLABCACHE3. fetchAny returns null when there is no current row.
     */
    public static Collab3Record __COLLAB_getCurCollabRec(DSLContext ctx, long txid) {
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                .where(
                    Collab3.COLLAB3.TRANSACTION_ID.eq(txid)
                    .and( Collab3.COLLAB3.LATEST.eq(true) )
                );

        return request.fetchAny();
    }

    /* Copies the record into a non-latest historic row. */
    public static void insertHistoricFromExisting(DSLContext ctx, Collab3Record col) {

        // Writes a copy of the current row with LATEST set to false, carrying its status, height
        // and all six vote buckets, so the earlier state stays readable. onConflictDoNothing makes
        // the insert a no-op when it clashes with an existing row under the table's constraints.
        // col must be non-null, since the insert reads its fields after the message.
        if( col == null ) {
            System.out.println("Null in insertHistoricFromexisting.");
        }

        ctx.insertInto(
                Collab3.COLLAB3,
                Collab3.COLLAB3.TRANSACTION_ID,
                Collab3.COLLAB3.HEIGHT,
                Collab3.COLLAB3.FROM_NID,
                Collab3.COLLAB3.TYPE,
                Collab3.COLLAB3.RELN,
                Collab3.COLLAB3.TO_TYPE,
                Collab3.COLLAB3.TO_A,
                Collab3.COLLAB3.TO_S,
                Collab3.COLLAB3.COLLABORATOR,
                Collab3.COLLAB3.BE,
                Collab3.COLLAB3.STATUS_TEXT,
                Collab3.COLLAB3.COLLAB_TYPE,
                Collab3.COLLAB3.FLATHEXINT,
                Collab3.COLLAB3.LATEST,
                Collab3.COLLAB3.AWVCPTS,
                Collab3.COLLAB3.AWVCDUPEPTS,
                Collab3.COLLAB3.AWVJPTS,
                Collab3.COLLAB3.AWVJDUPEPTS,
                Collab3.COLLAB3.AWVPPTS,
                Collab3.COLLAB3.AWVPDUPEPTS)
                .values(col.getTransactionId(),
                        col.getHeight(),
                        col.getFromNid(),
                        col.getType(),
                        col.getReln(),
                        col.getToType(),
                        col.getToA(),
                        col.getToS(),
                        col.getCollaborator(),
                        col.getBe(),
                        col.getStatusText(),
                        col.getCollabType(),
                        col.getFlathexint(),
                        false,
                        col.getAwvCPts(),
                        col.getAwvCDupePts(),
                        col.getAwvJPts(),
                        col.getAwvJDupePts(),
                        col.getAwvPPts(),
                        col.getAwvPDupePts()
                )
                .onConflictDoNothing()
                .execute();

    }

    /* Only moves the height forward, keeping the previous state as a historic row. */
    public static void updateCollabBlockHeight(Long txid, int height) {
        // Moves a collab's stored height forward only. When the new height is above the cached
        // record's height, the old state is kept as a historic row, the record's height is updated
        // and the LATEST row is rewritten. A lower or equal height changes nothing, and an unknown
        // collab prints a message and returns. Example: a row inserted at -1 and then given 500
        // gets a historic copy at -1 and a current height of 500.
        Db.useDSLContext(
            ctx -> {
                Collab3Record c3 = COLLABCACHE3.getCollabRelon(txid, true);
                if( c3 == null ) {
                    System.out.println("c3 is null "+txid);
                    return;
                }
                if(height > c3.getHeight() ) {
                    insertHistoricFromExisting(ctx, c3);
                    c3.setHeight(height);
                    ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.HEIGHT, height).where(Collab3.COLLAB3.TRANSACTION_ID.eq(c3.getTransactionId()).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
                }
            }
        );

    }

    /**
     * Sets the height on every current collab from the given neuron in one statement. There is no
     * historic copy and no greater-than check, so this can also lower a height, and no cached
     * record is changed here.
     */
    public static void updateCollabBlockHeightAtMiningByNid(Long from_nid, int height) {
        Db.useDSLContext(
            ctx -> {
                ctx.update(Collab3.COLLAB3)
                .set(Collab3.COLLAB3.HEIGHT, height)
                .where( Collab3.COLLAB3.FROM_NID.eq(from_nid).and( Collab3.COLLAB3.LATEST.eq(true) ) )
                .execute();
            }
        );
    }

    // STATUS: mutates the current record, but will perform a historical insertion if criteria are met.
    public static Collab3Record updateCollabStatus(DSLContext ctx, Collab3Record c3, String status_text, int height) {
        // A historic copy is made only when the change happens above the row's stored height; at
        // an equal height the current row is overwritten in place. The passed record is changed
        // too, so callers that keep it see the new status. c3 must be non-null.
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        c3.setStatusText(status_text);
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.STATUS_TEXT, status_text).where(Collab3.COLLAB3.TRANSACTION_ID.eq(c3.getTransactionId()).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;
    }

    // anne push
    public static Collab3Record updateCollabCpts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // Adds pts to the C bucket; pts is negative for a rejecting vote. It reads through
        // COLLABCACHE3 rather than ctx and writes the sum to both the record and the LATEST row.
        // It returns the record, or null when the collab is unknown. Example: CPts 0 plus pts -2
        // stores -2, which apply_governship reads as a rejection.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
                insertHistoricFromExisting(ctx, c3);
        }
        int awv_cpts = c3.getAwvCPts() + pts;
        c3.setAwvCPts(awv_cpts);
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVCPTS, awv_cpts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;

    }

    // anne dupe push
    public static Collab3Record updateCollabCDupepts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // Same pattern as updateCollabCpts, for the C dupe bucket. tallyAWV_governship passes only
        // positive pts here, and any positive value makes apply_governship mark a dupe unless CPts
        // is nonzero.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        int awv_cdupepts = c3.getAwvCDupePts() + pts;
        c3.setAwvCDupePts(awv_cdupepts);
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVCDUPEPTS, awv_cdupepts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;

    }

    // judge push
    public static Collab3Record updateCollabJpts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // J bucket version of updateCollabCpts. A value of at least 1 or at most -1 meets the
        // judge half of the majority rules in apply_governship.
        Collab3Record c3 =COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        int awv_jpts = c3.getAwvJPts() + pts;
        c3.setAwvJPts( awv_jpts );
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVJPTS, awv_jpts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;
    }

    // judge dupe push
    public static Collab3Record updateCollabJDupepts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // J dupe bucket version. apply_governship needs more than 1 here, together with PDupePts ≥
        // 3, to mark a dupe.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        int awv_jdupepts = c3.getAwvJDupePts() + pts;
        c3.setAwvJDupePts( awv_jdupepts );
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVJDUPEPTS, awv_jdupepts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;
    }

    // peasant push
    public static Collab3Record updateCollabPpts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // P bucket version. apply_governship needs PPts ≥ 3 to accept or ≤ -3 to reject, and also
        // compares PPts with PDupePts.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        int awv_ppts = c3.getAwvPPts() + pts;
        c3.setAwvPPts( awv_ppts );
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVPPTS, awv_ppts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;
    }

    // peasant dupe push
    public static Collab3Record updateCollabPDupepts(DSLContext ctx, Long collab_txid, int pts, int height) {
        // P dupe bucket version. This value also limits the accept and reject rules, since PPts
        // must exceed it in size.
        Collab3Record c3 = COLLABCACHE3.getCollabRelon(collab_txid, true);
        if( c3 == null ) {
            return null;
        }
        if( height > c3.getHeight() ) {
            insertHistoricFromExisting(ctx, c3);
        }
        int awv_pdupepts = c3.getAwvPDupePts() + pts;
        c3.setAwvPDupePts(awv_pdupepts);
        ctx.update(Collab3.COLLAB3).set(Collab3.COLLAB3.AWVPDUPEPTS, awv_pdupepts).where(Collab3.COLLAB3.TRANSACTION_ID.eq(collab_txid).and( Collab3.COLLAB3.LATEST.eq(true) ) ).execute();
        return c3;
    }


    /**
     * Returns true when the collab is unknown or its status is anything but 'p', so callers treat
     * missing and decided collabs the same way. This overload passes ctx to the cache lookup.
     */
    public static Boolean collabStatusNotPending(DSLContext ctx, Long txid) {

        Collab3Record col = COLLABCACHE3.getCollabRelon(ctx, txid, true);
        if( col == null || !col.getStatusText().equals("p") ) {
            return true;
        }
        return false;
    }


    /**
     * Same test, with no ctx given to the cache lookup.
     */
    public static Boolean collabStatusNotPending(Long txid) {

        Collab3Record col = COLLABCACHE3.getCollabRelon(txid, true);
        if( col == null || !col.getStatusText().equals("p") ) {
            return true;
        }
        return false;

    }



    /**
     * True when a current collab links from_nid through reln to to_a, whatever its status or
     * collab type. Runs on the caller's ctx.
     */
    public static Boolean collab_fromRelnNidExists(DSLContext ctx, Long from_nid, Long reln, Long to_a) {
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                .where( Collab3.COLLAB3.FROM_NID.eq(from_nid))
                .and( Collab3.COLLAB3.LATEST.eq(true) )
                .and( Collab3.COLLAB3.RELN.eq(reln) )
                .and( Collab3.COLLAB3.TO_A.eq(to_a) );

        Collab3Record dbRecord = request.fetchAny();
        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same check, run in a context of its own.
     */
    public static Boolean collab_fromRelnNidExists(Long from_nid, Long reln, Long to_a) {

        Collab3Record dbRecord = null;
        dbRecord = Db.useDSLContext(
                ctx -> {
                    SelectConditionStep<Collab3Record> request = ctx
                            .selectFrom(Collab3.COLLAB3)
                            .where( Collab3.COLLAB3.FROM_NID.eq(from_nid))
                            .and( Collab3.COLLAB3.LATEST.eq(true) )
                            .and( Collab3.COLLAB3.RELN.eq(reln) )
                            .and( Collab3.COLLAB3.TO_A.eq(to_a) );

                    return request.fetchAny();
                }
        );

        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when a current row exists for the txid, of any status; a txid found only in historic
     * rows gives false.
     */
    public static Boolean collab3_txidExists(Long txid) {

        Collab3Record dbRecord = null;
        dbRecord = Db.useDSLContext(
                ctx -> {
                    SelectConditionStep<Collab3Record> request = ctx
                            .selectFrom(Collab3.COLLAB3)
                            .where( Collab3.COLLAB3.TRANSACTION_ID.eq(txid) )
                            .and( Collab3.COLLAB3.LATEST.eq(true) );

                    return request.fetchAny();
                }
        );

        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * ctx overload of the same current-row lookup.
     */
    public static Boolean collab3_txidExists(DSLContext ctx, Long txid) {
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                .where( Collab3.COLLAB3.TRANSACTION_ID.eq(txid) )
                .and( Collab3.COLLAB3.LATEST.eq(true) );

        Collab3Record dbRecord = request.fetchAny();
        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }

    // a pending collab with the same content, other than the given txid
    public static Boolean collab3_exists(DSLContext ctx, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, Long not_this_txid) {
        // The not_this_txid filter lets a collab look for duplicates without matching its own row.
        // Only current pending rows count, so decided collabs with the same content do not block a
        // new one. This overload matches the target by TO_A.
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                .where( Collab3.COLLAB3.FROM_NID.eq(from_nid) )
                .and( Collab3.COLLAB3.TRANSACTION_ID.notEqual(not_this_txid) )
                .and( Collab3.COLLAB3.TYPE.eq(type) )
                .and( Collab3.COLLAB3.RELN.eq(reln) )
                .and( Collab3.COLLAB3.TO_TYPE.eq(to_type) )
                .and( Collab3.COLLAB3.TO_A.eq(to_a) )
                .and( Collab3.COLLAB3.STATUS_TEXT.eq("p") )
                .and( Collab3.COLLAB3.LATEST.eq(true) );


        Collab3Record dbRecord = request.fetchAny();
        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }

    // a pending collab with the same content, other than the given txid
    public static Boolean collab3_exists(DSLContext ctx, Long from_nid, Byte type, Long reln, Byte to_type, String to_s, Long not_this_txid) {
        // Text-target variant: matches TO_S instead of TO_A.
        SelectConditionStep<Collab3Record> request = ctx
            .selectFrom(Collab3.COLLAB3)
                .where( Collab3.COLLAB3.FROM_NID.eq(from_nid) )
                .and( Collab3.COLLAB3.TRANSACTION_ID.notEqual(not_this_txid) )
                .and( Collab3.COLLAB3.TYPE.eq(type) )
                .and( Collab3.COLLAB3.RELN.eq(reln) )
                .and( Collab3.COLLAB3.TO_TYPE.eq(to_type) )
                .and( Collab3.COLLAB3.TO_S.eq(to_s) )
                .and( Collab3.COLLAB3.STATUS_TEXT.eq("p") )
                .and( Collab3.COLLAB3.LATEST.eq(true) );


        Collab3Record dbRecord = request.fetchAny();
        if (dbRecord == null) {
            return false;
        } else {
            return true;
        }
    }



    /**
     * Writes the RELONS row for an accepted collab, taking every field from it. The collab's
     * transaction id becomes the relon's, the collaborator becomes RELON_SPONSOR, the collab type
     * goes into RORIGIN, and SYS_REF_TXID stays null. onConflictDoNothing turns a clashing insert
     * into a no-op, so result is 1 for a new row and 0 otherwise; it is logged only while the
     * blockchain processor is live.
     */
    public static void insertManualCollab3ApproveRelon_at_VALIDATE(DSLContext ctx, Collab3Record c3) {
        Long to_a = c3.getToA();
        Byte type = c3.getType();
        Byte to_type = c3.getToType();
        String to_s = c3.getToS();
        Long from_nid = c3.getFromNid();
        Long reln = c3.getReln();
        Long txid = c3.getTransactionId();
        // The string target becomes an anbl id under nearly the same conditions as in
        // insertCollab3, except that to_type 8 is ruled out here instead of using
        // Consts.isAnblIndexable. Only the relon gets the substituted id; the collab row keeps its
        // stored TO_A.
        if(  DBHelper.anblable(type, to_type)
                && to_type < 31
                && to_s != null
                && to_s.length() > 0
                && to_type != 8
                && to_s.length() <= 63
        ) {
            to_a = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, c3.getType());
        }

        int result = ctx.insertInto(
                Relons.RELONS,
                Relons.RELONS.TRANSACTION_ID,
                Relons.RELONS.FROM_NID,
                Relons.RELONS.TYPE,
                Relons.RELONS.RELN,
                Relons.RELONS.TO_TYPE,
                Relons.RELONS.TO_A,
                Relons.RELONS.TO_S,
                Relons.RELONS.HEIGHT,
                Relons.RELONS.RELON_SPONSOR,
                Relons.RELONS.SYS_REF_TXID,
                Relons.RELONS.RORIGIN,
                Relons.RELONS.FLATHEXINT)
                .values(txid,
                        from_nid,
                        type,
                        reln,
                        to_type,
                        to_a,
                        to_s,
                        c3.getHeight(),
                        c3.getCollaborator(),
                        null,
                        c3.getCollabType(),
                        c3.getFlathexint()
                        )
                .onConflictDoNothing()
                .execute();
        if( ANNE.getBlockchainProcessor().isLive() ) {
            logger.info("(insertManualC0llabApproveRelon_at_VALIDATE) txid {} rez:" + result, txid);
        }
    }



    /**
     * Same insert as above for callers that give each field directly, including the height,
     * sysRefTxid and relon origin. The anbl substitution rule is the same and changes only the
     * local copy of to_a.
     */
    public static void insertManualCollabApproveRelon_at_VALIDATE(DSLContext ctx, Long txid, Long from_nid, Byte type, Long reln, Byte to_type, Long to_a, String to_s, Integer LastupdateHeight, Long relon_sponsor, Long sysRefTxid, Integer flathexint, byte rorign) {
        Long to_a_local = to_a;
        if(  DBHelper.anblable(type, to_type)
                && to_type < 31
                && to_s != null
                && to_s.length() > 0
                && to_type != 8
                && to_s.length() <= 63
        ) {
            to_a_local = DBHelper.makeOrGetUniqueAmblStrID(ctx, to_s, from_nid, type);
        }

        int result = ctx.insertInto(Relons.RELONS, Relons.RELONS.TRANSACTION_ID,
                        Relons.RELONS.FROM_NID,
                        Relons.RELONS.TYPE,
                        Relons.RELONS.RELN,
                        Relons.RELONS.TO_TYPE,
                        Relons.RELONS.TO_A,
                        Relons.RELONS.TO_S,
                        Relons.RELONS.HEIGHT,
                        Relons.RELONS.RELON_SPONSOR,
                        Relons.RELONS.SYS_REF_TXID,
                        Relons.RELONS.RORIGIN,
                        Relons.RELONS.FLATHEXINT)
                        .values(txid,
                                from_nid,
                                type,
                                reln,
                                to_type,
                                to_a_local,
                                to_s,
                                LastupdateHeight,
                                relon_sponsor,
                                sysRefTxid,
                                rorign,
                                flathexint
                        )
                        .onConflictDoNothing()
                        .execute();

        if( ANNE.getBlockchainProcessor().isLive() ) {
            logger.info("(insertManualC0llabApproveRelon_at_VALIDATE) txid {} rez:" + result, txid);
        }
    }


    /**
     * True when any current pending collab has FROM_NID equal to the argument, of any collab type.
     * The value is matched against the source column only.
     */
    public static boolean hasPendingCollab5(long to_nid) {
        return (boolean)Db.useDSLContext(
            ctx -> {

                SelectConditionStep<Collab3Record> request = ctx
                    .selectFrom(Collab3.COLLAB3)
                        .where(Collab3.COLLAB3.FROM_NID.eq(to_nid))
                        .and( Collab3.COLLAB3.LATEST.eq(true) )
                        .and(Collab3.COLLAB3.STATUS_TEXT.eq("p"));
                Collab3Record dbRecord = request.fetchAny();
                if (dbRecord == null) {
                    return false;
                } else {
                    return true;
                }

            }
        );
    }

    // Check to see if this voter has already voted on this collab.
    public static boolean hasAlreadyVoted(long senderNid, Long toA_txid) {
        // Looks for any governance vote by senderNid on the collab txid in RelonsAwareness, using
        // the same gov_relns list as governshipParticipants. A prior vote of any of the three
        // kinds returns true.
        return (boolean)Db.useDSLContext(
                ctx -> {

                    Collection<RelonsAwarenessRecord> relons = ctx
                            .selectFrom(RelonsAwareness.RELONS_AWARENESS)
                            .where(RelonsAwareness.RELONS_AWARENESS.FROM_NID.eq(senderNid)
                            .and(RelonsAwareness.RELONS_AWARENESS.TO_A.eq(toA_txid)
                            .and(RelonsAwareness.RELONS_AWARENESS.RELN.in(gov_relns))  ))
                            .fetch();
                    if (relons.size() > 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
        );

    }

    // Check if to-string 1)exists and 2)matches the class.
    public static Collab3Record getC3ByTextAndBe(Long class_nid, String to_s) {

        // Finds anbl ids whose whole string is to_s, ignoring case, so 'cat' does not find
        // 'concatenate'. It then returns any collab from one of those ids whose
        // BE equals class_nid. There is no status or LATEST filter, so decided and historic rows
        // can come back; it returns null when nothing matches.
        Collection<Long> nids = Db.useDSLContext(
                ctx -> ctx
                        .select(Anbls.ANBLS.NID)
                        .from(Anbls.ANBLS)
                        .where(Anbls.ANBLS.ANBLSTR.equalIgnoreCase(to_s))
                        .fetch()
                        .map(record -> record.get(Anbls.ANBLS.NID, Long.class))
        );

        if (nids != null && nids.size() != 0) {
            Collab3Record found = Db.useDSLContext(
                    ctx -> {
                        SelectConditionStep<Collab3Record> request = ctx
                                .selectFrom(Collab3.COLLAB3)
                                .where( Collab3.COLLAB3.FROM_NID.in(nids)
                                .and( Collab3.COLLAB3.BE.eq(class_nid) ) );
                        return request.fetchAny();
                    }
            );
            return found;
        }
        else {
            return null;
        }
    }

    // Removes every collab row of the neuron outright
    public static void deleteCollabs3(DSLContext ctx, long nid_to_destroy) {
        // Unlike neuronNuked_mustNukeCollabs, which keeps rows and marks them failed, this removes
        // every row with the neuron as FROM_NID, historic copies included. Collabs that point at
        // the neuron through TO_A or RELN are left in place.
        int c3s = ctx.delete(Collab3.COLLAB3).where(Collab3.COLLAB3.FROM_NID.eq(nid_to_destroy)).execute();
        NetworkParametersAnneBase npab = NetworkParametersAnneBase.getInstance();
        npab.AL1Log("collabs outright deleted:" + c3s);
    }

}
