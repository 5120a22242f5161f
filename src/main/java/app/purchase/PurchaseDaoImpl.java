package app.purchase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import n3.h_2;
import n3.i_2;
import n3.u_2;
import n3.x_2;

import u0.k_2;

public final class PurchaseDaoImpl implements PurchaseDao {
  private final u_2 __db;

  private final i_2<PurchaseEntry> __insertionAdapterOfPurchaseEntry;

  private final h_2<PurchaseEntry> __deletionAdapterOfPurchaseEntry;

  private final h_2<PurchaseEntry> __updateAdapterOfPurchaseEntry;

  public PurchaseDaoImpl(final u_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseEntry = new i_2<PurchaseEntry>(__db) {
      @Override
      public String e() {
        // A uid of 0 is bound as NULL through nullif, so SQLite assigns a fresh rowid; any other
        // uid replaces the row with that key.
        return "INSERT OR REPLACE INTO `PurchaseEntry` (`uid`,`sku`,`purchase_time`,`order_id`,`purchase_token`,`is_local`,`active`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void i(final k_2 statement, final PurchaseEntry entity) {
        // Placeholder indexes are 1-based and must follow the column order of the INSERT text
        // above.
        statement.Y(1, entity.uid);
        if (entity.sku == null) {
          statement.A(2);
        } else {
          statement.o(2, entity.sku);
        }
        if (entity.purchaseTime == null) {
          statement.A(3);
        } else {
          statement.Y(3, entity.purchaseTime);
        }
        if (entity.orderId == null) {
          statement.A(4);
        } else {
          statement.o(4, entity.orderId);
        }
        if (entity.purchaseToken == null) {
          statement.A(5);
        } else {
          statement.o(5, entity.purchaseToken);
        }
        // Booleans are stored as 1 or 0; a null Boolean stays NULL instead of becoming false.
        final Integer _tmp = entity.isLocal == null ? null : (entity.isLocal ? 1 : 0);
        if (_tmp == null) {
          statement.A(6);
        } else {
          statement.Y(6, _tmp);
        }
        final Integer _tmp_1 = entity.active == null ? null : (entity.active ? 1 : 0);
        if (_tmp_1 == null) {
          statement.A(7);
        } else {
          statement.Y(7, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPurchaseEntry = new h_2<PurchaseEntry>(__db) {
      @Override
      public String e() {
        // Deletion matches on uid alone, so an entity with uid 0 that was never stored matches no
        // row.
        return "DELETE FROM `PurchaseEntry` WHERE `uid` = ?";
      }
    };
    this.__updateAdapterOfPurchaseEntry = new h_2<PurchaseEntry>(__db) {
      @Override
      public String e() {
        return "UPDATE OR ABORT `PurchaseEntry` SET `uid` = ?,`sku` = ?,`purchase_time` = ?,`order_id` = ?,`purchase_token` = ?,`is_local` = ?,`active` = ? WHERE `uid` = ?";
      }
    };
  }

  public static List getRequiredClasses() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final PurchaseEntry... purchaseEntries) {
    // The statement order here is d, then e, then z on success, with i always run in finally; z is
    // skipped if an entity throws, so the whole batch is written together or not at all.
    __db.d();
    __db.e();
    try {
      __insertionAdapterOfPurchaseEntry.j(purchaseEntries);
      __db.z();
    } finally {
      __db.i();
    }
  }

  @Override
  public List<PurchaseEntry> getAll() {
    final String _sql = "SELECT * FROM PurchaseEntry";
    // The query takes no arguments, so the statement is built with zero bind slots.
    final x_2 _statement = x_2.e(_sql, 0);
    __db.d();
    final Cursor _cursor = s0.b_2.b(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of columns in the table does not matter when
      // reading.
      final int _cursorIndexOfUid = s0.a_2.e(_cursor, "uid");
      final int _cursorIndexOfSku = s0.a_2.e(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = s0.a_2.e(_cursor, "purchase_time");
      final int _cursorIndexOfOrderId = s0.a_2.e(_cursor, "order_id");
      final int _cursorIndexOfPurchaseToken = s0.a_2.e(_cursor, "purchase_token");
      final int _cursorIndexOfIsLocal = s0.a_2.e(_cursor, "is_local");
      final int _cursorIndexOfActive = s0.a_2.e(_cursor, "active");
      final List<PurchaseEntry> _result = new ArrayList<PurchaseEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseEntry _item;
        _item = new PurchaseEntry();
        // uid is read with getInt and never checked for NULL.
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _item.sku = null;
        } else {
          _item.sku = _cursor.getString(_cursorIndexOfSku);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseTime)) {
          _item.purchaseTime = null;
        } else {
          _item.purchaseTime = _cursor.getLong(_cursorIndexOfPurchaseTime);
        }
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.orderId = null;
        } else {
          _item.orderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _item.purchaseToken = null;
        } else {
          _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsLocal)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        }
        // Any nonzero stored value reads back as true; NULL reads back as null, not false.
        _item.isLocal = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        }
        _item.active = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the statement are released even when reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
