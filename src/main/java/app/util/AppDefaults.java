/*
 * Supplies built-in defaults: one shared, mutable Settings object and a fixed table of search
 * engines looked up by name, with the table's first entry as the fallback.
 */
package app.util;

/**
 * Built-in defaults: the default settings and the browser's search engines. The pref
 * "search_engine" holds an engine name; an unknown or empty name selects the default engine.
 */
public class AppDefaults {

    public static class Settings {
        /**
         * The engine name used when nothing else is chosen; it matches the first table entry.
         */
        public String searchEngine = "google";
    }

    public static class SearchEngine {
        public final String name;
        public final String homeUrl;
        /**
         * The query is appended to this prefix.
         */
        public final String searchUrl;

        public SearchEngine(String name, String homeUrl, String searchUrl) {
            this.name = name;
            this.homeUrl = homeUrl;
            this.searchUrl = searchUrl;
        }
    }

    public static final Settings settings = new Settings();

    /**
     * Order matters: entry 0 is what getSearchEngine returns for any name it does not find.
     */
    private static final SearchEngine[] searchEngines = {
            new SearchEngine("google", "https://www.google.com/", "https://www.google.com/search?q="),
    };

    /**
     * Compares names exactly and case-sensitively, so null, "Google" or any name not in the table
     * all return entry 0.
     */
    public static SearchEngine getSearchEngine(String name) {
        for (SearchEngine engine : searchEngines) {
            if (engine.name.equals(name)) {
                return engine;
            }
        }
        return searchEngines[0];
    }
}
