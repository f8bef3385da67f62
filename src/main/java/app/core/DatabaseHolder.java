/*
 * Holds the single Room database behind the app's DAOs and repository, building it lazily on the
 * first getInstance call and handing out the DAOs that Room generates for it. Every caller shares
 * this one instance, so every DAO obtained here works on the same database file. The builder does
 * not allow main-thread queries, so Room rejects DAO calls made on the main thread.
 */
package app.core;

import androidx.room.Room;

import com.talmeria.videouget.AppDatabase;
import com.talmeria.videouget.MyApp;

import app.data.visited.VisitedVideoDao;
import app.download2.DownloadRepository;
import app.history.BrowserHistoryDao;
import data.local.PlayListDao;
import data.local.PlayListItemDao;
import data.local.SearchHistoryDao;
import tags.BookmarkDao;

/**
 * Owns the app's one database. Every DAO call runs off the main thread (dbQueue or a scan thread).
 */
public class DatabaseHolder {
    private static volatile DatabaseHolder instance;
    private final AppDatabase database;

    /**
     * Needs MyApp.appContext to be set before the first getInstance call; the builder only
     * configures, and Room opens the file on first use.
     */
    private DatabaseHolder() {
        database = Room.databaseBuilder(MyApp.appContext, AppDatabase.class, "videouget.db").build();
    }

    public static DatabaseHolder getInstance() {
        // Double-checked locking on the volatile field, so the database is built at most once even
        // when several threads ask for it at the same time.
        DatabaseHolder localInstance = instance;
        if (localInstance == null) {
            synchronized (DatabaseHolder.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DatabaseHolder();
                }
            }
        }
        return localInstance;
    }

    public AppDatabase getDatabase() {
        return database;
    }

    public DownloadRepository getDownloadRepository() {
        return database.downloadRepository();
    }

    public BrowserHistoryDao getBrowserHistoryDao() {
        return database.browserHistoryDao();
    }

    public BookmarkDao getBookmarkDao() {
        return database.bookmarkDao();
    }

    public PlayListDao getPlayListDao() {
        return database.playListDao();
    }

    public PlayListItemDao getPlayListItemDao() {
        return database.playListItemDao();
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return database.searchHistoryDao();
    }

    public VisitedVideoDao getVisitedVideoDao() {
        return database.visitedVideoDao();
    }
}
