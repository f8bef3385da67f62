/*
 * Reads HTTP header lines from an okio source into okhttp Headers, stopping at the first empty
 * line. Every line draws on one shared budget of 262144 (256 × 1024), so the whole header block is
 * bounded, not just each line.
 */
package net.selrelio;

import java.io.IOException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

import okio.BufferedSource;

public final class HeaderReader {
    private final BufferedSource source;
    private long limit;
    public static final Companion Companion = new Companion(null);

    public HeaderReader(BufferedSource source) {
        Intrinsics.checkNotNullParameter(source, "source");
        this.source = source;
        this.limit = (long) 262144;
    }

    public final Headers readHeaders() throws IOException {
        Headers.Builder builder = new Headers.Builder();
        while (true) {
            String line = readLine();
            if (line.length() == 0) {
                break;
            }
            // Lenient adding accepts the raw line without okhttp's strict name and value checks.
            builder.addLenient$okhttp(line);
        }

        return builder.build();
    }

    public final String readLine() throws IOException {
        // readUtf8LineStrict throws when no line end appears within the remaining limit.
        // Subtracting each line's length shrinks that allowance for every later line.
        String line = source.readUtf8LineStrict(limit);
        limit -= line.length();
        return line;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
