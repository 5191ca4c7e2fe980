/*
 * Stores BlockedPaymentCode rows in a Room table through a single RoomDatabase. Writes insert an
 * entity, update it by codeId, or delete every row whose error_time is at or before a given time,
 * and each write runs in its own transaction. Reads map the four columns back into new entities,
 * either all rows or the first row with a given code. Prepared statements are acquired per call
 * and released in finally blocks, so they return to reuse even when a call throws.
 */
package com.talrino.mobile.olivegarden.utils;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.talrino.mobile.olivegarden.network.model.BlockedPaymentCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BlockedPaymentCodeDAO_Impl implements BlockedPaymentCodeDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BlockedPaymentCode> __insertionAdapterOfBlockedPaymentCode;

  /**
   * The update adapter, reached through handle, rewrites all four columns of the row matched by
   * codeId.
   */
  private final EntityDeletionOrUpdateAdapter<BlockedPaymentCode> __updateAdapterOfBlockedPaymentCode;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpiredCode;

  public BlockedPaymentCodeDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlockedPaymentCode = new EntityInsertionAdapter<BlockedPaymentCode>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound codeId of 0 into NULL, so an entity whose codeId is still 0 is
        // inserted without an explicit key. OR ABORT makes a constraint violation throw, and the
        // transaction then ends without being marked successful.
        return "INSERT OR ABORT INTO `BlockedPaymentCode` (`codeId`,`code`,`error_count`,`error_time`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPaymentCode value) {
        stmt.bindLong(1, value.codeId);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        stmt.bindLong(3, value.errorCount);
        stmt.bindLong(4, value.errorTime);
      }
    };
    this.__updateAdapterOfBlockedPaymentCode = new EntityDeletionOrUpdateAdapter<BlockedPaymentCode>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `BlockedPaymentCode` SET `codeId` = ?,`code` = ?,`error_count` = ?,`error_time` = ? WHERE `codeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlockedPaymentCode value) {
        stmt.bindLong(1, value.codeId);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        stmt.bindLong(3, value.errorCount);
        stmt.bindLong(4, value.errorTime);
        // Slot 5 feeds the WHERE clause. Slot 1 writes back the same codeId, so the key never
        // changes through this path.
        stmt.bindLong(5, value.codeId);
      }
    };
    this.__preparedStmtOfDeleteExpiredCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The condition is inclusive: with currentTime 1000, rows with error_time 999 or 1000 are
        // deleted and a row with 1001 is kept.
        final String _query = "DELETE FROM blockedPaymentCode WHERE error_time <= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BlockedPaymentCode blockedPaymentCode) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlockedPaymentCode.insert(blockedPaymentCode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BlockedPaymentCode blockedPaymentCode) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is 0 when no row has this codeId. That
      // count is the method's result.
      _total +=__updateAdapterOfBlockedPaymentCode.handle(blockedPaymentCode);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteExpiredCode(final long currentTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpiredCode.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, currentTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The shared statement is released only after the transaction ends, and on both normal and
      // failing paths, so the next acquire can reuse it.
      __preparedStmtOfDeleteExpiredCode.release(_stmt);
    }
  }

  @Override
  public List<BlockedPaymentCode> getAll() {
    final String _sql = "SELECT * FROM blockedPaymentCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails if
    // the table lacks a column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "codeId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "error_count");
      final int _cursorIndexOfErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "error_time");
      // The list is sized from the cursor's row count. An empty table yields an empty list, never
      // null.
      final List<BlockedPaymentCode> _result = new ArrayList<BlockedPaymentCode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlockedPaymentCode _item;
        _item = new BlockedPaymentCode();
        // codeId is read as an int and errorTime as a long, matching the entity fields they fill.
        _item.codeId = _cursor.getInt(_cursorIndexOfCodeId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _item.code = null;
        } else {
          _item.code = _cursor.getString(_cursorIndexOfCode);
        }
        _item.errorCount = _cursor.getInt(_cursorIndexOfErrorCount);
        _item.errorTime = _cursor.getLong(_cursorIndexOfErrorTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BlockedPaymentCode loadByCode(final String code) {
    final String _sql = "SELECT * FROM blockedPaymentCode WHERE code = ?  LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null code is bound as SQL NULL. In SQL, "code = NULL" matches no row, so a null argument
    // always returns null.
    if (code == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, code);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "codeId");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfErrorCount = CursorUtil.getColumnIndexOrThrow(_cursor, "error_count");
      final int _cursorIndexOfErrorTime = CursorUtil.getColumnIndexOrThrow(_cursor, "error_time");
      final BlockedPaymentCode _result;
      // Only the first matching row is mapped. With duplicate codes and no ORDER BY, which row is
      // returned is not fixed, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new BlockedPaymentCode();
        _result.codeId = _cursor.getInt(_cursorIndexOfCodeId);
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _result.code = null;
        } else {
          _result.code = _cursor.getString(_cursorIndexOfCode);
        }
        _result.errorCount = _cursor.getInt(_cursorIndexOfErrorCount);
        _result.errorTime = _cursor.getLong(_cursorIndexOfErrorTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity needs no type converters, so the list is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
