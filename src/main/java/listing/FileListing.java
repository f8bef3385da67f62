/*
 * Derives the whole shell environment from the home path alone, and list flattens it into
 * KEY=VALUE strings. The map is a LinkedHashMap, so list returns entries in the order they are
 * put.
 */
package listing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The environment of the app's shell for a home directory inside the app's files: the runtime
 * prefix (files/usr) comes first on the PATH, so "python3" is the installed runtime.
 */
public class FileListing {

    public static Map<String, String> open(String home) {
        // Home /a/files/home gives files /a/files and PREFIX /a/files/usr. A home with no '/'
        // throws StringIndexOutOfBoundsException.
        String files = home.substring(0, home.lastIndexOf('/'));
        String prefix = files + "/usr";
        Map<String, String> env = new LinkedHashMap<>();
        env.put("HOME", home);
        env.put("PWD", home);
        env.put("PREFIX", prefix);
        env.put("TMPDIR", prefix + "/tmp");
        env.put("PATH", prefix + "/bin:/system/bin:/usr/bin:/bin");
        env.put("LD_LIBRARY_PATH", prefix + "/lib");
        env.put("LANG", "C.UTF-8");
        env.put("PYTHONIOENCODING", "utf-8");
        env.put("PYTHONUNBUFFERED", "1");
        env.put("TERM", "dumb");
        // The callers take "<host>:<home> $" for the prompt that ends a command.
        env.put("PS1", "localhost:$PWD $ ");
        return env;
    }

    /**
     * The environment as KEY=VALUE entries.
     */
    public static List<String> list(Map<String, String> env) {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, String> entry : env.entrySet()) {
            // Keys and values are joined as they are, with no quoting.
            entries.add(entry.getKey() + "=" + entry.getValue());
        }
        return entries;
    }
}
