/*
 * Data access for visited videos: insert one record, or read every stored one.
 */
package app.data.visited;

public interface VisitedVideoDao {
    long insert(VisitedVideo visitedVideo);

    VisitedVideo[] getAll();
}
