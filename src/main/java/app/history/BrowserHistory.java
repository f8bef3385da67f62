/*
 * Mutable record of one visited page: its id, url, title and two timestamps.
 */
package app.history;

public class BrowserHistory {
    public long gmtCreate;
    public long gmtUpdate;
    public int id;
    public String title;
    public String url;
}
