/*
 * Forwards each logged event to the Firebase analytics connector, always passing the fixed origin
 * string "clx" along with the event name and bundle.
 */
package analytics;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;

public class AnalyticsEventForwarder implements AnalyticsSink {
    private final AnalyticsConnector analytics;

    public AnalyticsEventForwarder(AnalyticsConnector analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        analytics.logEvent("clx", name, bundle);
    }
}
