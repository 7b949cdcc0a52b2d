/*
 * Stores and reads a group of settings tables in SQLite through the Room library: a settings type,
 * settings rows that point to a type, and three child tables (sub types, config countries,
 * key/value configs) keyed by settingsId. The constructor builds one insertion adapter per table
 * and one reusable DELETE statement on the shared RoomDatabase, and every public method then hands
 * its work to CoroutinesRoom.execute so the caller suspends until the database work finishes.
 * Writes wrap their statement in an explicit transaction that commits only on success.
 * fetchAppDefaultSettings reads the settings rows, gathers their settingsId values into three maps
 * of empty lists, has three private loaders fill those lists with IN queries, and then pairs each
 * settings row with its lists.
 */
package com.dalvaza.installer.model.local.database.defaultSettings;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfig;
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultConfigCountries;
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettings;
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsSubType;
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsType;
import com.dalvaza.installer.model.data.defaultSettings.AppDefaultSettingsWithConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDefaultSettingsDao_Impl implements AppDefaultSettingsDao {
  // Single database handle shared by every adapter, statement, query and transaction in this
  // class.
  private final RoomDatabase __db;

  // Each insertion adapter pairs an INSERT OR REPLACE string with a bind method that writes entity
  // getters by 1-based position, so the column order in createQuery and the index passed to each
  // bind call must be changed together.
  private final EntityInsertionAdapter<AppDefaultSettingsType> __insertionAdapterOfAppDefaultSettingsType;

  private final EntityInsertionAdapter<AppDefaultSettings> __insertionAdapterOfAppDefaultSettings;

  private final EntityInsertionAdapter<AppDefaultSettingsSubType> __insertionAdapterOfAppDefaultSettingsSubType;

  private final EntityInsertionAdapter<AppDefaultConfigCountries> __insertionAdapterOfAppDefaultConfigCountries;

  private final EntityInsertionAdapter<AppDefaultConfig> __insertionAdapterOfAppDefaultConfig;

  // Holds one prepared DELETE that is handed out by acquire and must be handed back by release
  // after each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAppDefaultSettingsType;

  public AppDefaultSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppDefaultSettingsType = new EntityInsertionAdapter<AppDefaultSettingsType>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity with id 0 gets a key chosen by
        // the database if the key column assigns one. A nonzero id is written as given, and OR
        // REPLACE then deletes any row it conflicts with before inserting, which turns
        // re-inserting an existing id into an overwrite.
        return "INSERT OR REPLACE INTO `app_default_settings_type` (`settingsTypeId`,`settingName`,`settingsType`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDefaultSettingsType value) {
        // The id is always bound as a long, so an unset id of 0 reaches the nullif in the SQL
        // above.
        stmt.bindLong(1, value.getSettingsTypeId());
        // Null strings go through bindNull instead of bindString, so a missing name is stored as
        // SQL NULL.
        if (value.getSettingName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSettingName());
        }
        if (value.getSettingsType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSettingsType());
        }
      }
    };
    this.__insertionAdapterOfAppDefaultSettings = new EntityInsertionAdapter<AppDefaultSettings>(__db) {
      @Override
      public String createQuery() {
        // Same nullif/OR REPLACE rule; settingsTypeId is written unchanged and is the value
        // fetchAppDefaultSettings later filters on.
        return "INSERT OR REPLACE INTO `app_default_settings` (`settingsId`,`settingsTypeId`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDefaultSettings value) {
        stmt.bindLong(1, value.getSettingsId());
        stmt.bindLong(2, value.getSettingsTypeId());
      }
    };
    this.__insertionAdapterOfAppDefaultSettingsSubType = new EntityInsertionAdapter<AppDefaultSettingsSubType>(__db) {
      @Override
      public String createQuery() {
        // The sub type row carries both its parent settingsId and a settingsTypeId; only
        // settingsId is used when loading sub types back.
        return "INSERT OR REPLACE INTO `app_default_settings_sub_type` (`subTypeId`,`settingsId`,`settingsTypeId`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDefaultSettingsSubType value) {
        stmt.bindLong(1, value.getSubTypeId());
        stmt.bindLong(2, value.getSettingsId());
        stmt.bindLong(3, value.getSettingsTypeId());
      }
    };
    this.__insertionAdapterOfAppDefaultConfigCountries = new EntityInsertionAdapter<AppDefaultConfigCountries>(__db) {
      @Override
      public String createQuery() {
        // country may be null and is then stored as SQL NULL.
        return "INSERT OR REPLACE INTO `app_default_config_countries` (`configCountryId`,`settingsId`,`country`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDefaultConfigCountries value) {
        stmt.bindLong(1, value.getConfigCountryId());
        stmt.bindLong(2, value.getSettingsId());
        if (value.getCountry() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCountry());
        }
      }
    };
    this.__insertionAdapterOfAppDefaultConfig = new EntityInsertionAdapter<AppDefaultConfig>(__db) {
      @Override
      public String createQuery() {
        // keyName and value are each nullable and are bound as NULL when absent.
        return "INSERT OR REPLACE INTO `app_default_config` (`configId`,`settingsId`,`keyName`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppDefaultConfig value) {
        stmt.bindLong(1, value.getConfigId());
        stmt.bindLong(2, value.getSettingsId());
        if (value.getKeyName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKeyName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDeleteAppDefaultSettingsType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both conditions use '=', and in SQL a comparison with NULL is never true, so passing
        // null for either argument deletes no rows.
        final String _query = "DELETE FROM app_default_settings_type where settingName = ? AND settingsType = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertAppDefaultSettingsType(final AppDefaultSettingsType appDefaultSettingsType,
      Continuation<? super Long> p1) {
    // The callable opens its own transaction; setTransactionSuccessful runs only after the insert
    // returns, so an exception skips it and endTransaction in the finally block rolls the insert
    // back.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId gives the row id of the row just written, which is how a caller
          // learns the key chosen for an id of 0.
          long _result = __insertionAdapterOfAppDefaultSettingsType.insertAndReturnId(appDefaultSettingsType);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertAppDefaultSetting(final AppDefaultSettings appDefaultSetting,
      Continuation<? super Long> p1) {
    // Same transaction pattern as insertAppDefaultSettingsType, returning the row id of the
    // inserted settings row.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfAppDefaultSettings.insertAndReturnId(appDefaultSetting);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertAppDefaultSettingsSubTypes(
      final List<AppDefaultSettingsSubType> appDefaultSettingsSubTypeList,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted inside one transaction, so a failure on any element rolls
          // back the elements already inserted; an empty list commits without writing anything.
          __insertionAdapterOfAppDefaultSettingsSubType.insert(appDefaultSettingsSubTypeList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertAppDefaultConfigCountries(
      final List<AppDefaultConfigCountries> appDefaultConfigCountriesList,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All countries in the list commit together or not at all, as with the sub types above.
          __insertionAdapterOfAppDefaultConfigCountries.insert(appDefaultConfigCountriesList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object insertAppDefaultConfigs(final List<AppDefaultConfig> appDefaultConfigList,
      Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All configs in the list commit together or not at all.
          __insertionAdapterOfAppDefaultConfig.insert(appDefaultConfigList);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object deleteAppDefaultSettingsType(final String settingName, final String settingsType,
      Continuation<? super Unit> p2) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and both arguments bound before the transaction starts;
        // the release in the finally block returns it so later calls can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAppDefaultSettingsType.acquire();
        int _argIndex = 1;
        if (settingName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, settingName);
        }
        _argIndex = 2;
        if (settingsType == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, settingsType);
        }
        // The delete runs in its own transaction, committed only if executeUpdateDelete returns
        // without throwing.
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction and runs even when the delete throws, so the shared
          // statement is never left checked out.
          __preparedStmtOfDeleteAppDefaultSettingsType.release(_stmt);
        }
      }
    }, p2);
  }

  @Override
  public Object fetchAppDefaultSettings(final long settingsTypeId,
      Continuation<? super List<AppDefaultSettingsWithConfig>> p1) {
    // The query is built and bound on the calling thread; it is released inside the callable's
    // finally block once the cursor is done.
    final String _sql = "SELECT * FROM app_default_settings WHERE settingsTypeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, settingsTypeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The explicit transaction keeps the parent query and the three child queries that follow
    // reading the same database state.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<AppDefaultSettingsWithConfig>>() {
      @Override
      public List<AppDefaultSettingsWithConfig> call() throws Exception {
        __db.beginTransaction();
        try {
          // The cursor is walked twice below, once to collect keys and once to build results.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfSettingsId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsId");
            final int _cursorIndexOfSettingsTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsTypeId");
            // Three maps keyed by settingsId, one per child table. The first pass puts an empty
            // list in each map for every settings row, which tells the loaders both which ids to
            // query and where to append the rows they find.
            final LongSparseArray<ArrayList<AppDefaultConfigCountries>> _collectionAppDefaultConfigCountries = new LongSparseArray<ArrayList<AppDefaultConfigCountries>>();
            final LongSparseArray<ArrayList<AppDefaultConfig>> _collectionAppDefaultConfig = new LongSparseArray<ArrayList<AppDefaultConfig>>();
            final LongSparseArray<ArrayList<AppDefaultSettingsSubType>> _collectionAppDefaultSettingsSubType = new LongSparseArray<ArrayList<AppDefaultSettingsSubType>>();
            // First pass: collect keys only. A settingsId seen twice finds its list already in the
            // map and keeps it, so each key is queried once.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfSettingsId);
              ArrayList<AppDefaultConfigCountries> _tmpAppDefaultConfigCountriesCollection = _collectionAppDefaultConfigCountries.get(_tmpKey);
              if (_tmpAppDefaultConfigCountriesCollection == null) {
                _tmpAppDefaultConfigCountriesCollection = new ArrayList<AppDefaultConfigCountries>();
                _collectionAppDefaultConfigCountries.put(_tmpKey, _tmpAppDefaultConfigCountriesCollection);
              }
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfSettingsId);
              ArrayList<AppDefaultConfig> _tmpAppDefaultConfigCollection = _collectionAppDefaultConfig.get(_tmpKey_1);
              if (_tmpAppDefaultConfigCollection == null) {
                _tmpAppDefaultConfigCollection = new ArrayList<AppDefaultConfig>();
                _collectionAppDefaultConfig.put(_tmpKey_1, _tmpAppDefaultConfigCollection);
              }
              final long _tmpKey_2;
              _tmpKey_2 = _cursor.getLong(_cursorIndexOfSettingsId);
              ArrayList<AppDefaultSettingsSubType> _tmpAppDefaultSettingsSubTypeCollection = _collectionAppDefaultSettingsSubType.get(_tmpKey_2);
              if (_tmpAppDefaultSettingsSubTypeCollection == null) {
                _tmpAppDefaultSettingsSubTypeCollection = new ArrayList<AppDefaultSettingsSubType>();
                _collectionAppDefaultSettingsSubType.put(_tmpKey_2, _tmpAppDefaultSettingsSubTypeCollection);
              }
            }
            // Rewinding to position -1 lets the next moveToNext return the first row again for the
            // second pass.
            _cursor.moveToPosition(-1);
            // Each loader appends to the lists already in its map, and the same list objects are
            // read back below, so all three must finish before the second pass.
            fetchAppDefaultConfigCountriesRelationship(_collectionAppDefaultConfigCountries);
            fetchAppDefaultConfigRelationship(_collectionAppDefaultConfig);
            fetchAppDefaultSettingsSubTypeRelationship(_collectionAppDefaultSettingsSubType);
            // The result list is sized to the row count, one wrapper per settings row.
            final List<AppDefaultSettingsWithConfig> _result = new ArrayList<AppDefaultSettingsWithConfig>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final AppDefaultSettingsWithConfig _item;
              final AppDefaultSettings _tmpAppDefaultSettings;
              // The settings object is null only when both columns are NULL; a row with either
              // column set is built from both values.
              if (!(_cursor.isNull(_cursorIndexOfSettingsId) && _cursor.isNull(_cursorIndexOfSettingsTypeId))) {
                final long _tmpSettingsId;
                _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId);
                final long _tmpSettingsTypeId;
                _tmpSettingsTypeId = _cursor.getLong(_cursorIndexOfSettingsTypeId);
                _tmpAppDefaultSettings = new AppDefaultSettings(_tmpSettingsId,_tmpSettingsTypeId);
              }  else  {
                _tmpAppDefaultSettings = null;
              }
              ArrayList<AppDefaultConfigCountries> _tmpAppDefaultConfigCountriesCollection_1 = null;
              final long _tmpKey_3;
              _tmpKey_3 = _cursor.getLong(_cursorIndexOfSettingsId);
              _tmpAppDefaultConfigCountriesCollection_1 = _collectionAppDefaultConfigCountries.get(_tmpKey_3);
              // A key missing from the map falls back to a fresh empty list, so every wrapper
              // receives three non-null lists.
              if (_tmpAppDefaultConfigCountriesCollection_1 == null) {
                _tmpAppDefaultConfigCountriesCollection_1 = new ArrayList<AppDefaultConfigCountries>();
              }
              ArrayList<AppDefaultConfig> _tmpAppDefaultConfigCollection_1 = null;
              final long _tmpKey_4;
              _tmpKey_4 = _cursor.getLong(_cursorIndexOfSettingsId);
              _tmpAppDefaultConfigCollection_1 = _collectionAppDefaultConfig.get(_tmpKey_4);
              if (_tmpAppDefaultConfigCollection_1 == null) {
                _tmpAppDefaultConfigCollection_1 = new ArrayList<AppDefaultConfig>();
              }
              ArrayList<AppDefaultSettingsSubType> _tmpAppDefaultSettingsSubTypeCollection_1 = null;
              final long _tmpKey_5;
              _tmpKey_5 = _cursor.getLong(_cursorIndexOfSettingsId);
              _tmpAppDefaultSettingsSubTypeCollection_1 = _collectionAppDefaultSettingsSubType.get(_tmpKey_5);
              if (_tmpAppDefaultSettingsSubTypeCollection_1 == null) {
                _tmpAppDefaultSettingsSubTypeCollection_1 = new ArrayList<AppDefaultSettingsSubType>();
              }
              // One wrapper per settings row, combining the row with its country, config and sub
              // type lists in that constructor order.
              _item = new AppDefaultSettingsWithConfig(_tmpAppDefaultSettings,_tmpAppDefaultConfigCountriesCollection_1,_tmpAppDefaultConfigCollection_1,_tmpAppDefaultSettingsSubTypeCollection_1);
              _result.add(_item);
            }
            // The transaction is marked successful only after every wrapper is built; an exception
            // while mapping ends it without that mark.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Cursor and query are released in the inner finally, before endTransaction in the
            // outer one, whether or not mapping succeeded.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  @Override
  public Object getAppDefaultSettingsType(final String settingName, final String settingsType,
      Continuation<? super AppDefaultSettingsType> p2) {
    // Looks up a type by both name and type string; a null argument is bound as NULL and, because
    // '=' never matches NULL, the lookup then finds nothing and returns null.
    final String _sql = "SELECT * FROM app_default_settings_type where settingName = ? AND settingsType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (settingName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingName);
    }
    _argIndex = 2;
    if (settingsType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, settingsType);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false here means no transaction is requested for this single read, unlike
    // fetchAppDefaultSettings.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppDefaultSettingsType>() {
      @Override
      public AppDefaultSettingsType call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSettingsTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsTypeId");
          final int _cursorIndexOfSettingName = CursorUtil.getColumnIndexOrThrow(_cursor, "settingName");
          final int _cursorIndexOfSettingsType = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsType");
          final AppDefaultSettingsType _result;
          // Only the first matching row is mapped; extra matches are ignored, and no match yields
          // null.
          if(_cursor.moveToFirst()) {
            final long _tmpSettingsTypeId;
            _tmpSettingsTypeId = _cursor.getLong(_cursorIndexOfSettingsTypeId);
            final String _tmpSettingName;
            // A NULL column becomes a null field rather than an empty string.
            if (_cursor.isNull(_cursorIndexOfSettingName)) {
              _tmpSettingName = null;
            } else {
              _tmpSettingName = _cursor.getString(_cursorIndexOfSettingName);
            }
            final String _tmpSettingsType;
            if (_cursor.isNull(_cursorIndexOfSettingsType)) {
              _tmpSettingsType = null;
            } else {
              _tmpSettingsType = _cursor.getString(_cursorIndexOfSettingsType);
            }
            _result = new AppDefaultSettingsType(_tmpSettingsTypeId,_tmpSettingName,_tmpSettingsType);
          } else  {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p2);
  }

  @Override
  public Object getAppDefaultSettingsTypeById(final long settingsTypeId,
      Continuation<? super AppDefaultSettingsType> p1) {
    // Same row-to-object mapping as getAppDefaultSettingsType, looked up by the numeric id
    // instead, so a column change must update both methods.
    final String _sql = "SELECT * FROM app_default_settings_type where settingsTypeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, settingsTypeId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AppDefaultSettingsType>() {
      @Override
      public AppDefaultSettingsType call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSettingsTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsTypeId");
          final int _cursorIndexOfSettingName = CursorUtil.getColumnIndexOrThrow(_cursor, "settingName");
          final int _cursorIndexOfSettingsType = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsType");
          final AppDefaultSettingsType _result;
          // No row with that id gives a null result.
          if(_cursor.moveToFirst()) {
            final long _tmpSettingsTypeId;
            _tmpSettingsTypeId = _cursor.getLong(_cursorIndexOfSettingsTypeId);
            final String _tmpSettingName;
            if (_cursor.isNull(_cursorIndexOfSettingName)) {
              _tmpSettingName = null;
            } else {
              _tmpSettingName = _cursor.getString(_cursorIndexOfSettingName);
            }
            final String _tmpSettingsType;
            if (_cursor.isNull(_cursorIndexOfSettingsType)) {
              _tmpSettingsType = null;
            } else {
              _tmpSettingsType = _cursor.getString(_cursorIndexOfSettingsType);
            }
            _result = new AppDefaultSettingsType(_tmpSettingsTypeId,_tmpSettingName,_tmpSettingsType);
          } else  {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, p1);
  }

  // Fills each list in _map with the app_default_config rows whose settingsId equals that list's
  // key. The lists are changed in place; nothing is returned.
  private void fetchAppDefaultConfigRelationship(
      final LongSparseArray<ArrayList<AppDefaultConfig>> _map) {
    // An empty map returns at once, so an empty IN () query is never built.
    if(_map.isEmpty()) {
      return;
    }
    // Keys are sent in chunks of at most 999 bound arguments, the usual SQLite cap on host
    // parameters per statement. For example, 2500 keys make calls of 999, 999 and 502. Each chunk
    // shares the caller's list objects, so rows appended in the recursive call land in the
    // original map.
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<AppDefaultConfig>> _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultConfig>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchAppDefaultConfigRelationship(_tmpInnerMap);
          // After a full chunk is sent, a new map starts the next chunk, and _tmpIndex counts from
          // 0 again.
          _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultConfig>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the partial last chunk. When the size is an exact multiple of 999, for example 1998,
      // _tmpIndex is 0 here and no empty call is made.
      if(_tmpIndex > 0) {
        fetchAppDefaultConfigRelationship(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `configId`,`settingsId`,`keyName`,`value` FROM `app_default_config` WHERE `settingsId` IN (");
    final int _inputSize = _map.size();
    // One placeholder per key, for example 3 keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The keys are the only arguments, so the argument count equals the number of keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound at positions 1..n in the map's index order, matching the placeholders one to
    // one.
    for (int i = 0; i < _map.size(); i++) {
      long _item;
      _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Runs without its own transaction; when reached from fetchAppDefaultSettings it runs inside
    // that method's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "settingsId");
      // If the result has no settingsId column, the method returns and the lists stay empty.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed indices follow the column order in the SELECT above; reordering that SELECT means
      // updating these numbers.
      final int _cursorIndexOfConfigId = 0;
      final int _cursorIndexOfSettingsId_1 = 1;
      final int _cursorIndexOfKeyName = 2;
      final int _cursorIndexOfValue = 3;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The row goes to the list for its settingsId; a row whose key is not in the map is
        // skipped.
        final ArrayList<AppDefaultConfig> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AppDefaultConfig _item_1;
          final long _tmpConfigId;
          _tmpConfigId = _cursor.getLong(_cursorIndexOfConfigId);
          final long _tmpSettingsId;
          _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId_1);
          final String _tmpKeyName;
          if (_cursor.isNull(_cursorIndexOfKeyName)) {
            _tmpKeyName = null;
          } else {
            _tmpKeyName = _cursor.getString(_cursorIndexOfKeyName);
          }
          final String _tmpValue;
          if (_cursor.isNull(_cursorIndexOfValue)) {
            _tmpValue = null;
          } else {
            _tmpValue = _cursor.getString(_cursorIndexOfValue);
          }
          _item_1 = new AppDefaultConfig(_tmpConfigId,_tmpSettingsId,_tmpKeyName,_tmpValue);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in _map with the app_default_config_countries rows for that settingsId, using
  // the same empty check, 999-key chunking and IN query as fetchAppDefaultConfigRelationship.
  private void fetchAppDefaultConfigCountriesRelationship(
      final LongSparseArray<ArrayList<AppDefaultConfigCountries>> _map) {
    if(_map.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<AppDefaultConfigCountries>> _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultConfigCountries>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchAppDefaultConfigCountriesRelationship(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultConfigCountries>>(999);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        fetchAppDefaultConfigCountriesRelationship(_tmpInnerMap);
      }
      return;
    }
    // For a chunk of at most 999 keys, one IN query with one bound placeholder per key.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `configCountryId`,`settingsId`,`country` FROM `app_default_config_countries` WHERE `settingsId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item;
      _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "settingsId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Indices 0 to 2 follow the SELECT column order configCountryId, settingsId, country.
      final int _cursorIndexOfConfigCountryId = 0;
      final int _cursorIndexOfSettingsId_1 = 1;
      final int _cursorIndexOfCountry = 2;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The row is appended to the list for its settingsId; a row with no matching key is
        // skipped.
        final ArrayList<AppDefaultConfigCountries> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AppDefaultConfigCountries _item_1;
          final long _tmpConfigCountryId;
          _tmpConfigCountryId = _cursor.getLong(_cursorIndexOfConfigCountryId);
          final long _tmpSettingsId;
          _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId_1);
          final String _tmpCountry;
          // A NULL country becomes a null field on the entity.
          if (_cursor.isNull(_cursorIndexOfCountry)) {
            _tmpCountry = null;
          } else {
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
          }
          _item_1 = new AppDefaultConfigCountries(_tmpConfigCountryId,_tmpSettingsId,_tmpCountry);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in _map with app_default_settings_sub_type rows for that settingsId, chunked
  // at 999 keys like the other two loaders.
  private void fetchAppDefaultSettingsSubTypeRelationship(
      final LongSparseArray<ArrayList<AppDefaultSettingsSubType>> _map) {
    if(_map.isEmpty()) {
      return;
    }
    if (_map.size() > 999) {
      LongSparseArray<ArrayList<AppDefaultSettingsSubType>> _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultSettingsSubType>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          fetchAppDefaultSettingsSubTypeRelationship(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<AppDefaultSettingsSubType>>(999);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        fetchAppDefaultSettingsSubTypeRelationship(_tmpInnerMap);
      }
      return;
    }
    // One IN query over the chunk's keys, bound in index order.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `subTypeId`,`settingsId`,`settingsTypeId` FROM `app_default_settings_sub_type` WHERE `settingsId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item;
      _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "settingsId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Indices 0 to 2 follow the SELECT column order subTypeId, settingsId, settingsTypeId.
      final int _cursorIndexOfSubTypeId = 0;
      final int _cursorIndexOfSettingsId_1 = 1;
      final int _cursorIndexOfSettingsTypeId = 2;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The row is appended to the list for its settingsId; a row with no matching key is
        // skipped.
        final ArrayList<AppDefaultSettingsSubType> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AppDefaultSettingsSubType _item_1;
          final long _tmpSubTypeId;
          _tmpSubTypeId = _cursor.getLong(_cursorIndexOfSubTypeId);
          final long _tmpSettingsId;
          _tmpSettingsId = _cursor.getLong(_cursorIndexOfSettingsId_1);
          final long _tmpSettingsTypeId;
          _tmpSettingsTypeId = _cursor.getLong(_cursorIndexOfSettingsTypeId);
          _item_1 = new AppDefaultSettingsSubType(_tmpSubTypeId,_tmpSettingsId,_tmpSettingsTypeId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // All bound and read values are longs or strings, so no type converters are listed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
