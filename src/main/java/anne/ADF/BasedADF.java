/*
 * Models a tiered price schedule for a running volume total and reports it as JSON. The
 * constructor builds 105 tiers, with prices that rise by 0.00001 per tier. The total is kept in
 * memory. It is either fed per swap by runtimeVolumeAdd, which takes raw amounts in hundredths and
 * carries the remainder, or replaced wholesale by tallyTotalADFVolumeAndCount from a database sum.
 * Price and tier lookups walk the tiers, adding up their volumes until the total fits. getJO
 * assembles a snapshot that includes the tier table and the ticket and winner statistics from
 * calcWinners, which in turn calls addGainMetrics.
 */
package anne.ADF;

import anne.db.tables.Relons;
import anne.db.tables.RelonsPayment;
import anne.net.NetworkParametersAnneBase;
import anne.utils.Consts;
import anne.utils.TheMother;

import brs.db.sql.Db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.flywaydb.core.internal.util.Pair;
import org.jooq.Field;
import org.jooq.Record2;
import org.jooq.impl.DSL;

public class BasedADF {

	/**
	 * Held in whole units, already divided by 100, and read by every tier and price lookup.
	 */
	private Long totalADFVolume = 0L;
	/**
	 * Only getADFPriceTier writes this, so it is stale until that method runs.
	 */
	private Long volumeLeftInTier = 0L;
	private long swapCnt = 0;
	/**
	 * Hundredths left over from runtimeVolumeAdd, carried into the next call so small amounts
	 * still add up.
	 */
	private long runtimeRemainder = 0L;

	public long getSwapCnt() {
		return swapCnt;
	}

	public Long getVolumeLeftInTier() {
		return volumeLeftInTier;
	}

	public Long getTotalADFVolume() {
		return totalADFVolume;
	}

	/**
	 * Parses the raw amount in hundredths and adds the carried remainder, then moves whole
	 * hundreds into the total. Example: remainder 30 and input "250" give 280, so the total grows
	 * by 2 and the remainder becomes 80. Long.parseLong throws NumberFormatException on
	 * non-numeric text before any field changes.
	 */
	public void runtimeVolumeAdd(String to_s) {
		Long added = Long.parseLong(to_s) + runtimeRemainder;
		runtimeRemainder = added % 100L;
		added = added / 100L;
		this.totalADFVolume += added;
		swapCnt++;
    }

	/**
	 * Sets the total directly and leaves the remainder and swap count untouched.
	 */
	public void setTotalADFVolume_TESTING(long totalSold) {
		totalADFVolume = totalSold;
	}

	/**
	 * Immutable pair, so handing out references to it cannot alter the schedule.
	 */
	private static class Tier {

		private final long volume;     // coins available in this tier
		private final double price;    // price per coin in this tier

		public Tier(long volume, double price) {
			this.volume = volume;
			this.price = price;
		}

		public long getVolume() {
			return volume;
		}

		public double getPrice() {
			return price;
		}

	}

	private final List<Tier> tiers = new ArrayList<>();

	/**
	 * Each new instance rebuilds the tiers and prints generateTiers diagnostics to stdout.
	 */
	public BasedADF() {
		generateTiers();
	}

	/**
	 * Builds 50 rising tiers (10 each at 100M to 500M), 5 peak tiers at 1B and 50 falling tiers
	 * (500M down to 100M), for 105 tiers holding 35,000,000,000 in all.
	 */
	private void generateTiers() {
		double startPrice = 0.00003;
		long baseVolume = 100_000_000L;

		List<Long> volumePatterns = new ArrayList<>();
		List<Integer> tierCounts = new ArrayList<>();

		// Rising phase: 5 groups of 10 tiers each (50 tiers total)
		for (int set = 1; set <= 5; set++) {
			volumePatterns.add(baseVolume * set);  // 100M, 200M, 300M, 400M, 500M
			tierCounts.add(10);
		}

		// Peak level: 5 tiers at 1 billion
		volumePatterns.add(1_000_000_000L);  // 1 billion peak
		tierCounts.add(5);  // only 5 tiers at peak

		// Falling phase: 5 groups of 10 tiers each, volume decreases by 100M per group
		for (int set = 5; set >= 1; set--) {
			volumePatterns.add(baseVolume * set);  // 500M, 400M, 300M, 200M, 100M
			tierCounts.add(10);
		}

		double currentPrice = startPrice;

		// Generate tiers
		for (int patternIndex = 0; patternIndex < volumePatterns.size(); patternIndex++) {
			long volume = volumePatterns.get(patternIndex);
			int tiersCount = tierCounts.get(patternIndex);

			for (int i = 0; i < tiersCount; i++) {
				this.tiers.add(new Tier(volume, currentPrice));
				// The price keeps climbing across all groups, so tier n is priced 0.00003 +
				// (n-1)·0.00001 by repeated double addition, which makes tier 105 0.00107.
				currentPrice += 0.00001;  // increment price by 0.00001 each tier
			}
		}

		// Calculate total tiers and expected final price
		int totalTiers = tierCounts.stream().mapToInt(Integer::intValue).sum();
		// Computed from the formula rather than read from the list, then compared with 0.00107
		// within 0.000001.
		double finalPrice = startPrice + (0.00001 * (totalTiers - 1));

		System.out.println("Total tiers generated: " + totalTiers);
		System.out.println("Final price: " + String.format("%.5f", finalPrice));
		System.out.println("Expected final price: " + "0.00107");
		System.out.println("Match: " + (Math.abs(finalPrice - 0.00107) < 0.000001));
	}

	/**
	 * Adds the volume as given, with no division by 100 and no swap count, unlike
	 * runtimeVolumeAdd.
	 */
	public double addVolumeAndGetPrice(long additionalVolume) {
		this.totalADFVolume += additionalVolume;
		return getADFAnnecoinPrice();
	}

	/**
	 * The boundary is inclusive: a total of exactly 100M stays at the tier 1 price of 0.00003,
	 * while 100M+1 moves to tier 2. A total of 0 gives tier 1, and any total beyond 35B gives the
	 * last tier's price.
	 */
	public double getADFAnnecoinPrice() {
		long cumulativeVolume = 0;

		for (Tier tier : tiers) {
			cumulativeVolume += tier.getVolume();
			if (totalADFVolume <= cumulativeVolume) {
				return tier.getPrice();
			}
		}

		return tiers.get(tiers.size() - 1).getPrice();
	}

	/**
	 * Uses the same walk as the price lookup but returns a 1-based tier number and caches the
	 * headroom as a side effect. Example: total 150M reaches cumulative 200M at tier 2, so it
	 * returns 2 and leaves 50M. Past the end it returns 105 with 0 left.
	 */
	public int getADFPriceTier() {
		long cumulativeVolume = 0;

		for (int i = 0; i < tiers.size(); i++) {
			cumulativeVolume += tiers.get(i).getVolume();
			if (totalADFVolume <= cumulativeVolume) {
				this.volumeLeftInTier = cumulativeVolume - totalADFVolume;
				return i + 1;
			}
		}
		this.volumeLeftInTier = 0L;
		return tiers.size();
	}

	/**
	 * Gives the same value that getADFPriceTier caches but writes no field. Example: 150M uses 50M
	 * of tier 2's 200M, leaving 150M.
	 */
	public long getRemainingVolumeInCurrentTier() {
		long cumulativeVolume = 0;

		for (int i = 0; i < tiers.size(); i++) {
			cumulativeVolume += tiers.get(i).getVolume();
			if (totalADFVolume <= cumulativeVolume) {
				long volumeUsedInThisTier = totalADFVolume - (cumulativeVolume - tiers.get(i).getVolume());
				return tiers.get(i).getVolume() - volumeUsedInThisTier;
			}
		}

		return 0;
	}

	/**
	 * 35,000,000,000 for the schedule built by generateTiers.
	 */
	public long getTotalVolumeAvailable() {
		return tiers.stream()
				.mapToLong(Tier::getVolume)
				.sum();
	}

	/**
	 * A new list is returned, but the Tier objects inside it are the same instances.
	 */
	public List<Tier> getAllTiers() {
		return new ArrayList<>(tiers);
	}

	public void printTiers() {
		System.out.println("Coins available\tPrice");

		long cumulativeVolume = 0;
		for (Tier tier : tiers) {
			cumulativeVolume += tier.getVolume();
			System.out.printf("%,d\t%.5f%n", tier.getVolume(), tier.getPrice());
		}

		System.out.println("\nTotal volume across all tiers: " + String.format("%,d", cumulativeVolume));
	}

	/**
	 * Replaces the in-memory total and swap count with a recount from the database. It sums TO_S
	 * over rows from the fund with TYPE 7 and TO_TYPE 4, divides by 100, and counts those rows.
	 */
	public Long[] tallyTotalADFVolumeAndCount() {
		//From my system user, swaps from any type, full from annecoin
		//FROM_NID = 7770353147211057540L,
		//TYPE = 7,
		//TO_TYPE = 4
		/* 
			Level | Volume per Tier | Total Volume to Date | Tiers Sold | Price
			Level 1 (10 tiers) | 100,000,000 coins/tier | 1,000,000,000 | Tiers 1–10 | 0.00003 → 0.00012
			Level 2 (10 tiers) | 200,000,000 coins/tier | 3,000,000,000 | Tiers 11–20 | 0.00013 → 0.00022
			Level 3 (10 tiers) | 300,000,000 coins/tier | 6,000,000,000 | Tiers 21–30 | 0.00023 → 0.00032
			Level 4 (10 tiers) | 400,000,000 coins/tier | 10,000,000,000 | Tiers 31–40 | 0.00033 → 0.00042
			Level 5 (10 tiers) | 500,000,000 coins/tier | 15,000,000,000 | Tiers 41–50 | 0.00043 → 0.00052
			Peak Level (5 tiers) | 1,000,000,000 coins/tier | 20,000,000,000 | Tiers 51–55 | 0.00053 → 0.00057
			Level 5 Down (10 tiers) | 500,000,000 coins/tier | 25,000,000,000 | Tiers 56–65 | 0.00058 → 0.00067
			Level 4 Down (10 tiers) | 400,000,000 coins/tier | 29,000,000,000 | Tiers 66–75 | 0.00068 → 0.00077
			Level 3 Down (10 tiers) | 300,000,000 coins/tier | 32,000,000,000 | Tiers 76–85 | 0.00078 → 0.00087
			Level 2 Down (10 tiers) | 200,000,000 coins/tier | 34,000,000,000 | Tiers 86–95 | 0.00088 → 0.00097
			Level 1 Down (10 tiers) | 100,000,000 coins/tier | 35,000,000,000 | Tiers 96–105 | 0.00098 → 0.00107
		 */

		Long[] result = Db.useDSLContext(ctx -> {
			try {

				// coalesce turns an empty match into 0 instead of a null sum, and the division by
				// 100 applies the same hundredths scaling as runtimeVolumeAdd.
				Record2<BigDecimal, Integer> record = ctx
						.select(
								DSL.coalesce(DSL.sum(Relons.RELONS.TO_S.cast(BigDecimal.class)), BigDecimal.ZERO).div(100),
								DSL.count()
						)
						.from(Relons.RELONS)
						.where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_DEV_FUND))
						.and(Relons.RELONS.TO_TYPE.eq((byte) 4))
						.and(Relons.RELONS.TYPE.eq((byte) 7))
						.fetchOne();

				if (record != null) {
					BigDecimal volume = record.value1();
					Integer count = record.value2();
					// longValue drops any fraction the division left.
					return new Long[] {
							volume != null ? volume.longValue() : 0L,
							count != null ? count.longValue() : 0L
					};
				}
				return new Long[] {0L, 0L};
			} catch (Exception e) {
				NetworkParametersAnneBase.getInstance().scatLog("Error calculating swap stats " + e);
				// On failure the current in-memory values are returned, so the assignment below
				// keeps them as they were.
				return new Long[] {this.totalADFVolume, this.swapCnt};
			}
		});

		// Any result that is not a two-element array resets both counters to zero.
		if (result != null && result.length == 2) {
			this.totalADFVolume = result[0];
			this.swapCnt = result[1];
			// The recount already covers every stored amount, so the carried hundredths are
			// discarded.
			this.runtimeRemainder = 0L;
		} else {
			this.totalADFVolume = 0L;
			this.swapCnt = 0L;
		}
		return result;
	}





	/**
	 * Runs two queries over fund rows whose RELN marks a numiner entry and whose TO_A is not the
	 * fund itself. The first counts all tickets. The second keeps only rows with a SYS_REF_TXID,
	 * left-joins their payments, counts them and sums ANNIES divided by 100. Rate and gain fields
	 * are added only when at least one ticket exists.
	 */
	public void calcWinners(JsonObject jo, Long coins_purchased) {
		// Get total free numiner tickets issued
		int totalTickets = Db.useDSLContext(ctx -> {
			return ctx.selectCount()
					.from(Relons.RELONS)
					.where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_DEV_FUND))
					.and(Relons.RELONS.RELN.eq(Consts.NID_NUMINER_ENTRY))
					.and(Relons.RELONS.TO_A.notEqual(Consts.NID_ANNE_DEV_FUND))
					.fetchOne(0, Integer.class);
		});

		// Get winner count and total coins won in one query
		Pair<Integer, Long> result = Db.useDSLContext(ctx -> {
			Field<Long> sumField = DSL.sum(RelonsPayment.RELONS_PAYMENT.ANNIES.cast(Long.class))
					.div(100)
					.cast(Long.class)
					.as("total_coins_won");

			Field<Integer> countField = DSL.count(Relons.RELONS.SYS_REF_TXID).as("winner_count");

			Record2<Integer, Long> record = ctx.select(countField, sumField)
					.from(Relons.RELONS)
					.leftJoin(RelonsPayment.RELONS_PAYMENT)
					.on(RelonsPayment.RELONS_PAYMENT.TRANSACTION_ID.eq(Relons.RELONS.SYS_REF_TXID))
					.where(Relons.RELONS.FROM_NID.eq(Consts.NID_ANNE_DEV_FUND))
					.and(Relons.RELONS.RELN.eq(Consts.NID_NUMINER_ENTRY))
					.and(Relons.RELONS.TO_A.notEqual(Consts.NID_ANNE_DEV_FUND))
					.and(Relons.RELONS.SYS_REF_TXID.isNotNull())
					.fetchOne();

			int winnerCount = record != null ? record.value1() : 0;
			// SUM yields null when there are no winners yet
			Long totalCoinsWon = record != null && record.value2() != null ? record.value2() : 0L;

			return Pair.of(winnerCount, totalCoinsWon);
		});

		int winningTickets = result.getLeft();
		Long totalCoinsWon = result.getRight();

		// Add basic stats to JsonObject
		jo.addProperty("total_free_numiner_tickets", totalTickets);
		jo.addProperty("winning_tickets", winningTickets);
		jo.addProperty("total_coins_won", totalCoinsWon);

		// Calculate and add percentage
		if (totalTickets > 0) {
			// Example: 25 winners out of 200 tickets gives "12.50".
			double winRate = (winningTickets * 100.0) / totalTickets;
			jo.addProperty("win_rate_percent", String.format("%.2f", winRate));
			addGainMetrics(jo, totalCoinsWon, coins_purchased);
		}
	}

	/**
	 * Add gain metrics to JsonObject
	 */
	public void addGainMetrics(JsonObject jo, long totalCoinsWon, long coins_purchased) {
		// Returns early with fixed placeholder fields so the division below never divides by zero.
		if (coins_purchased == 0) {
			jo.addProperty("effective_gain", 1.0);
			jo.addProperty("gain_percentage", "0.00%");
			jo.addProperty("gain_description", "No purchases yet");
			return;
		}

		double baseGain = (double) totalCoinsWon / coins_purchased;
		double effectiveGain = 1.0 + baseGain;
		double gainPercent = baseGain * 100;

		jo.addProperty("bonus_coins", totalCoinsWon);
		jo.addProperty("purchased_coins", coins_purchased);
		jo.addProperty("bonus_ratio", baseGain);
		jo.addProperty("effective_gain", effectiveGain);
		jo.addProperty("gain_percentage", String.format("%.4f%%", gainPercent));
		jo.addProperty("gain_multiplier", String.format("%.6f", effectiveGain));
		jo.addProperty("display_gain", gainPercent >= 0.1 ?
				String.format("%.2f%% bonus", gainPercent) :
				String.format("%.4f%% bonus", gainPercent));

		// Add alternative displays
		if (gainPercent < 0.01) {
			jo.addProperty("bonus_per_million", String.format("%.0f", baseGain * 1_000_000));
			jo.addProperty("display_alt", String.format("%.0f bonus per million swapped", baseGain * 1_000_000));
		}

		// A zero ratio is skipped so 1/baseGain is never infinite.
		if (baseGain > 0) {
			jo.addProperty("bonus_description", String.format("1 bonus coin per %,.0f swapped", 1.0 / baseGain));
		}
	}



	/**
	 * When TheMother.adf_price_tier is 106 or more, the higher of the latest and broadcast prices
	 * is used; otherwise the latest price is used. Either way the initial 0.00003 is overwritten.
	 */
	public JsonObject getJO() {
		JsonObject jo = new JsonObject();
		//DECIDE WHAT PRICE TO USE HERE, IN SOME CHECKPOINT CASES, USE THE BROADCASTER PRICE....
		Double active_price = 0.00003;
		if(TheMother.adf_price_tier>=106) {//THE FINAL PEG
			if(TheMother.ANNECOIN_LATEST_USD_PRICE > TheMother.ANNECOIN_LATEST_USD_BROADCAST_PRICE) {
				active_price = TheMother.ANNECOIN_LATEST_USD_PRICE;
			}else {
				active_price = TheMother.ANNECOIN_LATEST_USD_BROADCAST_PRICE;
			}
		}else {
			active_price = TheMother.ANNECOIN_LATEST_USD_PRICE;
		}

		String formattedPricexx = String.format("%.6f", active_price);
		Long total_adf_volume = getTotalADFVolume();

		jo.addProperty("latest_annecoin_price", formattedPricexx);
		// Must come before the volume_left_in_tier line, because getADFPriceTier refreshes the
		// cached headroom that line reads.
		jo.addProperty("latest_adf_tier", getADFPriceTier());
		jo.addProperty("total_adf_volume", total_adf_volume);
		jo.addProperty("volume_left_in_tier", getVolumeLeftInTier());
		jo.addProperty("swap_cnt", getSwapCnt());

		JsonArray jsonArray = new JsonArray();
		long cumulativeVolume = 0;

		for (int i = 0; i < this.tiers.size(); i++) {
			Tier tier = this.tiers.get(i);
			cumulativeVolume += tier.getVolume();

			JsonObject jsonTier = new JsonObject();
			jsonTier.addProperty("tierNumber", i + 1);
			jsonTier.addProperty("volumePerTier", tier.getVolume());
			jsonTier.addProperty("cumulativeVolume", cumulativeVolume);
			jsonTier.addProperty("price", tier.getPrice());
			jsonTier.addProperty("priceFormatted", String.format("%.5f", tier.getPrice()));
			jsonArray.add(jsonTier);
		}

		jo.add("tiers", jsonArray);
		// The total volume doubles as the purchased-coin base for the gain ratio, and this call
		// runs both database queries.
		this.calcWinners(jo, total_adf_volume);

		return jo;
	}

	/**
	 * Arguments are evaluated left to right, so the tier is found first. Example: 2.5B passes 1B
	 * at tier 10 and 2.4B at tier 17, so it lands in tier 18 (cumulative 2.6B) at price 0.00020
	 * with 100M remaining.
	 */
	public static void main(String[] args) {
		BasedADF basedADF = new BasedADF();

		// Print all tiers
		basedADF.printTiers();

		System.out.println("\n=== Testing ===");

		// Test at various volume levels
		long[] testVolumes = {0, 50_000_000, 150_000_000, 1_000_000_000, 2_500_000_000L, 5_000_000_000L, 8_000_000_000L};

		for (long volume : testVolumes) {
			basedADF.setTotalADFVolume_TESTING(volume);
			System.out.printf("At volume: %,d -> Tier: %d, Price: %.5f, Remaining in tier: %,d%n",
					volume,
					basedADF.getADFPriceTier(),
					basedADF.getADFAnnecoinPrice(),
					basedADF.getRemainingVolumeInCurrentTier());
		}
	}
}
