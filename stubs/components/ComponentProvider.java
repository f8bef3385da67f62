// Stand-in for Firebase's ComponentRegistrarProcessor (firebase-common is not served).
package components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentProvider {
    List<Component<?>> createComponents(ComponentRegistrar registrar);
}
