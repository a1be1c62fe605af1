/*
 * Builds a rich list of at most 100 accounts, highest balance first. fetchAccountDetails runs one
 * SQL query joining account, account_balance, neurons and anbl. processRequest turns each returned
 * row into a JSON object with rank, id, balance and name.
 */
package anne.http.queries;

import anne.http.APITag;
import anne.utils.Conversions;

import brs.db.sql.Db;
import brs.http.APIServlet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

import org.jooq.Record4;
import org.jooq.Result;
import org.jooq.impl.DSL;

public final class GetRichList extends APIServlet.JsonRequestHandler {
	
	public GetRichList() {
		super(new APITag[] { APITag.HYPERGRAPH });
	}
	
	@Override
	protected JsonElement processRequest(HttpServletRequest req) {
		
		Result<Record4<Long, String, String, Integer>> results = fetchAccountDetails();
		
		JsonArray ja = new JsonArray();
		
		for (Record4<Long, String, String, Integer> record : results) {
			
			JsonObject jsonObject = new JsonObject();
			// rank comes from SQL RANK() over balance descending, so equal balances share a rank
			// and the next rank skips ahead: balances 500, 500, 300 get ranks 1, 1, 3.
			jsonObject.addProperty("rank", record.value4());
			/**
			 * convert the db str into a balance string
			 */
			String finalstr = record.value2();
			// A trailing "00" is stripped only when present, so "1500" becomes "15" while "1550"
			// stays as it is.
			if (finalstr.endsWith("00")) {
				finalstr = finalstr.substring(0, finalstr.length()-2);
			}

			
			jsonObject.addProperty("id", Conversions.getUnsignedString(record.value1()));
			// The balance sent is the query's second column, which is the stored balance divided
			// by 100 and cast to text.
			jsonObject.addProperty("balance", record.value2());
			jsonObject.addProperty("name",  record.value3());
			ja.add(jsonObject);
		}

		
		return ja;
	}

	public Result<Record4<Long, String, String, Integer>> fetchAccountDetails() {
	    // The joins are LEFT JOINs, but the WHERE clause requires latest = 1 on account_balance
	    // and neurons and is_active = 1. As a result, accounts without such matching rows drop out
	    // of the list.
	    return Db.useDSLContext(ctx -> ctx.select(
	        DSL.field("account.id").cast(Long.class).as("nid"),
	        DSL.field("account_balance.balance").divide(100).cast(String.class).as("balance"), // avoid the last two 0s for the display
	        DSL.field("anbl.anblstr").cast(String.class).as("name"),
					DSL.rank().over(
							DSL.orderBy(DSL.field("account_balance.balance").desc()))
							.as("rank"))
	        .from(DSL.table("account"))
	        .leftJoin(DSL.table("account_balance"))
	        .on(DSL.field("account.id").eq(DSL.field("account_balance.id")))
	        .leftJoin(DSL.table("neurons"))
	        .on(DSL.field("neurons.nid").eq(DSL.field("account.id")))
	        .leftJoin(DSL.table("anbl"))
	        .on(DSL.field("neurons.anbl_id").eq(DSL.field("anbl.anbl_id")))
	        .where(DSL.field("account.latest").eq(1),
	               DSL.field("account_balance.latest").eq(1),
	               DSL.field("neurons.latest").eq(1),
	               DSL.field("neurons.is_active").eq(1))
	        .orderBy(DSL.field("account_balance.balance").desc())
	        .limit(100)
	        .fetch());
	}
	
}
