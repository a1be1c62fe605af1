/*
 * Models a YES/NO wager where a maker states odds as a share of 100,000. calculateOddsValue turns
 * a taker:maker ratio into that share. placeOffer checks its input, escrows the maker's risk and
 * builds an Offer, whose constructor works out how much taker risk it can absorb. acceptOffer
 * checks that a taker backs the opposite outcome within that capacity, escrows the stake, lowers
 * the capacity and returns the taker's payout. main runs both steps for a 10:1 and a 1:100 ratio.
 */
package anne.debug;

public class getImgTest {

    static class Offer {
        String makerID;
        String outcome; // e.g., "YES" or "NO"
        long risk;      // Maker's risk
        long oddsValue; // Maker's share of 100,000 (1 to 99,999)
        long availableTakerRisk; // Max risk takers can assume

        Offer(String makerID, String outcome, long risk, long oddsValue) {
            this.makerID = makerID;
            this.outcome = outcome.toUpperCase();
            this.risk = risk;
            this.oddsValue = oddsValue;
            // Must run after risk and oddsValue are set, because calculateTakerRisk reads them;
            // acceptOffer later lowers this value as takers fill the offer.
            this.availableTakerRisk = calculateTakerRisk();
        }

        // Calculate Taker's Risk from Maker's oddsValue
        long calculateTakerRisk() {
            if (oddsValue <= 0 || oddsValue >= 100_000) return 0;
            // Integer division truncates: risk 100 at oddsValue 9091 gives 9,090,900 / 9,091 =
            // 999, not 1000, and at oddsValue 99010 it gives 0.
            return risk * (100_000L - oddsValue) / oddsValue;
        }

        // Get Taker's implied ratio for display
        long[] getOddsRatio() {
            long takerPart = 100_000L - oddsValue;
            long makerPart = oddsValue;
            long gcd = gcd(takerPart, makerPart);
            // Dividing both parts by their gcd shows 50000 as 1:1, while 9091 stays 90909:9091
            // because that gcd is 1.
            return new long[]{takerPart / gcd, makerPart / gcd};
        }

        private long gcd(long a, long b) {
            while (b != 0) {
                long temp = b;
                b = a % b;
                a = temp;
            }
            return a;
        }
    }

    // Static Calculation: Get oddsValue from desired ratio
    public static long calculateOddsValue(long takerPart, long makerPart) {
        if (takerPart <= 0 || makerPart <= 0) {
            System.out.println("Error: Ratio parts must be positive.");
            return -1;
        }
        double ratio = (double) takerPart / makerPart; // Taker:Maker
        // Example: 10:1 gives 100000 / 11 = 9090.9, rounded to 9091; 1:100 gives 100000 / 1.01 =
        // 99009.9, rounded to 99010.
        long oddsValue = Math.round(100_000 / (ratio + 1));
        // Rounding can still land on a bound, e.g. 1,000,000:1 yields about 0.1, which rounds to
        // 0.
        if (oddsValue <= 0 || oddsValue >= 100_000) {
            System.out.println("Error: Calculated oddsValue out of range (1 to 99,999).");
            return -1;
        }
        return oddsValue;
    }

    // Main method with test cases
    public static void main(String[] args) {
        // Test 1: 10:1 ratio
        long oddsValue = calculateOddsValue(10, 1);
        System.out.println("oddsValue for 10:1 = " + oddsValue);
        Offer offer1 = placeOffer("Maker2", "YES", 100, oddsValue);
        if (offer1 != null) {
            acceptOffer(offer1, "Taker1", "NO", 1000L); // 10:1 ratio
        }

        // Test 2: 1:100 ratio
        oddsValue = calculateOddsValue(1, 100);
        System.out.println("oddsValue for 1:100 = " + oddsValue);
        Offer offer2 = placeOffer("Maker3", "YES", 100, oddsValue);
        if (offer2 != null) {
            acceptOffer(offer2, "Taker2", "NO", 1L); // 1:100 ratio
        }
    }

    // Place a new offer
    public static Offer placeOffer(String makerID, String outcome, long risk, long oddsValue) {
        if (!outcome.equalsIgnoreCase("YES") && !outcome.equalsIgnoreCase("NO")) {
            System.out.println("Error: Outcome must be YES or NO.");
            return null;
        }
        if (risk <= 0) {
            System.out.println("Error: Risk must be positive.");
            return null;
        }
        if (oddsValue <= 0 || oddsValue >= 100_000) {
            System.out.println("Error: Odds value must be between 1 and 99,999.");
            return null;
        }
        // Funds are escrowed only after every input check passes, so a rejected offer never ties
        // up the maker's risk.
        if (!escrowFunds(makerID, risk)) {
            System.out.println("Error: Failed to escrow funds.");
            return null;
        }
        Offer offer = new Offer(makerID, outcome, risk, oddsValue);
        long[] ratio = offer.getOddsRatio();
        System.out.printf("Offer placed: %s risks %d coins on %s at oddsValue %d (Ratio %d:%d, Taker risk: %d coins)%n",
                makerID, risk, outcome, oddsValue, ratio[0], ratio[1], offer.availableTakerRisk);
        return offer;
    }

    // Accept an offer
    public static long acceptOffer(Offer offer, String takerID, String takerOutcome, long takerRisk) {
        if (!takerOutcome.equalsIgnoreCase("YES") && !takerOutcome.equalsIgnoreCase("NO")) {
            System.out.println("Error: Taker outcome must be YES or NO.");
            return -1;
        }
        // The taker must take the opposite side; offer.outcome is already uppercased, and the
        // comparison ignores case anyway.
        if (!offer.outcome.equalsIgnoreCase(takerOutcome.equalsIgnoreCase("YES") ? "NO" : "YES")) {
            System.out.println("Error: Taker outcome must oppose maker's outcome.");
            return -1;
        }
        if (takerRisk <= 0) {
            System.out.println("Error: Taker risk must be positive.");
            return -1;
        }
        if (takerRisk > offer.availableTakerRisk) {
            System.out.println("Error: Taker risk exceeds available risk (" + offer.availableTakerRisk + " coins).");
            return -1;
        }
        if (!escrowFunds(takerID, takerRisk)) {
            System.out.println("Error: Failed to escrow taker's funds.");
            return -1;
        }
        // Capacity drops only after escrow succeeds, so a failed acceptance leaves the offer
        // unchanged.
        offer.availableTakerRisk -= takerRisk;
        // The payout is the stake plus stake × oddsValue / (100000 − oddsValue), truncated: 999
        // coins at 9091 gives 999 + 99 = 1098.
        long payout = takerRisk + (takerRisk * offer.oddsValue / (100_000L - offer.oddsValue));
        long[] ratio = offer.getOddsRatio();
        System.out.printf("Taker %s accepted %d coins on %s at %d:%d. Payout if %s wins: %d coins%n",
                takerID, takerRisk, takerOutcome, ratio[0], ratio[1], takerOutcome, payout);
        return payout;
    }

    // Placeholder for escrowing funds; always succeeds
    private static boolean escrowFunds(String userID, long amount) {
        return true;
    }
}
