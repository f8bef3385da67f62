/*
 * Declares one method that yields a string id asynchronously as a Play services Task.
 */
package api;

import com.google.android.gms.tasks.Task;

public interface Identifiable {
    Task<String> getId();
}
