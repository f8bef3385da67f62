/*
 * Builds one message at construction; getContent and toString both return it unchanged.
 */
package results;

/**
 * Why a file operation of {@link files.FileUtil} failed.
 */
public class AnalyzeInfo {
    private final String content;

    public AnalyzeInfo(String label, String path, Throwable cause) {
        // E.g. label "Copy", path "/a" gives Copy failed for "/a": followed by cause.toString().
        content = label + " failed for \"" + path + "\": " + cause;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content;
    }
}
