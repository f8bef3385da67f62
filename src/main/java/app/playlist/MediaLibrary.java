/*
 * Indexes the device's videos and music from MediaStore into public lists, id maps and groups that
 * other code reads after a list-updated notification. startVideoScan and startAudioScan run a scan
 * on a new low-priority thread; the scan builds fresh collections, sorts them and hands them to
 * postVideoList or postAudioList, whose delayed runnable swaps the fields, waiting while the video
 * viewer shows. Content observers and count checks trigger rescans. Recent searches and visited
 * videos are mirrored to DAOs on dbQueue; the rest copies files into public media storage, builds
 * Glide thumbnail requests and shows the sort, delete, edit-info and properties dialogs.
 */
package app.playlist;

import threading.AndroidUtilities;
import threading.MiscUtils;
import threading.NotificationCenter;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import androidx.palette.graphics.Palette;
import com.talmeria.videouget.MyApp;
import com.talmeria.videouget.R;
import com.talmeria.videouget.skeleton.AlertDialog;
import com.talmeria.videouget.video.VideoViewer;

import app.core.AppLogger;
import app.core.AppPrefs;
import app.core.DatabaseHolder;
import app.core.LocaleUtils;
import app.core.ThemeColors;
import app.data.visited.VisitedVideo;
import app.data.visited.VisitedVideoDao;

import artwork.ArtworkFetcher;

import widgets.CheckItemView;
import tags.BookmarkDao;
import tags.MediaRecord;
import widgets.PlaceholderDrawable;
import layout.LayoutParamsFactory;
import covers.AlbumArtModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import data.local.SearchHistory;
import data.local.SearchHistoryDao;

import downloads.DownloadGroup;
import downloads.FinishedDownloadGroup;
import downloads.ImageItem;
import downloads.MediaDownloadGroup;
import downloads.MediaItem;
import downloads.PendingDownloadGroup;
import downloads.TransferBatch;
import downloads.VideoItem;

/**
 * Scan results replace the public video and audio fields with new objects, while applyTagUpdate
 * and markAsSeen change the current objects in place; code that holds a reference to an old list
 * keeps that old snapshot after the next scan is applied.
 */
public class MediaLibrary 
{

    /**
     * Above P (API 29 and up) the date column is DATE_MODIFIED, below it DATE_TAKEN. scanVideo
     * repeats the same condition for the sort order and the column index, so all three must change
     * together. The audio table has no DATE_TAKEN below Q, so audio uses DATE_MODIFIED on every
     * level.
     */
    private static final String[] videoProjection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            Build.VERSION.SDK_INT > Build.VERSION_CODES.P ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.SIZE,
    };
    /**
     * Columns are found by name with getColumnIndex in scanAudio, so their order here does not
     * matter, but every column read there has to be listed, or getColumnIndex returns -1 for it.
     */
    private static final String[] audioProjection = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.BUCKET_ID,
            MediaStore.Audio.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.SIZE,
    };
    /**
     * Newest-first list of scanned videos, replaced by applyVideoList; it stays empty until the
     * first scan's result is applied.
     */
    public List<VideoItem> videos = new ArrayList<>();
    /**
     * The same VideoItem objects keyed by the MediaStore row _ID, for lookups by id.
     */
    public SparseArray<VideoItem> videoById = new SparseArray<>();
    /**
     * One group per MediaStore bucket, in the order the first item of each bucket appeared in the
     * date-descending cursor.
     */
    public ArrayList<MediaDownloadGroup> videoFolders = new ArrayList<>();
    /**
     * Ids of videos that have a visited row; scanVideo fills it from the DAO and markAsSeen adds
     * to it, and an id in this set keeps its video from being flagged new.
     */
    public HashSet<Integer> seenVideoIds = new HashSet<>();
    /**
     * Scanned music rows held as ImageItem objects, which carry the album, artist and thumbnail
     * fields; newest first after BY_DATE.
     */
    public List<ImageItem> songs = new ArrayList<>();
    /**
     * songs keyed by row _ID; applyTagUpdate looks items up here by MediaRecord.mediaId.
     */
    public SparseArray<ImageItem> songById = new SparseArray<>();
    /**
     * One group per bucket, ordered by GROUP_BY_DATE in scanAudio.
     */
    public ArrayList<MediaDownloadGroup> songFolders = new ArrayList<>();
    /**
     * Groups keyed by album text and ordered by GROUP_BY_NAME; applyTagUpdate moves items between
     * them in place.
     */
    public ArrayList<PendingDownloadGroup> albumGroups = new ArrayList<>();
    /**
     * Groups keyed by artist text, kept in GROUP_BY_NAME order the same way.
     */
    public ArrayList<FinishedDownloadGroup> artistGroups = new ArrayList<>();
    private VisitedVideoDao visitedVideoDao;
    private SearchHistoryDao searchHistoryDao;
    private BookmarkDao audioDao;
    /**
     * In-memory copies of the search history by type, index 0 being the most recently added or
     * re-used entry; they are changed only by Runnables queued on dbQueue.
     */
    private List<SearchHistory> videoSearches = new ArrayList<>();
    private List<SearchHistory> musicSearches = new ArrayList<>();
    private List<SearchHistory> otherSearches = new ArrayList<>();
    /**
     * videoRefreshTask is the observer's debounce Runnable, cleared when it runs or when a count
     * check rescans; pendingVideoApply is the last posted apply, cancelled when a newer result is
     * posted so that only the latest one lands.
     */
    private Runnable videoRefreshTask, pendingVideoApply;
    /**
     * The audio counterparts of the two fields above, used the same way.
     */
    private Runnable audioRefreshTask, pendingAudioApply;
    /**
     * volatile so a thread that reads a non-null value in getInstance's unlocked check also sees
     * the fields the constructor wrote.
     */
    private static volatile MediaLibrary instance;
    /**
     * Set true by postVideoList when a scan posts its result, before applyVideoList runs;
     * scheduleVideoCheck does nothing until then.
     */
    public boolean videoLoaded;
    public boolean audioLoaded;
    /**
     * True while scanVideo is reading its cursor; the finally block resets it, including when the
     * read throws.
     */
    public boolean videoScanning;
    public boolean audioScanning;

    private MediaLibrary() {
        // The second argument, true, asks for notifications on descendant URIs too, so a change to
        // a single item's URI under either collection reaches the observer.
        ContentResolver resolver = MyApp.instance.getContentResolver();
        try {
            resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
                    new VideoObserver());
        } catch (Exception ignore) {
        }
        try {
            resolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                    new AudioObserver());
        } catch (Exception ignore) {
        }
        searchHistoryDao = DatabaseHolder.getInstance().getSearchHistoryDao();
        visitedVideoDao = DatabaseHolder.getInstance().getVisitedVideoDao();
        audioDao = DatabaseHolder.getInstance().getBookmarkDao();
        // The DAOs above must be assigned first, because the scan threads read visitedVideoDao and
        // audioDao straight away. Failed observer registrations are ignored; lists then refresh
        // only through explicit scans and the count checks.
        startVideoScan();
        startAudioScan();
        // Search history is read on dbQueue, so the recent lists are empty until that queued task
        // has run.
        loadSearches();
    }

    private static void notifyCopyProgress(SaveCallback callback, int progess) {
        try {
            // Exceptions from the callback are caught here so a failing progress handler does not
            // break the UI-thread Runnable that copyFileToGallery posts for it.
            callback.onProgress(progess);
        } catch (Exception ignore) {
        }
    }

    private static void saveMediaInfo(final EditText editTextTitle, final EditText editTextArtist, final EditText editTextAlbum, final ImageItem imageItem, Context context, DialogInterface dialogInterface, int which) {
        // When the title box reports null text, nothing is saved and the dialog stays open.
        if (editTextTitle.getText() == null) {
            return;
        }
        String title = editTextTitle.getText().toString();
        String artist = editTextArtist.getText().toString();
        String album = editTextAlbum.getText().toString();
        // The item's id and the three edited strings go to ArtworkFetcher; this method changes
        // neither the ImageItem nor the lists, and which is not used.
        ArtworkFetcher.getInstance().cacheArtwork(imageItem.id, title, artist, album);
        Toast.makeText(context, LocaleUtils.getString(R.string.EditMusicInfoSuccess),
                Toast.LENGTH_LONG).show();
        dialogInterface.dismiss();
    }

    private static void hideEditInputs(final EditText editTextTitle, final EditText editTextArtist, final EditText editTextAlbum, DialogInterface dialogInterface) {
        // The keyboard is hidden for the three boxes in turn, as any one of them may hold focus;
        // the dialog argument is not used.
        AndroidUtilities.hideKeyboard(editTextTitle);
        AndroidUtilities.hideKeyboard(editTextArtist);
        AndroidUtilities.hideKeyboard(editTextAlbum);
    }

    private static boolean onEditorAction(AlertDialog alertDialog, final DialogInterface.OnClickListener dialogClickListener, TextView textView, int id, KeyEvent keyEvent) {
        // Done from the keyboard, or a hardware Enter. The click is
        // forwarded only while the dialog is showing.
        if (id == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A key event that arrives after the dialog has closed is not turned into another
            // save.
            if (alertDialog.isShowing()) {
                // The button index passed is 0, which saveMediaInfo ignores.
                dialogClickListener.onClick(alertDialog, 0);
                return true;
            }
        }
        // false leaves the event to the EditText's default handling.
        return false;
    }

    public static MediaLibrary getInstance() {
        // Reading the volatile field once into a local means that, after creation, a call costs a
        // single volatile read and takes no lock.
        MediaLibrary local = instance;
        if (local == null) {
            synchronized (MediaLibrary.class) {
                local = instance;
                // The second check under the lock stops two threads that both saw null from
                // building two instances, which would register the observers and start the scans
                // twice.
                if (local == null) {
                    instance = local = new MediaLibrary();
                }
            }
        }
        return local;
    }

    private String resolveFileName(File directory, String baseName, String extension) {
        // Only the base name is sanitized; the extension is appended as given.
        String safeName = MiscUtils.sanitizeFileName(baseName);
        String fileName = safeName + "." + extension;
        File[] existing = directory.listFiles();
        // A null listing, which File.listFiles returns when the path is not a readable directory,
        // and an empty listing both skip the check and return the plain name.
        if (existing != null && existing.length > 0) {
            HashSet<String> nameSet = new HashSet<>();
            for (File file : existing) {
                // Subdirectories are left out, so a folder that happens to have the candidate name
                // does not cause a numbered name.
                if (file.isFile()) {
                    nameSet.add(file.getName());
                }
            }
            if (nameSet.contains(fileName)) {
                // Numbers are tried upward from 1 until a free name is found: with clip.mp4 and
                // clip(1).mp4 present, base clip and extension mp4 give clip(2).mp4.
                int count = 1;
                while (true) {
                    fileName = safeName + "(" + count + ")." + extension;
                    if (!nameSet.contains(fileName)) break;
                    ++count;
                }
            }
        }
        return fileName;
    }

    private String getFileExtension(File file) {
        String path = file.getName();
        try {
            // Returns the text after the last occurrence of character code 46; when the name lacks
            // it, lastIndexOf gives -1 and substring(0) returns the whole name.
            return path.substring(path.lastIndexOf(46) + 1);
        } catch (Exception error) {
            return "";
        }
    }

    private RequestBuilder<Drawable> buildThumbnailRequest(MediaItem media, int placeholderWidth,
                                                    int placeholderHeight, int iconPadding, int iconSize,
                                                    int cornerRadius, int iconResId, int iconColor,
                                                    int backgroundColor, boolean useTag) {
        // The placeholder is drawn at the given size and corner radius with backgroundColor behind
        // the icon, and shows until the real image has loaded.
        PlaceholderDrawable placeholder = ThemeColors.createPlaceholder(placeholderWidth, placeholderHeight, cornerRadius, iconResId);
        ThemeColors.setPlaceholderColor(placeholder, backgroundColor, false);
        ThemeColors.setPlaceholderColor(placeholder, iconColor, true);
        // setSize receives iconPadding and iconSize in that order; every caller in this class
        // passes the same value for both.
        placeholder.setSize(iconPadding, iconSize);
        List<BitmapTransformation> transforms = new ArrayList<>();
        // CenterCrop comes first so the image is scaled and cropped to the view before
        // RoundedCorners clips it; a radius of 0, as in loadSongArt, leaves the corners square.
        transforms.add(new CenterCrop());
        if (cornerRadius > 0) {
            transforms.add(new RoundedCorners(cornerRadius));
        }
        // Glide's transform takes a varargs array, so the list is copied into an array of one or
        // two entries.
        BitmapTransformation[] transformArray = new BitmapTransformation[transforms.size()];
        for (int index = 0; index < transforms.size(); ++index) {
            transformArray[index] = transforms.get(index);
        }
        BaseRequestOptions<?> request;
        if (media == null) {
            request = Glide.with(MyApp.instance).load("");
        } else if (!(media instanceof ImageItem)) {
            // Anything that is not an ImageItem, such as a VideoItem, is loaded from its file
            // path, leaving Glide to decode the file itself.
            request = Glide.with(MyApp.instance).load(media.filePath);
        } else {
            ImageItem imageItem = (ImageItem) media;
            // useTag picks thumbnailUrl over thumbnailPath; loadLargeVideoArt and loadSongArt pass
            // true, the other loaders false. An empty choice falls back to an AlbumArtModel built
            // from the audio file's path.
            String thumbnailSource = useTag ? imageItem.thumbnailUrl : imageItem.thumbnailPath;
            if (TextUtils.isEmpty(thumbnailSource)) {
                request = Glide.with(MyApp.instance).load(new AlbumArtModel(imageItem.filePath));
            } else {
                request = Glide.with(MyApp.instance).load(thumbnailSource);
            }
        }
        // The casts only restore the RequestBuilder type that load returned; placeholder and
        // transform return the same builder.
        return (RequestBuilder<Drawable>)
            ((RequestBuilder<Drawable>)
                request.placeholder(placeholder)).transform(transformArray);
    }

    /**
     * 0 is video searches, 1 music searches, 2 other searches. Any other type gives null, which
     * callers treat as nothing to do or an empty result.
     */
    private List<SearchHistory> getSearches(int type) {
        if (type == 0) return videoSearches;
        else if (type == 1) return musicSearches;
        else if (type == 2) return otherSearches;
        else return null;
    }

    /**
     * Every change to the three lists runs on dbQueue, so loading is serialized with addRecent and
     * removeRecent. otherSearches starts empty and gains entries only through addRecent with
     * type 2.
     */
    private void loadSearches() {
        MiscUtils.dbQueue.execute(new Runnable() {
            @Override
            public void run() {
                // Each list is cleared before its rows are added, so a repeated load replaces
                // entries rather than duplicating them; a null or empty DAO result leaves the list
                // empty.
                videoSearches.clear();
                SearchHistory[] videoRows = searchHistoryDao.getVideoSearches();
                if (videoRows != null && videoRows.length > 0) {
                    videoSearches.addAll(Arrays.asList(videoRows));
                }
                musicSearches.clear();
                SearchHistory[] musicRows = searchHistoryDao.getMusicSearches();
                if (musicRows != null && musicRows.length > 0) {
                    musicSearches.addAll(Arrays.asList(musicRows));
                }
                // No DAO read fills otherSearches here.
                otherSearches.clear();
            }
        });
    }

    private CheckItemView createSortOption(Context context) {
        CheckItemView view = new CheckItemView(context);
        view.setHeight(45);
        // Each option row gets its own selector drawable for the pressed state, built from the
        // listSelectorSDK21 theme color.
        view.setBackground(ThemeColors.createSelectorDrawable(ThemeColors.getThemeColor("listSelectorSDK21"), false));
        return view;
    }

    private void applyVideoList(ArrayList<VideoItem> list,
                                  SparseArray<VideoItem> map,
                                  ArrayList<MediaDownloadGroup> folders,
                                  HashSet<Integer> seenIds) {
        // While the viewer is showing, the new list is applied a second later
        if (VideoViewer.getInstance().isShowing()) {
            // Re-posting through postVideoList cancels any apply already pending, so a newer scan
            // finishing meanwhile wins; the deferral repeats every second until the viewer is
            // hidden.
            MediaLibrary.this.postVideoList(list, map, folders, seenIds, 1000);
            return;
        }
        // Clearing the field marks that no apply is pending, so the next postVideoList has nothing
        // left to cancel.
        pendingVideoApply = null;
        // The four fields are assigned together before VIDEO_LIST_UPDATED is posted, so listeners
        // see the new list, map, folders and seen ids as one set.
        videos = list;
        videoById = map;
        videoFolders = folders;
        seenVideoIds = seenIds;
        NotificationCenter.getInstance().postNotification(NotificationCenter.VIDEO_LIST_UPDATED);
    }

    private void applyAudioList(ArrayList<ImageItem> list,
                                 SparseArray<ImageItem> map,
                                 ArrayList<MediaDownloadGroup> folders,
                                 ArrayList<PendingDownloadGroup> albums,
                                 ArrayList<FinishedDownloadGroup> artists) {
        // Same deferral as for videos: while the viewer shows, the result is re-posted with a 1000
        // ms delay.
        if (VideoViewer.getInstance().isShowing()) {
            MediaLibrary.this.postAudioList(list, map, folders, albums, artists, 1000);
            return;
        }
        // After clearing the pending apply, all five audio fields are replaced before
        // AUDIO_LIST_UPDATED goes out.
        pendingAudioApply = null;
        songs = list;
        songById = map;
        songFolders = folders;
        albumGroups = albums;
        artistGroups = artists;
        NotificationCenter.getInstance().postNotification(NotificationCenter.AUDIO_LIST_UPDATED);
    }

    private void checkAudioCountChanged(int count) {
        // current stays 0 without the storage permission or when the query fails, so with a
        // non-empty songs list either case counts as a change and starts a rescan.
        int current = 0;
        Cursor cursor = null;
        try {
            if (MyApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                // Counts the audio rows whose IS_MUSIC is non-zero, the same filter scanAudio
                // queries with.
                cursor = MediaStore.Images.Media.query(
                        MyApp.instance.getContentResolver(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"COUNT(" + MediaStore.Audio.Media._ID + ")"},
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null, null);
                if (cursor != null && cursor.moveToNext()) {
                    current += cursor.getInt(0);
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Example: 120 songs were loaded and MediaStore now reports 121; a pending observer
        // refresh is cancelled and a scan starts at once instead of waiting for it.
        if (count != current) {
            if (audioRefreshTask != null) {
                AndroidUtilities.cancelRunnable(audioRefreshTask);
                audioRefreshTask = null;
            }
            MediaLibrary.this.startAudioScan();
        }
    }

    private void checkVideoCountChanged(int count) {
        int current = 0;
        Cursor cursor = null;
        try {
            if (MyApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                // No selection here, matching scanVideo, which also queries the whole video
                // collection.
                cursor = MediaStore.Images.Media.query(
                        MyApp.instance.getContentResolver(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"COUNT(_id)"},
                        null, null,
                        null);
                if (cursor != null && cursor.moveToNext()) {
                    current += cursor.getInt(0);
                }
            }
        } catch (Throwable ignore) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A mismatch cancels any debounced observer refresh before scanning, so the two paths do
        // not both start a scan for the same change.
        if (count != current) {
            if (videoRefreshTask != null) {
                AndroidUtilities.cancelRunnable(videoRefreshTask);
                videoRefreshTask = null;
            }
            MediaLibrary.this.startVideoScan();
        }
    }

    private void scanAudio() {
        // Stored MediaRecord rows are indexed by mediaId so each cursor row can pick up its edited
        // tags with one lookup.
        MediaRecord[] records = audioDao.getAll();
        SparseArray<MediaRecord> recordById = new SparseArray<>();
        if (records != null && records.length > 0) {
            for (MediaRecord record : records) {
                recordById.put(record.mediaId, record);
            }
        }
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        SparseArray<ImageItem> itemMap = new SparseArray<>();
        ArrayList<MediaDownloadGroup> folderList = new ArrayList<>();
        ArrayList<PendingDownloadGroup> albumList = new ArrayList<>();
        ArrayList<FinishedDownloadGroup> artistList = new ArrayList<>();
        SparseArray<MediaDownloadGroup> folderLookup = new SparseArray<>();
        HashMap<String, PendingDownloadGroup> albumLookup = new HashMap<>();
        HashMap<String, FinishedDownloadGroup> artistLookup = new HashMap<>();
        Cursor cursor = null;
        try {
            // Without the permission the cursor stays null, and the empty collections built below
            // are still posted, which clears the earlier lists.
            if (MyApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                cursor = MyApp.instance.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        audioProjection,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0",
                        null,
                        MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            }
            if (cursor != null) {
                // Set only once a cursor exists; the finally block resets it on every path out of
                // the try.
                audioScanning = true;
                int idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_DISPLAY_NAME);
                int pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(pathIndex);
                    // Rows without a path are skipped, so they appear in no list, map or group.
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }
                    // groupId holds the row's _ID and keys itemMap; bucketId, not groupId, decides
                    // the folder.
                    int groupId = cursor.getInt(idIndex);
                    int bucketId = cursor.getInt(bucketIdIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    long timestamp = cursor.getLong(dateIndex);
                    long durationMs = cursor.getLong(durationIndex);
                    String title = cursor.getString(titleIndex);
                    long fileSize = cursor.getLong(sizeIndex);
                    String album = cursor.getString(albumIndex);
                    String artist = cursor.getString(artistIndex);
                    ImageItem item = new ImageItem();
                    // Duration goes from milliseconds to whole seconds by integer division: 185999
                    // ms becomes 185.
                    item.populate(bucketId, bucketName, groupId, filePath, timestamp, (int) (durationMs / 1000), title, fileSize);
                    // The album and artist come from the row. A MediaRecord
                    // with the same id then overrides both, and also sets title and the two
                    // thumbnail fields.
                    item.album = album;
                    item.artist = artist;
                    MediaRecord record = recordById.get(item.id);
                    if (record != null) {
                        item.title = record.title;
                        item.artist = record.artist;
                        item.album = record.album;
                        item.thumbnailPath = record.thumbnailPath;
                        item.thumbnailUrl = record.thumbnailUrl;
                    }
                    imageItems.add(item);
                    itemMap.put(groupId, item);
                    // One group per bucket id, created on first sight with that row's bucket name
                    // and path; bucketId holds the bucket id. Rows arrive newest first, so path
                    // is the newest file's path in that bucket.
                    MediaDownloadGroup folder = folderLookup.get(bucketId);
                    if (folder == null) {
                        folder = new MediaDownloadGroup();
                        folder.bucketId = bucketId;
                        folder.name = bucketName;
                        folder.path = filePath;
                        folderLookup.put(bucketId, folder);
                        folderList.add(folder);
                    }
                    folder.addItem(item);
                    // Grouped by the item's album after any override. HashMap accepts a null key,
                    // so all items with a null title share one group whose name is null;
                    // GROUP_BY_NAME sorts it first.
                    PendingDownloadGroup albumGroup = albumLookup.get(item.album);
                    if (albumGroup == null) {
                        albumGroup = new PendingDownloadGroup();
                        albumGroup.name = item.album;
                        albumLookup.put(albumGroup.name, albumGroup);
                        albumList.add(albumGroup);
                    }
                    albumGroup.addItem(item);
                    // Grouped the same way by artist, null included.
                    FinishedDownloadGroup artistGroup = artistLookup.get(item.artist);
                    if (artistGroup == null) {
                        artistGroup = new FinishedDownloadGroup();
                        artistGroup.name = item.artist;
                        artistLookup.put(artistGroup.name, artistGroup);
                        artistList.add(artistGroup);
                    }
                    artistGroup.addItem(item);
                }
            }
        } catch (Throwable ignore) {
        } finally {
            // Reached after a normal end and after a Throwable from the read; in the second case
            // the rows read so far are still sorted and posted below.
            audioScanning = false;
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }
        // Songs are ordered newest first and folders by descending minDate; albums and artists by
        // name, with a null-named group first.
        Collections.sort(imageItems, BY_DATE);
        Collections.sort(folderList, GROUP_BY_DATE);
        Collections.sort(albumList, GROUP_BY_NAME);
        Collections.sort(artistList, GROUP_BY_NAME);
        // Items inside each group are put in the same BY_DATE order as the top-level list;
        // applyTagUpdate keeps that order when it moves an item.
        for (int index = 0; index < folderList.size(); ++index) {
            Collections.sort(folderList.get(index).items, BY_DATE);
        }
        for (int index = 0; index < albumList.size(); ++index) {
            Collections.sort(albumList.get(index).items, BY_DATE);
        }
        for (int index = 0; index < artistList.size(); ++index) {
            Collections.sort(artistList.get(index).items, BY_DATE);
        }
        // Delay 0 posts the apply at once; it still defers itself if the viewer is showing when it
        // runs.
        this.postAudioList(imageItems, itemMap, folderList, albumList, artistList, 0);
    }

    private void scanVideo() {
        // Videos with a visited row are collected first; only videos outside this set are tested
        // for the new flag.
        VisitedVideo[] visitedVideos = visitedVideoDao.getAll();
        HashSet<Integer> seenIds = new HashSet<>();
        if (visitedVideos != null && visitedVideos.length > 0) {
            for (VisitedVideo video : visitedVideos) {
                seenIds.add(video.mediaId);
            }
        }

        ArrayList<VideoItem> videoItems = new ArrayList<>();
        SparseArray<VideoItem> itemMap = new SparseArray<>();
        ArrayList<MediaDownloadGroup> albumGroupsList = new ArrayList<>();
        SparseArray<MediaDownloadGroup> albumLookup = new SparseArray<>();

        Cursor cursor = null;
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Without the permission the cursor stays null and empty collections are posted,
            // replacing the earlier lists.
            if (MyApp.instance.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
                cursor = MediaStore.Images.Media.query(
                        MyApp.instance.getContentResolver(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoProjection,
                        null,
                        null,
                        (sdkVersion > Build.VERSION_CODES.P ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Video.Media.DATE_TAKEN) + " DESC");
            }

            if (cursor != null) {
                videoScanning = true;
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                // The index has to name the same column as the projection; a column missing from
                // the cursor yields -1.
                int dateIndex = cursor.getColumnIndex(sdkVersion > Build.VERSION_CODES.P ? MediaStore.Images.Media.DATE_MODIFIED : MediaStore.Video.Media.DATE_TAKEN);
                int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
                int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
                int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
                int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(pathIndex);
                    if (TextUtils.isEmpty(filePath)) {
                        continue;
                    }

                    int groupId = cursor.getInt(idIndex);
                    int bucketId = cursor.getInt(bucketIdIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    // DATE_MODIFIED is in seconds and DATE_TAKEN in milliseconds, so the unit of
                    // date depends on the API level; the new-flag check below asks
                    // isSecondTimestamp which unit it has.
                    long timestamp = cursor.getLong(dateIndex);
                    long durationMs = cursor.getLong(durationIndex);
                    String title = cursor.getString(titleIndex);
                    // Width and height are set on the item directly; the other fields go through
                    // populate.
                    int width = cursor.getInt(widthIndex);
                    int height = cursor.getInt(heightIndex);
                    long fileSize = cursor.getLong(sizeIndex);

                    VideoItem videoItem = new VideoItem();
                    videoItem.populate(bucketId, bucketName, groupId, filePath, timestamp, (int) (durationMs / 1000), title, fileSize);
                    videoItem.width = width;
                    videoItem.height = height;
                    videoItems.add(videoItem);
                    itemMap.put(groupId, videoItem);

                    // One folder per bucket, created on first sight with that row's name and path;
                    // with rows newest first, path is the newest video's path in the bucket.
                    MediaDownloadGroup albumGroup = albumLookup.get(bucketId);
                    if (albumGroup == null) {
                        albumGroup = new MediaDownloadGroup();
                        albumGroup.bucketId = bucketId;
                        albumGroup.name = bucketName;
                        albumGroup.path = filePath;
                        albumLookup.put(bucketId, albumGroup);
                        albumGroupsList.add(albumGroup);
                    }

                    albumGroup.addItem(videoItem);
                    if (!seenIds.contains(videoItem.id)) {
                        // Unvisited videos from the last five hours are flagged
                        boolean isNew;
                        try {
                            // threshold is five hours before now in seconds, since 18000000 ms is
                            // 18000 s. A seconds date is compared with it, a milliseconds date
                            // with now minus 18000000 directly, so both units use the same cutoff.
                            long threshold = (System.currentTimeMillis() - 18000000L) / 1000L;
                            isNew = AndroidUtilities.isSecondTimestamp(videoItem.date) ?
                                    videoItem.date > threshold :
                                    videoItem.date > System.currentTimeMillis() - 18000000L;
                        } catch (Exception ignore) {
                            // An exception in the check leaves the item unflagged.
                            isNew = false;
                        }
                        // Items found in seenIds skip this block and keep the value VideoItem
                        // starts with.
                        videoItem.isNew = isNew;
                    }
                }
            }
        } catch (Throwable ignore) {
        } finally {
            // Reset on every exit from the try, including after a Throwable, whose partial results
            // are still posted.
            videoScanning = false;
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignore) {
                }
            }
        }

        // Folder order is not re-sorted; it stays the order of first appearance, which with
        // newest-first rows puts the bucket holding the newest video first.
        Collections.sort(videoItems, BY_DATE);
        for (int index = 0; index < albumGroupsList.size(); ++index) {
            Collections.sort(albumGroupsList.get(index).items, BY_DATE);
        }

        // seenIds goes along, so seenVideoIds is replaced with the set read at the start of this
        // scan.
        this.postVideoList(videoItems, itemMap, albumGroupsList, seenIds, 0);
    }

    private void copyFileToGallery(int type, File sourceFile, String displayName, SaveCallback callback, String mimeType) {
        // savedName is filled on the pre-Q path and savedUri on Q and later, so onSaved receives a
        // name or a Uri, with the other left empty or null.
        String savedName = "";
        Uri savedUri = null;
        boolean success = false;
        try {
            // From Q the copy goes through MediaStore; before Q the file is written by path into a
            // public directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                savedUri = this.insertIntoMediaStore(type, sourceFile, displayName);
                success = savedUri != null;
            } else {
                File publicDir;
                // On this path type 0 goes to Pictures and every other type to Movies, including
                // type 2, which is registered as a download below rather than scanned.
                if (type == 0) {
                    publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VideoUGet");
                } else {
                    publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "VideoUGet");
                }
                // The mkdirs result is not checked; if the folder cannot be made, creating the
                // file throws and the outer catch reports a failure.
                publicDir.mkdirs();
                // resolveFileName appends a number when the name is taken, so an existing file is
                // not overwritten: a second export titled clip becomes clip(1) with the source's
                // extension.
                savedName = this.resolveFileName(publicDir, displayName, this.getFileExtension(sourceFile));
                File destination = new File(publicDir, savedName);
                if (!destination.exists()) {
                    destination.createNewFile();
                }
                // Starting 500 ms in the past lets the first chunk report progress at once.
                long lastProgress = System.currentTimeMillis() - 500L;
                try {
                    try (FileInputStream inputStream = new FileInputStream(sourceFile);
                         FileChannel inChannel = inputStream.getChannel();
                         FileOutputStream outputStream = new FileOutputStream(destination);
                         FileChannel outChannel = outputStream.getChannel()) {
                        long totalSize = inChannel.size();
                        long position = 0L;
                        while (position < totalSize) {
                            // The copy runs in 4096-byte chunks so progress can be reported
                            // between them; the last chunk takes only what remains.
                            long bytesToTransfer = Math.min(4096L, totalSize - position);
                            outChannel.transferFrom(inChannel, position, bytesToTransfer);
                            // Progress goes out at most once per 500 ms and is computed from the
                            // position before the chunk, so it stays below 100: with 10000 bytes,
                            // the chunk at 8192 would report 81.
                            if (callback != null && lastProgress <= System.currentTimeMillis() - 500L) {
                                lastProgress = System.currentTimeMillis();
                                final int progress = (int) ((float) position / (float) totalSize * 100.0f);
                                AndroidUtilities.runOnUiThread(() -> {
                                    MediaLibrary.notifyCopyProgress(callback, progress);
                                });
                            }
                            // position moves by the chunk constant; after the last, shorter chunk
                            // it passes totalSize and the loop ends.
                            position += 4096L;
                        }
                    }
                    // Set only after the try-with-resources has closed both streams and both
                    // channels without an exception.
                    success = true;
                } catch (Exception ignore1) {
                    AppLogger.logErrorWithException(5019, ignore1);
                }
                if (success) {
                    // Type 2 is added to the system download list with the file name as title and
                    // description, not marked for media scanning, with a completion notification;
                    // other types go to the media scanner so MediaStore picks them up.
                    if (type == 2) {
                        DownloadManager downloadManager = (DownloadManager) MyApp.instance.getSystemService(Context.DOWNLOAD_SERVICE);
                        downloadManager.addCompletedDownload(destination.getName(), destination.getName(), false, mimeType,
                                destination.getAbsolutePath(), destination.length(), true);
                    } else {
                        AndroidUtilities.scanFile(destination.getAbsoluteFile());
                    }
                }
            }
        } catch (Exception ignore1) {
            // An exception from directory setup, file creation or the download registration ends
            // here as a failure.
            success = false;
            AppLogger.logErrorWithException(5020, ignore1);
        }
        try {
            // Result callbacks run on the UI thread; the surrounding try still reports onFailed if
            // scheduling onSaved throws.
            if (success) {
                if (callback != null) {
                    final String name = savedName;
                    final Uri uri = savedUri;
                    Runnable saveTask = new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(name, uri);
                        }
                    };
                    AndroidUtilities.runOnUiThread(saveTask);
                }
            } else if (callback != null) {
                AndroidUtilities.runOnUiThread(() -> {
                    callback.onFailed();
                });
            }
        } catch (Exception ignore1) {
            AppLogger.logErrorWithException(5020, ignore1);
            if (callback != null) {
                AndroidUtilities.runOnUiThread(() -> {
                    callback.onFailed();
                });
            }
        }
    }

    private Uri insertIntoMediaStore(int copyType, File sourceFile, String displayName) {
        Uri resultUri = null;
        try {
            ContentValues values = new ContentValues();
            // getFileExtension returns the whole name when there is no separator; MimeTypeMap
            // returns null for an unknown extension, leaving mimeType null.
            String extension = this.getFileExtension(sourceFile);
            String mimeType = null;
            if (extension != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            // For types 0 and 1 the MIME type overrides the requested kind: a video file exported
            // as type 0 is stored as a video. Other types keep their value.
            if (copyType == 0 || copyType == 1) {
                if (mimeType != null) {
                    if (mimeType.startsWith("image")) {
                        copyType = 0;
                    }
                    if (mimeType.startsWith("video")) {
                        copyType = 1;
                    }
                }
            }
            // The name is built from the given title and extension, with no check against existing
            // entries here.
            String fileName = displayName + "." + extension;
            // Type 0 goes to Pictures, 1 to Movies, 2 to Downloads and any other value to Music,
            // each in the same named subfolder.
            if (copyType == 0) {
                Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        new File(Environment.DIRECTORY_PICTURES, "VideoUGet") + File.separator);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                resultUri = contentUri;
            } else {
                if (copyType == 1) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, new File(Environment.DIRECTORY_MOVIES, "VideoUGet") + File.separator);
                    resultUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else if (copyType == 2) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, new File(Environment.DIRECTORY_DOWNLOADS, "VideoUGet") + File.separator);
                    resultUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                } else {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, new File(Environment.DIRECTORY_MUSIC, "VideoUGet") + File.separator);
                    resultUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                }
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            }
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // insert returns the new row's Uri, or null when it fails, in which case nothing is
            // copied and null is returned.
            resultUri = MyApp.instance.getContentResolver().insert(resultUri, values);
            if (resultUri != null) {
                try (FileInputStream inputStream = new FileInputStream(sourceFile)) {
                    // The file's bytes are then written through the row's output stream; an
                    // exception there is logged and null is returned, which copyFileToGallery
                    // reports as a failure.
                    AndroidUtilities.copyStream(inputStream,
                            MyApp.instance.getContentResolver().openOutputStream(resultUri));
                }
            }
        } catch (Exception ignore) {
            AppLogger.logErrorWithException(5021, ignore);
            resultUri = null;
        }
        return resultUri;
    }

    private void updateSortOptions(int mode, int currentMode, int direction, CheckItemView primaryOption, CheckItemView secondaryOption) {
        // mode is the saved sort mode and currentMode the one selected in the dialog; the labels
        // follow the selected mode, with the primary row meaning A to Z, largest, longest or
        // newest first.
        String primaryText;
        String secondaryText;
        if (currentMode == 1) {
            primaryText = LocaleUtils.getString(R.string.FromAToZ);
            secondaryText = LocaleUtils.getString(R.string.FromZToA);
        } else if (currentMode == 2) {
            primaryText = LocaleUtils.getString(R.string.FromBigToSmall);
            secondaryText = LocaleUtils.getString(R.string.FromSmallToBig);
        } else if (currentMode == 3) {
            primaryText = LocaleUtils.getString(R.string.FromLongToShort);
            secondaryText = LocaleUtils.getString(R.string.FromShortToLong);
        } else {
            primaryText = LocaleUtils.getString(R.string.FromNewToOld);
            secondaryText = LocaleUtils.getString(R.string.FromOldToNew);
        }
        // When the selection matches the saved mode the rows show the saved direction; any other
        // mode shows the primary row checked. Example: saved name, Z to A (1, 1); tapping Size
        // checks the FromBigToSmall row, and tapping Name again restores Z to A.
        if (mode == currentMode) {
            primaryOption.setItem(primaryText, direction == 0, false);
            secondaryOption.setItem(secondaryText, direction == 1, false);
        } else {
            primaryOption.setItem(primaryText, true, false);
            secondaryOption.setItem(secondaryText, false, false);
        }
    }

    private void postAudioList(ArrayList<ImageItem> list, SparseArray<ImageItem> map,
                                 ArrayList<MediaDownloadGroup> folders, ArrayList<PendingDownloadGroup> albums,
                                 ArrayList<FinishedDownloadGroup> artists, int delay) {
        // Set before the apply runs, so the flag means a result has been posted, not that songs
        // already holds it.
        audioLoaded = true;
        {
            // Cancelling the previous apply means only the most recently posted result is applied;
            // results posted in quick succession collapse into the last.
            Runnable prev = pendingAudioApply;
            if (prev != null) AndroidUtilities.cancelRunnable(prev);
        }
        // The lambda captures these five references, so the collections built by the scan are the
        // ones the fields later point to.
        pendingAudioApply = () -> applyAudioList(list, map, folders, albums, artists);
        // Delay 0 from scanAudio, 1000 ms when applyAudioList defers for the viewer.
        AndroidUtilities.postDelayed(pendingAudioApply, delay);
    }

    private void postVideoList(ArrayList<VideoItem> list, SparseArray<VideoItem> map,
                                 ArrayList<MediaDownloadGroup> folders, HashSet<Integer> seenIds, int delay) {
        // Same handling as postAudioList, with the four video collections.
        videoLoaded = true;
        {
            Runnable prev = pendingVideoApply;
            if (prev != null) AndroidUtilities.cancelRunnable(prev);
        }
        pendingVideoApply = () -> applyVideoList(list, map, folders, seenIds);
        AndroidUtilities.postDelayed(pendingVideoApply, delay);
    }

    public void scheduleAudioCheck() {
        // Before a result is posted, songs is still empty and the constructor's scan is under way,
        // so no check is queued.
        if (!audioLoaded) {
            return;
        }
        // The size is read now and compared after one second on globalQueue with a fresh
        // MediaStore count; a difference starts a rescan.
        int count = this.songs.size();
        MiscUtils.globalQueue.schedule(() -> checkAudioCountChanged(count), 1000);
    }

    public PlaceholderDrawable createDefaultPlaceholder(int iconResId) {
        return createThemedPlaceholder(iconResId, false);
    }

    public PlaceholderDrawable createPlaceholderWithColors(int iconResId, int iconColor, int backgroundColor) {
        // A 48 dp square with corner radius 8, passed as is rather than through dp, and a 24 dp
        // icon.
        PlaceholderDrawable drawable = ThemeColors.createPlaceholder(
                AndroidUtilities.dp(48), AndroidUtilities.dp(48), 8, iconResId);
        ThemeColors.setPlaceholderColor(drawable, backgroundColor, false);
        ThemeColors.setPlaceholderColor(drawable, iconColor, true);
        drawable.setSize(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
        return drawable;
    }

    public PlaceholderDrawable createThemedPlaceholder(int iconResId, boolean darkTheme) {
        // darkTheme only switches the theme color keys; size and shape are those of
        // createPlaceholderWithColors.
        int iconColor = ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderIconDark" : "media_placeholder_icon");
        int backgroundColor = ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderBackgroundDark" : "media_placeholder_background");
        return createPlaceholderWithColors(iconResId, iconColor, backgroundColor);
    }

    public PlaceholderDrawable createPlayerPlaceholder() {
        // A 102 dp square with square corners and an 88 dp icon, colored with the non-dark
        // placeholder keys.
        PlaceholderDrawable placeholder = ThemeColors.createPlaceholder(AndroidUtilities.dp(102), AndroidUtilities.dp(102), 0, R.drawable.ic_player_center_default);
        ThemeColors.setPlaceholderColor(placeholder, ThemeColors.getThemeColor("media_placeholder_background"), false);
        ThemeColors.setPlaceholderColor(placeholder, ThemeColors.getThemeColor("media_placeholder_icon"), true);
        placeholder.setSize(AndroidUtilities.dp(88), AndroidUtilities.dp(88));
        return placeholder;
    }

    public void deleteMedia(Activity activity, List<MediaItem> mediaItems) {
        // From R the items go to the system delete request, which asks the user; its result
        // returns to the activity with request code 1001, and no toast is shown here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> urisToModify = new ArrayList<>();
            for (MediaItem item : mediaItems) {
                // VideoItem rows are addressed in the video collection and every other item in the
                // audio collection, by its row id.
                Uri baseUri = item instanceof VideoItem ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                Uri uriToDelete = ContentUris.withAppendedId(baseUri, item.id);
                urisToModify.add(uriToDelete);
            }
            int count = urisToModify.size();
            // An empty list makes no request.
            if (count > 0) {
                PendingIntent editPendingIntent = MediaStore.createDeleteRequest(MyApp.instance.getContentResolver(), urisToModify);
                try {
                    // startIntentSenderForResult returns without waiting for the user, so callers
                    // continue before the deletion has happened.
                    activity.startIntentSenderForResult(editPendingIntent.getIntentSender(), 1001, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Before R each row is deleted directly; an exception on any item marks the batch as
            // failed, while a delete that affects no row still counts as success.
            boolean success = true;
            for (MediaItem item : mediaItems) {
                try {
                    Uri baseUri = item instanceof VideoItem ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    Uri uri = ContentUris.withAppendedId(baseUri, item.id);
                    MyApp.instance.getContentResolver().delete(uri, null, null);
                } catch (Exception e) {
                    success = false;
                }
            }
            // One toast for the whole batch, shown after all items were tried.
            Toast.makeText(activity, LocaleUtils.getString(success ? R.string.DeleteMediaSuccess : R.string.DeleteMediaFailedCantWrite),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the first entry whose text equals query. No match changes nothing and posts
     * nothing.
     */
    public void removeRecent(final int type, final String query) {
        MiscUtils.dbQueue.execute(new Runnable() {
            @Override
            public void run() {
                // An unknown type has no list, and nothing happens, not even a notification.
                List<SearchHistory> list = MediaLibrary.this.getSearches(type);
                if (list == null) {
                    return;
                }
                Iterator<SearchHistory> iterator = list.iterator();
                SearchHistory history = null;
                while (iterator.hasNext()) {
                    SearchHistory item = iterator.next();
                    // String.equals is case-sensitive, so removing Cat leaves an entry cat in
                    // place.
                    if (item.text.equals(query)) {
                        history = item;
                        break;
                    }
                }
                if (history != null) {
                    // The in-memory list changes before the DAO delete; both run on dbQueue, so
                    // they are ordered with addRecent and loadSearches.
                    list.remove(history);
                    MediaLibrary.this.searchHistoryDao.delete(history);
                    // Listeners are told on the UI thread with the type, so they can reload that
                    // list through getRecentSearches.
                    AndroidUtilities.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.RECENT_LIST_CHANGED, type);
                        }
                    });
                }
            }
        });
    }

    public List<String> getRecentSearches(int type) {
        // The in-memory list is read directly, not on dbQueue; entries from addRecent show up once
        // its queued task has run.
        List<SearchHistory> list = this.getSearches(type);
        // An unknown type gives an empty list instead of null.
        if (list == null) {
            return new ArrayList<>();
        }
        // A new list of texts is built, so changes by the caller do not touch the stored history;
        // order follows the stored list, most recently added or re-used first.
        List<String> paths = new ArrayList<>();
        for (SearchHistory item : list) {
            paths.add(item.text);
        }
        return paths;
    }

    public int[] getSortSettings(int type, int subType) {
        // Returns {mode, direction} from the main preferences under keys such as
        // media_sort_type_2_4 and media_sort_from_2_4. The default mode is 1 (name) for type 2
        // with sub-type 4 or 5 and 0 (date) otherwise; the default direction is 0.
        return new int[]{
                AppPrefs.getMainPrefs().getInt("media_sort_type_" + type + "_" + subType, type == 2 && (subType == 4 || subType == 5) ? 1 : 0),
                AppPrefs.getMainPrefs().getInt("media_sort_from_" + type + "_" + subType, 0)
        };
    }

    public void startAudioScan() {
        // Each call starts a new thread, so two scans can overlap; the result posted last is the
        // one that stays, since postAudioList cancels the other's pending apply.
        Thread thread = new Thread(() -> scanAudio());
        // MIN_PRIORITY lowers the scan thread's scheduling priority below the UI thread's.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public void extractPalette(MediaItem media) {
        // The source is loaded as a Bitmap so Palette can read its pixels; an ImageItem uses
        // thumbnailPath, not thumbnailUrl, then album art, while other items load their file path.
        RequestBuilder<Bitmap> request = Glide.with(MyApp.instance).asBitmap();
        RequestBuilder<Bitmap> builder;
        if (media instanceof ImageItem) {
            ImageItem imageItem = (ImageItem) media;
            if (TextUtils.isEmpty(imageItem.thumbnailPath)) {
                builder = request.load(new AlbumArtModel(imageItem.filePath));
            } else {
                builder = request.load(imageItem.thumbnailPath);
            }
        } else {
            builder = request.load(media.filePath);
        }
        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Palette generation runs on globalQueue, off the thread that delivered the
                // bitmap, and the result is applied back on the UI thread.
                MiscUtils.globalQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        Palette palette = Palette.from(bitmap).generate();
                        AndroidUtilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The mediaDefaultBackground theme color is the fallback when
                                // Palette finds no dominant swatch.
                                int color = palette.getDominantColor(ThemeColors.getThemeColor("mediaDefaultBackground"));
                                if (color != 0) {
                                    // The picked color, at half alpha, is kept in
                                    // media.color; applyTagUpdate resets it to 0 when the
                                    // thumbnail changes. A zero color posts nothing.
                                    media.color = ThemeColors.adjustAlpha(color, 0.5F);
                                    NotificationCenter.getInstance().postNotification(NotificationCenter.PALETTE_READY, media.id);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed load posts PALETTE_FAILED with the item id on the UI thread and leaves
                // color unchanged.
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.PALETTE_FAILED, media.id);
                    }
                });
            }
        });
    }

    public void loadThumbnail(MediaItem media, ImageView imageView, int iconColor, int backgroundColor) {
        // A 120 by 68 dp placeholder with a 34 dp play icon and corner radius 8, in the caller's
        // colors, for video frames or album art.
        this.buildThumbnailRequest(
                media,
                AndroidUtilities.dp(120),
                AndroidUtilities.dp(68),
                AndroidUtilities.dp(34),
                AndroidUtilities.dp(34),
                8,
                R.drawable.ic_play,
                iconColor,
                backgroundColor,
                false
        ).into(imageView);
    }

    public void loadThumbnailThemed(MediaItem media, ImageView imageView, boolean darkTheme) {
        // Resolves the dark or default placeholder colors and delegates to loadThumbnail.
        int iconColor = ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderIconDark" : "media_placeholder_icon");
        int backgroundColor = ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderBackgroundDark" : "media_placeholder_background");
        this.loadThumbnail(media, imageView, iconColor, backgroundColor);
    }

    public void loadDefaultThumbnail(MediaItem media, ImageView imageView) {
        // Same as loadSmallThumbnailThemed with favorite false: the non-dark music icon and
        // colors.
        this.loadSmallThumbnailThemed(media, imageView, false);
    }

    public void loadSmallThumbnail(MediaItem media, ImageView imageView, int iconResId, int iconColor, int backgroundColor) {
        // A 48 dp square with a 24 dp icon and corner radius 8; useTag is false, so an ImageItem
        // loads thumbnailPath before falling back to album art.
        this.buildThumbnailRequest(
                media,
                AndroidUtilities.dp(48),
                AndroidUtilities.dp(48),
                AndroidUtilities.dp(24),
                AndroidUtilities.dp(24),
                8,
                iconResId,
                iconColor,
                backgroundColor,
                false
        ).into(imageView);
    }

    public void loadSmallThumbnailThemed(MediaItem media, ImageView imageView, boolean favorite) {
        // The boolean is passed on as favorite, with darkTheme fixed to false.
        this.loadSmallThumbnailFull(media, imageView, false, favorite);
    }

    public void loadSmallThumbnailFull(MediaItem media, ImageView imageView, boolean darkTheme, boolean favorite) {
        // The favorite icon and red colors take precedence, so darkTheme matters only when
        // favorite is false.
        int iconResId = favorite ? R.drawable.ic_favorite_fill : R.drawable.ic_tab_music_fill;
        int iconColor = favorite
                ? ThemeColors.getThemeColor("mediaPlaceholderIconRed")
                : ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderIconDark" : "media_placeholder_icon");
        int backgroundColor = favorite
                ? ThemeColors.getThemeColor("mediaPlaceholderBackgroundRed")
                : ThemeColors.getThemeColor(darkTheme ? "mediaPlaceholderBackgroundDark" : "media_placeholder_background");
        this.loadSmallThumbnail(media, imageView, iconResId, iconColor, backgroundColor);
    }

    public void loadLargeVideoArt(MediaItem media, ImageView imageView) {
        // A 360 dp square with a 240 dp icon and a radius of dp(10), unlike the raw 8 of the small
        // loaders; useTag true prefers thumbnailUrl.
        this.buildThumbnailRequest(
                media,
                AndroidUtilities.dp(360),
                AndroidUtilities.dp(360),
                AndroidUtilities.dp(240),
                AndroidUtilities.dp(240),
                AndroidUtilities.dp(10),
                R.drawable.ic_player_center_default,
                ThemeColors.getThemeColor("music_player_center_placeholder_icon"),
                ThemeColors.getThemeColor("music_player_center_placeholder_background"),
                true
        ).into(imageView);
    }

    public void loadSongArt(TransferBatch playlist, MediaItem media, ImageView imageView) {
        // Favorites is detected by reference identity with PlaylistManager's favoritesPlaylist, so
        // an equal but separate TransferBatch object gets the plain music icon.
        boolean isFavorites = playlist == PlaylistManager.getInstance().favoritesPlaylist;
        int iconResId = isFavorites ? R.drawable.ic_favorite_fill : R.drawable.ic_tab_music_fill;
        int iconColor = ThemeColors.getThemeColor(isFavorites ? "mediaPlaceholderIconRed" : "media_placeholder_icon");
        int backgroundColor = ThemeColors.getThemeColor(isFavorites ? "mediaPlaceholderBackgroundRed" : "media_placeholder_background");
        // Radius 0 skips RoundedCorners, and useTag true prefers thumbnailUrl.
        this.buildThumbnailRequest(
                media,
                AndroidUtilities.dp(48),
                AndroidUtilities.dp(48),
                AndroidUtilities.dp(24),
                AndroidUtilities.dp(24),
                0,
                iconResId,
                iconColor,
                backgroundColor,
                true
        ).into(imageView);
    }

    public void startVideoScan() {
        // Same threading as startAudioScan: a new minimum-priority thread per call, with the last
        // posted result applied.
        Thread thread = new Thread(() -> scanVideo());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Acts only on flagged items. seenVideoIds is updated in memory at once, and the visited row is
     * written on dbQueue so later scans keep the item unflagged.
     */
    public void markAsSeen(VideoItem videoItem) {
        // Items not flagged, whether seen before or older than five hours, are left alone, so no
        // visited row is written for them.
        if (videoItem.isNew) {
            videoItem.isNew = false;
            // The id goes into seenVideoIds at once so it holds for the current list; the database
            // row puts it into the next scan's seenIds.
            seenVideoIds.add(videoItem.id);
            MiscUtils.dbQueue.execute(new Runnable() {
                @Override
                public void run() {
                    VisitedVideo video = new VisitedVideo();
                    video.gmtCreate = new Date().getTime();
                    video.gmtUpdate = new Date().getTime();
                    video.mediaId = videoItem.id;
                    visitedVideoDao.insert(video);
                }
            });
        }
    }

    public void exportMedia(String filePath, int type, String title, final String mimeType, final SaveCallback callback) {
        // Both checks run on the calling thread; a failure is logged and reported on the UI thread
        // only when a callback is given, and otherwise the call returns with no trace.
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                AppLogger.logError(5017, "TextUtils.isEmpty(fullPath)",filePath);
                AndroidUtilities.runOnUiThread(() -> {
                    callback.onFailed();
                });
            }
            return;
        }
        final File sourceFile = new File(filePath);
        if (!sourceFile.exists()) {
            if (callback != null) {
                AppLogger.logError(5018, "!file.exists()",filePath);
                AndroidUtilities.runOnUiThread(() -> {
                    callback.onFailed();
                });
            }
            return;
        }
        String displayName = title;
        try {
            // The title is cut to 240 UTF-8 bytes. A cut can split a multi-byte character, which
            // decoding turns into a replacement character: 100 three-byte characters are 300 bytes
            // and keep exactly 80, while a cut one byte into a character leaves a replacement at
            // the end.
            byte[] bytes = title.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > 240) {
                displayName = new String(Arrays.copyOfRange(bytes, 0, 240), StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {

        }
        final String finalName = displayName;
        // The copy runs on a new thread; the callback methods are posted to the UI thread from
        // there.
        new Thread(() -> copyFileToGallery(type, sourceFile, finalName, callback, mimeType)).start();
    }

    public void showSortDialog(Context context, int mediaType, int subType) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(LocaleUtils.getString(R.string.ChangeSortTypeTitle));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        builder.setView(layout);

        // The saved {mode, direction} pair stays fixed while the dialog is open and is compared
        // with the selection when OK is pressed.
        int[] sortSettings = getSortSettings(mediaType, subType);
        int currentMode = sortSettings[0];
        int currentDirection = sortSettings[1];

        CheckItemView dateOption = createSortOption(context);
        dateOption.setItem(LocaleUtils.getString(R.string.Date), currentMode == 0, false);
        layout.addView(dateOption, LayoutParamsFactory.create(-1, 22));

        CheckItemView nameOption = createSortOption(context);
        nameOption.setItem(LocaleUtils.getString(R.string.Name), currentMode == 1, false);
        layout.addView(nameOption, LayoutParamsFactory.create(-1, 22));

        CheckItemView sizeOption = createSortOption(context);
        sizeOption.setItem(LocaleUtils.getString(R.string.Size), currentMode == 2, false);
        layout.addView(sizeOption, LayoutParamsFactory.create(-1, 22));

        CheckItemView durationOption = createSortOption(context);
        durationOption.setItem(LocaleUtils.getString(R.string.Length), currentMode == 3, false);
        // The Length row is offered only for the pairs (1, 2) and (2, 1); elsewhere it is hidden.
        durationOption.setVisibility((mediaType == 1 && subType == 2) || (mediaType == 2 && subType == 1) ? View.VISIBLE : View.GONE);
        layout.addView(durationOption, LayoutParamsFactory.create(-1, 22));

        View separator = new View(context);
        separator.setBackgroundColor(ThemeColors.getThemeColor("windowBackgroundWhiteDivider"));
        layout.addView(separator);
        LinearLayout.LayoutParams separatorParams = (LinearLayout.LayoutParams) separator.getLayoutParams();
        separatorParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        separatorParams.height = 1;

        CheckItemView ascendingOption = createSortOption(context);
        layout.addView(ascendingOption, LayoutParamsFactory.create(-1, 22));

        CheckItemView descendingOption = createSortOption(context);
        layout.addView(descendingOption, LayoutParamsFactory.create(-1, 22));

        // Passing the saved mode twice shows the saved direction at first.
        updateSortOptions(currentMode, currentMode, currentDirection, ascendingOption, descendingOption);

        dateOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode clicks only move the check marks and relabel the direction rows; nothing is
                // stored until OK.
                dateOption.setChecked(true);
                nameOption.setChecked(false);
                sizeOption.setChecked(false);
                durationOption.setChecked(false);
                // The saved mode, not the previous selection, is passed first, so returning to the
                // saved mode brings back the saved direction.
                updateSortOptions(currentMode, 0, currentDirection, ascendingOption, descendingOption);
            }
        });
        nameOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateOption.setChecked(false);
                nameOption.setChecked(true);
                sizeOption.setChecked(false);
                durationOption.setChecked(false);
                updateSortOptions(currentMode, 1, currentDirection, ascendingOption, descendingOption);
            }
        });
        sizeOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateOption.setChecked(false);
                nameOption.setChecked(false);
                sizeOption.setChecked(true);
                durationOption.setChecked(false);
                updateSortOptions(currentMode, 2, currentDirection, ascendingOption, descendingOption);
            }
        });
        durationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateOption.setChecked(false);
                nameOption.setChecked(false);
                sizeOption.setChecked(false);
                durationOption.setChecked(true);
                updateSortOptions(currentMode, 3, currentDirection, ascendingOption, descendingOption);
            }
        });
        ascendingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two direction rows act as a radio pair, one checked at a time.
                ascendingOption.setChecked(true);
                descendingOption.setChecked(false);
            }
        });
        descendingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ascendingOption.setChecked(false);
                descendingOption.setChecked(true);
            }
        });
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        builder.setPositiveButton(LocaleUtils.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The first checked row in the order date, name, size, length decides the mode,
                // and 0 (date) if none is checked; direction 0 stands for the primary row.
                int newMode = dateOption.isChecked() ? 0 : (nameOption.isChecked() ? 1 : (sizeOption.isChecked() ? 2 : (durationOption.isChecked() ? 3 : 0)));
                int newDirection = ascendingOption.isChecked() ? 0 : (descendingOption.isChecked() ? 1 : 0);
                // Nothing is written or posted when both values match the saved ones.
                if (newMode != currentMode || newDirection != currentDirection) {
                    MiscUtils.globalQueue.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only the changed keys are written; commit writes synchronously, so
                            // it runs on globalQueue, and SORT_CHANGED with the media type and
                            // sub-type follows on the UI thread after the write.
                            SharedPreferences.Editor editor = AppPrefs.getMainPrefs().edit();
                            if (newMode != currentMode) {
                                editor.putInt("media_sort_type_" + mediaType + "_" + subType, newMode);
                            }
                            if (newDirection != currentDirection) {
                                editor.putInt("media_sort_from_" + mediaType + "_" + subType, newDirection);
                            }
                            editor.commit();
                            AndroidUtilities.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationCenter.getInstance().postNotification(NotificationCenter.SORT_CHANGED, mediaType, subType);
                                }
                            });
                        }
                    });
                }
            }
        });
        builder.create().show();
    }

    public void showDeleteDialog(final Activity activity, final List<MediaItem> mediaItems, boolean multipleFolders, int mediaType, final Runnable onComplete) {
        // A null or empty selection shows no dialog.
        if (mediaItems == null || mediaItems.size() == 0) {
            return;
        }
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(activity);
        builder.setTitle(LocaleUtils.getString(multipleFolders ? R.string.DeleteFolderCheckTitle : R.string.DeleteMediaCheckTitle));
        // A message is set only for media types 1 and 2; other types get a title alone. One item
        // gives the singular text, several give the folder text when multipleFolders is true and
        // the plural otherwise: 3 videos without multipleFolders show DeleteVideos.
        if (mediaType == 1) {
            int messageId = mediaItems.size() == 1 ? R.string.DeleteVideo :
                    (multipleFolders ? R.string.DeleteVideoInFolder : R.string.DeleteVideos);
            builder.setMessage(LocaleUtils.getString(messageId));
        } else if (mediaType == 2) {
            int messageId = mediaItems.size() == 1 ? R.string.DeleteSong :
                    (multipleFolders ? R.string.DeleteSongInFolder : R.string.DeleteSongs);
            builder.setMessage(LocaleUtils.getString(messageId));
        }
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        builder.setPositiveButton(LocaleUtils.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // onComplete runs as soon as deleteMedia returns, which from R is before the user
                // has answered the system request.
                deleteMedia(activity, mediaItems);
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        });
        builder.create().show();
    }

    public void showEditInfoDialog(final Context context, final ImageItem imageItem) {
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(LocaleUtils.getString(R.string.EditMusicInfoTitle));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText titleInput = new EditText(context);
        titleInput.setTextColor(ThemeColors.getThemeColor("windowBackgroundWhitePrimaryText"));
        titleInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleInput.setMaxLines(1);
        titleInput.setLines(1);
        titleInput.setSingleLine(true);
        titleInput.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        titleInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // The title box moves focus on with its IME action; the artist and album boxes show Done.
        titleInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        titleInput.setHint(LocaleUtils.getString(R.string.EditMusicInfoNameHint));
        titleInput.setBackground(ThemeColors.createEditTextBackground(context, true));
        titleInput.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        // Focus and the keyboard go to the title box first.
        titleInput.requestFocus();

        final EditText artistInput = new EditText(context);
        artistInput.setTextColor(ThemeColors.getThemeColor("windowBackgroundWhitePrimaryText"));
        artistInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        artistInput.setMaxLines(1);
        artistInput.setLines(1);
        artistInput.setSingleLine(true);
        artistInput.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        artistInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        artistInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        artistInput.setHint(LocaleUtils.getString(R.string.EditMusicInfoArtistHint));
        artistInput.setBackground(ThemeColors.createEditTextBackground(context, true));
        artistInput.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));

        final EditText albumInput = new EditText(context);
        albumInput.setTextColor(ThemeColors.getThemeColor("windowBackgroundWhitePrimaryText"));
        albumInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        albumInput.setMaxLines(1);
        albumInput.setLines(1);
        albumInput.setSingleLine(true);
        albumInput.setGravity(LocaleUtils.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        albumInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        albumInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        albumInput.setHint(LocaleUtils.getString(R.string.EditMusicInfoAlbumHint));
        albumInput.setBackground(ThemeColors.createEditTextBackground(context, true));
        albumInput.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));

        AndroidUtilities.showKeyboard(titleInput);

        layout.addView(titleInput, LayoutParamsFactory.createWithMargins(-1, -2, 0, 23, 12, 23, 21));
        layout.addView(artistInput, LayoutParamsFactory.createWithMargins(-1, -2, 0, 23, 12, 23, 21));
        layout.addView(albumInput, LayoutParamsFactory.createWithMargins(-1, -2, 0, 23, 12, 23, 21));
        // The title box is filled from title, the artist box from artist and the album box
        // from album. These are the fields scanAudio and applyTagUpdate take from MediaRecord.
        titleInput.setText(imageItem.title);
        titleInput.setSelection(titleInput.getText().toString().length());
        artistInput.setText(imageItem.artist);
        artistInput.setSelection(artistInput.getText().toString().length());
        albumInput.setText(imageItem.album);
        albumInput.setSelection(albumInput.getText().toString().length());

        builder.setView(layout);
        // The same listener serves the Save button and the album box's Done key, so both paths
        // save through saveMediaInfo.
        final DialogInterface.OnClickListener dialogClickListener = (dialogInterface, which) -> saveMediaInfo(titleInput, artistInput, albumInput, imageItem,
                context, dialogInterface, which);
        builder.setPositiveButton(LocaleUtils.getString(R.string.Save), dialogClickListener);
        builder.setNegativeButton(LocaleUtils.getString(R.string.Cancel), null);
        // On dismissal the keyboard is hidden for all three boxes.
        builder.setOnDismissListener(dialogInterface -> hideEditInputs(titleInput, artistInput, albumInput, dialogInterface));

        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show because it needs the created dialog to check
        // isShowing; the artist box has no such listener.
        albumInput.setOnEditorActionListener((textView, id, keyEvent) -> onEditorAction(dialog, dialogClickListener, textView, id, keyEvent));
    }

    public void showProperties(Context context, List<? extends MediaItem> mediaItems) {
        // A null or empty selection shows no dialog.
        if (mediaItems == null || mediaItems.size() == 0) {
            return;
        }
        AlertDialog.DialogBuilder builder = new AlertDialog.DialogBuilder(context);
        builder.setTitle(LocaleUtils.getString(R.string.Properties));

        FrameLayout layout = new FrameLayout(context);
        builder.setView(layout);

        TextView mediaTypeView = new TextView(context);
        mediaTypeView.setTextColor(ThemeColors.getThemeColor("windowBackgroundWhitePrimaryText"));
        mediaTypeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layout.addView(mediaTypeView, LayoutParamsFactory.createFrame(-2, -2.0f, Gravity.TOP | Gravity.LEFT, 24.0f, 0.0f, 0.0f, 0.0f));

        TextView sizeView = new TextView(context);
        sizeView.setTextColor(ThemeColors.getThemeColor("windowBackgroundWhitePrimaryText"));
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        layout.addView(sizeView, LayoutParamsFactory.createFrame(-2, -2.0f, Gravity.TOP | Gravity.LEFT, 24.0f, 24.0f, 0.0f, 0.0f));

        long totalSize = 0;
        int videoCount = 0;
        int audioCount = 0;
        for (MediaItem item : mediaItems) {
            // Anything that is not a VideoItem counts as a song.
            if (item instanceof VideoItem) {
                videoCount++;
            } else {
                audioCount++;
            }
            // The total is the sum of size. A mixed selection lists videos, then songs,
            // joined by a comma.
            totalSize += item.size;
        }

        StringBuilder typeText = new StringBuilder();
        if (videoCount > 0) {
            typeText.append(LocaleUtils.getPluralString("Videos", videoCount));
        }
        if (videoCount > 0 && audioCount > 0) {
            // Two videos and three songs give the two plural strings joined by a comma with no
            // space.
            typeText.append(",");
        }
        if (audioCount > 0) {
            typeText.append(LocaleUtils.getPluralString("Songs", audioCount));
        }

        mediaTypeView.setText(LocaleUtils.getFormattedString(R.string.ContainsMedia, typeText.toString()));
        // The byte total is formatted by AndroidUtilities.formatFileSize.
        sizeView.setText(LocaleUtils.getFormattedString(R.string.TotalSize, AndroidUtilities.formatFileSize(totalSize)));
        builder.setPositiveButton(LocaleUtils.getFormattedString(R.string.OK), null);
        builder.create().show();
    }

    public void applyTagUpdate(MediaRecord record) {
        // No record, or no song with its mediaId in songById, leaves everything unchanged and
        // posts nothing.
        if (record == null) {
            return;
        }
        ImageItem imageItem = this.songById.get(record.mediaId);
        if (imageItem == null) {
            return;
        }
        boolean update = false;
        FinishedDownloadGroup targetArtist = null;
        FinishedDownloadGroup emptiedArtist = null;
        // Artist groups change only when the record has a non-empty artist that differs from the
        // item's; one pass removes the item from the group named like its old artist and adds it
        // to the group named like the new one, skipping groups with an empty name.
        if (TextUtils.isEmpty(record.artist) || record.artist.equals(imageItem.artist)) {
        } else {
            for (FinishedDownloadGroup item : artistGroups) {
                if (TextUtils.isEmpty(item.name)) {
                    continue;
                }
                if (item.name.equals(imageItem.artist)) {
                    item.removeItem(imageItem);
                    if (item.items.size() == 0) {
                        emptiedArtist = item;
                    }
                }
                if (item.name.equals(record.artist)) {
                    targetArtist = item;
                    item.addItem(imageItem);
                    Collections.sort(item.items, BY_DATE);
                    update = true;
                }
            }
            // An emptied group is removed after the loop, because removing from artistGroups while
            // iterating it would throw ConcurrentModificationException.
            if (emptiedArtist != null) {
                artistGroups.remove(emptiedArtist);
            }
            // With no group of the new name, one is created and the list re-sorted by name.
            // Example: moving the only song of A to B, which has no group yet, drops A, adds B and
            // sets update.
            if (targetArtist == null) {
                targetArtist = new FinishedDownloadGroup();
                targetArtist.name = record.artist;
                targetArtist.addItem(imageItem);
                artistGroups.add(targetArtist);
                Collections.sort(artistGroups, GROUP_BY_NAME);
                update = true;
            }
        }
        // Albums follow the same steps with albumGroups.
        if (TextUtils.isEmpty(record.album) || record.album.equals(imageItem.album)) {
        } else {
            PendingDownloadGroup targetAlbum = null;
            PendingDownloadGroup emptiedAlbum = null;
            for (PendingDownloadGroup item : albumGroups) {
                if (TextUtils.isEmpty(item.name)) {
                    continue;
                }
                if (item.name.equals(imageItem.album)) {
                    item.removeItem(imageItem);
                    if (item.items.size() == 0) {
                        emptiedAlbum = item;
                    }
                }
                if (item.name.equals(record.album)) {
                    targetAlbum = item;
                    item.addItem(imageItem);
                    Collections.sort(item.items, BY_DATE);
                    update = true;
                }
            }
            if (emptiedAlbum != null) {
                albumGroups.remove(emptiedAlbum);
            }
            if (targetAlbum == null) {
                targetAlbum = new PendingDownloadGroup();
                targetAlbum.name = record.album;
                targetAlbum.addItem(imageItem);
                albumGroups.add(targetAlbum);
                Collections.sort(albumGroups, GROUP_BY_NAME);
                update = true;
            }
        }
        // The three text fields are copied after the group checks, whatever those decided.
        imageItem.title = record.title;
        imageItem.artist = record.artist;
        imageItem.album = record.album;
        // The thumbnail is replaced unless the old path is non-empty and equal. Replacing it
        // resets color, where extractPalette stores its color.
        if (!TextUtils.isEmpty(imageItem.thumbnailPath) && imageItem.thumbnailPath.equals(record.thumbnailPath)) {
        } else {
            imageItem.thumbnailPath = record.thumbnailPath;
            imageItem.thumbnailUrl = record.thumbnailUrl;
            imageItem.color = 0;
        }
        // ITEM_UPDATED goes out for each record that reaches this point; AUDIO_LIST_UPDATED only
        // when a group received the item.
        NotificationCenter.getInstance().postNotification(NotificationCenter.ITEM_UPDATED, imageItem.id);
        if (update) {
            NotificationCenter.getInstance().postNotification(NotificationCenter.AUDIO_LIST_UPDATED);
        }
    }

    /**
     * An existing entry for the query moves to the front with a new gmtUpdate. Otherwise a new
     * entry is put at the front and takes its id from the insert. RECENT_LIST_CHANGED with the
     * type is posted on the UI thread.
     */
    public void addRecent(final int type, final String query) {
        MiscUtils.dbQueue.execute(new Runnable() {
            @Override
            public void run() {
                List<SearchHistory> list = MediaLibrary.this.getSearches(type);
                if (list == null) {
                    return;
                }
                Iterator<SearchHistory> iterator = list.iterator();
                SearchHistory history = null;
                while (iterator.hasNext()) {
                    SearchHistory item = iterator.next();
                    if (item.text.equals(query)) {
                        history = item;
                        break;
                    }
                }
                if (history != null) {
                    // Moving the match to index 0 keeps the list most-recent-first; its row is
                    // updated in place rather than duplicated.
                    list.remove(history);
                    list.add(0, history);
                    history.gmtUpdate = new Date().getTime();
                    MediaLibrary.this.searchHistoryDao.update(history);
                } else {
                    history = new SearchHistory();
                    history.gmtCreate = new Date().getTime();
                    history.gmtUpdate = new Date().getTime();
                    history.type = type;
                    history.text = query;
                    // The new entry is in the list before insert returns its id, which is then
                    // stored on it.
                    list.add(0, history);
                    history.id = MediaLibrary.this.searchHistoryDao.insert(history);
                }
                // Posted for both the moved and the new case.
                AndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.getInstance().postNotification(NotificationCenter.RECENT_LIST_CHANGED, type);
                    }
                });
            }
        });
    }

    public void scheduleVideoCheck() {
        // Same as scheduleAudioCheck for videos: no check before a result is posted, then
        // videos.size() is compared with a MediaStore count after one second.
        if (!videoLoaded) {
            return;
        }
        int count = this.videos.size();
        MiscUtils.globalQueue.schedule(() -> checkVideoCountChanged(count), 1000);
    }

    /**
     * Descending by date. Collections.sort is stable, so equal values keep their earlier
     * order.
     */
    public static final Comparator<MediaItem> BY_DATE = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // Explicit comparisons instead of subtracting the long values avoid overflow when a
            // difference is cast to int; a later date sorts first.
            return item1.date < item2.date ? 1 : (item1.date > item2.date ? -1 : 0);
        }
    };
    /**
     * Ascending by title, with null first.
     */
    public static final Comparator<MediaItem> BY_TITLE = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            String text1 = item1.title;
            String text2 = item2.title;
            if (text1 == null && text2 == null) {
                return 0;
            }
            if (text1 == null) {
                return -1;
            }
            if (text2 == null) {
                return 1;
            }
            // String.compareTo orders by UTF-16 code units and is case-sensitive, so Zebra sorts
            // before apple.
            return text1.compareTo(text2);
        }
    };
    /**
     * Descending by size.
     */
    public static final Comparator<MediaItem> BY_SIZE = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // Larger first, compared without subtraction for the same overflow reason as BY_DATE.
            return item1.size < item2.size ? 1 : (item1.size > item2.size ? -1 : 0);
        }
    };
    /**
     * Descending by duration.
     */
    public static final Comparator<MediaItem> BY_DURATION = new Comparator<MediaItem>() {
        @Override
        public int compare(MediaItem item1, MediaItem item2) {
            // Longest first; under Collections.sort ties keep their earlier order.
            return item1.duration < item2.duration ? 1 : (item1.duration > item2.duration ? -1 : 0);
        }
    };
    /**
     * Groups with the larger minDate first; scanAudio orders songFolders with it.
     */
    public static final Comparator<DownloadGroup> GROUP_BY_DATE = new Comparator<DownloadGroup>() {
        @Override
        public int compare(DownloadGroup group1, DownloadGroup group2) {
            return group1.minDate < group2.minDate ? 1 : (group1.minDate > group2.minDate ? -1 : 0);
        }
    };
    /**
     * Ascending by name with a null-named group first, the same rule as BY_TITLE; scanAudio and
     * applyTagUpdate keep albumGroups and artistGroups in this order.
     */
    public static final Comparator<DownloadGroup> GROUP_BY_NAME = new Comparator<DownloadGroup>() {
        @Override
        public int compare(DownloadGroup group1, DownloadGroup group2) {
            String text1 = group1.name;
            String text2 = group2.name;
            if (text1 == null && text2 == null) {
                return 0;
            }
            if (text1 == null) {
                return -1;
            }
            if (text2 == null) {
                return 1;
            }
            return text1.compareTo(text2);
        }
    };
    /**
     * Groups with the larger totalSize first.
     */
    public static final Comparator<DownloadGroup> GROUP_BY_SIZE = new Comparator<DownloadGroup>() {
        @Override
        public int compare(DownloadGroup group1, DownloadGroup group2) {
            return group1.totalSize < group2.totalSize ? 1 : (group1.totalSize > group2.totalSize ? -1 : 0);
        }
    };

    /**
     * The methods are called on the UI thread. onProgress comes only from the pre-Q copy, wrapped
     * so its exceptions are swallowed; onSaved gets the file name before Q and the content Uri
     * from Q; onFailed covers the failures found in exportMedia and copyFileToGallery.
     */
    public interface SaveCallback {
        void onProgress(int percent);

        void onSaved(String name, Uri uri);

        void onFailed();
    }
    private class VideoObserver extends ContentObserver {
        public VideoObserver() {
            // A null Handler makes onChange run on the thread that delivers the change rather than
            // on a looper.
            super(null);
        }

        private void runVideoRefresh() {
            // Clearing the field marks that no refresh is pending before the scan starts.
            videoRefreshTask = null;
            MediaLibrary.this.startVideoScan();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change cancels the pending refresh and posts a new one 2000 ms out, so a burst
            // collapses into one scan: changes at 0, 0.5 and 1.2 s give a single scan at about 3.2
            // s.
            if (videoRefreshTask != null) {
                AndroidUtilities.cancelRunnable(videoRefreshTask);
            }
            videoRefreshTask = () -> VideoObserver.this.runVideoRefresh();
            AndroidUtilities.postDelayed(MediaLibrary.this.videoRefreshTask, 2000);
        }
    }
    private class AudioObserver extends ContentObserver {
        public AudioObserver() {
            super(null);
        }

        private void runAudioRefresh() {
            // Clearing the field marks that no audio refresh is pending before the scan starts.
            audioRefreshTask = null;
            MediaLibrary.this.startAudioScan();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Same debounce as for videos: each change pushes the single audio scan to 2000 ms
            // after the latest change.
            if (audioRefreshTask != null) {
                AndroidUtilities.cancelRunnable(audioRefreshTask);
            }
            audioRefreshTask = () -> AudioObserver.this.runAudioRefresh();
            AndroidUtilities.postDelayed(MediaLibrary.this.audioRefreshTask, 2000);
        }
    }
}
