/*
 * Data-access contract for history rows: insert, update, delete by id, lookup by url, and the most
 * recent entries.
 */
package app.history;

public interface BrowserHistoryDao {
    int deleteById(long id);

    BrowserHistory[] findByUrl(String url);

    BrowserHistory[] findRecent();

    long insert(BrowserHistory browserHistory);

    int update(BrowserHistory browserHistory);
}
