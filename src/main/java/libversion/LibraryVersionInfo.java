/*
 * Publishes a user-agent string built from every LibraryInfo in the Firebase component set. The
 * set is formatted once at construction. Entries from ProviderRegistry are formatted on each
 * getUserAgent call and appended after it.
 */
package libversion;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;

public class LibraryVersionInfo implements UserAgentPublisher {
    private final String libraryVersions;
    private final ProviderRegistry versionRegistry;

    LibraryVersionInfo(Set<LibraryInfo> infos, ProviderRegistry registry) {
        libraryVersions = formatLibraries(infos);
        versionRegistry = registry;
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(c -> create(c))
                .build();
    }

    private static UserAgentPublisher create(ComponentContainer container) {
        return new LibraryVersionInfo(container.setOf(LibraryInfo.class), ProviderRegistry.getInstance());
    }

    /**
     * Example: libraries a at 1.0 and b at 2.0 give "a/1.0 b/2.0"; order follows the set's
     * iterator, and an empty set gives "".
     */
    private static String formatLibraries(Set<LibraryInfo> infos) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            LibraryInfo info = iterator.next();
            builder.append(info.getName());
            builder.append('/');
            builder.append(info.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // The registry is read on every call, so libraries it gains after construction still
        // appear; with none, the cached string is returned unchanged.
        if (versionRegistry.getLibraries().isEmpty()) {
            return libraryVersions;
        }
        return libraryVersions + ' ' + formatLibraries(versionRegistry.getLibraries());
    }
}
