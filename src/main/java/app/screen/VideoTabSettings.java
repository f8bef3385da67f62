package app.screen;

/**
 * Fixed action bar flags for the video tab: no back button, an action-mode icon and a settings
 * entry.
 */
class VideoTabSettings extends AbstractActionBarPage.MenuOptions {
    final VideoTabFragment fragment;

    VideoTabSettings(VideoTabFragment frg) {
        frg.super();
        fragment = frg;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }
    @Override
    protected boolean hasActionModeIcon() {
        return true;
    }
    @Override
    protected boolean hasSettings() {
        return true;
    }

}
