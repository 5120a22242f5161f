/*
 * Implementation of PurchaseDao on Room's RoomDatabase that maps PurchaseEntry fields to the seven
 * columns of the PurchaseEntry table and back. The constructor builds three statement adapters
 * (insert-or-replace, delete by uid, update by uid), each turning an entity into bound SQL
 * parameters. insertOrUpdate runs the insert adapter inside one transaction, and
 * getPurchaseEntries reads every row through a cursor and rebuilds entities. Both directions
 * follow the same conventions: nullable Java fields become SQL NULL, and Booleans are stored as 1
 * or 0.
 */
package app.purchase;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurchaseDaoImpl implements PurchaseDao {
  /**
   * Database shared by every adapter and query; each public method first checks that it is not
   * inside a suspending transaction.
   */
  private final RoomDatabase __db;

  /**
   * Backs insertOrUpdate; its statement replaces any existing row with the same key.
   */
  private final EntityInsertionAdapter<PurchaseEntry> __insertionAdapterOfPurchaseEntry;

  /**
   * Deletes the row whose uid equals the entity's; no other field is bound.
   */
  private final EntityDeletionOrUpdateAdapter<PurchaseEntry> __deletionAdapterOfPurchaseEntry;

  /**
   * Rewrites all seven columns of the row matched by the entity's uid.
   */
  private final EntityDeletionOrUpdateAdapter<PurchaseEntry> __updateAdapterOfPurchaseEntry;

  public PurchaseDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchaseEntry = new EntityInsertionAdapter<PurchaseEntry>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound uid of 0 into NULL. An entry whose uid is still the int
        // default 0 is therefore inserted as a new row and SQLite assigns its key, provided uid is
        // the table's integer primary key. Any other uid, for example 5, either inserts row 5 or,
        // through OR REPLACE, overwrites the existing row 5.
        return "INSERT OR REPLACE INTO `PurchaseEntry` (`uid`,`sku`,`purchase_time`,`order_id`,`purchase_token`,`is_local`,`active`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PurchaseEntry entity) {
        // Placeholders are numbered from 1 in column order; uid is a primitive int, so it is bound
        // directly with no null branch.
        statement.bindLong(1, entity.uid);
        if (entity.sku == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.sku);
        }
        if (entity.purchaseTime == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.purchaseTime);
        }
        if (entity.orderId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.orderId);
        }
        if (entity.purchaseToken == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.purchaseToken);
        }
        // Booleans are stored as integers: true binds 1, false binds 0 and null binds SQL NULL, so
        // all three states survive a round trip through getPurchaseEntries.
        final Integer _tmp = entity.isLocal == null ? null : (entity.isLocal ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
        final Integer _tmp_1 = entity.isActive == null ? null : (entity.isActive ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPurchaseEntry = new EntityDeletionOrUpdateAdapter<PurchaseEntry>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PurchaseEntry` WHERE `uid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PurchaseEntry entity) {
        statement.bindLong(1, entity.uid);
      }
    };
    this.__updateAdapterOfPurchaseEntry = new EntityDeletionOrUpdateAdapter<PurchaseEntry>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort just this statement; uid is written back to
        // itself and is bound again as the WHERE key.
        return "UPDATE OR ABORT `PurchaseEntry` SET `uid` = ?,`sku` = ?,`purchase_time` = ?,`order_id` = ?,`purchase_token` = ?,`is_local` = ?,`active` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final PurchaseEntry entity) {
        statement.bindLong(1, entity.uid);
        if (entity.sku == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.sku);
        }
        if (entity.purchaseTime == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.purchaseTime);
        }
        if (entity.orderId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.orderId);
        }
        if (entity.purchaseToken == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.purchaseToken);
        }
        final Integer _tmp = entity.isLocal == null ? null : (entity.isLocal ? 1 : 0);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
        final Integer _tmp_1 = entity.isActive == null ? null : (entity.isActive ? 1 : 0);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
        // The eighth placeholder is the WHERE clause, so the row updated is the one whose uid
        // matches the entity; if no row has that uid, nothing changes.
        statement.bindLong(8, entity.uid);
      }
    };
  }

  /**
   * Returns an empty raw list, so no extra classes are reported for this DAO.
   */
  public static List getRequiredClasses() {
    return Collections.emptyList();
  }

  @Override
  public void insertOrUpdate(final PurchaseEntry... purchaseEntries) {
    // Room's check that this blocking call is not made from within a suspending (coroutine)
    // transaction; it throws if it is.
    __db.assertNotSuspendingTransaction();
    // All entries in the varargs array are written in one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back every
    // earlier insert. An empty array commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPurchaseEntry.insert(purchaseEntries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PurchaseEntry> getPurchaseEntries() {
    final String _sql = "SELECT * FROM PurchaseEntry";
    // The query has no bind arguments, hence 0; the statement comes from Room's shared pool and
    // must be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop, so the column order of SELECT
      // * does not matter; a missing column throws here, before any row is read.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_time");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<PurchaseEntry> _result = new ArrayList<PurchaseEntry>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PurchaseEntry _item;
        _item = new PurchaseEntry();
        // uid has no null check because the field is a primitive int.
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        // Each nullable column is checked with isNull first, because getLong or getInt on a NULL
        // column would give 0 rather than null; absent values stay null in the entity.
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
        // Reverses the 1/0 encoding used when binding: NULL gives null, 0 gives false, and any
        // other integer, such as 1 or 2, gives true.
        _item.isLocal = _tmp == null ? null : _tmp != 0;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        }
        _item.isActive = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws: the cursor is closed and the query object goes back to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
