/*
 * Implements AppDatabase for Room with a single table, BlockedPaymentCode, at schema version 1.
 * createOpenHelper wraps a RoomOpenHelper delegate in the SQLite open helper that the
 * configuration's factory builds. The delegate creates the tables on first open, checks the
 * existing table's shape against the entity on open, and wires the invalidation tracker once the
 * database is open. blockedPaymentCodeDAO hands out one lazily built DAO per database instance,
 * and clearAllTables empties the table off the main thread.
 */
package com.talrino.mobile.olivegarden.utils;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;
import java.lang.Class;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Room implementation of AppDatabase, as room-compiler 2.4.2 generates it (the build does not
 * run the annotation processor). The identity hashes are those Room computes for the
 * BlockedPaymentCode entity at version 1; they must change with the schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the unlocked first check in blockedPaymentCodeDAO never sees a DAO that
  // another thread has only half published.
  private volatile BlockedPaymentCodeDAO _blockedPaymentCodeDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version; RoomOpenHelper compares the hash stored in
    // room_master_table with the two hashes passed after the delegate, and it refuses to open a
    // file whose hash matches neither.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must agree with the TableInfo built in
        // onValidateSchema, or validation fails when a freshly created file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BlockedPaymentCode` (`codeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `error_count` INTEGER NOT NULL, `error_time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to RoomOpenHelper below; INSERT
        // OR REPLACE keeps a single master row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bda014c3e26ebc1318d48089cd115ad7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on a destructive migration; registered callbacks hear of it only after the table is
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `BlockedPaymentCode`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The table already exists when the builder's callbacks run, so they may write their own
        // rows.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised, because the tracker works
        // through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's cleanup of full-text-search sync triggers runs before any migration step.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null, primary key position, default and origin:
        // codeId is the only not-null primary key (position 1), and code is the only nullable
        // column.
        final HashMap<String, TableInfo.Column> _columnsBlockedPaymentCode = new HashMap<String, TableInfo.Column>(4);
        _columnsBlockedPaymentCode.put("codeId", new TableInfo.Column("codeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("error_count", new TableInfo.Column("error_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockedPaymentCode.put("error_time", new TableInfo.Column("error_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockedPaymentCode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockedPaymentCode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockedPaymentCode = new TableInfo("BlockedPaymentCode", _columnsBlockedPaymentCode, _foreignKeysBlockedPaymentCode, _indicesBlockedPaymentCode);
        final TableInfo _existingBlockedPaymentCode = TableInfo.read(_db, "BlockedPaymentCode");
        // Any difference, such as a changed type or nullability, fails validation, and Room
        // reports both the expected and the found schema.
        if (! _infoBlockedPaymentCode.equals(_existingBlockedPaymentCode)) {
          return new RoomOpenHelper.ValidationResult(false, "BlockedPaymentCode(com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode).\n"
                  + " Expected:\n" + _infoBlockedPaymentCode + "\n"
                  + " Found:\n" + _existingBlockedPaymentCode);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bda014c3e26ebc1318d48089cd115ad7", "f788074e4f20504252154d372ede921a");
    // The name comes from the builder; a builder without a name gives a null name, which means an
    // in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are told of writes to BlockedPaymentCode; the empty maps mean there are no shadow
    // full-text-search tables and no views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BlockedPaymentCode");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BlockedPaymentCode`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends so that the deletions reach the main file;
      // SQLite rejects VACUUM inside a transaction, hence the inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lets Room check that the builder supplies every converter the DAO needs; here that list
    // comes from the DAO.
    _typeConvertersMap.put(BlockedPaymentCodeDAO.class, BlockedPaymentCodeDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // There are no automatic migrations, so schema changes need explicit migrations or a
    // destructive fallback.
    return Arrays.asList();
  }

  @Override
  public BlockedPaymentCodeDAO blockedPaymentCodeDAO() {
    // Double-checked locking: the fast path skips the lock, and the second check under the lock
    // stops two threads from each building a DAO.
    if (_blockedPaymentCodeDAO != null) {
      return _blockedPaymentCodeDAO;
    } else {
      synchronized(this) {
        if(_blockedPaymentCodeDAO == null) {
          _blockedPaymentCodeDAO = new BlockedPaymentCodeDAO_Impl(this);
        }
        return _blockedPaymentCodeDAO;
      }
    }
  }
}
