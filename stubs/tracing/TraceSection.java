// Stand-in for Firebase's FirebaseTrace (firebase-common is not served): sections go to the platform trace.
package tracing;

import android.os.Trace;

public final class TraceSection {
    private TraceSection() {
    }

    public static void begin(String name) {
        Trace.beginSection(name);
    }

    public static void end() {
        Trace.endSection();
    }
}
