/*
 * Toolbar options for PlayListFragment that switch off the base page's more menu and search.
 */
package app.medialist;

import app.screen.AbstractActionBarPage;

class ToolbarConfig extends AbstractActionBarPage.MenuOptions {

	ToolbarConfig(PlayListFragment fragment) {
		fragment.super();
		this.fragment = fragment;
	}

	final PlayListFragment fragment;

		@Override
		protected boolean hasMoreMenu() { return false; }

		@Override
		protected boolean hasSearch() { return false; }
}
