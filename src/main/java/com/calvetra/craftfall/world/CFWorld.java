/*
 * Holds the fixed coordinates, sizes, unlock levels and dimension keys that the mod's dimensions
 * are laid out against, plus square bounds tests on x and z. Every field is a static final
 * constant and every method is static, so the class holds no changing state. Each dimension key is
 * created under the "craftfall" namespace with the dimension's path. Carvers read these values to
 * decide where blocks go; the deep carver, for example, uses DEEP_FLOOR, DEEP_ROOF and DEEP_HALF
 * together with insideDeep.
 */
package com.calvetra.craftfall.world;

/**
 * World-coordinate constants for the mod's dimensions.
 */
public class CFWorld {
    /** Half-width of the void plate. The plateau is (PLATE_HALF*2+1) square: 93x93. */
    public static final int PLATE_HALF = 46;
    /** Y of the plate top surface. */
    public static final int PLATE_Y = 64;
    /** Depth of the plate below PLATE_Y. */
    public static final int PLATE_DEPTH = 4;

    /** Spawn/teleporter spot on the plate (NW quadrant). */
    public static final int TELEPORTER_X = -37;
    /**
     * With PLATE_HALF at 46, the point (-37, -37) lies 9 blocks in from the plate's corner on both
     * axes. The other plate spots (rush, hall, deep, inferno, frontier, sanctum, crucible) also
     * sit within ±46, so insidePlate holds for each of them.
     */
    public static final int TELEPORTER_Z = -37;
    /**
     * The key names the dimension "craftfall:lobby". Code tests which dimension it is in by
     * comparing keys with equals, as the deep carver does with level.dimension().
     */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> LOBBY =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "lobby"));
    public static final int LOBBY_FLOOR = 64;
    public static final int LOBBY_HALF = 14;
    public static final int LOBBY_WALL = 9;
    /** Host position; guests arrive at LOBBY_ARRIVAL_Z. */
    public static final int LOBBY_HOST_Z = -10;
    /**
     * The host and arrival rows are 20 blocks apart on z, and both lie inside the ±14 range set by
     * LOBBY_HALF.
     */
    public static final int LOBBY_ARRIVAL_Z = 10;

    /**
     * Builds a new {x, y, z} array on each call, so a caller may change it freely. Adding 0.5
     * centres the point on the block, and y is one above the floor, giving (0.5, 65, 10.5).
     */
    public static double[] lobbyArrival() {
        return new double[] {0.5, LOBBY_FLOOR + 1, LOBBY_ARRIVAL_Z + 0.5};
    }
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> MINE =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "mine"));
    public static final int MINE_FLOOR = 12;
    public static final int MINE_ROOF = 80;
    public static final int MINE_HALF = 110;
    /**
     * The spawn height of 16 is 4 blocks above MINE_FLOOR at 12.
     */
    public static final int MINE_SPAWN_Y = 16;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> RUSH =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "rush"));
    public static final int RUSH_FLOOR = 40;
    public static final int RUSH_HALF = 34;
    public static final int RUSH_WALL = 12;
    public static final int RUSH_UNLOCK_LEVEL = 20;
    public static final int RUSH_TP_X = -29;
    public static final int RUSH_TP_Z = -37;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> TUTORIAL =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "tutorial"));
    public static final int TUTORIAL_FLOOR = 64;
    public static final int TUTORIAL_HALF = 20;
    public static final int TUTORIAL_WALL = 8;
    /**
     * A spacing of 512 blocks equals 32 chunks of 16 blocks.
     */
    public static final int TUTORIAL_SPACING = 512;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> JUDGEMENT =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "judgement"));
    public static final int HALL_FLOOR = 40;
    public static final int HALL_HALF = 30;
    public static final int HALL_WALL = 22;
    public static final int HALL_UNLOCK_LEVEL = 100;
    public static final int HALL_TP_X = -21;
    public static final int HALL_TP_Z = -37;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> DEEP =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "deep"));
    /**
     * The deep carver puts bedrock at this y and adds a rough layer 1 to 4 blocks thick above it,
     * reaching y 11 to 14. It lays the origin pad at DEEP_FLOOR + 3 = 13 and clears air from y 14
     * to 19.
     */
    public static final int DEEP_FLOOR = 10;
    /**
     * The carver puts bedrock at y 88 and blackstone at y 86 and 87. Its columns stop below
     * DEEP_ROOF - 3 = 85.
     */
    public static final int DEEP_ROOF = 88;
    /**
     * The deep carver skips any chunk lying wholly outside ±120. It builds a full-height bedrock
     * wall wherever |x| or |z| is at least 119, and keeps floor ores to |x| and |z| below 118.
     */
    public static final int DEEP_HALF = 120;
    /**
     * The spawn height of 14 equals the highest point the rough floor layer can reach, DEEP_FLOOR
     * + 4.
     */
    public static final int DEEP_SPAWN_Y = 14;
    public static final int DEEP_TP_X = -37;
    public static final int DEEP_TP_Z = -29;
    /** Level required to unlock the Crucible. */
    public static final int CRUCIBLE_UNLOCK_LEVEL = 80;
    public static final int CRUCIBLE_X = 36;
    public static final int CRUCIBLE_Z = 36;
    public static final int SANCTUM_TP_X = -36;
    public static final int SANCTUM_TP_Z = 36;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> STRONGHOLD =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "stronghold"));
    public static final int SH_FLOOR = 64;
    public static final int SH_WALL = 20;
    public static final int SH_SPACING = 1024;
    public static final int SH_UNLOCK_LEVEL = 125;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> ABYSS =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "abyss"));
    public static final int ABYSS_HALF = 100;
    public static final int ABYSS_SPACING = 512;
    /**
     * From ABYSS_BOTTOM at -40 up to ABYSS_TOP at 200 is a span of 240 blocks.
     */
    public static final int ABYSS_TOP = 200;
    public static final int ABYSS_BOTTOM = -40;
    public static final int ABYSS_UNLOCK_LEVEL = 40;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> HUB =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "hub"));
    public static final int HUB_FLOOR = 64;
    public static final int HUB_HALF = 44;
    public static final int HUB_WIDE = 9;
    public static final int HUB_WALL = 14;
    public static final int HUB_ARRIVAL_Z = 40;
    public static final int HUB_ROOM_HALF = 12;
    /**
     * A room offset of 28 plus a room half-width of 12 gives 40. That matches HUB_ARRIVAL_Z and is
     * 4 less than HUB_HALF.
     */
    public static final int HUB_ROOM_OFFSET = 28;
    public static final int HUB_CORRIDOR = 6;
    public static final int HUB_LAB_Z = 20;
    public static final int HUB_LAB_LEVEL = 80;
    public static final int HUB_VAULT_Z = -20;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> INFERNO =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "inferno"));
    public static final int INFERNO_FLOOR = 40;
    public static final int INFERNO_HALF = 62;
    public static final int INFERNO_WALL = 26;
    public static final int INFERNO_UNLOCK_LEVEL = 25;
    public static final int INFERNO_TP_X = -37;
    public static final int INFERNO_TP_Z = -21;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> SANCTUM =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "sanctum"));
    public static final int SANCTUM_FLOOR = 40;
    public static final int SANCTUM_HALF = 11;
    public static final int SANCTUM_CEIL = 7;
    public static final int REBIRTH_UNLOCK_LEVEL = 150;
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> FRONTIER =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "frontier"));
    public static final int FRONTIER_MAIN_HALF = 500;
    public static final int FRONTIER_BASE = 62;
    public static final int FRONTIER_WORLD_HALF = 4500;
    /**
     * The sea level of 60 is 2 below FRONTIER_BASE and 12 above FRONTIER_FLOOR.
     */
    public static final int FRONTIER_SEA = 60;
    public static final int FRONTIER_FLOOR = 48;
    public static final int FRONTIER_TP_X = -29;
    public static final int FRONTIER_TP_Z = -29;
    public static final int FRONTIER_UNLOCK_LEVEL = 50;

    /** True for any x/z inside the void plate. */
    public static boolean insidePlate(int x, int z) {
        // The bounds are inclusive on both axes. PLATE_HALF 46 accepts x from -46 to 46, which is
        // 93 columns, so x = 46 passes and x = 47 fails.
        return Math.abs(x) <= PLATE_HALF && Math.abs(z) <= PLATE_HALF;
    }

    /**
     * This uses the same inclusive square test as insidePlate. A half-width of 110 gives a mine
     * 221 blocks across.
     */
    public static boolean insideMine(int x, int z) {
        return Math.abs(x) <= MINE_HALF && Math.abs(z) <= MINE_HALF;
    }

    /**
     * A half-width of 34 gives a square 69 blocks across.
     */
    public static boolean insideRush(int x, int z) {
        return Math.abs(x) <= RUSH_HALF && Math.abs(z) <= RUSH_HALF;
    }

    /**
     * A half-width of 30 gives a square 61 blocks across.
     */
    public static boolean insideHall(int x, int z) {
        return Math.abs(x) <= HALL_HALF && Math.abs(z) <= HALL_HALF;
    }

    /**
     * A half-width of 120 gives 241 blocks across. The deep carver calls this for each column
     * before it places any block.
     */
    public static boolean insideDeep(int x, int z) {
        return Math.abs(x) <= DEEP_HALF && Math.abs(z) <= DEEP_HALF;
    }
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> RIFT =
            net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.DIMENSION,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "rift"));

    /** Y of the rift floor plane. */
    public static final int RIFT_FLOOR = 64;
    public static final int RIFT_HEIGHT = 8;
    public static final int RIFT_TALL = 18;

    public static final int RIFT_CELL = 16;
    /**
     * A spacing of 2048 blocks equals 128 chunks of 16 blocks.
     */
    public static final int RIFT_SPACING = 2048;
    /** Maximum number of rift instances. */
    public static final int RIFT_MAX_INSTANCES = 16;
}
