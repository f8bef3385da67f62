/*
 * Plain mutable holder for one site entry; every field is public and set once by the constructor.
 */
package site;

/**
 * A site of the home grid and the search suggestions.
 */
public class HelpItem {
    public String title;
    /**
     * Drawable resource of the site's icon.
     */
    public int icon;
    /**
     * Start page; empty for the "Link" entry.
     */
    public String url;
    /**
     * The site's own app, empty when it has none.
     */
    public String packageName;
    public boolean featured;
    /**
     * Opened in the in-app browser; the others get a help page.
     */
    public boolean inBrowser;

    /**
     * Arguments are stored as given; no value is checked, and empty strings are not turned into
     * null.
     */
    public HelpItem(String title, int icon, String url, String packageName, boolean featured, boolean inBrowser) {
        this.title = title;
        this.icon = icon;
        this.url = url;
        this.packageName = packageName;
        this.featured = featured;
        this.inBrowser = inBrowser;
    }
}
