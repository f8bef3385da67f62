/*
 * Runnable given to playlist deletion that leaves edit mode on the current tab when run.
 */
package app.medialist;

class RefreshCallback implements Runnable {
    final MusicTabActions actions;

    RefreshCallback(MusicTabActions actions) {
        this.actions = actions;
    }

    @Override
    public void run() {
        actions.onActionDone();
    }
}
