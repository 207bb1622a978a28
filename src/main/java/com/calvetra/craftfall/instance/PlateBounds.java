package com.calvetra.craftfall.instance;

import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Per-plate coordinate math. Every player's floor content is built around a
 * personal origin X of {@code index * SPACING}, so plates are physically far
 * apart in the shared dimension. Gameplay checks ask "inside my plate, in local
 * coordinates".
 *
 * <p>Local coordinate convention: local X = world X minus the plate origin,
 * and the plate's walls sit at ±46 on both axes.
 */
public class PlateBounds {

    /** The origin X of the plate belonging to {@code player}. */
    public static int originX(MinecraftServer server, ServerPlayer player) {
        // Goes through indexOf, so asking for a player's origin allocates their plate if they have
        // none yet.
        return PlateRegistry.originXFor(server, player.getUUID());
    }

    /** The index of the plate whose origin is nearest to world X. */
    public static int indexAt(double x) {
        return PlateRegistry.indexAt(x);
    }

    /** True if the point lies inside the walls of plate {@code index}. */
    public static boolean inside(double x, double z, int index) {
        double lx = x - PlateRegistry.originX(index);
        // Only X is shifted per plate; all plates share Z, so z is already local. Both bounds are
        // inclusive, so exactly ±46 counts as inside.
        return Math.abs(lx) <= CFWorld.PLATE_HALF && Math.abs(z) <= CFWorld.PLATE_HALF;
    }

    /** World X to local X for plate {@code index}. */
    public static double localX(double worldX, int index) {
        return worldX - PlateRegistry.originX(index);
    }

    /** Local X to world X for plate {@code index}. */
    public static int worldX(int localX, int index) {
        // Example: index 2 and local -37 give 8000 - 37 = 7963.
        return PlateRegistry.originX(index) + localX;
    }

    // Fixed feature positions, given in local X and returned in world X.
    public static int mineGateX(int index)  { return worldX(-37, index); }
    public static int rushGateX(int index)  { return worldX(-29, index); }
    public static int hallGateX(int index)  { return worldX(-21, index); }
    public static int deepGateX(int index)  { return worldX(-37, index); }
    public static int crucibleX(int index)  { return worldX(36, index); }

    /** Spawn point for plate {@code index}, in world coordinates. */
    public static int spawnX(int index) { return mineGateX(index); }
    /**
     * Z needs no plate offset, so this is the same for every plate.
     */
    public static int spawnZ() { return -33; }
}
