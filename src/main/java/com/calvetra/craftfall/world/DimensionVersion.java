package com.calvetra.craftfall.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-dimension geometry versions, so improving a hand-built dimension recarves it in worlds
 * that already generated it. Player data and plate ownership are not touched.
 */
public class DimensionVersion extends SavedData {
    /**
     * Name of the saved-data entry. Changing it starts a fresh, empty ledger.
     */
    private static final String ID = "craftfall_build_version";

    /** Bump whenever any dimension's chunk carving changes. */
    public static final int CURRENT = 13;

    /**
     * This is 0 on a fresh save, so the first rebuildIfNeeded always records CURRENT, with nothing
     * to forget.
     */
    private int built = 0;
    /** dimension -> chunks confirmed carved to CURRENT. */
    private final Map<String, Set<Long>> carved = new HashMap<>();
    /** plate index -> the version its structure was built against. */
    private final Map<Integer, Integer> plateBuilt = new HashMap<>();

    /**
     * Static cache filled by rebuildIfNeeded. It outlives a server unless clearCache() is called.
     */
    private static DimensionVersion instance;

    public static DimensionVersion get(MinecraftServer server) {
        // Kept in the overworld's storage, so one ledger covers every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DimensionVersion::new, DimensionVersion::load), ID);
    }

    private static DimensionVersion load(CompoundTag tag, HolderLookup.Provider registries) {
        DimensionVersion data = new DimensionVersion();
        data.built = tag.getInt("built");
        CompoundTag dims = tag.getCompound("carved");
        for (String key : dims.getAllKeys()) {
            Set<Long> set = new HashSet<>();
            for (long l : dims.getLongArray(key)) set.add(l);
            data.carved.put(key, set);
        }
        CompoundTag plates = tag.getCompound("plateBuilt");
        for (String key : plates.getAllKeys()) {
            try {
                // Keys that are not integers are dropped silently.
                data.plateBuilt.put(Integer.parseInt(key), plates.getInt(key));
            } catch (NumberFormatException ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("built", built);
        CompoundTag dims = new CompoundTag();
        for (Map.Entry<String, Set<Long>> e : carved.entrySet()) {
            long[] arr = new long[e.getValue().size()];
            int i = 0;
            for (long l : e.getValue()) arr[i++] = l;
            dims.putLongArray(e.getKey(), arr);
        }
        tag.put("carved", dims);
        CompoundTag plates = new CompoundTag();
        for (Map.Entry<Integer, Integer> e : plateBuilt.entrySet()) {
            plates.putInt(String.valueOf(e.getKey()), e.getValue());
        }
        tag.put("plateBuilt", plates);
        return tag;
    }

    /** The geometry version a plate was last built against (0 if none is recorded). */
    public static int plateVersion(ServerLevel level, int index) {
        DimensionVersion data = resolve(level);
        // With no saved data reachable, the plate counts as current. An unrecorded plate reads 0,
        // older than any version.
        return data == null ? CURRENT : data.plateBuilt.getOrDefault(index, 0);
    }

    public static void markPlateBuilt(ServerLevel level, int index) {
        DimensionVersion data = resolve(level);
        if (data == null) return;
        data.plateBuilt.put(index, CURRENT);
        data.setDirty();
    }

    /**
     * When the stored version is older than CURRENT, forget all carved chunks so they
     * regenerate against the new geometry, then record CURRENT.
     */
    public static void rebuildIfNeeded(MinecraftServer server) {
        DimensionVersion data = get(server);
        instance = data;
        // Only the carved sets are cleared. plateBuilt is left alone for callers to compare
        // against CURRENT.
        if (data.built >= CURRENT) return;
        int forgotten = 0;
        for (Set<Long> set : data.carved.values()) forgotten += set.size();
        data.carved.clear();
        data.built = CURRENT;
        data.setDirty();
        System.out.println("[Craftfall] geometry version " + CURRENT + ": "
                + forgotten + " chunks marked for recarve. Player data and plate ownership are unaffected.");
    }

    private static DimensionVersion resolve(ServerLevel level) {
        // The first use from any level runs the version check, which also fills the cache. Null
        // comes back only when there is no server.
        if (instance == null && level != null && level.getServer() != null) {
            rebuildIfNeeded(level.getServer());
        }
        return instance;
    }

    /** Whether this chunk predates the current geometry and should be recut. */
    public static boolean stale(ServerLevel level, int minX, int minZ) {
        DimensionVersion data = resolve(level);
        // No data means never stale. A dimension with no set yet is stale everywhere.
        if (data == null) return false;
        Set<Long> set = data.carved.get(key(level));
        if (set == null) return true;
        // >> 4 is an arithmetic shift, so negative block x maps correctly: minX -16 gives chunk
        // -1.
        return !set.contains(ChunkPos.asLong(minX >> 4, minZ >> 4));
    }

    /** Note that a chunk is now carved for this geometry version. */
    public static void markCarved(ServerLevel level, int minX, int minZ) {
        DimensionVersion data = resolve(level);
        if (data == null) return;
        data.carved.computeIfAbsent(key(level), k -> new HashSet<>())
                .add(ChunkPos.asLong(minX >> 4, minZ >> 4));
        data.setDirty();
    }

    private static String key(ServerLevel level) {
        return level.dimension().location().toString();
    }

    /**
     * Same carved-set ledger, tracked under a separate variant key for the dimension.
     */
    public static boolean stale(ServerLevel level, int minX, int minZ, String variant) {
        DimensionVersion data = resolve(level);
        if (data == null) return false;
        // The ledger key is the dimension id plus the variant, so each variant tracks its chunks
        // separately from the plain key and from other variants.
        Set<Long> set = data.carved.get(key(level) + variant);
        if (set == null) return true;
        return !set.contains(ChunkPos.asLong(minX >> 4, minZ >> 4));
    }

    public static void markCarved(ServerLevel level, int minX, int minZ, String variant) {
        DimensionVersion data = resolve(level);
        if (data == null) return;
        data.carved.computeIfAbsent(key(level) + variant, k -> new HashSet<>())
                .add(ChunkPos.asLong(minX >> 4, minZ >> 4));
        data.setDirty();
    }

    /** Clear the cached instance so the next lookup reloads the saved data. */
    public static void clearCache() {
        instance = null;
    }
}
