package com.calvetra.craftfall;

import com.calvetra.craftfall.biome.BiomeEventManager;
import com.calvetra.craftfall.instance.PlateRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/**
 * Seams between mechanics and a plate's own {@link BiomeEventManager}, keyed
 * by the plate the action happened in.
 */
public class CraftfallHooks {

    /**
     * Keyed by plate index. Entries are created on first lookup and stay until resetAll.
     */
    private static final Map<Integer, BiomeEventManager> MANAGERS = new HashMap<>();

    /** Resolve — and lazily create — a plate's event manager. */
    public static BiomeEventManager forPlate(int index) {
        return MANAGERS.computeIfAbsent(index, idx -> new BiomeEventManager(idx));
    }

    /** Is the biome event of the plate at x running? */
    public static boolean biomeActiveAt(double x) {
        // Uses get rather than forPlate, so this query never creates a manager. A plate without
        // one reads as inactive.
        BiomeEventManager m = MANAGERS.get(PlateRegistry.indexAt(x));
        return m != null && m.isActive();
    }

    /** The manager of the plate at x, created if missing. */
    public static BiomeEventManager at(double x) {
        return forPlate(PlateRegistry.indexAt(x));
    }

    public static Iterable<BiomeEventManager> all(MinecraftServer server) {
        // Touch every discovered plate so per-plate management runs for
        // plates that have not triggered yet too.
        for (int i : PlateRegistry.allIndices(server)) forPlate(i);
        // Returns a copy, so callers can iterate while forPlate adds managers to the map.
        return new ArrayList<>(MANAGERS.values());
    }

    public static void resetAll() {
        // Resets each manager before the map is dropped, so no running event is left behind.
        MANAGERS.values().forEach(BiomeEventManager::reset);
        MANAGERS.clear();
    }
}
