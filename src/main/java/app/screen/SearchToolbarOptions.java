/*
 * Menu options for SearchFragment that answer false to the page's hasSearch, hasSort and hasSelect
 * queries. The qualified super call binds the inner MenuOptions to that fragment.
 */
package app.screen;

class SearchToolbarOptions extends AbstractActionBarPage.MenuOptions {

    final SearchFragment fragment;

    SearchToolbarOptions(SearchFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected boolean hasSearch() {
        return false;
    }

    @Override
    protected boolean hasSort() {
        return false;
    }

    @Override
    protected boolean hasSelect() {
        return false;
    }
}
