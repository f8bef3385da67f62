package api;

import async.PendingResult;

public interface Identifiable {
    /**
     * The id arrives asynchronously through a pending result rather than as a plain value.
     */
    PendingResult<String> getId();
}
