package libversion;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionInfo implements VersionSource {
    private final String fingerprint;
    private final ProviderRegistry providerInfo;

    /**
     * The injected libraries are formatted once, here. Registry libraries are read again on every
     * getVersion call.
     */
    LibraryVersionInfo(Set<LibraryInfo> infos, ProviderRegistry registry) {
        fingerprint = formatLibraries(infos);
        providerInfo = registry;
    }

    public static Component<VersionSource> component() {
        return Component.builder(VersionSource.class)
                .add(Dependency.setOf(LibraryInfo.class))
                .factory(c -> create(c))
                .build();
    }

    private static VersionSource create(ComponentContainer container) {
        return new LibraryVersionInfo(container.setOf(LibraryInfo.class), ProviderRegistry.getInstance());
    }

    /**
     * Joins name/version pairs with single spaces, e.g. {a/1, b/2} gives "a/1 b/2". An empty set
     * gives "", and order follows the set's iterator.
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
    public String getVersion() {
        // Skip the separator when the registry is empty, so no trailing space is added.
        if (providerInfo.getLibraries().isEmpty()) {
            return fingerprint;
        }
        return fingerprint + ' ' + formatLibraries(providerInfo.getLibraries());
    }
}
