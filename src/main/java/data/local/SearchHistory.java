/*
 * Holds one past search in public fields read and written by SearchHistoryDaoImpl; the read
 * queries sort by gmtUpdate.
 */
package data.local;

/**
 * A row of search_history. type 0 is a video search and 1 a music search. An id of 0 is bound as
 * NULL on insert, so the database assigns the row id.
 */
public class SearchHistory {
    public long id;
    public long gmtCreate;
    public long gmtUpdate;
    public int type;
    public String text;
}
