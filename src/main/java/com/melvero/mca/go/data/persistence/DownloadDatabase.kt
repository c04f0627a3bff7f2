/*
 * Defines the Room database that stores ContentItem rows at schema version 5, with type converters
 * for field types Room cannot store directly. getDatabase hands out one shared instance per
 * process and builds it on the first call. All data access goes through the VodItemDao it exposes.
 * When an older database file is opened, Room runs the registered migrations in version order, and
 * each adds columns to the VoDPlayableItem table, so existing downloads survive an app upgrade.
 */
package com.melvero.mca.go.data.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.melvero.mca.go.common.media.ContentItem
import com.melvero.mca.go.data.persistence.converter.AgeRatingConverter
import com.melvero.mca.go.data.persistence.converter.CommercializationTypeConverter
import com.melvero.mca.go.data.persistence.converter.DateConverter
import com.melvero.mca.go.data.persistence.converter.DistributorConverter
import com.melvero.mca.go.data.persistence.converter.ItemTypeConverter
import com.melvero.mca.go.data.persistence.converter.LanguageConverter
import com.melvero.mca.go.data.persistence.converter.LanguageOrderListConverter
import com.melvero.mca.go.data.persistence.converter.LanguageSettingsConverter
import com.melvero.mca.go.data.persistence.converter.MediaListConverter
import com.melvero.mca.go.data.persistence.converter.MovieTypeConverter
import com.melvero.mca.go.data.persistence.converter.PlaceholderConverter
import com.melvero.mca.go.data.persistence.converter.ReservedConverter
import com.melvero.mca.go.data.persistence.converter.StubConverter
import com.melvero.mca.go.data.persistence.converter.SubtitleListConverter
import com.melvero.mca.go.data.persistence.converter.TransparentProviderTypeConverter
import com.melvero.mca.go.data.persistence.playable.VodItemDao

/**
 * The version must rise with every change to the entity schema. Each step up from an older version
 * needs a matching Migration registered in getDatabase, or Room throws when it opens an older
 * file.
 */
@Database(
        entities = [ContentItem::class],
        version = 5)
/**
 * These converters apply across the whole database; a field whose type none of them handles fails
 * the Room build.
 */
@TypeConverters(DateConverter::class,
        MovieTypeConverter::class,
        AgeRatingConverter::class,
        MediaListConverter::class,
        SubtitleListConverter::class,
        CommercializationTypeConverter::class,
        DistributorConverter::class,
        TransparentProviderTypeConverter::class,
        PlaceholderConverter::class,
        ReservedConverter::class,
        StubConverter::class,
        LanguageOrderListConverter::class,
        LanguageConverter::class,
        LanguageSettingsConverter::class,
        ItemTypeConverter::class)
abstract class DownloadDatabase : RoomDatabase() {

    companion object {

        /**
         * Volatile so that a thread taking the unlocked fast path sees an instance fully published
         * by another thread.
         */
        @Volatile
        private var INS : DownloadDatabase? = null

        /**
         * Double-checked locking: the unlocked read returns an existing instance, and the second
         * null check inside the lock stops two racing first callers from each building a database.
         * The application context is used so this process-wide singleton holds no Activity.
         */
        fun getDatabase(ctx: Context) = INS ?: synchronized(DownloadDatabase::class) {
            if (INS == null) INS = Room
                    .databaseBuilder(ctx.applicationContext, DownloadDatabase::class.java, "download_database")
                    .addMigrations(migration1To2)
                    .addMigrations(migration2To3)
                    .addMigrations(migration3To4)
                    .addMigrations(migration4To5)
                    .build()
            // Returns the instance built just above, or the one another thread built first.
            INS ?: throw ClassCastException("The database can´t be null")

        }

        /**
         * SQLite only accepts a NOT NULL column added with a non-null default, so existing rows
         * get closingCreditsStartTime 0, while seriesTitle stays nullable.
         */
        private val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'VoDPlayableItem' ADD COLUMN 'seriesTitle' TEXT ")
                database.execSQL("ALTER TABLE 'VoDPlayableItem' ADD COLUMN 'closingCreditsStartTime' INTEGER NOT NULL DEFAULT 0")
            }
        }
        /**
         * itemType is nullable but defaults to 0, so rows that already exist read 0.
         */
        private val migration2To3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'VoDPlayableItem' ADD COLUMN 'itemType' INTEGER DEFAULT 0 ")
            }
        }
        /**
         * Rows that already exist get null for this new text column.
         */
        private val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'VoDPlayableItem' ADD COLUMN 'deviceTypesIsPlayback' TEXT ")
            }
        }
        private val migration4To5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'VoDPlayableItem' ADD COLUMN 'scheduleId' INTEGER NOT NULL DEFAULT 0 ") // This is the new column that would be added
            }
        }
    }

    /**
     * Room generates the implementation; every query in LocalSourceImpl reaches the database
     * through it.
     */
    abstract fun getDownloadItemDao(): VodItemDao
}
