package com.calvetra.craftfall.world;

import com.calvetra.craftfall.frontier.CampTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * The named islands around the frontier: theme, tier, position, rough size.
 * <p>
 * Twelve named islands sit in three rings of four, with per-id angular and
 * radial jitter. A sparse field of unnamed <i>islets</i> ({@link #isletInCell})
 * is scattered on a grid between them. Both are deterministic by id/cell, so
 * they come out the same on every restart.
 * <p>
 * An island has two radii: a buildable zone, and a wider influence zone
 * beyond it. Islets have no tracked zones.
 */
public final class FrontierIslands {

    private FrontierIslands() {
    }

    /** Island themes, each with its relief and three named mob variants. */
    public enum IslandTheme {
        DRIFTWOOD(8, "Castaway", "Beached Bones", "Sunbaked Castaway"),
        MOSSBACK(12, "Mossback Shambler", "Vinebound Archer", "Bog Witch"),
        SALTSPIRE(14, "Saltspire Buccaneer", "Powder Monkey", "Sea Hag"),
        /**
         * Each constant passes exactly three names, so mobs[role] is valid only for roles 0 to 2;
         * unlike mobType, it does not fold other roles onto the third variant.
         */
        FROSTMERE(16, "Rimebound Archer", "Frostbitten Wanderer", "Frostmere Reaver"),
        GRAVEWAKE(12, "Gravewake Revenant", "Drowned Mourner", "Grave Keeper"),
        CORALFANG(9, "Coralfang Husk", "Reefbone Archer", "Coral Reaver"),
        IRONWRECK(10, "Wrecker", "Wreck Gunner", "Iron Brute"),
        STORMCROWN(30, "Storm Caller", "Thunderguard", "Tempest Hag"),
        ASHEN(22, "Ashen Knight", "Cinder Wraith", "Scorched Husk"),
        VOIDMAW(18, "Voidborn Knight", "Void Oracle", "Hollow Archer"),
        RIVEN(16, "Riven Ravager", "Riven Legionary", "Riven Seer"),
        LEVIATHAN(14, "Leviathan Cultist", "Bone Colossus", "Abyssal Wisp");

        /** Terrain relief of the theme's islands. */
        public final int relief;
        /** Display names of the theme's three mob variants, indexed by role. */
        public final String[] mobs;

        IslandTheme(int relief, String... mobs) {
            this.relief = relief;
            this.mobs = mobs;
        }

        /** Spawn weight per role: role 2 is half as likely as roles 0 and 1. */
        public int weight(int role) {
            // Any role other than 2 gets 40, out-of-range ones included. Weights 40, 40 and 20
            // give shares of 40%, 40% and 20%.
            return switch (role) {
                case 2 -> 20;
                default -> 40;
            };
        }

        /** The base entity type for a role (0, 1, or anything else for the third variant). */
        public EntityType<?> mobType(int role) {
            // There is no default, so a new theme without a case here fails to compile.
            return switch (this) {
                case DRIFTWOOD -> pick(role, EntityType.ZOMBIE, EntityType.SKELETON, EntityType.HUSK);
                case MOSSBACK -> pick(role, EntityType.ZOMBIE_VILLAGER, EntityType.SKELETON, EntityType.WITCH);
                case SALTSPIRE -> pick(role, EntityType.VINDICATOR, EntityType.PILLAGER, EntityType.WITCH);
                case FROSTMERE -> pick(role, EntityType.STRAY, EntityType.ZOMBIE, EntityType.VINDICATOR);
                case GRAVEWAKE -> pick(role, EntityType.SKELETON, EntityType.ZOMBIE_VILLAGER, EntityType.WITCH);
                case CORALFANG -> pick(role, EntityType.HUSK, EntityType.STRAY, EntityType.VINDICATOR);
                case IRONWRECK -> pick(role, EntityType.VINDICATOR, EntityType.PILLAGER, EntityType.RAVAGER);
                case STORMCROWN -> pick(role, EntityType.EVOKER, EntityType.VINDICATOR, EntityType.WITCH);
                case ASHEN -> pick(role, EntityType.WITHER_SKELETON, EntityType.BLAZE, EntityType.HUSK);
                case VOIDMAW -> pick(role, EntityType.WITHER_SKELETON, EntityType.EVOKER, EntityType.STRAY);
                case RIVEN -> pick(role, EntityType.RAVAGER, EntityType.WITHER_SKELETON, EntityType.EVOKER);
                case LEVIATHAN -> pick(role, EntityType.WITHER_SKELETON, EntityType.RAVAGER, EntityType.BLAZE);
            };
        }

        private static EntityType<?> pick(int role, EntityType<?> a, EntityType<?> b, EntityType<?> c) {
            // Any role other than 0 or 1, negative ones included, yields the third type.
            return role == 0 ? a : role == 1 ? b : c;
        }
    }

    /**
     * @param id      stable island id; also salts the position jitter
     * @param name    display name
     * @param cx/cz   island center
     * @param radius  base radius; both zones are derived from it
     */
    public record Island(int id, String name, IslandTheme theme, CampTier tier, int cx, int cz, int radius) {

        public boolean hardmodeOnly() {
            return tier.hardmodeOnly;
        }

        public int population() {
            return 10 + tier.tier;
        }

        /** Buildable zone radius. */
        public double zoneRadius() {
            // Example: radius 130 gives 130 * 1.2 + 24 = 180.
            return radius * 1.2 + 24.0;
        }

        /** Influence zone radius, wider than the buildable zone. */
        public double influenceRadius() {
            // Always 46 wider than zoneRadius. Example: radius 130 gives 226.
            return radius * 1.2 + 70.0;
        }

        /**
         * Squared, so callers compare against a squared radius without a square root.
         */
        public double distSq(double x, double z) {
            final double dx = x - cx;
            final double dz = z - cz;
            return dx * dx + dz * dz;
        }
    }

    /** The twelve named islands, three rings of four. */
    public static final List<Island> NAMED = List.of(
        //   id  name                  theme                    tier         ring  angle  r
        ring(0, "Driftwood Cay", IslandTheme.DRIFTWOOD, CampTier.T1, 1500, 45, 130),
        ring(1, "Mossback Isle", IslandTheme.MOSSBACK, CampTier.T2, 1500, 135, 140),
        ring(2, "Saltspire Cove", IslandTheme.SALTSPIRE, CampTier.T3, 1500, 225, 150),
        ring(3, "Frostmere", IslandTheme.FROSTMERE, CampTier.T4, 1500, 315, 160),
        ring(4, "Gravewake Isle", IslandTheme.GRAVEWAKE, CampTier.T5, 2700, 0, 165),
        ring(5, "Coralfang Reef", IslandTheme.CORALFANG, CampTier.T5, 2700, 90, 160),
        ring(6, "Ironwreck Atoll", IslandTheme.IRONWRECK, CampTier.T6, 2700, 180, 170),
        ring(7, "Stormcrown", IslandTheme.STORMCROWN, CampTier.T6, 2700, 270, 175),
        ring(8, "The Ashen Throne", IslandTheme.ASHEN, CampTier.T7, 3800, 45, 185),
        ring(9, "Voidmaw", IslandTheme.VOIDMAW, CampTier.T7, 3800, 135, 180),
        ring(10, "Riven Shore", IslandTheme.RIVEN, CampTier.T8, 3800, 225, 195),
        ring(11, "Leviathan's Grave", IslandTheme.LEVIATHAN, CampTier.T8, 3800, 315, 200));

    private static Island ring(int id, String name, IslandTheme theme, CampTier tier, int ringRadius, int angleDeg, int radius) {
        // angular jitter + radial wobble so the rings drift; derived from the id only
        final double jitterA = (unit(id, 1) - 0.5) * 24;
        final double jitterR = (unit(id, 2) - 0.5) * 300;
        // Angle 0 points along +x, and cos and sin map to x and z respectively.
        final double a = Math.toRadians(angleDeg + jitterA);
        final double r = ringRadius + jitterR;
        return new Island(id, name, theme, tier,
            (int) Math.round(Math.cos(a) * r),
            (int) Math.round(Math.sin(a) * r),
            radius);
    }

    /**
     * Linear scan. Returns null for any id not in NAMED, such as the -1 the origin docks carry.
     */
    public static Island byId(int id) {
        for (Island i : NAMED) {
            if (i.id == id) {
                return i;
            }
        }
        return null;
    }

    /** The first named island whose buildable zone contains the point, or null. */
    public static Island zoneAt(double x, double z) {
        // When zones overlap, list order decides, so the lower id wins.
        for (Island i : NAMED) {
            final double zr = i.zoneRadius();
            if (i.distSq(x, z) <= zr * zr) {
                return i;
            }
        }
        return null;
    }

    /** All named islands whose influence zone contains the point. */
    public static void influencing(int x, int z, List<Island> out) {
        // The caller's list is replaced, not appended to, and is left empty when nothing is in
        // range.
        out.clear();
        for (Island i : NAMED) {
            final double r = i.influenceRadius();
            if (i.distSq(x, z) <= r * r) {
                out.add(i);
            }
        }
    }

    /** Could any named island's influence zone reach this chunk? */
    public static boolean anyNamedNearChunk(int minX, int minZ) {
        for (Island i : NAMED) {
            // Tests from the chunk centre. The 23-block pad exceeds the centre-to-corner distance
            // of about 11.3, so this may say true for an out-of-range chunk but never false for
            // one in range.
            final double r = i.influenceRadius() + 23;
            if (i.distSq(minX + 8, minZ + 8) <= r * r) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Unnamed islets
    // ------------------------------------------------------------------

    public record Islet(int cx, int cz, int radius) {
    }

    /**
     * 560-block grid: about 55% of cells hold one small islet, jittered inside
     * the cell. A pure function of the cell, so queries across chunk borders
     * agree. No islet is placed within 760 of the origin on both axes, outside
     * the 4360 square, or too close to a named island.
     */
    public static Islet isletInCell(int gx, int gz) {
        // Pure function of the cell, so the same cell always yields the same islet or none.
        final long h = hash(gx * 73856093L ^ gz * 19349663L, 7);
        if (unitOf(h) > 0.55) {
            return null;
        }
        // The margin keeps centres 90 to 470 into the cell, so islets in neighbouring cells sit at
        // least 180 apart.
        final int margin = 90;
        final int x = gx * 560 + margin + (int) (unitOf(hash(h, 1)) * (560 - 2 * margin));
        final int z = gz * 560 + margin + (int) (unitOf(hash(h, 2)) * (560 - 2 * margin));
        final int r = 22 + (int) (unitOf(hash(h, 3)) * 34); // 22–55
        // Rejects only when both axes are inside, i.e. inside the square around the origin land.
        if (Math.abs(x) < 760 && Math.abs(z) < 760) {
            return null;
        }
        // Centres outside this square fall through to the final null.
        final int lim = 4360;
        if (Math.abs(x) <= lim && Math.abs(z) <= lim) {
            for (Island i : NAMED) {
                // Example: Driftwood Cay (radius 130, influence 226) and an islet of radius 30
                // need 226 + 30 + 160 = 416 blocks of clearance.
                final double keep = i.influenceRadius() + r + 160;
                if (i.distSq(x, z) < keep * keep) {
                    return null;
                }
            }
            return new Islet(x, z, r);
        }
        return null;
    }

    /** Islets in the surrounding 3x3 cells whose reach covers the point. */
    public static void isletsNear(int x, int z, List<Islet> out) {
        out.clear();
        // floorDiv keeps negative coordinates in the same cell layout that isletInCell uses. Reach
        // is at most about 113, far below 560, so only the 3x3 neighbourhood can hold an islet
        // covering the point.
        final int gx = Math.floorDiv(x, 560);
        final int gz = Math.floorDiv(z, 560);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                final Islet i = isletInCell(gx + dx, gz + dz);
                if (i != null) {
                    // Example: radius 30 gives 30 * 1.3 + 40 = 79.
                    final double reach = i.radius * 1.3 + 40;
                    final double ddx = x - i.cx;
                    final double ddz = z - i.cz;
                    if (ddx * ddx + ddz * ddz <= reach * reach) {
                        out.add(i);
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------
    // Docks
    // ------------------------------------------------------------------

    /**
     * A dock sited where the land meets the sea. One per named island whose
     * siting succeeded, plus up to four around the origin. Computed lazily
     * and cached.
     *
     * @param islandName display name of the island ("the Frontier" for origin docks)
     * @param bell       the bell block position, a few blocks inland of the shore
     * @param boatAt     where a boat is placed: one above sea level, PIER_LENGTH+3 past the shore
     * @param shore      the first sea-level spot found along the walk
     * @param dirX/Z     unit direction of the walk
     */
    public record Dock(int islandId, String islandName, BlockPos bell, Vec3 boatAt,
                       BlockPos shore, double dirX, double dirZ) {
    }

    /**
     * The boat goes PIER_LENGTH + 3 = 15 steps past the shore.
     */
    public static final int PIER_LENGTH = 12;

    /**
     * Published without a lock. Concurrent first callers may each build a list, and the last write
     * is kept.
     */
    private static volatile List<Dock> docks;

    public static List<Dock> docks() {
        // Read once into a local, so the null check and the returned value see the same list.
        List<Dock> d = docks;
        if (d != null) {
            return d;
        }
        final List<Dock> built = new ArrayList<>();
        // the origin land: walk out along the four axes
        for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            final Dock dock = dockFrom(-1, "the Frontier", 0, 0, dir[0], dir[1], 700);
            if (dock != null) {
                built.add(dock);
            }
        }
        for (Island i : NAMED) {
            final double len = Math.sqrt((double) i.cx() * i.cx() + (double) i.cz() * i.cz());
            // Unit vector toward the origin. A centre within 1 block of the origin falls back to
            // +x instead of dividing by a near-zero length.
            final double dx = len < 1 ? 1 : -i.cx() / len;  // toward the origin
            final double dz = len < 1 ? 0 : -i.cz() / len;
            // Example: radius 130 allows 260 steps.
            final Dock dock = dockFrom(i.id, i.name, i.cx, i.cz, dx, dz, i.radius * 2);
            if (dock != null) {
                built.add(dock);
            }
        }
        // Unmodifiable, so callers cannot alter the shared cache.
        docks = Collections.unmodifiableList(built);
        return docks;
    }

    /** Walk outward from the centre until terrain drops to sea level; site the dock there. */
    private static Dock dockFrom(int islandId, String islandName, int cx, int cz, double dx, double dz, int maxSteps) {
        // Any height at or below 60 counts as sea.
        final int sea = CFWorld.FRONTIER_SEA;
        // Starting at step 10 keeps the bell (step s - 4) at least 6 steps from the centre.
        // Returns null if no sea is reached within maxSteps.
        for (int s = 10; s < maxSteps; s++) {
            final int x = (int) Math.round(cx + dx * s);
            final int z = (int) Math.round(cz + dz * s);
            if (FrontierBuilder.heightAt(x, z) > sea) {
                continue;
            }
            // shore at the first sea-level spot, bell on the ground four steps back
            final BlockPos shore = new BlockPos(x, sea, z);
            final int bx = (int) Math.round(cx + dx * (s - 4));
            final int bz = (int) Math.round(cz + dz * (s - 4));
            final BlockPos bell = new BlockPos(bx, FrontierBuilder.heightAt(bx, bz) + 1, bz);
            // The 0.5 offsets centre the boat on its block, one above sea level.
            return new Dock(islandId, islandName, bell,
                new Vec3(cx + dx * (s + PIER_LENGTH + 3) + 0.5, sea + 1.0, cz + dz * (s + PIER_LENGTH + 3) + 0.5),
                shore, dx, dz);
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Stateless hashing
    // ------------------------------------------------------------------

    private static long hash(long v, int salt) {
        // Same value and salt always give the same result; different salts give separate streams
        // from one value.
        long h = v * 0x9E3779B97F4A7C15L + salt * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return h;
    }

    private static double unitOf(long h) {
        // Keeps 53 bits and divides by their maximum, so results span 0 to 1 inclusive.
        return (h >>> 11 & 0x1f_ffff_ffff_ffffL) / 9007199254740991.0;
    }

    /** Per-id jitter stream, independent of the world seed. */
    private static double unit(int id, int salt) {
        // Depends on id and salt only, so named-island positions ignore the world seed.
        return unitOf(hash(id * 2654435761L, salt));
    }
}
