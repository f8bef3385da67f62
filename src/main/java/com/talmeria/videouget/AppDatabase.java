/*
 * Declares the DAO accessors of the app's Room database, one abstract method with no arguments per
 * DAO type. Callers build the database once and reach each table by calling its accessor on that
 * instance.
 */
package com.talmeria.videouget;

import androidx.room.RoomDatabase;

import app.data.visited.VisitedVideoDao;
import app.download2.DownloadRepository;
import app.history.BrowserHistoryDao;
import data.local.PlayListDao;
import data.local.PlayListItemDao;
import data.local.SearchHistoryDao;
import tags.BookmarkDao;

/**
 * The app's one Room database. Room.databaseBuilder finds AppDatabase_Impl by name, which creates
 * the seven tables and builds one DAO per accessor.
 */
public abstract class AppDatabase extends RoomDatabase {
    public abstract BrowserHistoryDao browserHistoryDao();

    public abstract DownloadRepository downloadRepository();

    /**
     * The music_info table: song tags and artwork edited by the user.
     */
    public abstract BookmarkDao bookmarkDao();

    public abstract PlayListDao playListDao();

    public abstract PlayListItemDao playListItemDao();

    public abstract SearchHistoryDao searchHistoryDao();

    public abstract VisitedVideoDao visitedVideoDao();
}
