/*
 * Reports the ADF swap state kept in TheMother's static fields: a price chosen by tier, the tier
 * itself, volumes and swap count. It adds the dev fund account's balance divided by 100.
 */
package anne.http.net;

import anne.http.APITag;
import anne.utils.Consts;
import anne.utils.TheMother;

import brs.Account;
import brs.LegacyException;
import brs.http.APIServlet;
import brs.http.ParameterException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.servlet.http.HttpServletRequest;

public final class LatestADFPrice extends APIServlet.JsonRequestHandler {

    public LatestADFPrice() {
        super(new APITag[]{APITag.ADF});
    }

    @Override
    protected JsonElement processRequest(HttpServletRequest req) throws ParameterException, LegacyException.NotCurrentlyValidException {

        JsonObject jo = new JsonObject();

        Double active_price = 3e-05;
        // From tier 106 up, the higher of the latest and broadcast USD prices is reported; below
        // it, only the latest price is used. For example, latest 0.00004 and broadcast 0.00005
        // give 0.000050 at tier 106 but 0.000040 at tier 105.
        if (TheMother.adf_price_tier >= 106) {
            if (TheMother.ANNECOIN_LATEST_USD_PRICE > TheMother.ANNECOIN_LATEST_USD_BROADCAST_PRICE) {
                active_price = TheMother.ANNECOIN_LATEST_USD_PRICE;
            } else {
                active_price = TheMother.ANNECOIN_LATEST_USD_BROADCAST_PRICE;
            }
        } else {
            active_price = TheMother.ANNECOIN_LATEST_USD_PRICE;
        }

        // The price goes out as a string with six decimals, formatted in the default locale.
        String formattedPrice = String.format("%.6f", active_price);

        jo.addProperty("latest_annecoin_price", formattedPrice);
        jo.addProperty("latest_adf_tier", TheMother.adf_price_tier);
        jo.addProperty("total_adf_volume", TheMother.total_adf_volume);
        jo.addProperty("volume_left_in_tier", TheMother.volume_left_in_tier);
        jo.addProperty("swap_cnt", TheMother.swapCnt);

        Account acct = Account.getAccount(Consts.NID_ANNE_DEV_FUND);
        // The balance in NQT is divided by 100 and floored before it is reported as the available
        // volume.
        jo.addProperty("total_adf_volume_availble", Math.floor(acct.getBalanceNQT()/100));

        return jo;
    }

}
