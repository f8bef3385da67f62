package data.local;

public interface SearchHistoryDao {
    /**
     * Video searches (type 0), most recently used first.
     */
    SearchHistory[] getFavorites();

    /**
     * Music searches (type 1), most recently used first.
     */
    SearchHistory[] getRecents();

    long insert(SearchHistory searchHistory);

    int update(SearchHistory searchHistory);

    int delete(SearchHistory searchHistory);
}
