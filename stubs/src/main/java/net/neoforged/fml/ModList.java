// Stand-in for NeoForge: the list of loaded mods, versions read from META-INF/neoforge.mods.toml; not the real game.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game's list is filled by the loader, but here a mod appears only when addMod is called.
 * Versions come from a line scan of the classpath's neoforge.mods.toml, where only quoted modId or
 * version lines inside [[mods]] count. A missing file or version gives "0".
 */
public class ModList {
    private static final Pattern ENTRY = Pattern.compile("^\\s*(modId|version)\\s*=\\s*\"([^\"]*)\"");
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    /** modId -> version, from every [[mods]] block of the toml found on the classpath. */
    private final Map<String, String> declared = new HashMap<>();

    private ModList() {
        String toml = readToml();
        boolean inMods = false;
        String id = null, version = null;
        for (String line : toml.split("\\R")) {
            String t = line.trim();
            if (t.startsWith("[")) {
                if (inMods && id != null) declared.put(id, version == null ? "0" : version);
                inMods = t.equals("[[mods]]");
                id = null;
                version = null;
                continue;
            }
            Matcher m = ENTRY.matcher(line);
            if (inMods && m.find()) {
                if (m.group(1).equals("modId")) id = m.group(2);
                else version = m.group(2);
            }
        }
        if (inMods && id != null) declared.put(id, version == null ? "0" : version);
    }

    private static String readToml() {
        try (InputStream in = ModList.class.getClassLoader().getResourceAsStream("META-INF/neoforge.mods.toml")) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Launcher side: the container for a mod being loaded (made once; version from the toml, else "0"). */
    public ModContainer addMod(String modId) {
        return mods.computeIfAbsent(modId, id -> new ModContainer(id, declared.getOrDefault(id, "0")));
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }
}
