/*
 * Lets Glide load the cover picture embedded in an audio file from a file path. Building a model
 * registers a factory in Glide's registry once per process. The factory makes a Loader, the Loader
 * pairs each model with a cache key and a Fetcher, and the Fetcher reads the picture bytes and
 * hands them to Glide as a stream. Models with the same path are equal, so Glide treats them as
 * one cache key.
 */
package covers;

import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.talmeria.videouget.MyApp;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A Glide model for the cover embedded in an audio file. Its loader is registered with Glide when
 * the first model is made; a file without a cover fails the load, so the placeholder shows.
 */
public class AlbumArtModel {
    /**
     * Read and written only inside the synchronized register. It is set before prepend, so later
     * constructions skip registration.
     */
    private static boolean registered;

    public final String filePath;

    public AlbumArtModel(String filePath) {
        this.filePath = filePath;
        // Registration runs in the constructor, so the loader is in the registry before the model
        // can be passed to Glide.
        register();
    }

    private static synchronized void register() {
        if (!registered) {
            registered = true;
            // prepend places this factory ahead of any other factory registered for AlbumArtModel
            // to InputStream, so it is tried first.
            Glide.get(MyApp.instance).getRegistry().prepend(AlbumArtModel.class, InputStream.class, new Factory());
        }
    }

    @Override
    public boolean equals(Object o) {
        // String.valueOf turns a null path into the text null, so two models with null paths count
        // as equal and no NullPointerException is thrown.
        return o instanceof AlbumArtModel && String.valueOf(filePath).equals(String.valueOf(((AlbumArtModel) o).filePath));
    }

    @Override
    public int hashCode() {
        // Uses the same String.valueOf form as equals, so equal models always have equal hashes,
        // which ObjectKey relies on.
        return String.valueOf(filePath).hashCode();
    }

    static class Factory implements ModelLoaderFactory<AlbumArtModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<AlbumArtModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    static class Loader implements ModelLoader<AlbumArtModel, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull AlbumArtModel model, int width, int height, @NonNull Options options) {
            // The model is the whole cache key, so width and height do not split the cache: one
            // path maps to one cached cover at any size.
            return new LoadData<>(new ObjectKey(model), new Fetcher(model));
        }

        @Override
        public boolean handles(@NonNull AlbumArtModel model) {
            // Every model is accepted here. A bad path fails later, in Fetcher.
            return true;
        }
    }

    /**
     * Reads the embedded picture with MediaMetadataRetriever on Glide's source thread.
     */
    static class Fetcher implements DataFetcher<InputStream> {
        private final AlbumArtModel model;

        Fetcher(AlbumArtModel model) {
            this.model = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(model.filePath);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture != null) {
                    // The whole picture is held in memory and the stream only wraps that byte
                    // array.
                    callback.onDataReady(new ByteArrayInputStream(picture));
                } else {
                    callback.onLoadFailed(new FileNotFoundException("No embedded picture in " + model.filePath));
                }
            } catch (Exception e) {
                // Any exception from opening or reading the file goes to Glide as a load failure
                // instead of leaving loadData.
                callback.onLoadFailed(e);
            } finally {
                try {
                    // release sits in finally so the retriever is freed on every path. Its own
                    // exceptions are dropped so they cannot replace the result already sent to the
                    // callback.
                    retriever.release();
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Nothing to close, because the stream wraps an array in memory.
         */
        @Override
        public void cleanup() {
        }

        /**
         * All the work finishes inside loadData, so there is no running load to stop.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device and not from a remote source.
            return DataSource.LOCAL;
        }
    }
}
