/*
 * Finds cover art for media records and stores it. cacheArtwork saves the title, artist and album
 * on dbQueue, then on the UI thread applies the tag update and calls fetchArtwork, which queues a
 * download task on the imageLoadQueue thread. startPendingTasks keeps at most four tasks running
 * on the AsyncTask thread pool. Each task queries the search service, writes the first result's
 * artwork URLs into the record and the database, and when it ends posts back to imageLoadQueue to
 * free its slot and start the next one. pendingTasks and runningCount are only touched on that
 * queue's thread.
 */
package artwork;

import threading.AndroidUtilities;
import threading.LooperThread;
import threading.MiscUtils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.talmeria.videouget.MyApp;

import tags.BookmarkDao;
import tags.MediaRecord;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.AppPrefs;
import app.core.DatabaseHolder;
import app.playlist.MediaLibrary;

public class ArtworkFetcher {

    private BookmarkDao database;
    private LooperThread imageQueue;
    /**
     * Tasks waiting for a free slot, started in the order they were added.
     */
    private LinkedList<ArtworkDownloadTask> pendingTasks;
    /**
     * Tasks started and not yet reported back through onPostExecute or onCancelled.
     */
    private int runningCount;
    private static volatile ArtworkFetcher instance;

    /**
     * One lookup: downloads the search response for a record, stores the artwork URLs it names,
     * and returns the thumbnail URL, or null when nothing was stored.
     */
    private class ArtworkDownloadTask extends AsyncTask<Void, Void, String> {

        private MediaRecord record;
        private String searchUrl;
        private HttpURLConnection connection;
        private boolean finished = true;

        public ArtworkDownloadTask(MediaRecord record, String searchUrl) {
            this.record = record;
            this.searchUrl = searchUrl;
        }

        private void onCancelledResume() {
            startPendingTasks(true);
        }

        private void onCompletedResume() {
            startPendingTasks(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            InputStream stream = null;
            ByteArrayOutputStream st = null;
            try {
                URL url = new URL(searchUrl.replace("athumb://", "https://"));
                connection = (HttpURLConnection) url.openConnection();
                // Connecting and reading each give up after 5 seconds, which ends in the catch
                // with a null result.
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);
                connection.connect();
                try {
                    if (connection != null) {
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_ACCEPTED &&
                                code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                            finished = false;
                        }
                    }
                } catch (Exception ignore) {

                }
                // For a 4xx or 5xx status getInputStream throws (FileNotFoundException for 404),
                // so error responses end in the catch rather than being parsed.
                stream = connection.getInputStream();

                st = new ByteArrayOutputStream();
                byte[] buffer = new byte[32768];
                // Reads 32 KB at a time until the stream ends or the task is cancelled, then
                // parses whatever has arrived.
                for (;;) {
                    if (isCancelled()) {
                        break;
                    }
                    int len = stream.read(buffer);
                    if (len > 0) {
                        st.write(buffer, 0, len);
                    } else {
                        break;
                    }
                }

                finished = false;
                // The bytes are decoded with the platform default charset.
                String json = new String(st.toByteArray());
                JSONObject jsonObject = new JSONObject(json);
                JSONArray results = jsonObject.getJSONArray("results");
                // Only the first result is used, although the query asks for up to four. A missing
                // artworkUrl100 makes getString throw, so the result is null.
                if (results.length() > 0) {
                    String url1 = null;
                    JSONObject info = results.getJSONObject(0);

                    url1 = info.getString("artworkUrl100");
                    if (!TextUtils.isEmpty(url1)) {
                        record.thumbnailPath = url1;
                        // The large variant comes from the same path; for example
                        // .../100x100bb.jpg becomes .../600x600bb.jpg. The database write happens
                        // here, on the worker thread.
                        record.thumbnailUrl = url1.replace("100x100","600x600");
                        database.update(record);
                        return url1;
                    }
                }

                return null;
            } catch (Throwable e) {
                if (e instanceof SocketTimeoutException) {
                    if (MyApp.isNetworkOnline()) {
                        finished = false;
                    }
                } else if (e instanceof UnknownHostException) {
                    finished = false;
                } else if (e instanceof SocketException) {
                    if (e.getMessage() != null && e.getMessage().contains("ECONNRESET")) {
                        finished = false;
                    }
                } else if (e instanceof FileNotFoundException) {
                    finished = false;
                }
            } finally {
                try {
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Throwable ignore) {

                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Throwable ignore) {

                    }
                }
                if (st != null) {
                    try {
                        st.close();
                    } catch (Exception ignore) {

                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. The slot is released on imageQueue so that runningCount is
            // only changed on one thread.
            if (result != null) {
                MediaLibrary.getInstance().applyTagUpdate(record);
            }
            imageQueue.post(() -> onCompletedResume());
        }

        @Override
        protected void onCancelled() {
            imageQueue.post(() -> onCancelledResume());
        }
    }

    private ArtworkFetcher() {
        imageQueue = new LooperThread("imageLoadQueue");
        pendingTasks = new LinkedList<>();
        runningCount = 0;
        database = DatabaseHolder.getInstance().getBookmarkDao();
    }

    /**
     * Double-checked locking on the volatile field: the local copy saves a second volatile read
     * once the instance exists, and the lock makes sure only one instance is built.
     */
    public static ArtworkFetcher getInstance() {
        ArtworkFetcher localInstance = instance;
        if (localInstance == null) {
            synchronized (ArtworkFetcher.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ArtworkFetcher();
                }
            }
        }
        return localInstance;
    }

    /**
     * finished is true when a task has just ended, which frees its slot. Tasks are then started
     * until four are running or the queue is empty. Example: with four running and two pending,
     * one finishing drops the count to 3, one more starts, and one stays pending.
     */
    private void startPendingTasks(boolean finished) {
        if (finished) {
            runningCount--;
        }
        while (runningCount < 4) {
            if (pendingTasks.isEmpty()) {
                break;
            }
            try {
                ArtworkDownloadTask task = pendingTasks.poll();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                runningCount++;
            } catch (Throwable e) {
                // The failing task was already polled, so it is dropped. Calling again with false
                // leaves the count as it is and goes on with the rest of the queue.
                startPendingTasks(false);
            }
        }
    }

    public void cacheArtwork(int mediaId, String song, String artist, String album) {
        // Needs a positive id and a non-empty artist and song; album may be empty. Any other call
        // does nothing.
        if (mediaId > 0 && !TextUtils.isEmpty(artist) && !TextUtils.isEmpty(song)) {
            MiscUtils.dbQueue.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on dbQueue. An existing record has its tags overwritten; otherwise a
                    // new one is inserted and takes the id that insert returns.
                    MediaRecord record = database.getByMediaId(mediaId);
                    boolean success = true;
                    if (record == null) {
                        record = new MediaRecord();
                        record.createdAt = new Date().getTime();
                        record.updatedAt = new Date().getTime();
                        record.mediaId = mediaId;
                        record.title = (song);
                        record.artist = (artist);
                        record.album = (album);
                        record.id = database.insert(record);
                        success = record.id > 0;
                    } else {
                        record.title = (song);
                        record.artist = (artist);
                        record.album = (album);
                        success = database.update(record) > 0;
                    }
                    // Artwork is fetched only after the tags were saved: an insert id above 0, or
                    // an update that changed at least one row.
                    if (success) {
                        final MediaRecord finalRecord = record;
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                MediaLibrary.getInstance().applyTagUpdate(finalRecord);
                                fetchArtwork(finalRecord);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Returns null only when artist and song are both empty. Example: artist "A B" and song "C"
     * give the term "A B - C", encoded as A+B+-+C, so the URL ends in
     * /search?media=music&term=A+B+-+C&entity=song&limit=4.
     */
    public String buildSearchUrl(String artist, String song) {
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(song)) {
            return null;
        }
        String q = artist + " - " + song;

        try {
            // The lookup service's address is a setting ("artwork_service"), on this machine.
            return AppPrefs.getMainPrefs().getString("artwork_service", "http://127.0.0.1:8079") + "/search?media=music&term=" + URLEncoder.encode(q, "UTF-8") + "&entity=song&limit=4";
        } catch (Exception ignore) {

        }
        return null;
    }

    public void fetchArtwork(MediaRecord record) {
        // The URL is built on the caller's thread and the task is queued on imageQueue. Each call
        // queues its own download, even for a record that is already queued.
        String searchUrl = buildSearchUrl(record.artist, record.title);
        imageQueue.post(new Runnable() {
            @Override
            public void run() {
                pendingTasks.add(new ArtworkDownloadTask(record, searchUrl));
                startPendingTasks(false);
            }
        });

    }
}
