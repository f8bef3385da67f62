/*
 * Sends back presses to the given SearchFragment's goBack(). The qualified super call makes that
 * fragment the enclosing instance of MenuActions.
 */
package app.screen;

class SearchBackHandler extends AbstractActionBarPage.MenuActions {

    final SearchFragment fragment;

    SearchBackHandler(SearchFragment fragment) {
        fragment.super();
        this.fragment = fragment;
    }

    @Override
    protected void onBackPressed() {
        fragment.goBack();
    }
}
