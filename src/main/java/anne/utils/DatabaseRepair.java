/*
 * Repairs per-account history in account_balance toward three rules. Each id should have one row
 * flagged latest = 1, that row should be at the id's highest height, and no latest = 0 row should
 * sit above it. eliminateZombies runs raw SQL steps in one Db.useDSLContext callback, logging the
 * account count and balance total of flagged rows before and after, then calls verifyRules to
 * count what remains. hasZombies asks the same three questions in one EXISTS query.
 * safeEliminateZombies chains the two and throws if violations survive. The statements use
 * MySQL-style DELETE alias FROM and UPDATE ... JOIN syntax.
 */
package anne.utils;

import brs.db.sql.Db;

import java.math.BigDecimal;

import org.jooq.DSLContext;
import org.jooq.Record;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseRepair {
	private static final Logger logger = LoggerFactory.getLogger(DatabaseRepair.class);

	/**
	 * Main entry point - completely eliminate all zombies from database
	 * Enforces the three rules
	 */
	public static void eliminateZombies() {
		logger.info("Eliminating zombies (enforcing Rules 1-3)...");
		long startTime = System.currentTimeMillis();

		Db.useDSLContext(ctx -> {
			// Get before stats
			Record before = ctx.fetchOne(
					"SELECT COUNT(DISTINCT id) as accounts, " +
							"       COALESCE(SUM(balance), 0) as total_balance " +
							"FROM account_balance WHERE latest = 1"
					);
			long accountsBefore = before.get("accounts", Long.class);
			// COALESCE keeps the sum non-null on an empty flagged set, so balanceBefore is always
			// a number for the later subtract.
			BigDecimal balanceBefore = before.get("total_balance", BigDecimal.class);

			logger.info("BEFORE: {} accounts, balance = {}", accountsBefore, balanceBefore);

			// Rule 3: Delete records ABOVE latest=1 first
			logger.info("Enforcing Rule 3: Deleting records above latest=1...");
			// Removes unflagged rows above any flagged row of the same id. For example, flagged at
			// 10 and unflagged at 12 deletes the row at 12. Running this first means the next step
			// finds 10 as the max height and keeps it flagged, instead of promoting the newer
			// unflagged row.
			int aboveDeleted = ctx.execute(
					"DELETE ab FROM account_balance ab " +
							"WHERE ab.latest = 0 " +
							"  AND EXISTS ( " +
							"    SELECT 1 FROM account_balance ab2 " +
							"    WHERE ab2.id = ab.id " +
							"      AND ab2.latest = 1 " +
							"      AND ab2.height < ab.height " +
							"  )"
					);
			logger.info("  Deleted {} records above latest=1", aboveDeleted);

			// Rule 2: Fix latest=1 records that are NOT at max height
			logger.info("Enforcing Rule 2: Fixing latest=1 not at max height...");
			// Flags the max-height row of an id when that row is unflagged. For example, an id
			// whose rows at heights 5 and 8 are both latest = 0 gets its row at 8 flagged.
			int wrongLatestFixed = ctx.execute(
					"UPDATE account_balance ab " +
							"JOIN ( " +
							"  SELECT id, MAX(height) as max_height " +
							"  FROM account_balance " +
							"  GROUP BY id " +
							") maxh ON ab.id = maxh.id AND ab.height = maxh.max_height " +
							"SET ab.latest = 1 " +
							"WHERE ab.latest = 0"
					);
			logger.info("  Fixed {} records to latest=1 at max height", wrongLatestFixed);

			// Fix stray latest=1
			int strayCleared = ctx.execute(
					"UPDATE account_balance ab " +
							"SET ab.latest = 0 " +
							"WHERE ab.latest = 1 " +
							"  AND ab.height < ( " +
							"    SELECT MAX(height) FROM account_balance ab2 WHERE ab2.id = ab.id " +
							"  )"
					);
			logger.info("  Cleared {} stray latest flags", strayCleared);

			// Rule 1: Fix accounts with multiple latest=1 (keep highest height)
			logger.info("Enforcing Rule 1: Fixing multiple latest=1...");
			// Compares each flagged row's (id, height) with the id's highest flagged height and
			// clears the flag where they differ. For example, flagged heights 7 and 9 leave only 9
			// flagged.
			int duplicateFixed = ctx.execute(
					"UPDATE account_balance ab " +
							"SET ab.latest = 0 " +
							"WHERE ab.latest = 1 " +
							"  AND (ab.id, ab.height) != ( " +
							"    SELECT id, MAX(height) " +
							"    FROM account_balance ab2 " +
							"    WHERE ab2.id = ab.id " +
							"      AND ab2.latest = 1 " +
							"    GROUP BY id " +
							"  )"
					);
			logger.info("  Fixed {} duplicate latest=1 records", duplicateFixed);

			// Get after stats
			Record after = ctx.fetchOne(
					"SELECT COUNT(DISTINCT id) as accounts, " +
							"       COALESCE(SUM(balance), 0) as total_balance " +
							"FROM account_balance WHERE latest = 1"
					);
			long accountsAfter = after.get("accounts", Long.class);
			BigDecimal balanceAfter = after.get("total_balance", BigDecimal.class);
			// The change in total balance is only logged; a nonzero value does not stop or undo
			// the repair.
			BigDecimal balanceChange = balanceAfter.subtract(balanceBefore);

			logger.info("AFTER: {} accounts, balance = {}", accountsAfter, balanceAfter);
			logger.info("Balance change: {}", balanceChange);

			// Verify all rules satisfied
			boolean rulesSatisfied = verifyRules(ctx);
			if (rulesSatisfied) {
				logger.info("✅ All rules satisfied!");
			} else {
				logger.error("❌ Rules still violated!");
			}
		});

		long duration = System.currentTimeMillis() - startTime;
		logger.info("Zombie elimination completed in {} ms", duration);
	}

	/**
	 * Check if any zombies exist (violations of three rules)
	 * @return true if zombies found, false if clean
	 */
	public static boolean hasZombies() {
		// The three UNION ALL branches test Rules 1, 2 and 3 in order. EXISTS is true as soon as
		// any branch yields a row.
		return Db.useDSLContext(ctx -> {
			String checkSql = 
					"SELECT EXISTS ( " +
							"  SELECT 1 FROM account_balance " +
							"  WHERE latest = 1 " +
							"  GROUP BY id " +
							"  HAVING COUNT(*) > 1 " +
							"  UNION ALL " +
							"  SELECT 1 FROM account_balance ab " +
							"  WHERE ab.latest = 1 " +
							"    AND ab.height < (SELECT MAX(height) FROM account_balance ab2 WHERE ab2.id = ab.id) " +
							"  UNION ALL " +
							"  SELECT 1 FROM account_balance ab " +
							"  WHERE ab.latest = 0 " +
							"    AND ab.height > ( " +
							"      SELECT MAX(height) FROM account_balance ab2 " +
							"      WHERE ab2.id = ab.id AND ab2.latest = 1 " +
							"    ) " +
							"  LIMIT 1 " +
							") as has_zombies";

			Record result = ctx.fetchOne(checkSql);
			return result != null && result.get("has_zombies", Boolean.class);
		});
	}

	/**
	 * Verify all three rules are satisfied
	 */
	private static boolean verifyRules(DSLContext ctx) {
		// Rule 1: One latest=1 per id
		Record rule1 = ctx.fetchOne(
				"SELECT COUNT(*) as violations FROM ( " +
						"  SELECT id FROM account_balance WHERE latest = 1 " +
						"  GROUP BY id HAVING COUNT(*) != 1 " +
						") violations"
				);

		// Rule 2: latest=1 at max height
		Record rule2 = ctx.fetchOne(
				"SELECT COUNT(*) as violations FROM account_balance ab " +
						"WHERE ab.latest = 1 " +
						"  AND ab.height < (SELECT MAX(height) FROM account_balance ab2 WHERE ab2.id = ab.id)"
				);

		// Rule 3: latest=0 at or below latest=1
		Record rule3 = ctx.fetchOne(
				"SELECT COUNT(*) as violations FROM account_balance ab " +
						"WHERE ab.latest = 0 " +
						"  AND ab.height > ( " +
						"    SELECT MAX(height) FROM account_balance ab2 " +
						"    WHERE ab2.id = ab.id AND ab2.latest = 1 " +
						"  )"
				);

		// Sums the three COUNT(*) results. Rule 1 counts ids with a flagged-row count other than
		// one, not rows. Any nonzero total logs each count and returns false.
		long violations = rule1.get("violations", Long.class) + 
				rule2.get("violations", Long.class) + 
				rule3.get("violations", Long.class);

		if (violations > 0) {
			logger.error("Rule violations detected:");
			logger.error("  Rule 1 (multiple latest=1): {}", rule1.get("violations", Long.class));
			logger.error("  Rule 2 (latest not at max): {}", rule2.get("violations", Long.class));
			logger.error("  Rule 3 (records above latest): {}", rule3.get("violations", Long.class));
			return false;
		}
		return true;
	}

	/**
	 * Safe wrapper that checks first, then repairs if needed
	 */
	public static void safeEliminateZombies() {
		// hasZombies runs twice: first to skip repair when nothing is wrong, then to confirm the
		// repair. Remaining violations raise an unchecked IllegalStateException to the caller.
		if (hasZombies()) {
			logger.warn("Zombies detected! Running elimination...");
			eliminateZombies();

			// Verify after repair
			if (hasZombies()) {
				logger.error("Zombie elimination FAILED! Manual intervention required.");
				throw new IllegalStateException("Failed to eliminate zombies");
			} else {
				logger.info("Zombie elimination successful!");
			}
		} else {
			logger.info("No zombies detected. Database is clean.");
		}
	}

}
