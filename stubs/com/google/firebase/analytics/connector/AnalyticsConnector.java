// Stand-in for Firebase's AnalyticsConnector (firebase-measurement-connector is not served).
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
