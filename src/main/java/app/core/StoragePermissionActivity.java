/*
 * Gives MainActivity a hook that filters permission results before they reach the screens; it only
 * checks that grantResults is non-empty and keeps no state.
 */
package app.core;

import android.app.Activity;

/**
 * Base of MainActivity. It sees every permission result before the activity forwards it to the
 * screens.
 */
public class StoragePermissionActivity extends Activity {

    /**
     * Returns true when the result still has to be forwarded, false when it is handled here. An
     * interrupted request arrives with empty results and is dropped, so no screen acts on it as if
     * it were granted or denied.
     */
    protected boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        return grantResults.length > 0;
    }
}
