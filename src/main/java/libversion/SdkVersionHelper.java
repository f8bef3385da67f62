package libversion;

import kotlin.KotlinVersion;

public final class SdkVersionHelper {
    // Returns null when the Kotlin runtime is not on the classpath.
    public static String getVersion() {
        try {
            // Touching KotlinVersion is what fails when the class is absent, hence the catch.
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
