/*
 * Concrete Room database with a single table, PurchaseEntry, at schema version 1. On open, the
 * helper creates the table and the room_master_table hash row, then compares the live
 * PurchaseEntry layout with the expected columns and fails validation on any mismatch. The DAO is
 * created once and shared, and PurchaseEntry is the table whose writes the invalidation tracker
 * reports. clearAllTables wipes that table and then compacts the file.
 */
package com.calrilia.eartraining.inappbilling.billingdb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.purchase.PurchaseDao;
import app.purchase.PurchaseDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDatabase_Impl extends BillingDatabase {
  // volatile so the unlocked read in purchaseDao sees a DAO that another thread has fully
  // published.
  private volatile PurchaseDao _purchaseDao;

  @Override
  public PurchaseDao purchaseDao() {
    if (_purchaseDao != null) {
      return _purchaseDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both saw null still create only one
        // PurchaseDaoImpl.
        if(_purchaseDao == null) {
          _purchaseDao = new PurchaseDaoImpl(this);
        }
        return _purchaseDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap _viewsMap = new HashMap(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewsMap, "PurchaseEntry");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version; a stored database at another version goes through Room's
    // migration handling instead of createAllTables.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PurchaseEntry` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT, `purchase_time` INTEGER, `order_id` TEXT, `purchase_token` TEXT, `is_local` INTEGER, `active` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same hash string that is passed to the helper below, so a later open can tell
        // whether the schema it finds came from this definition.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3dccfa093736209f9bc8d048a055dc9b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `PurchaseEntry`");
        // Callbacks learn of the destructive migration only after the table has been dropped.
        if (mCallbacks != null && mCallbacks.size() > 0) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null && mCallbacks.size() > 0) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the database is live before tracking starts and before
        // callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null && mCallbacks.size() > 0) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected layout: only uid is NOT NULL, and it is primary key position 1; every other
        // column is nullable and outside the key.
        final HashMap<String, TableInfo.Column> _columnsPurchaseEntry = new HashMap<String, TableInfo.Column>(7);
        _columnsPurchaseEntry.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsPurchaseEntry.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, 1));
        _columnsPurchaseEntry.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", false, 0, null, 1));
        _columnsPurchaseEntry.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, 1));
        _columnsPurchaseEntry.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0, null, 1));
        _columnsPurchaseEntry.put("is_local", new TableInfo.Column("is_local", "INTEGER", false, 0, null, 1));
        _columnsPurchaseEntry.put("active", new TableInfo.Column("active", "INTEGER", false, 0, null, 1));
        final HashSet _foreignKeysPurchaseEntry = new HashSet(0);
        final HashSet _indicesPurchaseEntry = new HashSet(0);
        final TableInfo _infoPurchaseEntry = new TableInfo("PurchaseEntry", _columnsPurchaseEntry, _foreignKeysPurchaseEntry, _indicesPurchaseEntry);
        final TableInfo _existingPurchaseEntry = TableInfo.read(_db, "PurchaseEntry");
        // A changed type, nullability or key position, or an extra or missing column, fails
        // validation, and the message shows both layouts.
        if (! _infoPurchaseEntry.equals(_existingPurchaseEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "PurchaseEntry(com.calrilia.eartraining.inappbilling.billingdb.PurchaseEntry).\n"
                  + " Expected:\n" + _infoPurchaseEntry + "\n"
                  + " Found:\n" + _existingPurchaseEntry);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3dccfa093736209f9bc8d048a055dc9b", "23c6bae570be2d24dcf0493f364561c0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public void clearAllTables() {
    // Rejected on the main thread because the work below blocks on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PurchaseEntry`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM sit in finally, so they run even if the DELETE throws.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open, and the space is then not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List getAutoMigrations(Map autoMigrationSpecs) {
    // No automatic migrations are declared, so Room gets an empty list.
    return Arrays.asList();
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the classes that PurchaseDaoImpl reports as required type converters, so Room can
    // verify that they were supplied when the database was built.
    _typeConvertersMap.put(PurchaseDao.class, PurchaseDaoImpl.getRequiredClasses());
    return _typeConvertersMap;
  }
}
