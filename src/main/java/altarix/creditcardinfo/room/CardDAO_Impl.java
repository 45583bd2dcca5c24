/*
 * Stores and reads card lookup results in the SQLite table card_info_cache through Room,
 * flattening each CacheCardModel and its nested country, bank and number parts into one row of
 * eighteen columns. Writes go through a reusable insert adapter and a shared delete statement, and
 * each write runs in its own transaction on the RoomDatabase held by the instance. Reads come in
 * two forms: getAllData and getDataForList return Flows that re-run their query whenever the table
 * changes, while getCardByBin and getCardByBinNullable run one blocking query and return the first
 * matching row or null. Each full-row reader uses the same column-to-object mapping, in which an
 * embedded part whose columns are all NULL becomes null.
 */
package altarix.creditcardinfo.room;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements CardDAO against one RoomDatabase; the insert adapter and the delete statement are
 * created once in the constructor and reused by every later call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDAO_Impl implements CardDAO {
  // Database that every query, transaction and statement helper in this class is bound to.
  private final RoomDatabase __db;

  // Turns a CacheCardModel into the bound parameters of an INSERT OR REPLACE and runs it; one
  // instance serves every insert call.
  private final EntityInsertionAdapter<CacheCardModel> __insertionAdapterOfCacheCardModel;

  // Pooled DELETE-by-bin statement; each caller must acquire it and give it back with release so
  // later calls can reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByBin;

  // Only builds the two helpers; their SQL is compiled by Room when a helper is first acquired,
  // not in this constructor.
  public CardDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheCardModel = new EntityInsertionAdapter<CacheCardModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter positions, so bind must fill positions 1 to 18
        // in exactly this order. OR REPLACE means a row that collides with an existing one on a
        // unique or primary-key column replaces it instead of raising a constraint error, so
        // storing the same card twice updates it.
        return "INSERT OR REPLACE INTO `card_info_cache` (`bin`,`scheme`,`type`,`brand`,`prepaid`,`numeric`,`alpha2`,`name`,`emoji`,`currency`,`latitude`,`longitude`,`bank_name`,`url`,`phone`,`city`,`number`,`luhn`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 18 placeholders from the model. Each nullable value is checked first so SQL NULL
      // is bound instead of unboxing null, and each position gets exactly one bind per call.
      @Override
      public void bind(SupportSQLiteStatement stmt, CacheCardModel value) {
        if (value.getBin() == null) {
          stmt.bindNull(1);
        } else {
          // bindLong widens the Integer bin; the readers take it back with getInt.
          stmt.bindLong(1, value.getBin());
        }
        if (value.getScheme() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getScheme());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getBrand() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBrand());
        }
        // Booleans are stored as integers: true becomes 1, false becomes 0 and null stays NULL, so
        // prepaid keeps three states. The readers reverse this, treating any non-zero value as
        // true.
        final Integer _tmp;
        _tmp = value.getPrepaid() == null ? null : (value.getPrepaid() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // The country is flattened into positions 6 to 12. A null country writes NULL into all
        // seven, and the readers turn that back into a null country. A country whose seven fields
        // are all null makes the same round trip and also comes back as null, not as an empty
        // object.
        final CacheCountryModel _tmpCountry = value.getCountry();
        if (_tmpCountry != null) {
          if (_tmpCountry.getNumeric() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindLong(6, _tmpCountry.getNumeric());
          }
          if (_tmpCountry.getAlpha2() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpCountry.getAlpha2());
          }
          if (_tmpCountry.getName() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpCountry.getName());
          }
          if (_tmpCountry.getEmoji() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpCountry.getEmoji());
          }
          if (_tmpCountry.getCurrency() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCountry.getCurrency());
          }
          if (_tmpCountry.getLatitude() == null) {
            stmt.bindNull(11);
          } else {
            // Latitude and longitude are Long values here, bound with bindLong and read back with
            // getLong, so the stored coordinates are whole numbers.
            stmt.bindLong(11, _tmpCountry.getLatitude());
          }
          if (_tmpCountry.getLongitude() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindLong(12, _tmpCountry.getLongitude());
          }
        } else {
          // Each of the seven country positions gets an explicit NULL, so the row carries no
          // country data.
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        // Bank fields go to positions 13 to 16; position 13 is the bank_name column, which is kept
        // apart from the country's name column at position 8.
        final CacheBankModel _tmpBank = value.getBank();
        if (_tmpBank != null) {
          if (_tmpBank.getName() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpBank.getName());
          }
          if (_tmpBank.getUrl() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpBank.getUrl());
          }
          if (_tmpBank.getPhone() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpBank.getPhone());
          }
          if (_tmpBank.getCity() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpBank.getCity());
          }
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Number fields fill the last two positions; luhn uses the same 1, 0 or NULL encoding as
        // prepaid.
        final CacheNumberModel _tmpNumber = value.getNumber();
        if (_tmpNumber != null) {
          if (_tmpNumber.getNumber() == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindLong(17, _tmpNumber.getNumber());
          }
          final Integer _tmp_1;
          _tmp_1 = _tmpNumber.getLuhn() == null ? null : (_tmpNumber.getLuhn() ? 1 : 0);
          if (_tmp_1 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindLong(18, _tmp_1);
          }
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
      }
    };
    // Shared DELETE with one placeholder for the bin. acquire hands back the cached compiled
    // statement when it is free, or a fresh one when another caller still holds it.
    this.__preparedStmtOfDeleteByBin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM card_info_cache WHERE bin=?";
        return _query;
      }
    };
  }

  // Writes one card inside a transaction. If the adapter throws, setTransactionSuccessful is
  // skipped and endTransaction rolls the write back. Room's assertion rejects a call made inside a
  // coroutine-based transaction before anything is written.
  @Override
  public void insert(final CacheCardModel card) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCacheCardModel.insert(card);
      __db.setTransactionSuccessful();
    } finally {
      // Running endTransaction in finally keeps begin and end paired on this thread whether the
      // insert succeeded or threw.
      __db.endTransaction();
    }
  }

  // Removes every row whose bin equals number; a bin with no matching row deletes nothing and
  // raises no error. The int is bound as a long at position 1.
  @Override
  public void deleteByBin(final int number) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByBin.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, number);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after the transaction ends and sits in finally, so the statement returns to
      // the pool even when the delete throws. Without it, each later call would have to compile a
      // new statement.
      __preparedStmtOfDeleteByBin.release(_stmt);
    }
  }

  // Returns a Flow of every card, highest bin first. createFlow watches card_info_cache and calls
  // the Callable again whenever that table is invalidated, so collectors get a fresh list after
  // inserts and deletes. The false argument runs each query outside a transaction.
  @Override
  public Flow<List<CacheCardModel>> getAllData() {
    final String _sql = "SELECT * FROM card_info_cache ORDER BY bin DESC";
    // The query is acquired once here and shared by every run of call(), because the Flow may run
    // it many times. That is why call() does not release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"card_info_cache"}, new Callable<List<CacheCardModel>>() {
      @Override
      public List<CacheCardModel> call() throws Exception {
        // Each emission opens a new cursor over the same statement; finally closes the cursor even
        // if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow throws if the result lacks a named column, so a table without
          // any of these eighteen columns fails loudly instead of reading the wrong data.
          final int _cursorIndexOfBin = CursorUtil.getColumnIndexOrThrow(_cursor, "bin");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
          final int _cursorIndexOfPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "prepaid");
          final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
          final int _cursorIndexOfAlpha2 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha2");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // bank_name is looked up on its own so the bank name and the country's name column never
          // share an index.
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
          final int _cursorIndexOfLuhn = CursorUtil.getColumnIndexOrThrow(_cursor, "luhn");
          // The list is sized to the row count, so an empty table gives an empty list rather than
          // null.
          final List<CacheCardModel> _result = new ArrayList<CacheCardModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CacheCardModel _item;
            final Integer _tmpBin;
            // Integer columns are checked with isNull first, because getInt returns 0 for NULL and
            // a missing bin would otherwise read as 0.
            if (_cursor.isNull(_cursorIndexOfBin)) {
              _tmpBin = null;
            } else {
              _tmpBin = _cursor.getInt(_cursorIndexOfBin);
            }
            final String _tmpScheme;
            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpBrand;
            _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
            final Boolean _tmpPrepaid;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfPrepaid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfPrepaid);
            }
            // Decodes the stored flag: NULL stays null, 0 is false, and any other value, for
            // example 1 or 5, is true.
            _tmpPrepaid = _tmp == null ? null : _tmp != 0;
            final CacheCountryModel _tmpCountry;
            // The country is built only if at least one of its seven columns holds a value. With
            // all seven NULL it stays null, which matches how a null country was written.
            if (((_cursor.isNull(_cursorIndexOfNumeric)) && (_cursor.isNull(_cursorIndexOfAlpha2)) && (_cursor.isNull(_cursorIndexOfName)) && (_cursor.isNull(_cursorIndexOfEmoji)) && (_cursor.isNull(_cursorIndexOfCurrency)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
              _tmpCountry = null;
            } else {
              final Integer _tmpNumeric;
              if (_cursor.isNull(_cursorIndexOfNumeric)) {
                _tmpNumeric = null;
              } else {
                _tmpNumeric = _cursor.getInt(_cursorIndexOfNumeric);
              }
              final String _tmpAlpha2;
              _tmpAlpha2 = _cursor.getString(_cursorIndexOfAlpha2);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpEmoji;
              _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
              final String _tmpCurrency;
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
              final Long _tmpLatitude;
              if (_cursor.isNull(_cursorIndexOfLatitude)) {
                _tmpLatitude = null;
              } else {
                _tmpLatitude = _cursor.getLong(_cursorIndexOfLatitude);
              }
              final Long _tmpLongitude;
              if (_cursor.isNull(_cursorIndexOfLongitude)) {
                _tmpLongitude = null;
              } else {
                _tmpLongitude = _cursor.getLong(_cursorIndexOfLongitude);
              }
              _tmpCountry = new CacheCountryModel(_tmpNumeric,_tmpAlpha2,_tmpName,_tmpEmoji,_tmpCurrency,_tmpLatitude,_tmpLongitude);
            }
            final CacheBankModel _tmpBank;
            // The bank follows the same rule over its four columns: all NULL gives a null bank.
            if (((_cursor.isNull(_cursorIndexOfName_1)) && (_cursor.isNull(_cursorIndexOfUrl)) && (_cursor.isNull(_cursorIndexOfPhone)) && (_cursor.isNull(_cursorIndexOfCity)))) {
              _tmpBank = null;
            } else {
              final String _tmpName_1;
              _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              final String _tmpPhone;
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
              final String _tmpCity;
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
              _tmpBank = new CacheBankModel(_tmpName_1,_tmpUrl,_tmpPhone,_tmpCity);
            }
            final CacheNumberModel _tmpNumber;
            // The number part is null only when both number and luhn are NULL. A row with number
            // NULL and luhn 1 still yields a CacheNumberModel holding null and true.
            if (((_cursor.isNull(_cursorIndexOfNumber)) && (_cursor.isNull(_cursorIndexOfLuhn)))) {
              _tmpNumber = null;
            } else {
              final Integer _tmpNumber_1;
              if (_cursor.isNull(_cursorIndexOfNumber)) {
                _tmpNumber_1 = null;
              } else {
                _tmpNumber_1 = _cursor.getInt(_cursorIndexOfNumber);
              }
              final Boolean _tmpLuhn;
              final Integer _tmp_1;
              if (_cursor.isNull(_cursorIndexOfLuhn)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getInt(_cursorIndexOfLuhn);
              }
              _tmpLuhn = _tmp_1 == null ? null : _tmp_1 != 0;
              _tmpNumber = new CacheNumberModel(_tmpNumber_1,_tmpLuhn);
            }
            _item = new CacheCardModel(_tmpBin,_tmpScheme,_tmpType,_tmpBrand,_tmpPrepaid,_tmpCountry,_tmpBank,_tmpNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only when the Callable is garbage-collected, since a live Flow
      // may still call it. Until then the statement stays out of Room's pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lighter list Flow that reads only bin and scheme for each row, highest bin first. Like
  // getAllData, it re-emits after any change to card_info_cache.
  @Override
  public Flow<List<ShortCardCache>> getDataForList() {
    // Only two columns are selected, so the cursor below may look up bin and scheme and nothing
    // else.
    final String _sql = "SELECT bin, scheme FROM card_info_cache ORDER BY bin DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"card_info_cache"}, new Callable<List<ShortCardCache>>() {
      @Override
      public List<ShortCardCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBin = CursorUtil.getColumnIndexOrThrow(_cursor, "bin");
          final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
          final List<ShortCardCache> _result = new ArrayList<ShortCardCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShortCardCache _item;
            final Integer _tmpBin;
            // As in getAllData, a NULL bin becomes null rather than 0.
            if (_cursor.isNull(_cursorIndexOfBin)) {
              _tmpBin = null;
            } else {
              _tmpBin = _cursor.getInt(_cursorIndexOfBin);
            }
            final String _tmpScheme;
            _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
            _item = new ShortCardCache(_tmpBin,_tmpScheme);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same lifetime rule as in getAllData: the shared query is released once the Callable is
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup of one card by bin. It binds number to the single placeholder, maps at most
  // the first matching row, and returns null when there is none. It must not be called inside a
  // coroutine-based Room transaction, and the assertion checks this.
  @Override
  public CacheCardModel getCardByBin(final int number) {
    final String _sql = "SELECT * FROM card_info_cache WHERE bin = ?";
    // The second argument is the placeholder count. The query object comes from Room's shared
    // pool, which is why finally must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, number);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBin = CursorUtil.getColumnIndexOrThrow(_cursor, "bin");
      final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "prepaid");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfAlpha2 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha2");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfLuhn = CursorUtil.getColumnIndexOrThrow(_cursor, "luhn");
      final CacheCardModel _result;
      // moveToFirst is false for an empty result, which gives null. If several rows share the bin,
      // only the first is mapped and the rest are ignored.
      if(_cursor.moveToFirst()) {
        final Integer _tmpBin;
        if (_cursor.isNull(_cursorIndexOfBin)) {
          _tmpBin = null;
        } else {
          _tmpBin = _cursor.getInt(_cursorIndexOfBin);
        }
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        final Boolean _tmpPrepaid;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPrepaid)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPrepaid);
        }
        _tmpPrepaid = _tmp == null ? null : _tmp != 0;
        final CacheCountryModel _tmpCountry;
        // Same all-NULL rule as the Flow reader: seven NULL country columns give a null country.
        if (((_cursor.isNull(_cursorIndexOfNumeric)) && (_cursor.isNull(_cursorIndexOfAlpha2)) && (_cursor.isNull(_cursorIndexOfName)) && (_cursor.isNull(_cursorIndexOfEmoji)) && (_cursor.isNull(_cursorIndexOfCurrency)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
          _tmpCountry = null;
        } else {
          final Integer _tmpNumeric;
          if (_cursor.isNull(_cursorIndexOfNumeric)) {
            _tmpNumeric = null;
          } else {
            _tmpNumeric = _cursor.getInt(_cursorIndexOfNumeric);
          }
          final String _tmpAlpha2;
          _tmpAlpha2 = _cursor.getString(_cursorIndexOfAlpha2);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpEmoji;
          _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
          final String _tmpCurrency;
          _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
          final Long _tmpLatitude;
          if (_cursor.isNull(_cursorIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _cursor.getLong(_cursorIndexOfLatitude);
          }
          final Long _tmpLongitude;
          if (_cursor.isNull(_cursorIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _cursor.getLong(_cursorIndexOfLongitude);
          }
          _tmpCountry = new CacheCountryModel(_tmpNumeric,_tmpAlpha2,_tmpName,_tmpEmoji,_tmpCurrency,_tmpLatitude,_tmpLongitude);
        }
        final CacheBankModel _tmpBank;
        if (((_cursor.isNull(_cursorIndexOfName_1)) && (_cursor.isNull(_cursorIndexOfUrl)) && (_cursor.isNull(_cursorIndexOfPhone)) && (_cursor.isNull(_cursorIndexOfCity)))) {
          _tmpBank = null;
        } else {
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          final String _tmpPhone;
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          final String _tmpCity;
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
          _tmpBank = new CacheBankModel(_tmpName_1,_tmpUrl,_tmpPhone,_tmpCity);
        }
        final CacheNumberModel _tmpNumber;
        if (((_cursor.isNull(_cursorIndexOfNumber)) && (_cursor.isNull(_cursorIndexOfLuhn)))) {
          _tmpNumber = null;
        } else {
          final Integer _tmpNumber_1;
          if (_cursor.isNull(_cursorIndexOfNumber)) {
            _tmpNumber_1 = null;
          } else {
            _tmpNumber_1 = _cursor.getInt(_cursorIndexOfNumber);
          }
          final Boolean _tmpLuhn;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfLuhn)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfLuhn);
          }
          _tmpLuhn = _tmp_1 == null ? null : _tmp_1 != 0;
          _tmpNumber = new CacheNumberModel(_tmpNumber_1,_tmpLuhn);
        }
        // Builds the card from the scalar columns and the three embedded parts, and any of the
        // three may be null.
        _result = new CacheCardModel(_tmpBin,_tmpScheme,_tmpType,_tmpBrand,_tmpPrepaid,_tmpCountry,_tmpBank,_tmpNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Release comes after the cursor is closed and hands the query back to Room's pool for
      // reuse.
      _statement.release();
    }
  }

  // Runs the same query and mapping as getCardByBin and returns null when no row has the given
  // bin, so callers of either method must handle a null result.
  @Override
  public CacheCardModel getCardByBinNullable(final int number) {
    final String _sql = "SELECT * FROM card_info_cache WHERE bin = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, number);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBin = CursorUtil.getColumnIndexOrThrow(_cursor, "bin");
      final int _cursorIndexOfScheme = CursorUtil.getColumnIndexOrThrow(_cursor, "scheme");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfPrepaid = CursorUtil.getColumnIndexOrThrow(_cursor, "prepaid");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfAlpha2 = CursorUtil.getColumnIndexOrThrow(_cursor, "alpha2");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmoji = CursorUtil.getColumnIndexOrThrow(_cursor, "emoji");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "bank_name");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "number");
      final int _cursorIndexOfLuhn = CursorUtil.getColumnIndexOrThrow(_cursor, "luhn");
      final CacheCardModel _result;
      // With no matching row the result is null rather than an exception.
      if(_cursor.moveToFirst()) {
        final Integer _tmpBin;
        if (_cursor.isNull(_cursorIndexOfBin)) {
          _tmpBin = null;
        } else {
          _tmpBin = _cursor.getInt(_cursorIndexOfBin);
        }
        final String _tmpScheme;
        _tmpScheme = _cursor.getString(_cursorIndexOfScheme);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpBrand;
        _tmpBrand = _cursor.getString(_cursorIndexOfBrand);
        final Boolean _tmpPrepaid;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPrepaid)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPrepaid);
        }
        _tmpPrepaid = _tmp == null ? null : _tmp != 0;
        final CacheCountryModel _tmpCountry;
        if (((_cursor.isNull(_cursorIndexOfNumeric)) && (_cursor.isNull(_cursorIndexOfAlpha2)) && (_cursor.isNull(_cursorIndexOfName)) && (_cursor.isNull(_cursorIndexOfEmoji)) && (_cursor.isNull(_cursorIndexOfCurrency)) && (_cursor.isNull(_cursorIndexOfLatitude)) && (_cursor.isNull(_cursorIndexOfLongitude)))) {
          _tmpCountry = null;
        } else {
          final Integer _tmpNumeric;
          if (_cursor.isNull(_cursorIndexOfNumeric)) {
            _tmpNumeric = null;
          } else {
            _tmpNumeric = _cursor.getInt(_cursorIndexOfNumeric);
          }
          final String _tmpAlpha2;
          _tmpAlpha2 = _cursor.getString(_cursorIndexOfAlpha2);
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpEmoji;
          _tmpEmoji = _cursor.getString(_cursorIndexOfEmoji);
          final String _tmpCurrency;
          _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
          final Long _tmpLatitude;
          if (_cursor.isNull(_cursorIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _cursor.getLong(_cursorIndexOfLatitude);
          }
          final Long _tmpLongitude;
          if (_cursor.isNull(_cursorIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _cursor.getLong(_cursorIndexOfLongitude);
          }
          _tmpCountry = new CacheCountryModel(_tmpNumeric,_tmpAlpha2,_tmpName,_tmpEmoji,_tmpCurrency,_tmpLatitude,_tmpLongitude);
        }
        final CacheBankModel _tmpBank;
        if (((_cursor.isNull(_cursorIndexOfName_1)) && (_cursor.isNull(_cursorIndexOfUrl)) && (_cursor.isNull(_cursorIndexOfPhone)) && (_cursor.isNull(_cursorIndexOfCity)))) {
          _tmpBank = null;
        } else {
          final String _tmpName_1;
          _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          final String _tmpPhone;
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          final String _tmpCity;
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
          _tmpBank = new CacheBankModel(_tmpName_1,_tmpUrl,_tmpPhone,_tmpCity);
        }
        final CacheNumberModel _tmpNumber;
        if (((_cursor.isNull(_cursorIndexOfNumber)) && (_cursor.isNull(_cursorIndexOfLuhn)))) {
          _tmpNumber = null;
        } else {
          final Integer _tmpNumber_1;
          if (_cursor.isNull(_cursorIndexOfNumber)) {
            _tmpNumber_1 = null;
          } else {
            _tmpNumber_1 = _cursor.getInt(_cursorIndexOfNumber);
          }
          final Boolean _tmpLuhn;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfLuhn)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfLuhn);
          }
          _tmpLuhn = _tmp_1 == null ? null : _tmp_1 != 0;
          _tmpNumber = new CacheNumberModel(_tmpNumber_1,_tmpLuhn);
        }
        _result = new CacheCardModel(_tmpBin,_tmpScheme,_tmpType,_tmpBrand,_tmpPrepaid,_tmpCountry,_tmpBank,_tmpNumber);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query object to Room's pool; it must not be used after this.
      _statement.release();
    }
  }
}
