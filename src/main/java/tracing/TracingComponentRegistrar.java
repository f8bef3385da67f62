/*
 * Rewrites the components a Firebase registrar declares so that each named component is created
 * between FirebaseTrace.pushTrace with its name and popTrace. Unnamed components pass through
 * unchanged, and the list keeps its order.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    @Override
    public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            // Wrap named components so that their creation is traced.
            String componentName = component.getName();
            if (componentName != null) {
                // Raw type, so that the factory can be replaced by one that returns Object from
                // traceCreate.
                Component wrapped = component;
                component =
                        wrapped.withFactory(
                                c -> TracingComponentRegistrar.traceCreate(componentName, wrapped, c));
            }
            components.add(component);
        }
        return components;
    }

    private static Object traceCreate(
            String componentName, Component<?> component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(componentName);
            return component.getFactory().create(container);
        } finally {
            FirebaseTrace.popTrace();
        }
    }
}
