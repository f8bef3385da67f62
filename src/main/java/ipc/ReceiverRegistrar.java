/*
 * Registers a broadcast receiver. On Android 13 (T) and later it uses the three-argument
 * registerReceiver with RECEIVER_EXPORTED; below that it uses the two-argument form. In both cases
 * it returns whatever registerReceiver returns.
 */
package ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverRegistrar extends androidx.core.content.ContextCompat {

    @Deprecated
    public static Intent registerExportedReceiver(Context context,
                                                  BroadcastReceiver receiver, IntentFilter filter) {
        if (!com.google.android.gms.common.util.PlatformVersion.isAtLeastT()) {
            return context.registerReceiver(receiver, filter);
        }
        int flags = 0;
        boolean exported = com.google.android.gms.common.util.PlatformVersion.isAtLeastT();
        if (exported) {
            flags = Context.RECEIVER_EXPORTED;
        }
        return context.registerReceiver(receiver, filter, flags);
    }
}
