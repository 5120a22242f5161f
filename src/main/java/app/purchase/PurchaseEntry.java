/*
 * Mutable row model for one stored purchase, which PurchaseDaoImpl reads and writes field by
 * field; getSkuLabel derives a label from sku through SkuNormalizer.
 */
package app.purchase;

import app.billing.SkuNormalizer;

public class PurchaseEntry {

  public int uid;

  public String sku;

  /**
   * Computed from sku on every call; it is not one of the stored columns.
   */
  public String getSkuLabel() {
    return SkuNormalizer.getSkuType(sku);
  }

  public Long purchaseTime;

  public String orderId;

  public String purchaseToken;

  public Boolean isLocal;

  public Boolean isActive;
}
