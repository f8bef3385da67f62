/*
 * Builds Firebase components that each add one LibraryInfo to the container's set. The value is
 * either fixed when the component is created or computed from the app Context when the container
 * builds the component.
 */
package libversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryComponentFactory {
    public interface ContextValueExtractor<T> {
        String extract(T t);
    }

    public static Component<?> withValue(String name, String value) {
        return Component.intoSet(LibraryInfo.of(name, value), LibraryInfo.class);
    }

    /**
     * Context is declared as a required dependency, so the container supplies it to the factory;
     * the extractor runs only when the component is built, not here.
     */
    public static Component<?> withContextValue(String name, ContextValueExtractor<Context> extractor) {
        return Component.intoSetBuilder(LibraryInfo.class)
                .add(Dependency.required(Context.class))
                .factory(container -> buildWithContext(name, extractor, container))
                .build();
    }

    private static LibraryInfo buildWithContext(String name, ContextValueExtractor extractor, ComponentContainer container) {
        return LibraryInfo.of(name, extractor.extract(container.get(Context.class)));
    }
}
