/*
 * Converts typed amounts to and from annies, the integer unit where 100 annies make one ANNE.
 */
package anne.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AmountParser {
  public static Long parseToAnnies(String input) {
    // Blank or null input yields 0, as unparsable input does below, rather than an error.
    if (input == null || input.trim().isEmpty()) {
      return 0L;
    }

    input = input.trim().toLowerCase();

    try {
      if (input.endsWith("b")) {
        double value = Double.parseDouble(input.substring(0, input.length() - 1));
        // Suffix amounts are cut to whole ANNE before scaling: "1.5k" gives 1500 and then 150000
        // annies, and "0.0005k" gives 0.
        return ((long) (value * 1_000_000_000.0)) * 100;
      } else if (input.endsWith("m")) {
        double value = Double.parseDouble(input.substring(0, input.length() - 1));
        return ((long) (value * 1_000_000.0)) * 100;
      } else if (input.endsWith("k")) {
        double value = Double.parseDouble(input.substring(0, input.length() - 1));
        return ((long) (value * 1_000.0)) * 100;
      } else if (input.contains(".")) {
        // Plain decimals keep two places and drop the rest, so "12.345" gives 1234.
        BigDecimal decimal = new BigDecimal(input);
        decimal = decimal.setScale(2, RoundingMode.DOWN);
        return decimal.multiply(BigDecimal.valueOf(100)).longValue();
      } else {
        return Long.parseLong(input) * 100;
      }
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  public static String formatForDisplay(Long annies) {
    double anneValue = annies / 100.0;
    // Whole amounts print without decimals: 150000 gives "1500", while 1234 gives "12.34".
    if (anneValue == Math.floor(anneValue)) {
      return String.format("%.0f", anneValue);
    } else {
      return String.format("%.2f", anneValue);
    }
  }
}
