package anne.http.queries;

import anne.db.tables.Narr;
import anne.db.tables.records.NarrRecord;
import anne.http.APITag;
import anne.utils.Conversions;
import anne.utils.JsonHelper;
import anne.utils.PoolCdx;

import brs.db.sql.Db;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jooq.Condition;
import org.jooq.impl.DSL;

/**
 * Queries the hypergraph with a JSON list of relon patterns ("q"). Each pattern gives any of
 * "from", "type", "reln", "to_type", "to", "to_s", "be", "owned_by" (nids as unsigned strings) and
 * becomes a result pool of the NARR rows matching all of them. A pattern can chain on an earlier
 * pool by name: "from_pool" takes that pool's targets (to_a) as its from nids, "to_pool" takes that
 * pool's sources (from_nid) as its targets. "name" names the pool (default "p" + its number). The
 * rows of the last pool are returned; with "debug" each pool is also logged.
 */
public final class QueryByRelonJSON extends APIServlet.JsonRequestHandler {

  static String QUERY_PARAMETER = "q";
  static String DEBUG_PARAMETER = "debug";

  public QueryByRelonJSON() {
    super(new APITag[] { APITag.HYPERGRAPH }, QUERY_PARAMETER, DEBUG_PARAMETER);
  }

  @Override
  protected JsonElement processRequest(HttpServletRequest req) throws ParameterException {
    String q = req.getParameter(QUERY_PARAMETER);
    boolean debug = req.getParameter(DEBUG_PARAMETER) != null;
    JsonArray patterns;
    try {
      JsonElement parsed = JsonParser.parseString(q == null ? "" : q);
      patterns = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
      if (parsed.isJsonObject()) {
        patterns.add(parsed);
      }
    } catch (Exception e) {
      return JsonHelper.makeFailResponse("q must be a JSON list of relon patterns");
    }
    if (patterns.size() == 0) {
      return JsonHelper.makeFailResponse("q must hold at least one relon pattern");
    }

    Map<String, PoolCdx> pools = new HashMap<String, PoolCdx>();
    PoolCdx last = null;
    for (int n = 0; n < patterns.size(); n++) {
      if (!patterns.get(n).isJsonObject()) {
        return JsonHelper.makeFailResponse("pattern " + n + " is not an object");
      }
      JsonObject p = patterns.get(n).getAsJsonObject();
      List<Condition> conds = new ArrayList<Condition>();
      try {
        addNid(conds, p, "from", Narr.NARR.FROM_NID);
        addNid(conds, p, "reln", Narr.NARR.RELN);
        addNid(conds, p, "to", Narr.NARR.TO_A);
        addNid(conds, p, "be", Narr.NARR.BE);
        addNid(conds, p, "owned_by", Narr.NARR.OWNED_BY);
        if (p.has("type")) {
          conds.add(Narr.NARR.TYPE.eq(p.get("type").getAsByte()));
        }
        if (p.has("to_type")) {
          conds.add(Narr.NARR.TO_TYPE.eq(p.get("to_type").getAsByte()));
        }
        if (p.has("to_s")) {
          conds.add(Narr.NARR.TO_S.eq(p.get("to_s").getAsString()));
        }
      } catch (RuntimeException e) {
        return JsonHelper.makeFailResponse("pattern " + n + " has a bad value");
      }
      if (p.has("from_pool")) {
        PoolCdx src = pools.get(p.get("from_pool").getAsString());
        if (src == null) {
          return JsonHelper.makeFailResponse("pattern " + n + ": unknown pool " + p.get("from_pool").getAsString());
        }
        conds.add(Narr.NARR.FROM_NID.in(targets(src)));
      }
      if (p.has("to_pool")) {
        PoolCdx src = pools.get(p.get("to_pool").getAsString());
        if (src == null) {
          return JsonHelper.makeFailResponse("pattern " + n + ": unknown pool " + p.get("to_pool").getAsString());
        }
        conds.add(Narr.NARR.TO_A.in(sources(src)));
      }
      if (conds.isEmpty()) {
        return JsonHelper.makeFailResponse("pattern " + n + " matches everything");
      }
      Collection<NarrRecord> rows = Db.useDSLContext(ctx -> ctx.selectFrom(Narr.NARR).where(DSL.and(conds)).fetch());
      String name = p.has("name") ? p.get("name").getAsString() : "p" + n;
      PoolCdx pool = new PoolCdx(rows, name, p.toString());
      pool.poolNum = n;
      pool.poolType = p.has("from_pool") || p.has("to_pool") ? "chained" : "base";
      if (debug) {
        pool.printDebug();
      }
      pools.put(name, pool);
      last = pool;
    }
    return JsonHelper.processRelons(last.getPool());
  }

  private static void addNid(List<Condition> conds, JsonObject p, String key, org.jooq.TableField<NarrRecord, Long> field) {
    if (p.has(key)) {
      conds.add(field.eq(Conversions.getSignedLong(p.get(key).getAsString())));
    }
  }

  private static Set<Long> targets(PoolCdx pool) {
    Set<Long> nids = new HashSet<Long>();
    for (NarrRecord r : pool.getPool()) {
      if (r.getToA() != null) {
        nids.add(r.getToA());
      }
    }
    return nids;
  }

  private static Set<Long> sources(PoolCdx pool) {
    Set<Long> nids = new HashSet<Long>();
    for (NarrRecord r : pool.getPool()) {
      if (r.getFromNid() != null) {
        nids.add(r.getFromNid());
      }
    }
    return nids;
  }
}
