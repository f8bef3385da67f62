// Stand-in for Firebase's LibraryVersion, whose factory firebase-common keeps package-private: a library name and its version.
package libversion;

public final class LibraryInfo {
    private final String name;
    private final String version;

    private LibraryInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static LibraryInfo of(String name, String version) {
        return new LibraryInfo(name, version);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
