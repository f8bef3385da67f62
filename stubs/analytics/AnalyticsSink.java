// Stand-in for Crashlytics' AnalyticsEventLogger (firebase-crashlytics is not served).
package analytics;

import android.os.Bundle;

public interface AnalyticsSink {
    void logEvent(String name, Bundle params);
}
