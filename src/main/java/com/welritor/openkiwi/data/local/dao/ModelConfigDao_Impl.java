/*
 * Stores and reads ModelConfigEntity rows in the model_configs table through a RoomDatabase,
 * implementing ModelConfigDao. Each write (insert, delete, update, and clearing every isDefault
 * flag) runs as suspending work through CoroutinesRoom.execute inside its own transaction. Each
 * write uses one of the statement objects built once in the constructor. Reads map each selected
 * row's 25 columns back into a ModelConfigEntity, with booleans stored as 1 or 0 and proxyHost and
 * proxyPort kept nullable. getAllConfigs returns a Flow that reruns its query whenever
 * model_configs changes, while getConfig and getDefaultConfig run once and return null when no row
 * matches. Nothing here keeps isDefault unique: clearing the flags and writing a new default are
 * separate calls, each with its own transaction.
 */
package com.welritor.openkiwi.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.welritor.openkiwi.data.local.entity.ModelConfigEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every full-row query and binding below names the same 25 columns in one fixed order. Adding or
 * renaming a field in ModelConfigEntity means changing the insert and update SQL, their bind
 * methods, and all three row readers together; otherwise values land in the wrong column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ModelConfigDao_Impl implements ModelConfigDao {
  // The database that every statement and query runs against; it also supplies the transactions
  // each write opens.
  private final RoomDatabase __db;

  // Built once and reused for every insertConfig call; it compiles the INSERT OR REPLACE text
  // below.
  private final EntityInsertionAdapter<ModelConfigEntity> __insertionAdapterOfModelConfigEntity;

  // Deletes by id only; the other fields of the passed entity are ignored.
  private final EntityDeletionOrUpdateAdapter<ModelConfigEntity> __deletionAdapterOfModelConfigEntity;

  // Rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<ModelConfigEntity> __updateAdapterOfModelConfigEntity;

  // One reusable compiled statement; each use must acquire it and release it afterwards, as
  // clearDefaultFlags does.
  private final SharedSQLiteStatement __preparedStmtOfClearDefaultFlags;

  // Only builds the statement objects; no SQL runs until a DAO method is called.
  public ModelConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModelConfigEntity = new EntityInsertionAdapter<ModelConfigEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE means that when the new row conflicts with an existing row on a unique
        // key, SQLite deletes the old row and inserts this one. So inserting an entity whose id
        // already exists overwrites that row instead of failing. The 25 placeholders match the
        // column list in order.
        return "INSERT OR REPLACE INTO `model_configs` (`id`,`name`,`apiBaseUrl`,`apiKey`,`modelName`,`maxTokens`,`temperature`,`topP`,`frequencyPenalty`,`presencePenalty`,`timeoutSeconds`,`maxRetries`,`proxyHost`,`proxyPort`,`isDefault`,`supportsVision`,`supportsTools`,`supportsStreaming`,`sceneTagsJson`,`reasoningEffort`,`isSmallModel`,`includeWebSearchTool`,`webSearchExclusive`,`providerType`,`maxToolIterations`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers are 1-based and follow the column list above: position 1 is id,
      // position 25 is maxToolIterations.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ModelConfigEntity entity) {
        // Text columns other than proxyHost are bound with no null check, so the entity must
        // supply a value for each of them.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getApiBaseUrl());
        statement.bindString(4, entity.getApiKey());
        statement.bindString(5, entity.getModelName());
        statement.bindLong(6, entity.getMaxTokens());
        statement.bindDouble(7, entity.getTemperature());
        statement.bindDouble(8, entity.getTopP());
        statement.bindDouble(9, entity.getFrequencyPenalty());
        statement.bindDouble(10, entity.getPresencePenalty());
        statement.bindLong(11, entity.getTimeoutSeconds());
        statement.bindLong(12, entity.getMaxRetries());
        // A missing proxy host is stored as SQL NULL rather than an empty string, which matches
        // the readers' isNull checks that map it back to null.
        if (entity.getProxyHost() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getProxyHost());
        }
        // proxyPort is an Integer, so the null check has to come first; unboxing a null value for
        // bindLong would throw NullPointerException.
        if (entity.getProxyPort() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getProxyPort());
        }
        // SQLite has no boolean type, so each flag is stored as the integer 1 for true and 0 for
        // false. The readers turn any non-zero value back into true.
        final int _tmp = entity.isDefault() ? 1 : 0;
        statement.bindLong(15, _tmp);
        final int _tmp_1 = entity.getSupportsVision() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.getSupportsTools() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getSupportsStreaming() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        // sceneTagsJson is stored as plain text exactly as given; nothing here parses or checks it
        // as JSON.
        statement.bindString(19, entity.getSceneTagsJson());
        statement.bindString(20, entity.getReasoningEffort());
        final int _tmp_4 = entity.isSmallModel() ? 1 : 0;
        statement.bindLong(21, _tmp_4);
        final int _tmp_5 = entity.getIncludeWebSearchTool() ? 1 : 0;
        statement.bindLong(22, _tmp_5);
        final int _tmp_6 = entity.getWebSearchExclusive() ? 1 : 0;
        statement.bindLong(23, _tmp_6);
        // providerType is stored as free text, with no check against a fixed set of values.
        statement.bindString(24, entity.getProviderType());
        // Last of the 25 bindings; a new column needs a new placeholder both in the SQL and here.
        statement.bindLong(25, entity.getMaxToolIterations());
      }
    };
    this.__deletionAdapterOfModelConfigEntity = new EntityDeletionOrUpdateAdapter<ModelConfigEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id identifies the row; if no row has that id, the statement changes nothing and
        // no error is raised.
        return "DELETE FROM `model_configs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ModelConfigEntity entity) {
        statement.bindString(1, entity.getId());
      }
    };
    this.__updateAdapterOfModelConfigEntity = new EntityDeletionOrUpdateAdapter<ModelConfigEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint failure abort this statement and raise an error. The row to
        // change is found by id, and an id with no row simply updates zero rows.
        return "UPDATE OR ABORT `model_configs` SET `id` = ?,`name` = ?,`apiBaseUrl` = ?,`apiKey` = ?,`modelName` = ?,`maxTokens` = ?,`temperature` = ?,`topP` = ?,`frequencyPenalty` = ?,`presencePenalty` = ?,`timeoutSeconds` = ?,`maxRetries` = ?,`proxyHost` = ?,`proxyPort` = ?,`isDefault` = ?,`supportsVision` = ?,`supportsTools` = ?,`supportsStreaming` = ?,`sceneTagsJson` = ?,`reasoningEffort` = ?,`isSmallModel` = ?,`includeWebSearchTool` = ?,`webSearchExclusive` = ?,`providerType` = ?,`maxToolIterations` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final ModelConfigEntity entity) {
        // Positions 1 to 25 fill the SET list in the same order the insert uses.
        statement.bindString(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getApiBaseUrl());
        statement.bindString(4, entity.getApiKey());
        statement.bindString(5, entity.getModelName());
        statement.bindLong(6, entity.getMaxTokens());
        statement.bindDouble(7, entity.getTemperature());
        statement.bindDouble(8, entity.getTopP());
        statement.bindDouble(9, entity.getFrequencyPenalty());
        statement.bindDouble(10, entity.getPresencePenalty());
        statement.bindLong(11, entity.getTimeoutSeconds());
        statement.bindLong(12, entity.getMaxRetries());
        if (entity.getProxyHost() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getProxyHost());
        }
        if (entity.getProxyPort() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getProxyPort());
        }
        final int _tmp = entity.isDefault() ? 1 : 0;
        statement.bindLong(15, _tmp);
        final int _tmp_1 = entity.getSupportsVision() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        final int _tmp_2 = entity.getSupportsTools() ? 1 : 0;
        statement.bindLong(17, _tmp_2);
        final int _tmp_3 = entity.getSupportsStreaming() ? 1 : 0;
        statement.bindLong(18, _tmp_3);
        statement.bindString(19, entity.getSceneTagsJson());
        statement.bindString(20, entity.getReasoningEffort());
        final int _tmp_4 = entity.isSmallModel() ? 1 : 0;
        statement.bindLong(21, _tmp_4);
        final int _tmp_5 = entity.getIncludeWebSearchTool() ? 1 : 0;
        statement.bindLong(22, _tmp_5);
        final int _tmp_6 = entity.getWebSearchExclusive() ? 1 : 0;
        statement.bindLong(23, _tmp_6);
        statement.bindString(24, entity.getProviderType());
        statement.bindLong(25, entity.getMaxToolIterations());
        // The 26th placeholder is the WHERE id. Because it and the SET id at position 1 both come
        // from entity.getId(), this update cannot change a row's id: an entity with id "a" sets id
        // to "a" on the row whose id is "a".
        statement.bindString(26, entity.getId());
      }
    };
    this.__preparedStmtOfClearDefaultFlags = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every row gets isDefault 0, including rows already at 0.
        final String _query = "UPDATE model_configs SET isDefault = 0";
        return _query;
      }
    };
  }

  // Suspends until the insert has committed; the returned Object is the coroutine result that the
  // Kotlin caller receives as Unit.
  @Override
  public Object insertConfig(final ModelConfigEntity config,
      final Continuation<? super Unit> $completion) {
    // Passing true tells Room this work writes within a transaction; the callable still opens and
    // commits that transaction itself.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If insert throws, setTransactionSuccessful is skipped, endTransaction in the finally
        // block rolls back, and the exception reaches the caller's coroutine.
        __db.beginTransaction();
        try {
          __insertionAdapterOfModelConfigEntity.insert(config);
          // This must come before endTransaction; without it, the finally block rolls the insert
          // back even though it succeeded.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the delete has committed; deleting an entity whose id is not stored leaves the
  // table unchanged.
  @Override
  public Object deleteConfig(final ModelConfigEntity config,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed, but that count is not passed on; the caller
          // always gets Unit.
          __deletionAdapterOfModelConfigEntity.handle(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until the update has committed. All 25 columns are overwritten from the entity, so a
  // partly filled entity replaces the stored values with its own.
  @Override
  public Object updateConfig(final ModelConfigEntity config,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, the count of changed rows is dropped; an unknown id completes normally
          // with nothing written.
          __updateAdapterOfModelConfigEntity.handle(config);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets isDefault to 0 on every row in one transaction, separate from any later insert or update.
  @Override
  public Object clearDefaultFlags(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, or a fresh one if the shared one is
        // already in use elsewhere.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearDefaultFlags.acquire();
        try {
          // The transaction nests inside the acquire/release pair. A failed update therefore rolls
          // back first, and the outer finally then hands the statement back.
          __db.beginTransaction();
          try {
            // Returns the number of rows changed, which is not used; on an empty table it changes
            // zero rows and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Runs even when the update or commit throws, so the shared statement is always released
          // for the next call.
          __preparedStmtOfClearDefaultFlags.release(_stmt);
        }
      }
    }, $completion);
  }

  // Not a suspending call: it returns a Flow immediately, and the query runs only when the Flow is
  // collected.
  @Override
  public Flow<List<ModelConfigEntity>> getAllConfigs() {
    // Sorted by name in ascending order; rows with equal names have no guaranteed order between
    // them.
    final String _sql = "SELECT * FROM model_configs ORDER BY name ASC";
    // The query takes no arguments, so the pooled query object is acquired with zero bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flow watches the model_configs table. Each committed insert, update, delete or
    // clearDefaultFlags marks the table changed, and the callable runs again to emit a fresh list.
    // The false argument runs the query outside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"model_configs"}, new Callable<List<ModelConfigEntity>>() {
      @Override
      @NonNull
      public List<ModelConfigEntity> call() throws Exception {
        // false asks for the cursor as returned rather than an in-memory copy of its rows; no
        // cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // SELECT * leaves column positions to the table layout, so each index is looked up by
          // name once before the loop. A missing column makes getColumnIndexOrThrow throw instead
          // of reading the wrong slot.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfApiBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "apiBaseUrl");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTokens");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "topP");
          final int _cursorIndexOfFrequencyPenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "frequencyPenalty");
          final int _cursorIndexOfPresencePenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "presencePenalty");
          final int _cursorIndexOfTimeoutSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timeoutSeconds");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
          final int _cursorIndexOfProxyHost = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyHost");
          final int _cursorIndexOfProxyPort = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyPort");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfSupportsVision = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsVision");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsTools");
          final int _cursorIndexOfSupportsStreaming = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsStreaming");
          final int _cursorIndexOfSceneTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneTagsJson");
          final int _cursorIndexOfReasoningEffort = CursorUtil.getColumnIndexOrThrow(_cursor, "reasoningEffort");
          final int _cursorIndexOfIsSmallModel = CursorUtil.getColumnIndexOrThrow(_cursor, "isSmallModel");
          final int _cursorIndexOfIncludeWebSearchTool = CursorUtil.getColumnIndexOrThrow(_cursor, "includeWebSearchTool");
          final int _cursorIndexOfWebSearchExclusive = CursorUtil.getColumnIndexOrThrow(_cursor, "webSearchExclusive");
          final int _cursorIndexOfProviderType = CursorUtil.getColumnIndexOrThrow(_cursor, "providerType");
          final int _cursorIndexOfMaxToolIterations = CursorUtil.getColumnIndexOrThrow(_cursor, "maxToolIterations");
          // Sized from the cursor's row count; an empty table gives an empty list, never null.
          final List<ModelConfigEntity> _result = new ArrayList<ModelConfigEntity>(_cursor.getCount());
          // The cursor starts before the first row, so the first moveToNext lands on row one, and
          // the loop ends after the last row.
          while (_cursor.moveToNext()) {
            final ModelConfigEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpApiBaseUrl;
            _tmpApiBaseUrl = _cursor.getString(_cursorIndexOfApiBaseUrl);
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final int _tmpMaxTokens;
            _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            final double _tmpTemperature;
            _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            final double _tmpTopP;
            _tmpTopP = _cursor.getDouble(_cursorIndexOfTopP);
            final double _tmpFrequencyPenalty;
            _tmpFrequencyPenalty = _cursor.getDouble(_cursorIndexOfFrequencyPenalty);
            final double _tmpPresencePenalty;
            _tmpPresencePenalty = _cursor.getDouble(_cursorIndexOfPresencePenalty);
            final int _tmpTimeoutSeconds;
            _tmpTimeoutSeconds = _cursor.getInt(_cursorIndexOfTimeoutSeconds);
            final int _tmpMaxRetries;
            _tmpMaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final String _tmpProxyHost;
            // NULL in the database becomes a null proxyHost; an empty string stays an empty
            // string.
            if (_cursor.isNull(_cursorIndexOfProxyHost)) {
              _tmpProxyHost = null;
            } else {
              _tmpProxyHost = _cursor.getString(_cursorIndexOfProxyHost);
            }
            final Integer _tmpProxyPort;
            // Checked before getInt, because getInt on a NULL column can yield 0, which would turn
            // "no port" into port 0.
            if (_cursor.isNull(_cursorIndexOfProxyPort)) {
              _tmpProxyPort = null;
            } else {
              _tmpProxyPort = _cursor.getInt(_cursorIndexOfProxyPort);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            // Any non-zero stored value reads as true, so a row holding 2 in isDefault counts as a
            // default here.
            _tmpIsDefault = _tmp != 0;
            final boolean _tmpSupportsVision;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSupportsVision);
            _tmpSupportsVision = _tmp_1 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_2 != 0;
            final boolean _tmpSupportsStreaming;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsStreaming);
            _tmpSupportsStreaming = _tmp_3 != 0;
            final String _tmpSceneTagsJson;
            _tmpSceneTagsJson = _cursor.getString(_cursorIndexOfSceneTagsJson);
            final String _tmpReasoningEffort;
            _tmpReasoningEffort = _cursor.getString(_cursorIndexOfReasoningEffort);
            final boolean _tmpIsSmallModel;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmallModel);
            _tmpIsSmallModel = _tmp_4 != 0;
            final boolean _tmpIncludeWebSearchTool;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIncludeWebSearchTool);
            _tmpIncludeWebSearchTool = _tmp_5 != 0;
            final boolean _tmpWebSearchExclusive;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfWebSearchExclusive);
            _tmpWebSearchExclusive = _tmp_6 != 0;
            final String _tmpProviderType;
            _tmpProviderType = _cursor.getString(_cursorIndexOfProviderType);
            final int _tmpMaxToolIterations;
            _tmpMaxToolIterations = _cursor.getInt(_cursorIndexOfMaxToolIterations);
            // Values are passed positionally in column order, which must match the parameter order
            // of ModelConfigEntity's constructor.
            _item = new ModelConfigEntity(_tmpId,_tmpName,_tmpApiBaseUrl,_tmpApiKey,_tmpModelName,_tmpMaxTokens,_tmpTemperature,_tmpTopP,_tmpFrequencyPenalty,_tmpPresencePenalty,_tmpTimeoutSeconds,_tmpMaxRetries,_tmpProxyHost,_tmpProxyPort,_tmpIsDefault,_tmpSupportsVision,_tmpSupportsTools,_tmpSupportsStreaming,_tmpSceneTagsJson,_tmpReasoningEffort,_tmpIsSmallModel,_tmpIncludeWebSearchTool,_tmpWebSearchExclusive,_tmpProviderType,_tmpMaxToolIterations);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so that a mapping error still frees the cursor.
          _cursor.close();
        }
      }

      // The query object is released only when this callable is garbage-collected, not after each
      // run, because the Flow reuses the same query on every rerun.
      @Override
      protected void finalize() {
        // Returns the query object to Room's pool.
        _statement.release();
      }
    });
  }

  // Suspends and resolves to the row with this id, or to null when there is none.
  @Override
  public Object getConfig(final String id,
      final Continuation<? super ModelConfigEntity> $completion) {
    final String _sql = "SELECT * FROM model_configs WHERE id = ?";
    // One bind slot for the id placeholder; a new pooled query is acquired on every call and
    // released when the callable finishes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound before execution, so the id is passed as a value and never spliced into the SQL text.
    _statement.bindString(_argIndex, id);
    // A fresh signal is created for each call and handed to execute together with the callable.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ModelConfigEntity>() {
      @Override
      @Nullable
      public ModelConfigEntity call() throws Exception {
        // The whole query and the row mapping run inside call, on the thread Room picks for
        // non-transactional work.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfApiBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "apiBaseUrl");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTokens");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "topP");
          final int _cursorIndexOfFrequencyPenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "frequencyPenalty");
          final int _cursorIndexOfPresencePenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "presencePenalty");
          final int _cursorIndexOfTimeoutSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timeoutSeconds");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
          final int _cursorIndexOfProxyHost = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyHost");
          final int _cursorIndexOfProxyPort = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyPort");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfSupportsVision = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsVision");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsTools");
          final int _cursorIndexOfSupportsStreaming = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsStreaming");
          final int _cursorIndexOfSceneTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneTagsJson");
          final int _cursorIndexOfReasoningEffort = CursorUtil.getColumnIndexOrThrow(_cursor, "reasoningEffort");
          final int _cursorIndexOfIsSmallModel = CursorUtil.getColumnIndexOrThrow(_cursor, "isSmallModel");
          final int _cursorIndexOfIncludeWebSearchTool = CursorUtil.getColumnIndexOrThrow(_cursor, "includeWebSearchTool");
          final int _cursorIndexOfWebSearchExclusive = CursorUtil.getColumnIndexOrThrow(_cursor, "webSearchExclusive");
          final int _cursorIndexOfProviderType = CursorUtil.getColumnIndexOrThrow(_cursor, "providerType");
          final int _cursorIndexOfMaxToolIterations = CursorUtil.getColumnIndexOrThrow(_cursor, "maxToolIterations");
          final ModelConfigEntity _result;
          // moveToFirst is false for an empty result, which leads to the null branch. Only the
          // first row is read, even if more rows matched.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpApiBaseUrl;
            _tmpApiBaseUrl = _cursor.getString(_cursorIndexOfApiBaseUrl);
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final int _tmpMaxTokens;
            _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            final double _tmpTemperature;
            _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            final double _tmpTopP;
            _tmpTopP = _cursor.getDouble(_cursorIndexOfTopP);
            final double _tmpFrequencyPenalty;
            _tmpFrequencyPenalty = _cursor.getDouble(_cursorIndexOfFrequencyPenalty);
            final double _tmpPresencePenalty;
            _tmpPresencePenalty = _cursor.getDouble(_cursorIndexOfPresencePenalty);
            final int _tmpTimeoutSeconds;
            _tmpTimeoutSeconds = _cursor.getInt(_cursorIndexOfTimeoutSeconds);
            final int _tmpMaxRetries;
            _tmpMaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final String _tmpProxyHost;
            if (_cursor.isNull(_cursorIndexOfProxyHost)) {
              _tmpProxyHost = null;
            } else {
              _tmpProxyHost = _cursor.getString(_cursorIndexOfProxyHost);
            }
            final Integer _tmpProxyPort;
            if (_cursor.isNull(_cursorIndexOfProxyPort)) {
              _tmpProxyPort = null;
            } else {
              _tmpProxyPort = _cursor.getInt(_cursorIndexOfProxyPort);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp != 0;
            final boolean _tmpSupportsVision;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSupportsVision);
            _tmpSupportsVision = _tmp_1 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_2 != 0;
            final boolean _tmpSupportsStreaming;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsStreaming);
            _tmpSupportsStreaming = _tmp_3 != 0;
            final String _tmpSceneTagsJson;
            _tmpSceneTagsJson = _cursor.getString(_cursorIndexOfSceneTagsJson);
            final String _tmpReasoningEffort;
            _tmpReasoningEffort = _cursor.getString(_cursorIndexOfReasoningEffort);
            final boolean _tmpIsSmallModel;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmallModel);
            _tmpIsSmallModel = _tmp_4 != 0;
            final boolean _tmpIncludeWebSearchTool;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIncludeWebSearchTool);
            _tmpIncludeWebSearchTool = _tmp_5 != 0;
            final boolean _tmpWebSearchExclusive;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfWebSearchExclusive);
            _tmpWebSearchExclusive = _tmp_6 != 0;
            final String _tmpProviderType;
            _tmpProviderType = _cursor.getString(_cursorIndexOfProviderType);
            final int _tmpMaxToolIterations;
            _tmpMaxToolIterations = _cursor.getInt(_cursorIndexOfMaxToolIterations);
            _result = new ModelConfigEntity(_tmpId,_tmpName,_tmpApiBaseUrl,_tmpApiKey,_tmpModelName,_tmpMaxTokens,_tmpTemperature,_tmpTopP,_tmpFrequencyPenalty,_tmpPresencePenalty,_tmpTimeoutSeconds,_tmpMaxRetries,_tmpProxyHost,_tmpProxyPort,_tmpIsDefault,_tmpSupportsVision,_tmpSupportsTools,_tmpSupportsStreaming,_tmpSceneTagsJson,_tmpReasoningEffort,_tmpIsSmallModel,_tmpIncludeWebSearchTool,_tmpWebSearchExclusive,_tmpProviderType,_tmpMaxToolIterations);
          } else {
            // No row has that id, so the suspended caller receives null, not an exception.
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the pooled query are released here, unlike in getAllConfigs,
          // because this query runs only once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Suspends and resolves to one row flagged as default, or to null when no row has isDefault 1.
  @Override
  public Object getDefaultConfig(final Continuation<? super ModelConfigEntity> $completion) {
    // Matches only the stored value 1, which the bind methods write for true. LIMIT 1 with no
    // ORDER BY means that when several rows are flagged, which one comes back is not defined.
    final String _sql = "SELECT * FROM model_configs WHERE isDefault = 1 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Created per call, as in getConfig.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ModelConfigEntity>() {
      @Override
      @Nullable
      public ModelConfigEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfApiBaseUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "apiBaseUrl");
          final int _cursorIndexOfApiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "apiKey");
          final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
          final int _cursorIndexOfMaxTokens = CursorUtil.getColumnIndexOrThrow(_cursor, "maxTokens");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfTopP = CursorUtil.getColumnIndexOrThrow(_cursor, "topP");
          final int _cursorIndexOfFrequencyPenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "frequencyPenalty");
          final int _cursorIndexOfPresencePenalty = CursorUtil.getColumnIndexOrThrow(_cursor, "presencePenalty");
          final int _cursorIndexOfTimeoutSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timeoutSeconds");
          final int _cursorIndexOfMaxRetries = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetries");
          final int _cursorIndexOfProxyHost = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyHost");
          final int _cursorIndexOfProxyPort = CursorUtil.getColumnIndexOrThrow(_cursor, "proxyPort");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
          final int _cursorIndexOfSupportsVision = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsVision");
          final int _cursorIndexOfSupportsTools = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsTools");
          final int _cursorIndexOfSupportsStreaming = CursorUtil.getColumnIndexOrThrow(_cursor, "supportsStreaming");
          final int _cursorIndexOfSceneTagsJson = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneTagsJson");
          final int _cursorIndexOfReasoningEffort = CursorUtil.getColumnIndexOrThrow(_cursor, "reasoningEffort");
          final int _cursorIndexOfIsSmallModel = CursorUtil.getColumnIndexOrThrow(_cursor, "isSmallModel");
          final int _cursorIndexOfIncludeWebSearchTool = CursorUtil.getColumnIndexOrThrow(_cursor, "includeWebSearchTool");
          final int _cursorIndexOfWebSearchExclusive = CursorUtil.getColumnIndexOrThrow(_cursor, "webSearchExclusive");
          final int _cursorIndexOfProviderType = CursorUtil.getColumnIndexOrThrow(_cursor, "providerType");
          final int _cursorIndexOfMaxToolIterations = CursorUtil.getColumnIndexOrThrow(_cursor, "maxToolIterations");
          final ModelConfigEntity _result;
          // Reads at most the single row that LIMIT 1 allows; an empty result goes to the null
          // branch.
          if (_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpApiBaseUrl;
            _tmpApiBaseUrl = _cursor.getString(_cursorIndexOfApiBaseUrl);
            final String _tmpApiKey;
            _tmpApiKey = _cursor.getString(_cursorIndexOfApiKey);
            final String _tmpModelName;
            _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
            final int _tmpMaxTokens;
            _tmpMaxTokens = _cursor.getInt(_cursorIndexOfMaxTokens);
            final double _tmpTemperature;
            _tmpTemperature = _cursor.getDouble(_cursorIndexOfTemperature);
            final double _tmpTopP;
            _tmpTopP = _cursor.getDouble(_cursorIndexOfTopP);
            final double _tmpFrequencyPenalty;
            _tmpFrequencyPenalty = _cursor.getDouble(_cursorIndexOfFrequencyPenalty);
            final double _tmpPresencePenalty;
            _tmpPresencePenalty = _cursor.getDouble(_cursorIndexOfPresencePenalty);
            final int _tmpTimeoutSeconds;
            _tmpTimeoutSeconds = _cursor.getInt(_cursorIndexOfTimeoutSeconds);
            final int _tmpMaxRetries;
            _tmpMaxRetries = _cursor.getInt(_cursorIndexOfMaxRetries);
            final String _tmpProxyHost;
            if (_cursor.isNull(_cursorIndexOfProxyHost)) {
              _tmpProxyHost = null;
            } else {
              _tmpProxyHost = _cursor.getString(_cursorIndexOfProxyHost);
            }
            final Integer _tmpProxyPort;
            if (_cursor.isNull(_cursorIndexOfProxyPort)) {
              _tmpProxyPort = null;
            } else {
              _tmpProxyPort = _cursor.getInt(_cursorIndexOfProxyPort);
            }
            final boolean _tmpIsDefault;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp != 0;
            final boolean _tmpSupportsVision;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSupportsVision);
            _tmpSupportsVision = _tmp_1 != 0;
            final boolean _tmpSupportsTools;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfSupportsTools);
            _tmpSupportsTools = _tmp_2 != 0;
            final boolean _tmpSupportsStreaming;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfSupportsStreaming);
            _tmpSupportsStreaming = _tmp_3 != 0;
            final String _tmpSceneTagsJson;
            _tmpSceneTagsJson = _cursor.getString(_cursorIndexOfSceneTagsJson);
            final String _tmpReasoningEffort;
            _tmpReasoningEffort = _cursor.getString(_cursorIndexOfReasoningEffort);
            final boolean _tmpIsSmallModel;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsSmallModel);
            _tmpIsSmallModel = _tmp_4 != 0;
            final boolean _tmpIncludeWebSearchTool;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIncludeWebSearchTool);
            _tmpIncludeWebSearchTool = _tmp_5 != 0;
            final boolean _tmpWebSearchExclusive;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfWebSearchExclusive);
            _tmpWebSearchExclusive = _tmp_6 != 0;
            final String _tmpProviderType;
            _tmpProviderType = _cursor.getString(_cursorIndexOfProviderType);
            final int _tmpMaxToolIterations;
            _tmpMaxToolIterations = _cursor.getInt(_cursorIndexOfMaxToolIterations);
            _result = new ModelConfigEntity(_tmpId,_tmpName,_tmpApiBaseUrl,_tmpApiKey,_tmpModelName,_tmpMaxTokens,_tmpTemperature,_tmpTopP,_tmpFrequencyPenalty,_tmpPresencePenalty,_tmpTimeoutSeconds,_tmpMaxRetries,_tmpProxyHost,_tmpProxyPort,_tmpIsDefault,_tmpSupportsVision,_tmpSupportsTools,_tmpSupportsStreaming,_tmpSceneTagsJson,_tmpReasoningEffort,_tmpIsSmallModel,_tmpIncludeWebSearchTool,_tmpWebSearchExclusive,_tmpProviderType,_tmpMaxToolIterations);
          } else {
            // With no flagged row, for example right after clearDefaultFlags, the caller receives
            // null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after each run, since this query object is not reused.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Empty because every column maps directly to a SQLite integer, real or text value, so no type
  // converter is involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
