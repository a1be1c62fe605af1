/*
 * Wraps a collection of narr records as a named result pool, with a pool number, a type tag and
 * free-form debug text that callers set through the public fields, and can dump all of it to the
 * log.
 */
package anne.utils;

import anne.db.tables.records.NarrRecord;
import anne.http.queries.QueryByRelonJSON;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PoolCdx { 
    public Collection<NarrRecord> pool;
    /**
     * Defaults are empty strings, so the one- and two-argument constructors leave the name and
     * debug text empty rather than null.
     */
    public String results_pool_name = "";
    public String debug = "";
    public int poolNum = 0;
    public String poolType = "";
    private static final Logger logger = LoggerFactory.getLogger(QueryByRelonJSON.class);

    public PoolCdx(Collection<NarrRecord> pool) {
        this.pool = pool;
    }
    public PoolCdx(Collection<NarrRecord> pool, String rpn) {
        this.pool = pool;
        this.results_pool_name = rpn;
    }
    public PoolCdx(Collection<NarrRecord> pool, String rpn, String debug) {
        this.pool = pool;
        this.results_pool_name = rpn;
        this.debug = debug;
    }

    public Collection<NarrRecord> getPool() {
        return this.pool;
    }

    /**
     * A null poolType never matches; otherwise this is an exact, case-sensitive comparison, e.g.
     * poolType "abc" matches "abc" but not "ABC".
     */
    public Boolean poolTypeCheck(String str) {
        if (this.poolType == null) {
            return false;
        }

        return this.poolType.equals(str);
    }

    /**
     * Logs one info line per non-null field between banner lines; a null pool is still reported,
     * as 0 results, rather than skipped.
     */
    public void printDebug() {
        logger.info("****** pool #" + this.poolNum + " debug ******");
        if (this.results_pool_name != null) {
            logger.info("results pool name:" + this.results_pool_name);
        }
        if (this.pool != null) {
            logger.info("results: " + this.pool.size());
        }
        else {
            logger.info("results: 0");
        }
        if (this.poolType != null) {
            logger.info("poolType: " + this.poolType);
        }
        if (this.debug != null) {
            logger.info("debug:" + this.debug);
        }
        logger.info("************************");
    }
}
