// Stand-in for the device's media store (a host part, not served): a SQLite-backed provider on the "media" authority.
package mediastore;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the device's media store (the system MediaProvider behind the "media" authority),
 * which is part of the host and not of this app. It keeps the rows in SQLite and answers what the
 * app itself asks: the video and audio scans and their COUNT checks (query), the export of a
 * download (insert, then openOutputStream), deletes, and the delete request of Android 11+ (call).
 * Only the columns the app's queries use are kept. A row's file is the one in _data; an inserted
 * row gets its file under external storage from RELATIVE_PATH and DISPLAY_NAME, and its size and
 * duration are read from the file once it has been written.
 * Uris: content://media/{external,external_primary}/{video,audio,images}/media[/id] and
 * .../downloads[/id].
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final String[] KINDS = {"video", "audio", "images", "downloads"};

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mediastore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL,"
                        + " _data TEXT, _display_name TEXT, mime_type TEXT, relative_path TEXT, title TEXT,"
                        + " bucket_id INTEGER, bucket_display_name TEXT, date_modified INTEGER, datetaken INTEGER,"
                        + " duration INTEGER DEFAULT 0, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0,"
                        + " _size INTEGER DEFAULT 0, album TEXT, artist TEXT, is_music INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * "video", "audio", "images" or "downloads": the path segment after the volume.
     */
    private static String kindOf(Uri uri) {
        // Any first segment passes as the volume, so .../internal/... uris reach the same rows,
        // while the system provider keeps the internal volume apart.
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 2) {
            for (String kind : KINDS) {
                if (kind.equals(segments.get(1))) {
                    return kind;
                }
            }
        }
        throw new IllegalArgumentException("Unknown media uri " + uri);
    }

    /**
     * The row id at the end of .../media/id or .../downloads/id, else -1.
     */
    private static long idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static Uri collectionUri(String kind) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY)
                .appendPath("external").appendPath(kind);
        if (!"downloads".equals(kind)) {
            builder.appendPath("media");
        }
        return builder.build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = kindOf(uri);
        readWrittenFiles();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        builder.appendWhere("kind = ?");
        String[] args = prepend(kind, selectionArgs);
        long id = idOf(uri);
        if (id >= 0) {
            selection = selection == null ? "_id = ?" : "(" + selection + ") AND _id = ?";
            args = append(args, String.valueOf(id));
        }
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Without _data the file is placed at external storage / RELATIVE_PATH / DISPLAY_NAME; its
     * folder becomes the bucket.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String kind = kindOf(uri);
        ContentValues row = new ContentValues(values);
        row.put("kind", kind);
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        // Neither RELATIVE_PATH against the kind nor a clash with an existing file is checked
        // here, while the system provider rejects a top folder the collection does not allow (such
        // as Download for video) and gives a clashing file a numbered name.
        if (path == null) {
            String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File file = new File(new File(Environment.getExternalStorageDirectory(), relativePath == null ? "" : relativePath), name);
            path = file.getAbsolutePath();
            row.put(MediaStore.MediaColumns.DATA, path);
        }
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
            row.put("bucket_id", folder.getAbsolutePath().toLowerCase().hashCode());
            row.put("bucket_display_name", folder.getName());
        }
        if (!row.containsKey(MediaStore.MediaColumns.TITLE)) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            row.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
        }
        long now = System.currentTimeMillis();
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, now / 1000);
        }
        if (!row.containsKey("datetaken")) {
            row.put("datetaken", now);
        }
        if (!row.containsKey("is_music")) {
            row.put("is_music", "audio".equals(kind) ? 1 : 0);
        }
        if (!row.containsKey(MediaStore.MediaColumns.SIZE)) {
            row.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(collectionUri(kind), null);
        return ContentUris.withAppendedId(collectionUri(kind), id);
    }

    /**
     * Deletes the rows and their files, as the media store does.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String kind = kindOf(uri);
        String where = "kind = ?" + (selection == null ? "" : " AND (" + selection + ")");
        String[] args = prepend(kind, selectionArgs);
        long id = idOf(uri);
        if (id >= 0) {
            where += " AND _id = ?";
            args = append(args, String.valueOf(id));
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"_data"}, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        int count = db.delete(TABLE, where, args);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(collectionUri(kind), null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated and 0 is returned, while the system provider writes the values to the
        // matching rows.
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = idOf(uri);
        String path = null;
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"_data"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * create_delete_request: the system would ask the user in its own screen and then delete. The
     * stand-in returns the PendingIntent of that request, carrying the uris; the deletion itself is
     * delete().
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return null;
        }
        Intent intent = new Intent("android.provider.action.REQUEST_DELETE");
        intent.setClipData((ClipData) extras.getParcelable("clip_data"));
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The media scanner's part: rows whose file has been written since the insert get its size and
     * duration.
     */
    private void readWrittenFiles() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor cursor = db.query(TABLE, new String[]{"_id", "_data"}, "_size = 0", null, null, null, null)) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(1));
                if (file.length() == 0) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.SIZE, file.length());
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (duration != null) {
                        values.put("duration", Long.parseLong(duration));
                    }
                    retriever.release();
                } catch (Exception ignore) {
                }
                db.update(TABLE, values, "_id = ?", new String[]{cursor.getString(0)});
            }
        }
    }

    private static String[] prepend(String first, String[] rest) {
        String[] result = new String[(rest == null ? 0 : rest.length) + 1];
        result[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, result, 1, rest.length);
        }
        return result;
    }

    private static String[] append(String[] args, String last) {
        String[] result = new String[args.length + 1];
        System.arraycopy(args, 0, result, 0, args.length);
        result[args.length] = last;
        return result;
    }
}
