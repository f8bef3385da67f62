/*
 * Each method wraps one java.nio or java.io call in a try that catches IOException and
 * RuntimeException alike, so a null or malformed path comes back as an AnalyzeInfo carrying label
 * and path instead of being thrown. NoSuchFileException is caught first, ahead of the IOException
 * it extends, which lets readFile and deleteFile count a missing file as success when asked.
 * exists is the one method that answers with a boolean.
 */
package files;

import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

import results.AnalyzeInfo;

/**
 * File operations that report a failure as an {@link AnalyzeInfo} and success as null. The label
 * names the operation in that report.
 */
public class FileUtil {

    /**
     * Appends the text of the file to out; a null charset means UTF-8.
     */
    public static AnalyzeInfo readFile(String label, String path, Charset charset, StringBuilder out, boolean ignoreNonExistent) {
        try {
            // The whole file is read and decoded before append runs, so out is unchanged when
            // reading fails. Bytes that are malformed in the charset are replaced by the String
            // constructor rather than failing.
            out.append(new String(Files.readAllBytes(Paths.get(path)), charset != null ? charset : StandardCharsets.UTF_8));
            return null;
        } catch (NoSuchFileException e) {
            return ignoreNonExistent ? null : new AnalyzeInfo(label, path, e);
        } catch (IOException | RuntimeException e) {
            return new AnalyzeInfo(label, path, e);
        }
    }

    /**
     * Writes data to the file, or appends it; a null charset means UTF-8.
     */
    public static AnalyzeInfo writeFile(String label, String path, Charset charset, String data, boolean append) {
        // With append false an existing file is truncated. close runs after return null is chosen,
        // and a failure while flushing on close is still caught here and reported.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, append), charset != null ? charset : StandardCharsets.UTF_8)) {
            writer.write(data);
            return null;
        } catch (IOException | RuntimeException e) {
            return new AnalyzeInfo(label, path, e);
        }
    }

    public static AnalyzeInfo deleteFile(String label, String path, boolean ignoreNonExistent) {
        try {
            // A non-empty directory fails with an IOException and is reported. A link is removed
            // itself, not its target.
            Files.delete(Paths.get(path));
            return null;
        } catch (NoSuchFileException e) {
            return ignoreNonExistent ? null : new AnalyzeInfo(label, path, e);
        } catch (IOException | RuntimeException e) {
            return new AnalyzeInfo(label, path, e);
        }
    }

    /**
     * False for a null or empty path. Without followLinks a link counts as existing even when its
     * target is gone.
     */
    public static boolean exists(String path, boolean followLinks) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Unlike the methods above, a malformed path throws InvalidPathException here.
        // Files.exists also returns false when the check itself cannot be made.
        return followLinks ? Files.exists(Paths.get(path)) : Files.exists(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
    }
}
