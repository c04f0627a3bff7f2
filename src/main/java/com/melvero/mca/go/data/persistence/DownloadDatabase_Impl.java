/*
 * Defines the on-disk schema of the download database and gives Room an open helper for it:
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops, opens and validates the
 * single VoDPlayableItem table, then passes it to the configured SQLite open-helper factory. The
 * invalidation tracker watches that same table, clearAllTables empties it in one transaction, and
 * getDownloadItemDao lazily builds one PlayableItemDaoImpl over this database. The table name
 * appears in createAllTables, dropAllTables, validateMigration, createInvalidationTracker and
 * clearAllTables, and its columns appear in both createAllTables and validateMigration, so a
 * schema change must update all of them together.
 */
package com.melvero.mca.go.data.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.melvero.mca.go.data.persistence.playable.PlayableItemDaoImpl;
import com.melvero.mca.go.data.persistence.playable.VodItemDao;

import java.util.HashMap;
import java.util.HashSet;

public final class DownloadDatabase_Impl
      extends DownloadDatabase
{
   /**
    * Cached DAO, built on the first request. It is volatile so that the unsynchronized null check
    * in getDownloadItemDao sees a fully published instance created by another thread.
    */
   private volatile VodItemDao dao = null;

   public DownloadDatabase_Impl()
   {
   }

   /**
    * Room calls this during initialization; the helper returned here is the one getOpenHelper
    * later yields, for example in clearAllTables.
    */
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
   {
      // Delegate(5) declares schema version 5. RoomOpenHelper compares the two hash strings passed
      // after the delegate with the hash stored in room_master_table, to detect a schema that
      // changed without a version bump.
      RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5)
      {
         public void createAllTables(SupportSQLiteDatabase _db)
         {
            // Column types and NOT NULL flags here must match the map in validateMigration
            // exactly, because after a migration the live table is read back and compared against
            // that map.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `VoDPlayableItem` (`id` INTEGER NOT NULL, `seriesId` INTEGER NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `title` TEXT, `seriesTitle` TEXT, `ageRating` TEXT, `description` TEXT, `duration` INTEGER NOT NULL, `movieType` INTEGER, `aftdQualities` INTEGER NOT NULL, `medias` TEXT, `trailers` TEXT, `subtitles` TEXT, `distributor` TEXT, `commercializationType` INTEGER, `transparentProviderType` INTEGER, `providerId` INTEGER NOT NULL, `sourceProductType` INTEGER NOT NULL, `sourceProductId` INTEGER NOT NULL, `defaultLanguageOrders` TEXT, `userQuality` INTEGER NOT NULL, `coverImageUrl` TEXT, `landscapeImageUrl` TEXT, `editorialImageUrl` TEXT, `expirationDate` INTEGER NOT NULL, `licenseEnd` INTEGER NOT NULL, `closingCreditsStartTime` INTEGER NOT NULL, `itemType` INTEGER, `deviceTypesIsPlayback` TEXT, `scheduleId` INTEGER NOT NULL, `pathD2p` TEXT, `sizeD2p` REAL, `subtitleD2p` TEXT, `audioD2p` TEXT, `videoD2p` TEXT, `progressD2p` INTEGER, `progressUpdating` INTEGER, `created_dateD2p` INTEGER, `licence_dateD2p` INTEGER, `error_messageD2p` TEXT, `stateD2p` TEXT, `statesD2p` TEXT, `uxReference` TEXT, `trackId` TEXT, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 holds the identity hash that RoomOpenHelper checks on each later open; INSERT
            // OR REPLACE keeps it to a single row.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"975f9aa4c11c316eabe85f33b185306b\")");
         }

         public void dropAllTables(SupportSQLiteDatabase _db)
         {
            // Drops only the data table; room_master_table stays, and createAllTables rewrites its
            // row.
            _db.execSQL("DROP TABLE IF EXISTS `VoDPlayableItem`");
         }

         public void onCreate(SupportSQLiteDatabase _db)
         {
            // Forwards creation to each registered RoomDatabase.Callback in list order; a null
            // list means that none were added.
            if(mCallbacks != null)
               for(int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                  ((RoomDatabase.Callback)mCallbacks.get(_i)).onCreate(_db);
         }

         public void onOpen(SupportSQLiteDatabase _db)
         {
            // Stores the connection for the base class and installs change tracking before any
            // user callback runs, so onOpen callbacks already see a fully initialized database.
            mDatabase = _db;
            internalInitInvalidationTracker(_db);
            if(mCallbacks != null)
               for(int _i = 0, _size = mCallbacks.size(); _i < _size; _i++)
                  ((RoomDatabase.Callback)mCallbacks.get(_i)).onOpen(_db);
         }

         public void validateMigration(SupportSQLiteDatabase _db)
         {
            // Expected shape of VoDPlayableItem after a migration. Each Column gives the name, SQL
            // type, NOT NULL flag and primary-key position, so id is the only key column (position
            // 1), and 0 means the column is not part of the key.
            final HashMap<String, TableInfo.Column> _columnsVoDPlayableItem = new HashMap<String, TableInfo.Column>(45);
            _columnsVoDPlayableItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
            _columnsVoDPlayableItem.put("seriesId", new TableInfo.Column("seriesId", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("seasonNumber", new TableInfo.Column("seasonNumber", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("episodeNumber", new TableInfo.Column("episodeNumber", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("seriesTitle", new TableInfo.Column("seriesTitle", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("ageRating", new TableInfo.Column("ageRating", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("description", new TableInfo.Column("description", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("movieType", new TableInfo.Column("movieType", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("aftdQualities", new TableInfo.Column("aftdQualities", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("medias", new TableInfo.Column("medias", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("trailers", new TableInfo.Column("trailers", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("subtitles", new TableInfo.Column("subtitles", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("distributor", new TableInfo.Column("distributor", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("commercializationType", new TableInfo.Column("commercializationType", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("transparentProviderType", new TableInfo.Column("transparentProviderType", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("providerId", new TableInfo.Column("providerId", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("sourceProductType", new TableInfo.Column("sourceProductType", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("sourceProductId", new TableInfo.Column("sourceProductId", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("defaultLanguageOrders", new TableInfo.Column("defaultLanguageOrders", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("userQuality", new TableInfo.Column("userQuality", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("coverImageUrl", new TableInfo.Column("coverImageUrl", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("landscapeImageUrl", new TableInfo.Column("landscapeImageUrl", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("editorialImageUrl", new TableInfo.Column("editorialImageUrl", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("expirationDate", new TableInfo.Column("expirationDate", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("licenseEnd", new TableInfo.Column("licenseEnd", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("closingCreditsStartTime", new TableInfo.Column("closingCreditsStartTime", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("itemType", new TableInfo.Column("itemType", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("deviceTypesIsPlayback", new TableInfo.Column("deviceTypesIsPlayback", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("scheduleId", new TableInfo.Column("scheduleId", "INTEGER", true, 0));
            _columnsVoDPlayableItem.put("pathD2p", new TableInfo.Column("pathD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("sizeD2p", new TableInfo.Column("sizeD2p", "REAL", false, 0));
            _columnsVoDPlayableItem.put("subtitleD2p", new TableInfo.Column("subtitleD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("audioD2p", new TableInfo.Column("audioD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("videoD2p", new TableInfo.Column("videoD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("progressD2p", new TableInfo.Column("progressD2p", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("progressUpdating", new TableInfo.Column("progressUpdating", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("created_dateD2p", new TableInfo.Column("created_dateD2p", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("licence_dateD2p", new TableInfo.Column("licence_dateD2p", "INTEGER", false, 0));
            _columnsVoDPlayableItem.put("error_messageD2p", new TableInfo.Column("error_messageD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("stateD2p", new TableInfo.Column("stateD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("statesD2p", new TableInfo.Column("statesD2p", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("uxReference", new TableInfo.Column("uxReference", "TEXT", false, 0));
            _columnsVoDPlayableItem.put("trackId", new TableInfo.Column("trackId", "TEXT", false, 0));
            // No foreign keys or indices are expected, so an index added to the live table would
            // make the comparison below fail.
            final HashSet<TableInfo.ForeignKey> _foreignKeysVoDPlayableItem = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesVoDPlayableItem = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoVoDPlayableItem = new TableInfo("VoDPlayableItem", _columnsVoDPlayableItem, _foreignKeysVoDPlayableItem, _indicesVoDPlayableItem);
            // Reads the actual schema from the migrated database. Any difference in columns,
            // types, nullability, keys or indices throws, and both shapes are printed so the
            // mismatch can be located.
            final TableInfo _existingVoDPlayableItem = TableInfo.read(_db, "VoDPlayableItem");
            if (! _infoVoDPlayableItem.equals(_existingVoDPlayableItem)) {
              throw new IllegalStateException("Migration didn't properly handle VoDPlayableItem(com.melvero.mca.go.common.model.VoDPlayableItem).\n"
                      + " Expected:\n" + _infoVoDPlayableItem + "\n"
                      + " Found:\n" + _existingVoDPlayableItem);
            }
         }
      }, "975f9aa4c11c316eabe85f33b185306b", "f59a1ca979590c76d48d88a19d751b5f");
      // Builds a configuration from the context and database file name in Room's configuration;
      // the factory chooses the concrete SQLite implementation.
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
      final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
      return _helper;
   }

   public InvalidationTracker createInvalidationTracker()
   {
      // Only VoDPlayableItem is observed, so observers are notified only after writes to that
      // table commit.
      return new InvalidationTracker(this, "VoDPlayableItem");
   }

   @Override
   public void clearAllTables()
   {
      // Rejects calls on the main thread, because the delete, checkpoint and VACUUM below block on
      // disk I/O.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         // Running the delete inside a transaction makes the clear all-or-nothing.
         // setTransactionSuccessful is reached only when the delete does not throw; otherwise
         // endTransaction rolls the delete back.
         _db.execSQL("DELETE FROM `VoDPlayableItem`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Runs in finally, even after a failed delete. The full WAL checkpoint writes pending
         // pages into the main file. SQLite refuses VACUUM inside a transaction, so it runs only
         // when no outer transaction is still open; it then shrinks the file after the delete.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public VodItemDao getDownloadItemDao()
   {
      // Double-checked locking: once the DAO exists, the fast path skips the lock, and the second
      // check under the lock stops two threads from each building an instance.
      if (dao != null) {
         return dao;
      } else {
         synchronized(this) {
            if(dao == null) {
               dao = new PlayableItemDaoImpl(this);
            }
            return dao;
         }
      }
   }
}
