/*
 * Reads past searches of one type and inserts, updates or deletes single entities; update and
 * delete find the row by the entity's id.
 */
package data.local;

public interface SearchHistoryDao {
    /**
     * Video searches (type 0), most recently used first.
     */
    SearchHistory[] getVideoSearches();

    /**
     * Music searches (type 1), most recently used first.
     */
    SearchHistory[] getMusicSearches();

    long insert(SearchHistory searchHistory);

    int update(SearchHistory searchHistory);

    int delete(SearchHistory searchHistory);
}
