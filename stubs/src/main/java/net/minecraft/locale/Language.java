// Stand-in for Minecraft: the language in use (en_us), read from assets/<namespace>/lang/en_us.json on the classpath; not the real game.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds one key-to-text table on the first getInstance call, and getOrDefault returns the key
 * itself when no entry matches.
 */
public class Language {
    private static Language instance;
    private final Map<String, String> names = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    /** Every en_us.json of every namespace on the classpath, merged into one table. */
    private static Language load() {
        Language lang = new Language();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                // Only directory roots are read, so an assets folder inside a jar is skipped, and
                // a key found in several files keeps the last value read.
                if (!root.getProtocol().equals("file")) continue;
                java.io.File[] namespaces = new java.io.File(root.toURI()).listFiles(java.io.File::isDirectory);
                for (java.io.File ns : namespaces == null ? new java.io.File[0] : namespaces) {
                    java.io.File file = new java.io.File(ns, "lang/en_us.json");
                    if (!file.isFile()) continue;
                    try (Reader in = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                            lang.names.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the language files", e);
        }
        return lang;
    }

    public boolean has(String key) { return names.containsKey(key); }

    public String getOrDefault(String key) { return names.getOrDefault(key, key); }
}
