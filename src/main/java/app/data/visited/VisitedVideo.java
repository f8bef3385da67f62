/*
 * Plain data holder for one visited_video row, filled and read by VisitedVideoDaoImpl.
 */
package app.data.visited;

public class VisitedVideo {
    public long id;
    public long gmtCreate;
    public long gmtUpdate;
    public int mediaId;
}
