package com.calvetra.craftfall.instance;

import com.calvetra.craftfall.profile.ProfileStore;
import com.calvetra.craftfall.world.BorderGuard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores which plate index each player owns. Plates are allocated once and the
 * origin X is deterministic, so the same player always gets the same plate.
 */
public class PlateRegistry extends SavedData {
    private static final String ID = "craftfall_plates";

    /**
     * Spacing between plate origins. A plate's walls span 92 x 92, so adjacent
     * plates must be at least 93 apart or their walls overlap.
     */
    public static final int SPACING = 4000;

    private final Map<UUID, Integer> plates = new HashMap<>();
    private int nextIndex = 0;

    public static PlateRegistry get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // Kept in the overworld's data storage whatever dimension the plates are in. A fresh empty
        // registry is created if none is saved.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(PlateRegistry::new, PlateRegistry::load), ID);
    }

    /** Returns the player's plate index, allocating one on first call. */
    public static int indexOf(MinecraftServer server, UUID player) {
        PlateRegistry data = get(server);
        Integer existing = data.plates.get(player);
        if (existing != null) return existing;
        // Take the lowest index not held by any player or reserved by a profile.
        int idx = 0;
        // Indices reserved by profiles are skipped too, so a new player never lands on one even
        // though it has no entry here.
        Set<Integer> taken = new HashSet<>(data.plates.values());
        taken.addAll(ProfileStore.reservedPlates(server));
        while (taken.contains(idx)) idx++;
        data.plates.put(player, idx);
        data.nextIndex = Math.max(data.nextIndex, idx + 1);
        // Without this the allocation would not be written on the next save.
        data.setDirty();
        BorderGuard.ensureCovers(server, idx);
        return idx;
    }

    /** A snapshot of every player-to-plate assignment. */
    public static Map<UUID, Integer> activeIndices(MinecraftServer server) {
        return new HashMap<>(get(server).plates);
    }

    /** Assigns a player to a specific plate, records only. */
    public static void assign(MinecraftServer server, UUID player, int index) {
        PlateRegistry data = get(server);
        // Replaces any earlier index for this player. Reserved plates are not checked here.
        data.plates.put(player, index);
        data.nextIndex = Math.max(data.nextIndex, index + 1);
        data.setDirty();
        BorderGuard.ensureCovers(server, index);
    }

    /** The lowest plate index not assigned to anyone and not reserved by a profile. */
    public static int freeIndex(MinecraftServer server) {
        PlateRegistry data = get(server);
        Set<Integer> taken = new HashSet<>(data.plates.values());
        taken.addAll(ProfileStore.reservedPlates(server));
        // Same search as indexOf but records nothing, so repeated calls return the same index
        // until one is assigned.
        int idx = 0;
        while (taken.contains(idx)) idx++;
        return idx;
    }

    public static int originX(int index) {
        return index * SPACING;
    }

    public static int originXFor(MinecraftServer server, UUID player) {
        return originX(indexOf(server, player));
    }

    /** Plate index for a world X coordinate (nearest plate). */
    public static int indexAt(double x) {
        // Rounds to the nearest origin: x = 1999 gives 0, x = 2000 gives 1, and x = -6000 gives
        // -1.
        return (int) Math.round(x / SPACING);
    }

    /** True if this plate is currently assigned to some player. */
    public static boolean isAllocated(MinecraftServer server, int index) {
        return get(server).plates.containsValue(index);
    }

    /** The plate indices of every player who has one. */
    public static Collection<Integer> allIndices(MinecraftServer server) {
        return new ArrayList<>(get(server).plates.values());
    }

    /** A snapshot of every player-to-plate assignment. */
    public static Map<UUID, Integer> all(MinecraftServer server) {
        return new HashMap<>(get(server).plates);
    }

    /** Which player owns this plate, or null if it's free. */
    public static UUID ownerOf(MinecraftServer server, int index) {
        for (Map.Entry<UUID, Integer> e : get(server).plates.entrySet()) {
            // The stored Integer is unboxed, so this compares values. If two players share an
            // index, whichever the map yields first is returned.
            if (e.getValue() == index) return e.getKey();
        }
        return null;
    }

    private static PlateRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        PlateRegistry data = new PlateRegistry();
        // A missing "next" reads as 0.
        data.nextIndex = tag.getInt("next");
        CompoundTag map = tag.getCompound("plates");
        for (String key : map.getAllKeys()) {
            try {
                // Keys that are not valid UUIDs throw and are dropped rather than failing the
                // whole load.
                data.plates.put(UUID.fromString(key), map.getInt(key));
            } catch (IllegalArgumentException ignored) {}
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("next", nextIndex);
        CompoundTag map = new CompoundTag();
        plates.forEach((id, index) -> map.putInt(id.toString(), index));
        tag.put("plates", map);
        return tag;
    }
}
