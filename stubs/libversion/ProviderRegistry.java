// Stand-in for Firebase's GlobalLibraryVersionRegistrar, whose set of versions firebase-common keeps package-private: nothing registers here.
package libversion;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ProviderRegistry {
    private static final ProviderRegistry INSTANCE = new ProviderRegistry();

    private final Set<LibraryInfo> libraries = new HashSet<>();

    private ProviderRegistry() {
    }

    public static ProviderRegistry getInstance() {
        return INSTANCE;
    }

    public Set<LibraryInfo> getLibraries() {
        synchronized (libraries) {
            return Collections.unmodifiableSet(new HashSet<>(libraries));
        }
    }
}
