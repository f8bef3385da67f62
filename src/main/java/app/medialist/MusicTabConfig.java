/*
 * Fixed action-bar options for the music page: an action-mode icon and settings are shown, and no
 * back button.
 */
package app.medialist;

import app.screen.AbstractActionBarPage;

class MusicTabConfig extends AbstractActionBarPage.MenuOptions {
    final MusicFragment musicFragment;

    MusicTabConfig(MusicFragment fragment) {
        fragment.super();
        musicFragment = fragment;
    }

    @Override
    protected boolean hasActionModeIcon() {
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected boolean hasSettings() {
        return true;
    }
}
