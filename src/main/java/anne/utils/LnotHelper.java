package anne.utils;

import static anne.db.tables.AnneAuth.ANNE_AUTH;
import static anne.db.tables.Lnots.LNOTS;

import anne.ANNE;
import anne.db.tables.records.AnneAuthRecord;
import anne.db.tables.records.LnotsRecord;
import anne.net.NetworkParametersAnneBase;

import brs.db.sql.Db;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SelectConditionStep;

public class LnotHelper
{

    public static void addNote(DSLContext ctx, Long txid, Long asset_nid, Long area_nid, Long for_who_nid, Long from_nid, String msg)
    {
        // Don't insert notifications if blockchain isn't live
        if (!ANNE.getBlockchainProcessor().isLive()) {
            return;
        }
        LnotHelper.insertNotification(ctx, txid, asset_nid, area_nid, for_who_nid, from_nid, msg);
    }

    public static void addNote(Long txid, Long asset_nid, Long area_nid, Long for_who_nid, Long from_nid, String msg)
    {
        // Don't insert notifications if blockchain isn't live
        if (!ANNE.getBlockchainProcessor().isLive()) {
            return;
        }
        LnotHelper.insertNotification(txid, asset_nid, area_nid, for_who_nid, from_nid, msg);
    }

    // Notify every account recently active on this node
    public static void addNoteToAll(DSLContext ctx, Long txid, Long asset_nid, Long area_nid, Long from_nid, String msg)
    {
        ArrayList<Long> all_active_on_this_node = LnotHelper.getAllUsers(ctx);
        System.out.println("Lnot debug active on this node:" + all_active_on_this_node.size());

        for (int w = 0; w< all_active_on_this_node.size(); w++)
        {
            Long for_who_nid = all_active_on_this_node.get(w);
            insertNotification(ctx, txid, asset_nid, area_nid, for_who_nid, from_nid, msg);
        }
    }

    public static ArrayList<Long> getAllUsers(DSLContext ctx)
    {
        ArrayList<Long> nids = new ArrayList<Long>();

        LocalDateTime ldt = LocalDateTime.now();

        ldt = ldt.minusDays(24);

        SelectConditionStep<AnneAuthRecord> request = ctx
                .selectFrom(ANNE_AUTH)
                .where(ANNE_AUTH.LAST_TIME.greaterThan(ldt));

        Collection<AnneAuthRecord> auths = request.fetch();

        if (auths == null || auths.size() == 0)
        {
            return nids;
        }

        for(AnneAuthRecord auth : auths)
        {
            nids.add(auth.getAid());
        }

        return nids;
    }


    // For use when you only want to notify the cool kids
    public static void addNoteToMulti(DSLContext ctx, Long txid, Long asset_nid, Long area_nid, List<Long> for_who_nids, Long from_nid, String msg)
    {
        for (int w = 0; w< for_who_nids.size(); w++)
        {
            Long for_who_nid = for_who_nids.get(w);
            insertNotification(ctx, txid, asset_nid, area_nid, for_who_nid, from_nid, msg);
        }
    }

    // For use when you only want to notify the cool kids
    public static void addNoteToMulti(Long txid, Long asset_nid, Long area_nid, List<Long> for_who_nids, Long from_nid, String msg)
    {
        for (int w = 0; w< for_who_nids.size(); w++)
        {
            Long for_who_nid = for_who_nids.get(w);
            insertNotification(txid, asset_nid, area_nid, for_who_nid, from_nid, msg);
        }
    }


    // Fetch local notifications for a given account (NO ENFORCEMENT!) 
    public static Collection<LnotsRecord> getLNots(DSLContext ctx, Long nid)
    {
        SelectConditionStep<LnotsRecord> request = ctx
                .selectFrom(anne.db.tables.Lnots.LNOTS)
                .where(LNOTS.WHO_NID.eq(nid)
                .or(LNOTS.WHO_NID.eq(0L)))
                .and(LNOTS.ACTIVE.eq((byte)1));

        return request.fetch();
    }

    // Fetch local notifications for a given account (NO ENFORCEMENT!) 
    public static Collection<LnotsRecord> getLNots(Long nid)
    {
        Collection<LnotsRecord> dbRecords = null;
        dbRecords = Db.useDSLContext(ctx -> {

            SelectConditionStep<LnotsRecord> request = ctx
                    .selectFrom(anne.db.tables.Lnots.LNOTS)
                    .where(LNOTS.WHO_NID.eq(nid)
                    .or(LNOTS.WHO_NID.eq(0L)))
                    .and(LNOTS.ACTIVE.eq((byte)1));

            return request.fetch();
        });

        return dbRecords;
    }

    // any local notification related to the old txid gets moved to the new txid
    public static void updateLnotTXID(DSLContext ctx, Long txid_old, Long txid_new)
    {
        ctx
            .update(LNOTS)
            .set(LNOTS.TXID, txid_new)
            .where(LNOTS.TXID.eq(txid_old))
            .execute();
    }

    // any local notification related to the old txid gets moved to the new txid
    public static void updateLnotTXID(Long txid_old, Long txid_new)
    {
        Db.useDSLContext(ctx -> {
            ctx
                .update(LNOTS)
                .set(LNOTS.TXID, txid_new)
                .where(LNOTS.TXID.eq(txid_old))
                .execute();
        });
    }

    // replace the message of local notifications for a txid
    public static void updateLnot(DSLContext ctx, Long txid_old, String new_msg)
    {
        ctx
            .update(LNOTS)
            .set(LNOTS.MSG, new_msg)
            .where(LNOTS.TXID.eq(txid_old))
            .execute();
    }

    // Delete local notifications for a txid and a given account
    public static void deleteWithEnforce(DSLContext ctx, Long txid, Long for_who_nid)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.TXID.eq(txid))
            .and(LNOTS.WHO_NID.eq(for_who_nid))
            .execute();
    }


    //Delete All local notifications based on txid
    public static void removeLnotByTxid(DSLContext ctx, Long txid)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.TXID.eq(txid))
            .execute();
    }

    //Delete All local notifications based on txid
    public static void removeLnotsByTxidAndArea(DSLContext ctx, Long txid, Long area_nid)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.TXID.eq(txid))
            .and(LNOTS.AREA_NID.eq(area_nid))
            .execute();
    }


    //Delete All local notifications for user based on txid
    public static void removeLnotsByTxidAndWho(DSLContext ctx, Long txid, Long to_a)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.TXID.eq(txid))
            .and(LNOTS.WHO_NID.eq(to_a))
            .execute();
    }

    // Delete Lnots for an asset
    public static void removeLnotsByAsset(DSLContext ctx, Long asset_nid)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.ASSET_NID.eq(asset_nid))
            .execute();
    }

    // Delete Lnots for an asset within an area
    public static void removeLnotsByAssetAndArea(DSLContext ctx, Long asset_nid, Long area_nid)
    {
        ctx
            .delete(LNOTS)
            .where(LNOTS.ASSET_NID.eq(asset_nid))
            .and(LNOTS.AREA_NID.eq(area_nid))
            .execute();
    }


    // insert a local notification, or update message/height on conflict
    public static void insertNotification(DSLContext ctx, Long txid, Long asset_nid, Long area_nid, Long who_nid, Long from_who_nid, String msg)
    {
        // Check immediately if the toggle for generating notifications is on or off. If off, just return
        Boolean bDoNotifications = NetworkParametersAnneBase.getInstance().getDoLocalNotifcations();
        if (!bDoNotifications) {
            return;
        }

        // only add lnot if they are a current activated account
        if (!DBHelper.isActiveAAuth(who_nid))
        {
            return;
        }

        int result = ctx
            .insertInto(
                LNOTS,
                LNOTS.TXID,
                LNOTS.ASSET_NID,
                LNOTS.AREA_NID,
                LNOTS.WHO_NID,
                LNOTS.FROM_WHO_NID,
                LNOTS.MSG,
                LNOTS.HEIGHT,
                LNOTS.ACTIVE
            )
            .values(
                txid,
                asset_nid,
                area_nid,
                who_nid,
                from_who_nid,
                msg,
                ANNE.getBlockchain().getHeight(),
                (byte)1
            )
            .onConflict()
            .doUpdate()
            .set(LNOTS.MSG,msg)
            .set(LNOTS.HEIGHT, ANNE.getBlockchain().getHeight())
            .where(LNOTS.TXID.eq(txid)
            .and(LNOTS.ASSET_NID.eq(asset_nid))
            .and(LNOTS.WHO_NID.eq(who_nid)))
            .execute();

        if (result != 1)
        {
            System.out.println("trouble - *insertNotification*): " + result);
        }
    }

    // insert a local notification, or update message/height on conflict
    public static void insertNotification(Long txid, Long asset_nid, Long area_nid, Long who_nid, Long from_who_nid, String msg)
    {
        // Check immediately if the toggle for generating notifications is on or off. If off, just return
        Boolean bDoNotifications = NetworkParametersAnneBase.getInstance().getDoLocalNotifcations();
        if (!bDoNotifications) {
            return;
        }

        // only add lnot if they are a current activated account
        if (!DBHelper.isActiveAAuth(who_nid))
        {
            return;
        }

        Db.useDSLContext(ctx -> {

            int result = ctx
                .insertInto(
                    LNOTS,
                    LNOTS.TXID,
                    LNOTS.ASSET_NID,
                    LNOTS.AREA_NID,
                    LNOTS.WHO_NID,
                    LNOTS.FROM_WHO_NID,
                    LNOTS.MSG,
                    LNOTS.HEIGHT,
                    LNOTS.ACTIVE
                )
                .values(
                    txid,
                    asset_nid,
                    area_nid,
                    who_nid,
                    from_who_nid,
                    msg,
                    ANNE.getBlockchain().getHeight(),
                    (byte)1
                )
                .onConflict()
                .doUpdate()
                .set(LNOTS.MSG,msg)
                .set(LNOTS.HEIGHT, ANNE.getBlockchain().getHeight())
                .where(LNOTS.TXID.eq(txid)
                .and(LNOTS.ASSET_NID.eq(asset_nid))
                .and(LNOTS.WHO_NID.eq(who_nid)))
                .execute();

            if (result != 1)
            {
                System.out.println("trouble - *insertNotification*): " + result);
            }
        });
    }
}
