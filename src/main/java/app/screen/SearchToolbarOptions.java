package app.screen;

/**
 * Turns off the base page's search, sort and selection menus. The fragment builds its own search
 * field.
 */
class SearchToolbarOptions extends AbstractActionBarPage.MenuOptions {

    final SearchFragment fragment;

    SearchToolbarOptions(SearchFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    @Override
    protected boolean isSelectionEnabled() {
        return false;
    }
}
