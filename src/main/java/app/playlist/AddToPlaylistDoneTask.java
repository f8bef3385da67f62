/*
 * Runs on the UI thread once AddToPlaylistTask has written the items: shows the added toast, tells
 * the optional callback, then dismisses the picker dialog.
 */
package app.playlist;

class AddToPlaylistDoneTask implements Runnable {
    final AddToPlaylistTask task;

    AddToPlaylistDoneTask(AddToPlaylistTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.parent.manager.showAddedToast(task.parent.context, task.parent.items);

        if (task.parent.callback != null) {
            task.parent.callback.onDone();
        }

        task.parent.dialog.dismiss();
    }
}
