/*
 * Maps ContentItem objects, with their optional embedded DownloadItemInfo, to and from rows of the
 * VoDPlayableItem SQLite table using Room's low-level adapter and statement classes. The
 * constructor sets up every SQL statement once against the given RoomDatabase. The write methods
 * then bind an item's fields to numbered placeholders inside their own transaction, and the read
 * methods walk a Cursor back into objects. Structured fields pass through the converter classes:
 * enum-like values become integers and lists or objects become strings on the way in, and are
 * turned back on the way out. The column order in the insert and update SQL, the bind positions,
 * and the column names read in getItemsOrdered must stay in step.
 */
package com.melvero.mca.go.data.persistence.playable;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.melvero.mca.go.common.media.ContentItem;
import com.melvero.mca.go.data.download2.DownloadItemInfo;
import com.melvero.mca.go.data.persistence.converter.AgeRatingConverter;
import com.melvero.mca.go.data.persistence.converter.CommercializationTypeConverter;
import com.melvero.mca.go.data.persistence.converter.DateConverter;
import com.melvero.mca.go.data.persistence.converter.DistributorConverter;
import com.melvero.mca.go.data.persistence.converter.ItemTypeConverter;
import com.melvero.mca.go.data.persistence.converter.LanguageConverter;
import com.melvero.mca.go.data.persistence.converter.LanguageOrderListConverter;
import com.melvero.mca.go.data.persistence.converter.LanguageSettingsConverter;
import com.melvero.mca.go.data.persistence.converter.MediaListConverter;
import com.melvero.mca.go.data.persistence.converter.MovieTypeConverter;
import com.melvero.mca.go.data.persistence.converter.SubtitleListConverter;
import com.melvero.mca.go.data.persistence.converter.TransparentProviderTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Room database helper for the VoDPlayableItem entity. It handles all data push and pull
 * into the database.
 */
@SuppressWarnings("unchecked")
public final class PlayableItemDaoImpl implements VodItemDao {
    /**
     * Database shared by every adapter and statement below; each write method begins and ends its
     * transaction on it.
     */
    private final RoomDatabase database;
    /**
     * Writes a whole ContentItem with INSERT OR REPLACE, so inserting an id that is already stored
     * replaces that row instead of failing.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes the row matched by the item's id; no other field of the item is read.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rewrites every column of the row whose id matches the item's id; used by update.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Reusable compiled DELETE with one id parameter; it is acquired before each use and released
     * afterwards.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Reusable compiled DELETE with no parameters that empties the table.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Creates the adapters and shared statements. Each one supplies its SQL through createQuery,
     * which Room calls when it needs the statement.
     */
    public PlayableItemDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ContentItem>(database) {
            @Override
            public String createQuery() {
                // The order of the column list fixes the placeholder numbers: id is ?1 and trackId
                // is ?45, and bind below must use the same numbering. There are 45 columns and 45
                // placeholders, so a new column has to be added here, in bind, in the update SQL
                // and in getItemsOrdered.
                return "INSERT OR REPLACE INTO `VoDPlayableItem`" +
                        "(`id`,`seriesId`,`seasonNumber`,`episodeNumber`,`title`,`seriesTitle`,`ageRating`,`description`," +
                        "`duration`,`movieType`,`aftdQualities`,`medias`,`trailers`,`subtitles`,`distributor`," +
                        "`commercializationType`,`transparentProviderType`,`providerId`," +
                        "`sourceProductType`,`sourceProductId`," +
                        "`defaultLanguageOrders`,`userQuality`," +
                        "`coverImageUrl`,`landscapeImageUrl`,`editorialImageUrl`," +
                        "`expirationDate`,`licenseEnd`,`closingCreditsStartTime`,`itemType`," +
                        "`deviceTypesIsPlayback`,`scheduleId`," +
                        "`pathD2p`,`sizeD2p`,`subtitleD2p`,`audioD2p`,`videoD2p`,`progressD2p`,`progressUpdating`," +
                        "`created_dateD2p`,`licence_dateD2p`,`error_messageD2p`,`stateD2p`,`statesD2p`,`uxReference`," +
                        "`trackId`)" +
                        " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills the 45 placeholders from one item. Primitive fields are bound directly. Each
            // nullable String, and each converter result that may be null, is bound as NULL when
            // it is null, because bindString takes a non-null value.
            @Override
            public void bind(SupportSQLiteStatement stmt, ContentItem contentItem) {
                stmt.bindLong(1, contentItem.id);
                stmt.bindLong(2, contentItem.seriesId);
                stmt.bindLong(3, contentItem.seasonNumber);
                stmt.bindLong(4, contentItem.episodeNumber);

                // title is nullable text; the same null-to-NULL pattern covers every String column
                // that follows.
                if (contentItem.title == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, contentItem.title);
                }

                if (contentItem.seriesTitle == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, contentItem.seriesTitle);
                }

                String value;
                // The age rating is stored as the string produced by AgeRatingConverter, and a
                // null result leaves the column NULL. value is reused as scratch for each
                // converted text column below.
                value = AgeRatingConverter.formatAgeRating(contentItem.ageRating);
                if (value == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value);
                }

                if (contentItem.description == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, contentItem.description);
                }
                stmt.bindLong(9, contentItem.duration);
                // The movie type is stored as an integer code, so unlike the text converters there
                // is no null branch here.
                stmt.bindLong(10, MovieTypeConverter.toMovieTypeValue(contentItem.movieType));
                stmt.bindLong(11, contentItem.aftdQualities);

                // medias and trailers share one list format, so getItemsOrdered reads both columns
                // back with parseMedias.
                value = MediaListConverter.formatMedias(contentItem.medias);
                if (value == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value);
                }

                value = MediaListConverter.formatMedias(contentItem.trailers);
                if (value == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value);
                }

                // The subtitle list is flattened into a single text column by its converter and
                // parsed back with parseSubtitles.
                value = SubtitleListConverter.formatSubtitles(contentItem.subtitles);
                if (value == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value);
                }

                value = DistributorConverter.formatDistributor(contentItem.distributor);
                if (value == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value);
                }

                // The commercialization and transparent-provider types are also stored as integer
                // codes and have no NULL case.
                stmt.bindLong(16, CommercializationTypeConverter.toCommercializationTypeValue(contentItem.commercializationType));
                stmt.bindLong(17, TransparentProviderTypeConverter.toTransparentProviderTypeValue(contentItem.transparentProviderType));
                stmt.bindLong(18, contentItem.providerId);

                stmt.bindLong(19, contentItem.sourceProductType);
                stmt.bindLong(20, contentItem.sourceProductId);

                // The default language orders are flattened into one text column; a null from the
                // converter is stored as NULL.
                value = LanguageOrderListConverter.formatLanguageOrders(contentItem.defaultLanguageOrders);
                if (value == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value);
                }
                stmt.bindLong(22, contentItem.userQuality);

                if (contentItem.coverImageUrl == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, contentItem.coverImageUrl);
                }
                if (contentItem.landscapeImageUrl == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, contentItem.landscapeImageUrl);
                }
                if (contentItem.editorialImageUrl == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, contentItem.editorialImageUrl);
                }
                // Dates on the item itself are plain longs and are bound as they are; only the
                // download dates go through DateConverter.
                stmt.bindLong(26, contentItem.expirationDate);
                stmt.bindLong(27, contentItem.licenseEnd);
                stmt.bindLong(28, contentItem.closingCreditsStartTime);
                // The item type is stored as an integer code and read back with
                // ItemTypeConverter.toItemType.
                stmt.bindLong(29, ItemTypeConverter.toItemTypeValue(contentItem.itemType));
                if (contentItem.deviceTypesIsPlayback == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, contentItem.deviceTypesIsPlayback);
                }
                stmt.bindLong(31, contentItem.scheduleId);

                // Columns 32 to 45 belong to the embedded download info. When it is present, size,
                // progress and progressUpdating are always bound as numbers, so a stored download
                // always has non-NULL sizeD2p and getItemsOrdered rebuilds it. When it is absent,
                // all 14 of these columns are NULL and read back as a null download.
                final DownloadItemInfo downloadItemInfo = contentItem.download;
                if (downloadItemInfo != null) {
                    if (downloadItemInfo.path == null) {
                        stmt.bindNull(32);
                    } else {
                        stmt.bindString(32, downloadItemInfo.path);
                    }
                    // size is bound as a double into sizeD2p and read back with getDouble.
                    stmt.bindDouble(33, downloadItemInfo.size);

                    value = LanguageConverter.formatLanguageEntry(downloadItemInfo.subtitleSelected);
                    if (value == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, value);
                    }

                    value = LanguageConverter.formatLanguageEntry(downloadItemInfo.audioSelected);
                    if (value == null) {
                        stmt.bindNull(35);
                    } else {
                        stmt.bindString(35, value);
                    }

                    value = LanguageSettingsConverter.formatLanguageSettings(downloadItemInfo.videoSelected);
                    if (value == null) {
                        stmt.bindNull(36);
                    } else {
                        stmt.bindString(36, value);
                    }

                    // progress and progressUpdating are bound as integers even when zero, which
                    // keeps these columns non-NULL for every stored download.
                    stmt.bindLong(37, downloadItemInfo.progress);
                    stmt.bindLong(38, downloadItemInfo.progressUpdating);

                    // DateConverter turns the Date into a Long timestamp. A null date stays null
                    // and is bound as NULL rather than as a number.
                    final Long createdDate = DateConverter.toTimestamp(downloadItemInfo.createdDate);
                    if (createdDate == null) {
                        stmt.bindNull(39);
                    } else {
                        stmt.bindLong(39, createdDate);
                    }

                    final Long licenceDate = DateConverter.toTimestamp(downloadItemInfo.licenceDate);
                    if (licenceDate == null) {
                        stmt.bindNull(40);
                    } else {
                        stmt.bindLong(40, licenceDate);
                    }

                    if (downloadItemInfo.errorMessage == null) {
                        stmt.bindNull(41);
                    } else {
                        stmt.bindString(41, downloadItemInfo.errorMessage);
                    }

                    // state goes to stateD2p, while previousState below is stored in the separate
                    // statesD2p column.
                    if (downloadItemInfo.state == null) {
                        stmt.bindNull(42);
                    } else {
                        stmt.bindString(42, downloadItemInfo.state);
                    }

                    if (downloadItemInfo.previousState == null) {
                        stmt.bindNull(43);
                    } else {
                        stmt.bindString(43, downloadItemInfo.previousState);
                    }

                    if (downloadItemInfo.uxReference == null) {
                        stmt.bindNull(44);
                    } else {
                        stmt.bindString(44, downloadItemInfo.uxReference);
                    }

                    if (downloadItemInfo.trackId == null) {
                        stmt.bindNull(45);
                    } else {
                        stmt.bindString(45, downloadItemInfo.trackId);
                    }
                } else {
                    // No download info, so every download column is bound as NULL; this all-NULL
                    // pattern is the case the read side maps back to download == null.
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                    stmt.bindNull(42);
                    stmt.bindNull(43);
                    stmt.bindNull(44);
                    stmt.bindNull(45);
                }
            }
        };
        // The delete adapter binds only the id, into its single placeholder.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ContentItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VoDPlayableItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ContentItem contentItem) {
                stmt.bindLong(1, contentItem.id);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ContentItem>(database) {
            @Override
            public String createQuery() {
                // Sets the same 45 columns in the same order as the insert, with the WHERE id
                // placeholder as ?46. With OR REPLACE, if the new values collide with a uniqueness
                // constraint on another row, SQLite deletes that other row instead of failing.
                return "UPDATE OR REPLACE `VoDPlayableItem` SET `id` = ?,`seriesId` = ?,`seasonNumber` = ?,`episodeNumber`" +
                        " = ?,`title` = ?,`seriesTitle` = ?,`ageRating` = ?,`description` = ?,`duration` = ?," +
                        "`movieType` = ?,`aftdQualities` = ?,`medias` = ?,`trailers` = ?,`subtitles` = ?,`distributor`" +
                        " = ?,`commercializationType` = ?,`transparentProviderType` = ?," +
                        "`providerId` = ?,`sourceProductType` = ?,`sourceProductId` = ?," +
                        "`defaultLanguageOrders` = ?,`userQuality` = ?," +
                        "`coverImageUrl` = ?,`landscapeImageUrl` = ?,`editorialImageUrl` = ?," +
                        "`expirationDate` = ?,`licenseEnd` = ?,`closingCreditsStartTime` = ?,`itemType`" +
                        " = ?,`deviceTypesIsPlayback` = ?," +
                        "`scheduleId` = ?," +
                        "`pathD2p` = ?,`sizeD2p` = ?,`subtitleD2p` = ?,`audioD2p` = ?,`videoD2p` = ?,`progressD2p` =" +
                        " ?,`progressUpdating` = ?,`created_dateD2p` = ?,`licence_dateD2p` = ?,`error_messageD2p` = ?,`stateD2p` = ?,`statesD2p` = ?,`uxReference` = ?," +
                        "`trackId` = ? WHERE `id` = ?";
            }

            // Binds positions 1 to 45 exactly as the insertion adapter does, then binds the id
            // again for the WHERE clause.
            @Override
            public void bind(SupportSQLiteStatement stmt, ContentItem contentItem) {
                String value;
                // Positions 1 to 4 are the numeric keys and episode data, bound without null
                // checks.
                stmt.bindLong(1, contentItem.id);
                stmt.bindLong(2, contentItem.seriesId);
                stmt.bindLong(3, contentItem.seasonNumber);
                stmt.bindLong(4, contentItem.episodeNumber);

                if (contentItem.title == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, contentItem.title);
                }

                if (contentItem.seriesTitle == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, contentItem.seriesTitle);
                }

                value = AgeRatingConverter.formatAgeRating(contentItem.ageRating);
                if (value == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value);
                }
                if (contentItem.description == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, contentItem.description);
                }
                stmt.bindLong(9, contentItem.duration);
                stmt.bindLong(10, MovieTypeConverter.toMovieTypeValue(contentItem.movieType));
                stmt.bindLong(11, contentItem.aftdQualities);
                value = MediaListConverter.formatMedias(contentItem.medias);
                if (value == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value);
                }
                value = MediaListConverter.formatMedias(contentItem.trailers);
                if (value == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value);
                }
                value = SubtitleListConverter.formatSubtitles(contentItem.subtitles);
                if (value == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value);
                }

                value = DistributorConverter.formatDistributor(contentItem.distributor);
                if (value == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value);
                }
                stmt.bindLong(16, CommercializationTypeConverter.toCommercializationTypeValue(contentItem.commercializationType));
                stmt.bindLong(17, TransparentProviderTypeConverter.toTransparentProviderTypeValue(contentItem.transparentProviderType));
                stmt.bindLong(18, contentItem.providerId);
                stmt.bindLong(19, contentItem.sourceProductType);
                stmt.bindLong(20, contentItem.sourceProductId);

                value = LanguageOrderListConverter.formatLanguageOrders(contentItem.defaultLanguageOrders);
                if (value == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value);
                }
                stmt.bindLong(22, contentItem.userQuality);
                if (contentItem.coverImageUrl == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, contentItem.coverImageUrl);
                }
                if (contentItem.landscapeImageUrl == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, contentItem.landscapeImageUrl);
                }
                if (contentItem.editorialImageUrl == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, contentItem.editorialImageUrl);
                }
                stmt.bindLong(26, contentItem.expirationDate);
                stmt.bindLong(27, contentItem.licenseEnd);
                stmt.bindLong(28, contentItem.closingCreditsStartTime);
                stmt.bindLong(29, ItemTypeConverter.toItemTypeValue(contentItem.itemType));
                if (contentItem.deviceTypesIsPlayback == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, contentItem.deviceTypesIsPlayback);
                }
                stmt.bindLong(31, contentItem.scheduleId);
                // The download columns get the same all-or-nothing treatment as in the insert, so
                // an update with a null download clears columns 32 to 45.
                DownloadItemInfo downloadItemInfo = contentItem.download;
                if (downloadItemInfo != null) {
                    if (downloadItemInfo.path == null) {
                        stmt.bindNull(32);
                    } else {
                        stmt.bindString(32, downloadItemInfo.path);
                    }

                    stmt.bindDouble(33, downloadItemInfo.size);

                    value = LanguageConverter.formatLanguageEntry(downloadItemInfo.subtitleSelected);

                    if (value == null) {
                        stmt.bindNull(34);
                    } else {
                        stmt.bindString(34, value);
                    }

                    value = LanguageConverter.formatLanguageEntry(downloadItemInfo.audioSelected);
                    if (value == null) {
                        stmt.bindNull(35);
                    } else {
                        stmt.bindString(35, value);
                    }
                    value = LanguageSettingsConverter.formatLanguageSettings(downloadItemInfo.videoSelected);
                    if (value == null) {
                        stmt.bindNull(36);
                    } else {
                        stmt.bindString(36, value);
                    }

                    stmt.bindLong(37, downloadItemInfo.progress);

                    stmt.bindLong(38, downloadItemInfo.progressUpdating);
                    final Long createdDate = DateConverter.toTimestamp(downloadItemInfo.createdDate);
                    if (createdDate == null) {
                        stmt.bindNull(39);
                    } else {
                        stmt.bindLong(39, createdDate);
                    }
                    final Long licenceDate = DateConverter.toTimestamp(downloadItemInfo.licenceDate);

                    if (licenceDate == null) {
                        stmt.bindNull(40);
                    } else {
                        stmt.bindLong(40, licenceDate);
                    }
                    if (downloadItemInfo.errorMessage == null) {
                        stmt.bindNull(41);
                    } else {
                        stmt.bindString(41, downloadItemInfo.errorMessage);
                    }

                    if (downloadItemInfo.state == null) {
                        stmt.bindNull(42);
                    } else {
                        stmt.bindString(42, downloadItemInfo.state);
                    }

                    if (downloadItemInfo.previousState == null) {
                        stmt.bindNull(43);
                    } else {
                        stmt.bindString(43, downloadItemInfo.previousState);
                    }

                    if (downloadItemInfo.uxReference == null) {
                        stmt.bindNull(44);
                    } else {
                        stmt.bindString(44, downloadItemInfo.uxReference);
                    }

                    if (downloadItemInfo.trackId == null) {
                        stmt.bindNull(45);
                    } else {
                        stmt.bindString(45, downloadItemInfo.trackId);
                    }
                } else {
                    stmt.bindNull(32);
                    stmt.bindNull(33);
                    stmt.bindNull(34);
                    stmt.bindNull(35);
                    stmt.bindNull(36);
                    stmt.bindNull(37);
                    stmt.bindNull(38);
                    stmt.bindNull(39);
                    stmt.bindNull(40);
                    stmt.bindNull(41);
                    stmt.bindNull(42);
                    stmt.bindNull(43);
                    stmt.bindNull(44);
                    stmt.bindNull(45);
                }

                // Binding the same id as ?1 and ?46 keeps the row's key unchanged. An item whose
                // id is not stored matches no row, and handle reports 0.
                stmt.bindLong(46, contentItem.id);
            }
        };
        // Shared statements are compiled once and handed out by acquire. deleteById and deleteAll
        // release them in finally so the next call can reuse them.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM VoDPlayableItem where id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM VoDPlayableItem";
            }
        };
    }

    @Override
    public long insert(ContentItem contentItem) {
        // Returns the SQLite row id that insertAndReturnId reports for the written row.
        return __insertAdapterOfContentItem(contentItem);
    }

    @Override
    public int update(ContentItem contentItem) {
        // handle returns the number of rows changed, for example 1 for a stored id and 0
        // otherwise. An exception propagates instead of returning total.
        int total = 0;
        this.database.beginTransaction();
        try {
            total = total + this.updateAdapter.handle(contentItem);
            // Marking the transaction successful before endTransaction is what commits it. If
            // handle throws, this step is skipped and endTransaction in finally rolls the
            // transaction back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return total;
    }

    /**
     * Uses the same transaction pattern as update: the insert is committed only when
     * insertAndReturnId returns normally.
     */
    private long __insertAdapterOfContentItem(ContentItem contentItem) {
        this.database.beginTransaction();
        try {
            long result = this.insertionAdapter.insertAndReturnId(contentItem);
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteById(long id) {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the shared slot even when the delete throws.
        SupportSQLiteStatement stmt = this.deleteByIdStatement.acquire();
        this.database.beginTransaction();
        try {
            // The id goes into the only placeholder. Deleting an id that is not stored changes
            // nothing and raises no error.
            stmt.bindLong(1, id);
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByIdStatement.release(stmt);
        }
    }

    @Override
    public void deleteAll() {
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Removes every row, including those with download info; the count of deleted rows
            // returned by executeUpdateDelete is discarded.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public int exists(long id) {
        // The 1 is the number of bind arguments. release in finally returns the query object to
        // Room's pool.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM VoDPlayableItem WHERE id = ?", 1);
        statement.bindLong(1, id);
        Cursor cursor = this.database.query(statement);
        try {
            // COUNT(*) yields one row, so the result is the number of rows with that id. For
            // example, an id stored once gives 1 and an absent id gives 0; the moveToFirst check
            // falls back to 0 for an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            statement.release();
        }
    }
    @Override
    public List<ContentItem> getItemsOrdered(String sqlQueryList) {
        // sqlQueryList is appended unchanged after "order by", so it must be a complete ordering
        // expression such as title ASC. The query has no bind arguments, so it is acquired with a
        // count of 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM " +
                "VoDPlayableItem order by " + sqlQueryList, 0);

        Cursor cursor = this.database.query(_statement);
        try {
            // Column indexes are looked up once by name before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if the result lacks any of these columns.
            int id = cursor.getColumnIndexOrThrow("id");
            int seriesId = cursor.getColumnIndexOrThrow("seriesId");
            int seasonNumber = cursor.getColumnIndexOrThrow("seasonNumber");
            int episode = cursor.getColumnIndexOrThrow("episodeNumber");
            int title = cursor.getColumnIndexOrThrow("title");
            int seriesTitle = cursor.getColumnIndexOrThrow("seriesTitle");
            int ageRating = cursor.getColumnIndexOrThrow("ageRating");
            int description = cursor.getColumnIndexOrThrow("description");
            int duration = cursor.getColumnIndexOrThrow("duration");
            int movieType = cursor.getColumnIndexOrThrow("movieType");
            int aftdQualities = cursor.getColumnIndexOrThrow("aftdQualities");
            int medias = cursor.getColumnIndexOrThrow("medias");
            int trailers = cursor.getColumnIndexOrThrow("trailers");
            int subtitles = cursor.getColumnIndexOrThrow("subtitles");
            int distributor = cursor.getColumnIndexOrThrow("distributor");
            int commercializationType = cursor.getColumnIndexOrThrow("commercializationType");
            int transparentProviderType = cursor.getColumnIndexOrThrow("transparentProviderType");
            int providerId = cursor.getColumnIndexOrThrow("providerId");
            int sourceProductType = cursor.getColumnIndexOrThrow("sourceProductType");
            int sourceProductId = cursor.getColumnIndexOrThrow("sourceProductId");
            int defaultLanguageOrders = cursor.getColumnIndexOrThrow("defaultLanguageOrders");
            int userQuality = cursor.getColumnIndexOrThrow("userQuality");
            int coverImageUrl = cursor.getColumnIndexOrThrow("coverImageUrl");
            int landscapeImageUrl = cursor.getColumnIndexOrThrow("landscapeImageUrl");
            int editorialImageUrl = cursor.getColumnIndexOrThrow("editorialImageUrl");
            int expirationDate = cursor.getColumnIndexOrThrow("expirationDate");
            int licenseEnd = cursor.getColumnIndexOrThrow("licenseEnd");
            int closingCreditsStartTime = cursor.getColumnIndexOrThrow("closingCreditsStartTime");
            int itemType = cursor.getColumnIndexOrThrow("itemType");
            int deviceTypesIsPlayback = cursor.getColumnIndexOrThrow("deviceTypesIsPlayback");
            int scheduleId = cursor.getColumnIndexOrThrow("scheduleId");
            int pathD2p = cursor.getColumnIndexOrThrow("pathD2p");
            int sizeD2p = cursor.getColumnIndexOrThrow("sizeD2p");
            int subtitleD2p = cursor.getColumnIndexOrThrow("subtitleD2p");
            int audioD2p = cursor.getColumnIndexOrThrow("audioD2p");
            int videoD2p = cursor.getColumnIndexOrThrow("videoD2p");
            int progressD2p = cursor.getColumnIndexOrThrow("progressD2p");
            int progressUpdating = cursor.getColumnIndexOrThrow("progressUpdating");
            int createdDateD2p = cursor.getColumnIndexOrThrow("created_dateD2p");
            int licenceDateD2p = cursor.getColumnIndexOrThrow("licence_dateD2p");
            int errorMessageD2p = cursor.getColumnIndexOrThrow("error_messageD2p");
            int stateD2p = cursor.getColumnIndexOrThrow("stateD2p");
            int statesD2p = cursor.getColumnIndexOrThrow("statesD2p");
            int uxReference = cursor.getColumnIndexOrThrow("uxReference");
            int trackId = cursor.getColumnIndexOrThrow("trackId");
            // The capacity comes from getCount, because each row becomes exactly one item.
            List<ContentItem> result = new ArrayList(cursor.getCount());

            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // an empty table yields an empty list.
            while (cursor.moveToNext()) {
                DownloadItemInfo download;

                // The embedded download info is only built when at least one of its columns is set
                if (!cursor.isNull(pathD2p) || !cursor.isNull(sizeD2p) || !cursor.isNull(subtitleD2p) || !cursor.isNull(audioD2p) || !cursor.isNull(videoD2p) || !cursor.isNull(progressD2p) || !cursor.isNull(progressUpdating) || !cursor.isNull(createdDateD2p) || !cursor.isNull(licenceDateD2p) || !cursor.isNull(errorMessageD2p) || !cursor.isNull(stateD2p) || !cursor.isNull(statesD2p) || !cursor.isNull(uxReference) || !cursor.isNull(trackId)) {
                    // Values are passed in the constructor argument order of DownloadItemInfo. The
                    // two date columns are checked with isNull first because getLong cannot return
                    // null, and DateConverter.toDate must receive null to produce no date.
                    download = new DownloadItemInfo(cursor.getString(pathD2p), cursor.getDouble(sizeD2p), LanguageConverter.parseLanguageEntry(cursor.getString(subtitleD2p)), LanguageConverter.parseLanguageEntry(cursor.getString(audioD2p)), LanguageSettingsConverter.parseLanguageSettings(cursor.getString(videoD2p)), cursor.getInt(progressD2p), cursor.getInt(progressUpdating), DateConverter.toDate(cursor.isNull(createdDateD2p) ? null : cursor.getLong(createdDateD2p)), DateConverter.toDate(cursor.isNull(licenceDateD2p) ? null : cursor.getLong(licenceDateD2p)), cursor.getString(errorMessageD2p), cursor.getString(stateD2p), cursor.getString(statesD2p), cursor.getString(uxReference), cursor.getString(trackId));
                } else {
                    download = null;
                }

                // Fields are set one by one on an empty ContentItem. Integer codes and text go
                // back through the converters' parse and to methods, the reverse of those used
                // when binding.
                ContentItem _item = new ContentItem();

                // These numeric columns have no NULL check because bind always writes them with
                // bindLong.
                _item.id = cursor.getLong(id);
                _item.seriesId = cursor.getLong(seriesId);
                _item.seasonNumber = cursor.getLong(seasonNumber);
                _item.episodeNumber = cursor.getLong(episode);
                _item.title = cursor.getString(title);
                _item.seriesTitle = cursor.getString(seriesTitle);
                // parseAgeRating reverses the formatAgeRating step used when binding, and a NULL
                // column reaches it as a null string.
                _item.ageRating = AgeRatingConverter.parseAgeRating(cursor.getString(ageRating));
                _item.description = cursor.getString(description);
                _item.duration = cursor.getInt(duration);
                _item.movieType = MovieTypeConverter.toMovieType(cursor.getInt(movieType));
                _item.aftdQualities = cursor.getInt(aftdQualities);
                _item.medias = MediaListConverter.parseMedias(cursor.getString(medias));
                _item.trailers = MediaListConverter.parseMedias(cursor.getString(trailers));
                _item.subtitles = SubtitleListConverter.parseSubtitles(cursor.getString(subtitles));
                _item.distributor = DistributorConverter.parseDistributor(cursor.getString(distributor));
                _item.commercializationType = CommercializationTypeConverter.toCommercializationType(cursor.getInt(commercializationType));
                _item.transparentProviderType = TransparentProviderTypeConverter.toTransparentProviderType(cursor.getInt(transparentProviderType));
                _item.providerId = cursor.getLong(providerId);

                _item.sourceProductType = cursor.getLong(sourceProductType);
                _item.sourceProductId = cursor.getLong(sourceProductId);

                // The default language orders are parsed back from the single text column written
                // by formatLanguageOrders.
                _item.defaultLanguageOrders = LanguageOrderListConverter.parseLanguageOrders(cursor.getString(defaultLanguageOrders));
                _item.userQuality = cursor.getInt(userQuality);
                _item.coverImageUrl = cursor.getString(coverImageUrl);
                _item.landscapeImageUrl = cursor.getString(landscapeImageUrl);
                _item.editorialImageUrl = cursor.getString(editorialImageUrl);
                _item.expirationDate = cursor.getLong(expirationDate);
                _item.licenseEnd = cursor.getLong(licenseEnd);
                _item.closingCreditsStartTime = cursor.getInt(closingCreditsStartTime);
                _item.itemType = ItemTypeConverter.toItemType(cursor.getInt(itemType));
                _item.deviceTypesIsPlayback = cursor.getString(deviceTypesIsPlayback);
                _item.scheduleId = cursor.getLong(scheduleId);
                // download is null only when all 14 download columns were NULL, which matches an
                // item written without download info.
                _item.download = download;
                result.add(_item);
            }

            return result;
        } finally {
            // The cursor is closed and the query released in finally, including when a column
            // lookup throws.
            cursor.close();
            _statement.release();
        }
    }

}
