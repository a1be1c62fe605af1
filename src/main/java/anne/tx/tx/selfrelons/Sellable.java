/*
 * Checks whether a neuron can be bought and at what price. getAsset loads the neuron from
 * NEURONCACHE, rejects it unless it exists, is owned by anne, is keyless-sellable and, where
 * required, is not frozen, and then keeps the neuron and its price on the object.
 * validateBuySellable calls getAsset and then compares that price with the offered amount.
 * getCurrentSponsor returns null until getAsset has loaded a neuron.
 */
package anne.tx.tx.selfrelons;

import anne.db.tables.records.NeuronsRecord;
import anne.utils.Consts;
import anne.utils.NEURONCACHE;

public class Sellable {
  private Long asset_nid = null;
  private NeuronsRecord asset_neuron = null;
  private Long asset_latest_price_in_annies = null;

  public Long getCurrentSponsor() {
    if (this.asset_neuron == null)
      return null;
    return this.asset_neuron.getSponsoredBy();
  }

  public Sellable(Long asset_nid) {
    this.asset_nid = asset_nid;
  }

  /**
   * Returns null when the purchase is valid, otherwise an error message. For example, with a price
   * of 500, a payment of 400 gives "underpayment", while 500 or more passes.
   */
  public String validateBuySellable(Long buyer_nid, Long annies, Boolean freezeOk) {
    String rez = getAsset(freezeOk);
    if (rez != null && rez.length() > 0)
      return rez;
    if (this.asset_latest_price_in_annies == null)
      return "no price on asset " + asset_nid;
    if (this.asset_latest_price_in_annies == 0)
      return "asset is not for sale (0 price)";
    if (this.asset_latest_price_in_annies > annies)
      return "underpayment.  Paid " + annies + " requires " + this.asset_latest_price_in_annies;

    return null;
  }

  public String getAsset(Boolean freezeOk) {
    this.asset_neuron = NEURONCACHE.getNeuron(asset_nid);
    if (this.asset_neuron == null) {
      return "nid " + asset_nid + " does not exist";
    }
    if (!Consts.isANNE(this.asset_neuron.getOwnedBy())) {
      return "nid " + asset_nid + " is not owned by anne.";
    }
    if (!Consts.isKeylessSellable(this.asset_neuron.getOrigin()))
      return "nid " + asset_nid + " is not a keyless neuron and cannot be sellable.";
    // freezeOk must not be null, because comparing it with false unboxes it.
    if (freezeOk == false && this.asset_neuron.getFreeze() == (byte) 1) {
      return "nid " + asset_nid + " is froze and no changes are possbile.";
    }
    // The sale price is read from the neuron's boosties value; a null price or a price of 0 is
    // rejected by the caller.
    this.asset_latest_price_in_annies = this.asset_neuron.getBoosties();
    return null;
  }
}
