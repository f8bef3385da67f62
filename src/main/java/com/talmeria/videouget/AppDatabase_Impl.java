/*
 * Wires a Room database of seven tables to its DAO objects, builds and checks their schema, and
 * empties them on demand. RoomOpenHelper, built in createOpenHelper, drives the delegate. It calls
 * createAllTables on a fresh file, dropAllTables on a destructive migration, onValidateSchema to
 * compare each live table with its expected shape, and onOpen to give the open database to the
 * base class and start the invalidation tracker. Each DAO accessor builds its implementation on
 * the first call, under the database's own lock, and returns that same object afterward. The table
 * names repeated across the SQL, the tracker and the validation must agree, or a table fails
 * validation or goes untracked or uncleared.
 */
package com.talmeria.videouget;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.history.BrowserHistoryDao;
import app.history.BrowserHistoryDaoImpl;
import app.download2.DownloadRepository;
import app.download2.DownloadTaskDaoImpl;
import data.local.PlayListDao;
import data.local.PlayListDaoImpl;
import data.local.PlayListItemDao;
import data.local.PlayListItemDaoImpl;
import data.local.SearchHistoryDao;
import data.local.SearchHistoryDaoImpl;
import tags.BookmarkDao;
import music.VisitedVideoDao_Impl;
import app.data.visited.VisitedVideoDao;
import app.data.visited.VisitedVideoDaoImpl;

/**
 * Every DAO created here receives this instance, and the delegate inside createOpenHelper reads
 * and writes the inherited mCallbacks and mDatabase fields.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each field caches the DAO that its accessor below returns. The DownloadRepository is built
     * as a DownloadTaskDaoImpl.
     */
    private volatile DownloadRepository downloadRepository;
    /**
     * Volatile, so the lock-free first read in each accessor sees either null or a fully built
     * DAO, never a partly constructed one.
     */
    private volatile BrowserHistoryDao browserHistoryDao;
    private volatile PlayListDao playListDao;
    private volatile PlayListItemDao playListItemDao;
    /**
     * The BookmarkDao is built as a VisitedVideoDao_Impl, and the VisitedVideoDao as a
     * VisitedVideoDaoImpl.
     */
    private volatile BookmarkDao bookmarkDao;
    private volatile VisitedVideoDao visitedVideoDao;
    private volatile SearchHistoryDao searchHistoryDao;

    /**
     * Double-checked lazy creation. The unlocked read returns at once when the DAO exists;
     * otherwise the synchronized block checks again, so two threads racing on the first call still
     * build only one BrowserHistoryDaoImpl.
     */
    @Override
    public BrowserHistoryDao browserHistoryDao() {
        // The local copy makes the method return the value read under the lock rather than doing a
        // second volatile read.
        BrowserHistoryDao browserHistoryDao;
        if (this.browserHistoryDao != null) {
            return this.browserHistoryDao;
        }
        // Locks on the database object itself, the monitor every accessor here shares, so first
        // calls to different DAOs also wait on one another.
        synchronized (this) {
            if (this.browserHistoryDao == null) {
                this.browserHistoryDao = new BrowserHistoryDaoImpl(this);
            }
            browserHistoryDao = this.browserHistoryDao;
        }
        return browserHistoryDao;
    }

    /**
     * Same double-checked pattern as browserHistoryDao; no code in this class ever resets the
     * field, so every later call returns the first instance.
     */
    @Override
    public DownloadRepository downloadRepository() {
        DownloadRepository downloadRepository;
        if (this.downloadRepository != null) {
            return this.downloadRepository;
        }
        synchronized (this) {
            if (this.downloadRepository == null) {
                this.downloadRepository = new DownloadTaskDaoImpl(this);
            }
            downloadRepository = this.downloadRepository;
        }
        return downloadRepository;
    }

    /**
     * Same lazy pattern; getRequiredTypeConverters keys this object's converters under
     * BookmarkDao.class, so that key and the class built here must change together.
     */
    @Override
    public BookmarkDao bookmarkDao() {
        BookmarkDao bookmarkDao;
        if (this.bookmarkDao != null) {
            return this.bookmarkDao;
        }
        synchronized (this) {
            if (this.bookmarkDao == null) {
                this.bookmarkDao = new VisitedVideoDao_Impl(this);
            }
            bookmarkDao = this.bookmarkDao;
        }
        return bookmarkDao;
    }

    /**
     * Lazy and built once under the shared lock; the PlayListDaoImpl receives this database
     * instance.
     */
    @Override
    public PlayListDao playListDao() {
        PlayListDao playListDao;
        if (this.playListDao != null) {
            return this.playListDao;
        }
        synchronized (this) {
            if (this.playListDao == null) {
                this.playListDao = new PlayListDaoImpl(this);
            }
            playListDao = this.playListDao;
        }
        return playListDao;
    }

    /**
     * Same lazy, single-instance pattern, keyed by PlayListItemDao in getRequiredTypeConverters.
     */
    @Override
    public PlayListItemDao playListItemDao() {
        PlayListItemDao playListItemDao;
        if (this.playListItemDao != null) {
            return this.playListItemDao;
        }
        synchronized (this) {
            if (this.playListItemDao == null) {
                this.playListItemDao = new PlayListItemDaoImpl(this);
            }
            playListItemDao = this.playListItemDao;
        }
        return playListItemDao;
    }

    /**
     * Same lazy, single-instance pattern for the DAO over search_history.
     */
    @Override
    public SearchHistoryDao searchHistoryDao() {
        SearchHistoryDao searchHistoryDao;
        if (this.searchHistoryDao != null) {
            return this.searchHistoryDao;
        }
        synchronized (this) {
            if (this.searchHistoryDao == null) {
                this.searchHistoryDao = new SearchHistoryDaoImpl(this);
            }
            searchHistoryDao = this.searchHistoryDao;
        }
        return searchHistoryDao;
    }

    /**
     * Same lazy pattern; this object and the one from bookmarkDao are built and cached separately.
     */
    @Override
    public VisitedVideoDao visitedVideoDao() {
        VisitedVideoDao visitedVideoDao;
        if (this.visitedVideoDao != null) {
            return this.visitedVideoDao;
        }
        synchronized (this) {
            if (this.visitedVideoDao == null) {
                this.visitedVideoDao = new VisitedVideoDaoImpl(this);
            }
            visitedVideoDao = this.visitedVideoDao;
        }
        return visitedVideoDao;
    }

    /**
     * Builds the tracker that tells observers when any of the seven listed tables changes; changes
     * to a table missing from this list are not reported.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Shadow-table map left empty: no listed table has a shadow table.
        HashMap<String, String> hashMap = new HashMap<>(0);
        // View map left empty because the schema declares no views.
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new InvalidationTracker(this, hashMap, hashMap2, "download_task", "browser_history", "play_list", "play_list_item", "music_info", "visited_video", "search_history");
    }

    /**
     * Removes every row but keeps the tables, then tries to shrink the file. It must run off the
     * main thread, since assertNotMainThread throws there unless main-thread queries were allowed.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven DELETEs share one transaction, so if any throws, endTransaction rolls them
            // all back and the exception still reaches the caller once the finally block is done.
            super.beginTransaction();
            // No table declares foreign keys (every validation set below is empty), so the order
            // of these deletes does not matter.
            _db.execSQL("DELETE FROM `download_task`");
            _db.execSQL("DELETE FROM `browser_history`");
            _db.execSQL("DELETE FROM `play_list`");
            _db.execSQL("DELETE FROM `play_list_item`");
            _db.execSQL("DELETE FROM `music_info`");
            _db.execSQL("DELETE FROM `visited_video`");
            _db.execSQL("DELETE FROM `search_history`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs whether or not the deletes committed: a FULL checkpoint copies the write-ahead
            // log into the main file, and the returned cursor is closed at once because its rows
            // are not needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction. If the caller already held an outer
            // transaction, endTransaction above closed only the inner level, so VACUUM is skipped
            // and the space is not reclaimed.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Puts the anonymous delegate, schema version 2 and the two hash strings into a
     * RoomOpenHelper, which becomes the callback of the helper the configured factory creates.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 2 is the schema version; RoomOpenHelper compares it with the file's version to
        // choose between creating, migrating or rebuilding destructively.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `download_task` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `url` TEXT, `business_id` TEXT, `uuid` TEXT, `title` TEXT, `thumbnail` TEXT, `duration` INTEGER NOT NULL, `album` TEXT, `artist` TEXT, `track` TEXT, `type` INTEGER NOT NULL, `format` TEXT, `predictVideoFormatId` TEXT, `predictAudioFormatId` TEXT, `videoFormatId` TEXT, `video_size` INTEGER NOT NULL, `video_downloaded_size` INTEGER NOT NULL, `video_ext` TEXT, `audio_format_id` TEXT, `audio_size` INTEGER NOT NULL, `audio_downloaded_size` INTEGER NOT NULL, `audio_ext` TEXT, `status` INTEGER NOT NULL, `file_name` TEXT, `media_id` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `browser_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `url` TEXT, `title` TEXT)");
                // Must agree with the Index expected for browser_history in onValidateSchema;
                // adding, renaming or dropping it on one side only breaks validation.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_browser_history_url` ON `browser_history` (`url`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `play_list` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `media_id` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `play_list_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `media_id` INTEGER NOT NULL, `next_media_id` INTEGER NOT NULL, `media_type` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `music_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `media_id` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `album` TEXT, `artwork` TEXT, `artwork_big` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `visited_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `media_id` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gmt_create` INTEGER NOT NULL, `gmt_update` INTEGER NOT NULL, `type` INTEGER NOT NULL, `text` TEXT)");
                // Bookkeeping table holding the schema identity hash, which RoomOpenHelper reads
                // on open to spot a schema that differs from the hash passed in below.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps a single row, and its hash text must equal
                // the first hash string passed to the RoomOpenHelper constructor.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1efb724efdc90b5f1cea3502d4d574f4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `download_task`");
                db.execSQL("DROP TABLE IF EXISTS `browser_history`");
                db.execSQL("DROP TABLE IF EXISTS `play_list`");
                db.execSQL("DROP TABLE IF EXISTS `play_list_item`");
                db.execSQL("DROP TABLE IF EXISTS `music_info`");
                db.execSQL("DROP TABLE IF EXISTS `visited_video`");
                db.execSQL("DROP TABLE IF EXISTS `search_history`");
                // The null check covers a database built without any callbacks; the same guard
                // protects the loops in onCreate and onOpen.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                AppDatabase_Impl.this.mDatabase = db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The capacity of 27 equals the download_task column count. Each Column gives
                // name, declared type, not-null flag and primary-key position: 1 marks id as the
                // only key column, and 0 means not in the key.
                HashMap hashMap = new HashMap(27);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                // TEXT columns pass false for not-null, matching their lack of NOT NULL in the
                // SQL; every INTEGER column is NOT NULL there and true here.
                hashMap.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                hashMap.put("business_id", new TableInfo.Column("business_id", "TEXT", false, 0, null, 1));
                hashMap.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
                hashMap.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                hashMap.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
                hashMap.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
                hashMap.put("track", new TableInfo.Column("track", "TEXT", false, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap.put("format", new TableInfo.Column("format", "TEXT", false, 0, null, 1));
                hashMap.put("predictVideoFormatId", new TableInfo.Column("predictVideoFormatId", "TEXT", false, 0, null, 1));
                hashMap.put("predictAudioFormatId", new TableInfo.Column("predictAudioFormatId", "TEXT", false, 0, null, 1));
                hashMap.put("videoFormatId", new TableInfo.Column("videoFormatId", "TEXT", false, 0, null, 1));
                hashMap.put("video_size", new TableInfo.Column("video_size", "INTEGER", true, 0, null, 1));
                hashMap.put("video_downloaded_size", new TableInfo.Column("video_downloaded_size", "INTEGER", true, 0, null, 1));
                hashMap.put("video_ext", new TableInfo.Column("video_ext", "TEXT", false, 0, null, 1));
                hashMap.put("audio_format_id", new TableInfo.Column("audio_format_id", "TEXT", false, 0, null, 1));
                hashMap.put("audio_size", new TableInfo.Column("audio_size", "INTEGER", true, 0, null, 1));
                hashMap.put("audio_downloaded_size", new TableInfo.Column("audio_downloaded_size", "INTEGER", true, 0, null, 1));
                hashMap.put("audio_ext", new TableInfo.Column("audio_ext", "TEXT", false, 0, null, 1));
                hashMap.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                hashMap.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, 1));
                hashMap.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                // download_task has no foreign keys and no indices; adding either in SQL without
                // adding it here would fail the equals check.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo downloadTaskInfo = new TableInfo("download_task", hashMap, hashSet, hashSet2);
                // Reads the columns, foreign keys and indices SQLite reports for the live table,
                // so any drift in the file shows up as inequality.
                TableInfo downloadTaskExisting = TableInfo.read(db, "download_task");
                if (!downloadTaskInfo.equals(downloadTaskExisting)) {
                    // The message names the table and an entity class, then prints the expected
                    // and the found schemas one after the other.
                    return new RoomOpenHelper.ValidationResult(false, "download_task(com.talmeria.videouget.download.db.DownloadTask).\n Expected:\n" + downloadTaskInfo + "\n Found:\n" + downloadTaskExisting);
                }
                HashMap hashMap2 = new HashMap(5);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap2.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap2.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                // The only index in the schema: not unique, on url in ascending order, mirroring
                // CREATE INDEX index_browser_history_url.
                HashSet hashSet4 = new HashSet(1);
                hashSet4.add(new TableInfo.Index("index_browser_history_url", false, Arrays.asList("url"), Arrays.asList("ASC")));
                TableInfo browserHistoryInfo = new TableInfo("browser_history", hashMap2, hashSet3, hashSet4);
                TableInfo browserHistoryExisting = TableInfo.read(db, "browser_history");
                if (!browserHistoryInfo.equals(browserHistoryExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "browser_history(com.talmeria.videouget.browser.db.BrowserHistory).\n Expected:\n" + browserHistoryInfo + "\n Found:\n" + browserHistoryExisting);
                }
                HashMap hashMap3 = new HashMap(6);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap3.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap3.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap3.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                hashMap3.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo playListInfo = new TableInfo("play_list", hashMap3, hashSet5, hashSet6);
                TableInfo playListExisting = TableInfo.read(db, "play_list");
                if (!playListInfo.equals(playListExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "play_list(com.talmeria.videouget.media.db.PlayListEntity).\n Expected:\n" + playListInfo + "\n Found:\n" + playListExisting);
                }
                // playlist_id, media_id and next_media_id are plain integers with no declared
                // foreign keys, so the database itself enforces no link between play_list_item and
                // other tables.
                HashMap hashMap4 = new HashMap(7);
                hashMap4.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap4.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap4.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap4.put("playlist_id", new TableInfo.Column("playlist_id", "INTEGER", true, 0, null, 1));
                hashMap4.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                hashMap4.put("next_media_id", new TableInfo.Column("next_media_id", "INTEGER", true, 0, null, 1));
                hashMap4.put("media_type", new TableInfo.Column("media_type", "INTEGER", true, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo playListItemInfo = new TableInfo("play_list_item", hashMap4, hashSet7, hashSet8);
                TableInfo playListItemExisting = TableInfo.read(db, "play_list_item");
                if (!playListItemInfo.equals(playListItemExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "play_list_item(com.talmeria.videouget.media.db.PlayListItemEntity).\n Expected:\n" + playListItemInfo + "\n Found:\n" + playListItemExisting);
                }
                // Nine columns; apart from the key, the timestamps and media_id, all are nullable
                // TEXT.
                HashMap hashMap5 = new HashMap(9);
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap5.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap5.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap5.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                hashMap5.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap5.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
                hashMap5.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
                hashMap5.put("artwork", new TableInfo.Column("artwork", "TEXT", false, 0, null, 1));
                hashMap5.put("artwork_big", new TableInfo.Column("artwork_big", "TEXT", false, 0, null, 1));
                HashSet hashSet9 = new HashSet(0);
                HashSet hashSet10 = new HashSet(0);
                TableInfo musicInfoInfo = new TableInfo("music_info", hashMap5, hashSet9, hashSet10);
                TableInfo musicInfoExisting = TableInfo.read(db, "music_info");
                if (!musicInfoInfo.equals(musicInfoExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "music_info(com.talmeria.videouget.music.db.MusicInfo).\n Expected:\n" + musicInfoInfo + "\n Found:\n" + musicInfoExisting);
                }
                // Only four columns: key, the two timestamps and media_id.
                HashMap hashMap6 = new HashMap(4);
                hashMap6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap6.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap6.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap6.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                HashSet hashSet11 = new HashSet(0);
                HashSet hashSet12 = new HashSet(0);
                TableInfo visitedVideoInfo = new TableInfo("visited_video", hashMap6, hashSet11, hashSet12);
                TableInfo visitedVideoExisting = TableInfo.read(db, "visited_video");
                if (!visitedVideoInfo.equals(visitedVideoExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "visited_video(com.talmeria.videouget.video.db.VisitedVideo).\n Expected:\n" + visitedVideoInfo + "\n Found:\n" + visitedVideoExisting);
                }
                // Last table checked; passing it means all seven matched.
                HashMap hashMap7 = new HashMap(5);
                hashMap7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap7.put("gmt_create", new TableInfo.Column("gmt_create", "INTEGER", true, 0, null, 1));
                hashMap7.put("gmt_update", new TableInfo.Column("gmt_update", "INTEGER", true, 0, null, 1));
                hashMap7.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap7.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                HashSet hashSet13 = new HashSet(0);
                HashSet hashSet14 = new HashSet(0);
                TableInfo searchHistoryInfo = new TableInfo("search_history", hashMap7, hashSet13, hashSet14);
                TableInfo searchHistoryExisting = TableInfo.read(db, "search_history");
                if (!searchHistoryInfo.equals(searchHistoryExisting)) {
                    return new RoomOpenHelper.ValidationResult(false, "search_history(com.talmeria.videouget.media.db.SearchHistory).\n Expected:\n" + searchHistoryInfo + "\n Found:\n" + searchHistoryExisting);
                }
                // A true result with a null message tells RoomOpenHelper that no error is to be
                // reported.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1efb724efdc90b5f1cea3502d4d574f4", "73d29ef66df5a1eee0944ced1ab13763");
        // Carries over the context and the database name from Room's configuration and installs
        // RoomOpenHelper as the callback, so create, upgrade and open events reach the delegate
        // above.
        SupportSQLiteOpenHelper.Configuration openHelperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelperCallback).build();
        // The factory from the configuration picks the concrete helper; the database itself is
        // opened later, on the first call for a readable or writable database.
        return configuration.sqliteOpenHelperFactory.create(openHelperConfiguration);
    }

    /**
     * No automatic migrations exist for this schema, so the spec map is ignored and an empty list
     * is returned.
     */
    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        return Arrays.asList(new Migration[0]);
    }

    /**
     * Empty: the builder need not supply any AutoMigrationSpec instances.
     */
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    /**
     * Maps each DAO interface to the type-converter classes its implementation reports, so Room
     * can check that the builder supplied them. Each key must be an accessor's return type, paired
     * with the class that accessor instantiates.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(DownloadRepository.class, DownloadTaskDaoImpl.getRequiredConverters());
        hashMap.put(BrowserHistoryDao.class, BrowserHistoryDaoImpl.getRequiredConverters());
        hashMap.put(PlayListDao.class, PlayListDaoImpl.getRequiredConverters());
        hashMap.put(PlayListItemDao.class, PlayListItemDaoImpl.getRequiredConverters());
        hashMap.put(BookmarkDao.class, VisitedVideoDao_Impl.getRequiredConverters());
        hashMap.put(VisitedVideoDao.class, VisitedVideoDaoImpl.getRequiredConverters());
        hashMap.put(SearchHistoryDao.class, SearchHistoryDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
