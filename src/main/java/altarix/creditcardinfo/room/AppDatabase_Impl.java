/*
 * Builds the Room database for a single table, card_info_cache, at schema version 1.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates or drops that table and, on every
 * open, keeps the database and starts invalidation tracking. createInvalidationTracker names the
 * same table, so DAO observers hear of writes to it. cardsDao builds its DAO lazily under a lock,
 * and clearAllTables empties the table in one transaction.
 */
package altarix.creditcardinfo.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * The AppDatabase that Room.databaseBuilder loads by name: it creates the card_info_cache table
 * that CardDAO_Impl reads and writes, and hands out one CardDAO_Impl.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked first read in cardsDao sees a fully built DAO made on another
   * thread.
   */
  private volatile CardDAO _cardDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 feeds Room's migration check; Room writes the identity string into a new file and
    // compares it on each later open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns, types and key as CardDAO_Impl binds and reads them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `card_info_cache` (`bin` INTEGER, `scheme` TEXT, `type` TEXT, `brand` TEXT, `prepaid` INTEGER, `numeric` INTEGER, `alpha2` TEXT, `name` TEXT, `emoji` TEXT, `currency` TEXT, `latitude` INTEGER, `longitude` INTEGER, `bank_name` TEXT, `url` TEXT, `phone` TEXT, `city` TEXT, `number` INTEGER, `luhn` INTEGER, PRIMARY KEY(`bin`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `card_info_cache`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Starts the tracking that makes the DAO's flows re-emit after a change.
        internalInitInvalidationTracker(_db);
      }
    }, "card_info_cache_v1", "card_info_cache_v1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The two empty maps mean no shadow tables and no views, so only card_info_cache is watched.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "card_info_cache");
  }

  @Override
  public void clearAllTables() {
    // Unless main-thread queries were allowed when the database was built, Room throws here on the
    // main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `card_info_cache`");
      super.setTransactionSuccessful();
    } finally {
      // In finally so the transaction always ends, rolling back if the delete threw.
      super.endTransaction();
    }
  }

  @Override
  public CardDAO cardsDao() {
    if (_cardDAO != null) {
      return _cardDAO;
    }
    // Double-checked locking: threads that race past the null check still share one DAO.
    synchronized (this) {
      if (_cardDAO == null) {
        _cardDAO = new CardDAO_Impl(this);
      }
      return _cardDAO;
    }
  }
}
