/*
 * Looks up the newest release records published by the annode identity (node zip, Windows x64 zip
 * and snapshot) and returns their nids beside the running and latest version. One query fetches
 * every Narr row from that identity with one of the three relation nids, highest height first. The
 * loop keeps the first row of each kind, and the latest version is read from the node zip nid
 * through DBHelper.getToS. Kinds with no row are reported as empty strings.
 */
package anne.http.net;

import anne.ANNE;
import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.props.Props;
import anne.utils.Consts;
import anne.utils.Consts2;
import anne.utils.Conversions;
import anne.utils.DBHelper;

import brs.LegacyException;
import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

public final class LatestReleases extends APIServlet.JsonRequestHandler {

    public LatestReleases() {
        super(new APITag[]{APITag.HYPERGRAPH, APITag.A2A});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {

        Integer height = ANNE.getBlockchain().getHeight();
        String v = ANNE.VERSION.toString();
        // The version relation nid is written in unsigned decimal and converted to the signed long
        // form used by the table columns.
        Long v_nid = Conversions.getSignedLong("7777777777000000067");
        ArrayList<Long> relns = new ArrayList<Long>();
        relns.add(Consts2.NID_ANNE_NODE_ZIP);
        relns.add(Consts2.NID_ANNE_NODE_WIN64_ZIP);
        relns.add(Consts2.NID_MARIA_SNAP);
        Collection<NarrRecord> rels = Db.useDSLContext(ctx -> {
            return ctx.selectFrom(Narr.NARR).where(Narr.NARR.FROM_NID.eq(Consts.NID_ID_ANNODE)).and(Narr.NARR.RELN.in(relns)).orderBy(Narr.NARR.HEIGHT.desc()).fetch();
        });

        // With no release rows at all, the running version is also reported as the latest, and the
        // three nid fields and the snapshot name are left out of the response entirely.
        if (rels.size() == 0) {
            JsonObject jObj = new JsonObject();
            jObj.addProperty("height", height);
            jObj.addProperty("this_version", v);
            jObj.addProperty("latest_version", v);
            jObj.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));
            return jObj;
        }

        Long last_anne_node_zip = null;
        Long last_anne_nodew64zip = null;
        Long last_mariah_snap = null;
        String latest_v = "";
        String snapname = "";

        // records are newest first; keep the first of each kind
        for (NarrRecord rel : rels) {
            if (rel.getReln().equals(Consts2.NID_ANNE_NODE_ZIP)) {
                if (last_anne_node_zip != null) continue;
                last_anne_node_zip = rel.getToA();
                // Each break fires only when the other two kinds are already set, so the scan
                // stops as soon as all three are found and reads no older rows.
                if (last_anne_nodew64zip != null && last_mariah_snap != null) break;
            } else if (rel.getReln().equals(Consts2.NID_ANNE_NODE_WIN64_ZIP)) {
                if (last_anne_nodew64zip != null) continue;
                last_anne_nodew64zip = rel.getToA();
                if (last_anne_node_zip != null && last_mariah_snap != null) break;
            } else if (rel.getReln().equals(Consts2.NID_MARIA_SNAP)) {
                if (last_mariah_snap != null) continue;
                last_mariah_snap = rel.getToA();
                // The display name is looked up only for the newest snapshot row, since older
                // snapshot rows are skipped above.
                snapname = DBHelper.getTextFromNid(last_mariah_snap);
                if (last_anne_node_zip != null && last_anne_nodew64zip != null) break;
            }
        }

        // latest_version comes from the newest node zip record only; the Windows and snapshot
        // records play no part in it.
        latest_v = DBHelper.getToS(last_anne_node_zip, v_nid, (byte) 7);

        JsonObject jObj = new JsonObject();
        jObj.addProperty("height", height);
        jObj.addProperty("this_version", v);
        jObj.addProperty("latest_version", latest_v);
        jObj.addProperty("network", ANNE.getPropertyService().getString(Props.NETWORK_NAME));
        if (last_anne_node_zip == null) {
            jObj.addProperty("annode_zip_nid", "");
        } else {
            jObj.addProperty("annode_zip_nid", Conversions.getUnsignedString(last_anne_node_zip));
        }
        if (last_anne_nodew64zip == null) {
            jObj.addProperty("annode_win_x64_zip_nid", "");
        } else {
            jObj.addProperty("annode_win_x64_zip_nid", Conversions.getUnsignedString(last_anne_nodew64zip));
        }
        if (last_mariah_snap == null) {
            jObj.addProperty("mariah_snap_nid", "");
        } else {
            jObj.addProperty("mariah_snap_nid", Conversions.getUnsignedString(last_mariah_snap));
        }
        // snapname starts as "" and stays so when no snapshot row exists; a null name from
        // getTextFromNid is also sent as "".
        if (snapname == null) {
            jObj.addProperty("mariah_snap_name", "");
        } else {
            jObj.addProperty("mariah_snap_name", snapname);
        }

        return jObj;
    }
}
