// Stand-in for Firebase's ComponentRegistrar (firebase-common is not served).
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
