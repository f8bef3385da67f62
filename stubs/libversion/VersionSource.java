// Stand-in for Firebase's UserAgentPublisher (firebase-common is not served).
package libversion;

public interface VersionSource {
    String getVersion();
}
