package anne.neurons;

import anne.utils.Conversions;

public class AssetOfExchange {
public static Long anne_address = Conversions.getSignedLong("7776646872566785434");

public static void makeNewAOE(Long txid_root, String ticker, Integer decimals, Long supply, String name) {
}

}
