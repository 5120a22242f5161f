/*
 * Storage contract for purchase entries: load every stored entry, or write one or more entries in
 * a single call.
 */
package app.purchase;

import java.util.List;

public interface PurchaseDao {

  List<PurchaseEntry> getPurchaseEntries();

  void insertOrUpdate(PurchaseEntry... purchaseEntries);

}
