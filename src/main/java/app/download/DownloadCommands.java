/*
 * Builds the shell command lines that run the Python analyze script and the yt_dlp entry point on
 * a URL, with every caller value placed in single quotes after escapeSingleQuotes. createShellTask
 * builds a Worker2 for /system/bin/sh in the home directory and passes it the sorted names that
 * FileListing lists there as the environment array.
 */
package app.download;

import java.util.Collections;
import java.util.List;

import listing.FileListing;

import worker.Worker2;
import worker.WorkerTask;

public class DownloadCommands {

	public static String buildAnalyzeCommand(String url) {
		return "python3 /data/data/com.talmeria.videouget/files/engine/vuganalyze.py '" + escapeSingleQuotes(url) + "'";
	}
	public static String buildDownloadCommand(String url, String baseName, String formatSpec) {
		String yt_dlp = "/data/data/com.talmeria.videouget/files/engine/yt_dlp/__main__.py";
		// The doubled percent signs survive String.format as yt-dlp template fields, so files are
		// named <base>.<format id>.<ext>, the form updateProgress splits on dots; --newline with
		// the JSON progress template gives one progress record per line.
		return String.format("python3 %s -f '%s' -S 'ext,proto' -o '%s.%%(format_id)s.%%(ext)s' --no-playlist --no-color --newline --progress-template '%%(progress)j' '%s'", yt_dlp, escapeSingleQuotes(formatSpec), escapeSingleQuotes(baseName), escapeSingleQuotes(url));
	}
	public static Worker2 createShellTask(WorkerTask callback) {
		String[] cmd = new String[]{ "sh" };
		List<String> env = FileListing.list(FileListing.open("/data/data/com.talmeria.videouget/files/home"));
		Collections.sort(env);
		String[] environ = env.toArray(new String[0]);
		return new Worker2("/system/bin/sh", "/data/data/com.talmeria.videouget/files/home", cmd, environ, callback);
	}
	// Keeps a value inside a single-quoted shell word: each quote closes the word, is escaped and reopens it
	private static String escapeSingleQuotes(String value) {
		return value == null ? null : value.replace("'", "'\\''");
	}
}
