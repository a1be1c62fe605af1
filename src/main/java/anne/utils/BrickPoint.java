/*
 * Holds one brick point read from a node's outgoing links: an activation block, a minimum version
 * and a message. After construction, processBrick fills these fields from the database, checks
 * that all three were found and hands the object to the network parameters. It returns null after
 * recording a reason when any check fails. printBrick logs the current fields for inspection.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.net.NetworkParametersAnne;
import anne.net.NetworkParametersAnneBase;

import brs.Version;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrickPoint {

    public Long brick_nid = null;
    public String brickMsg = null;
    public String brickMinVersionStr = null;
    public Version brickMinVersion = null;
    /**
     * Zero means unset, so processBrick rejects a stored activation block of 0 as missing.
     */
    public int activationBlock = 0;
    public Boolean bVALID = false;
    public String invalid_reason = "";

    private static final Logger logger = LoggerFactory.getLogger(BrickPoint.class);

    public BrickPoint(Long nid)
    {
        this.brick_nid = nid;
    }

    public void printBrick()
    {
        if (brick_nid == null)
            return;
        logger.info("brick nid:"+brick_nid);
        logger.info("brick brickMinVersionStr:"+brickMinVersionStr);
        logger.info("brick activationBlock:"+activationBlock);
        logger.info("brick brickMsg:"+brickMsg);
        logger.info("brick valid:"+bVALID);
        if (!bVALID)
            logger.info("brick invalid_reason:"+invalid_reason);
    }

    /**
     * On success returns whatever setBrickPoint returns for this object, otherwise null with
     * invalid_reason set.
     */
    public BrickPoint processBrick()
    {
        NetworkParametersAnne.getInstance().scatLog("processBrick "+brick_nid);

        if (brick_nid == null)
        {
            bVALID = false;
            invalid_reason = "brick is null";
            return null;
        }

        Collection<NarrRecord> outs = DBHelper.getAllOuts(brick_nid);
        // Links with unknown relations are ignored, and a later link with the same relation
        // overwrites an earlier one.
        for(NarrRecord r : outs)
        {
            long reln = r.getReln();
            if (reln == Consts.NID_ANNODE_BRICK_PT_ACTIVATION_BLOCK.longValue())
            {
                // A non-numeric value makes parseInt throw NumberFormatException, which ends
                // processing before any check runs.
                activationBlock = Integer.parseInt(r.getToS());
            }
            else if (reln == Consts.NID_ANNODE_BRICK_PT_MIN_VERSION.longValue())
            {
                brickMinVersionStr = r.getToS();
                brickMinVersion = Version.parse(brickMinVersionStr);
            }
            else if (reln == Consts.NID_ANNODE_BRICK_PT_MSG.longValue())
            {
                brickMsg = r.getToS();
            }
        }

        // The checks run in a fixed order, so when several parts are missing only the first one's
        // reason is kept.
        if (activationBlock == 0)
        {
            bVALID = false;
            invalid_reason = "invalid brick, no activation block";
            NetworkParametersAnne.getInstance().scatLog("invalid brick, no activation block");
            return null;
        }
        if (brickMinVersion == null)
        {
            bVALID = false;
            invalid_reason = "invalid brick, no min version";
            NetworkParametersAnne.getInstance().scatLog("invalid brick, no min version");
            return null;
        }
        if (brickMsg == null)
        {
            bVALID = false;
            invalid_reason = "invalid brick, no msg";
            NetworkParametersAnne.getInstance().scatLog("invalid brick, no msg.");
            return null;
        }

        // we're ok
        return NetworkParametersAnneBase.getInstance().setBrickPoint(this);
    }

}
