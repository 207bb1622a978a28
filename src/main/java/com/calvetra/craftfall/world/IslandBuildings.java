/*
 * Places vanilla structure templates as buildings on the named frontier islands. sites() derives a
 * fixed list of building sites per island from hash-based pseudo-random draws, spacing them 24
 * blocks apart and 20 blocks from that island's dock bells, and caches the list. maybeBuild takes
 * a chunk's minimum corner and passes each site whose center lies in that chunk to place. place
 * looks up the template, requires land under the rotated footprint's corners and center with
 * little height spread, and fills the ground up to the base. It then places the template with
 * per-theme block swaps. A failure or missing template skips only that one site.
 */
package com.calvetra.craftfall.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.AlwaysTrueTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.ProcessorRule;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

/**
 * Buildings on the named frontier islands - cottages, wrecked ships, ruins etc - drawn from
 * vanilla structure templates. Each needs land with little slope under its corners, and the
 * ground under its footprint is filled up to the building's base.
 */
public final class IslandBuildings {
    private IslandBuildings() {}

    /** Block update flags used for placement (16|32). */
    private static final int FLAG = 48;
    /** Refuse a footprint whose ground varies by more than this over its corners. */
    private static final int MAX_SLOPE = 4;

    /**
     * A building spot: the island it belongs to, the footprint center in block coordinates, a
     * template resource location string and the rotation to place it with.
     */
    public record Site(int islandId, int x, int z, String template, Rotation rotation) {}

    /** Which structure templates theme each island. */
    private static String[] templatesFor(FrontierIslands.IslandTheme t) {
        // The switch expression has no default, so every IslandTheme constant needs its own
        // template pool here.
        return switch (t) {
            case DRIFTWOOD -> new String[] {
                    "minecraft:village/plains/houses/plains_fisher_cottage_1",
                    "minecraft:village/plains/houses/plains_small_house_1",
                    "minecraft:shipwreck/rightsideup_backhalf",
                    "minecraft:shipwreck/sideways_fronthalf" };
            case MOSSBACK -> new String[] {
                    "minecraft:village/taiga/houses/taiga_small_house_1",
                    "minecraft:village/taiga/houses/taiga_small_house_2",
                    "minecraft:village/taiga/houses/taiga_medium_house_1" };
            case SALTSPIRE -> new String[] {
                    "minecraft:pillager_outpost/watchtower",
                    "minecraft:village/plains/houses/plains_fisher_cottage_1",
                    "minecraft:shipwreck/with_mast" };
            case FROSTMERE -> new String[] {
                    "minecraft:village/snowy/houses/snowy_small_house_1",
                    "minecraft:village/snowy/houses/snowy_small_house_2",
                    "minecraft:village/snowy/houses/snowy_small_house_3",
                    "minecraft:igloo/top" };
            case GRAVEWAKE -> new String[] {
                    "minecraft:village/plains/zombie/houses/plains_small_house_1",
                    "minecraft:village/plains/zombie/houses/plains_small_house_2",
                    "minecraft:village/plains/zombie/houses/plains_medium_house_1" };
            case CORALFANG -> new String[] {
                    "minecraft:underwater_ruin/warm_1",
                    "minecraft:underwater_ruin/warm_2",
                    "minecraft:underwater_ruin/warm_3",
                    "minecraft:underwater_ruin/big_warm_4" };
            case IRONWRECK -> new String[] {
                    "minecraft:shipwreck/rightsideup_full",
                    "minecraft:shipwreck/sideways_full",
                    "minecraft:shipwreck/upsidedown_full",
                    "minecraft:shipwreck/with_mast_degraded" };
            case STORMCROWN -> new String[] {
                    "minecraft:village/taiga/houses/taiga_medium_house_1",
                    "minecraft:village/taiga/houses/taiga_medium_house_2",
                    "minecraft:village/taiga/houses/taiga_small_house_3" };
            case ASHEN -> new String[] {
                    "minecraft:village/desert/zombie/houses/desert_small_house_1",
                    "minecraft:village/desert/zombie/houses/desert_small_house_2",
                    "minecraft:ruined_portal/portal_1",
                    "minecraft:ruined_portal/portal_4" };
            case VOIDMAW -> new String[] {
                    "minecraft:end_city/base_floor",
                    "minecraft:end_city/second_floor_1",
                    "minecraft:ruined_portal/portal_7" };
            case RIVEN -> new String[] {
                    "minecraft:village/savanna/zombie/houses/savanna_small_house_1",
                    "minecraft:village/savanna/zombie/houses/savanna_small_house_2",
                    "minecraft:ruined_portal/portal_2" };
            case LEVIATHAN -> new String[] {
                    "minecraft:fossil/spine_1",
                    "minecraft:fossil/spine_2",
                    "minecraft:fossil/skull_1",
                    "minecraft:fossil/skull_2",
                    "minecraft:shipwreck/upsidedown_backhalf" };
        };
    }

    /**
     * Built once by sites() and reused afterwards; nothing shown here clears it.
     */
    private static volatile List<Site> sites;
    /**
     * Template names already reported as missing, so each one is logged once.
     */
    private static final Set<String> WARNED = new HashSet<>();

    /**
     * The result depends only on each named island's id, center, radius and theme, so every call
     * rebuilds the same list.
     */
    public static List<Site> sites() {
        List<Site> s = sites;
        if (s != null) {
            return s;
        }
        List<Site> out = new ArrayList<>();
        for (FrontierIslands.Island island : FrontierIslands.NAMED) {
            String[] pool = templatesFor(island.theme());
            // Bigger islands get more buildings: a radius of 100 gives 3 + 2 = 5 sites, tried with
            // up to 20 candidate positions.
            int count = 3 + island.radius() / 40;
            List<int[]> placed = new ArrayList<>();
            // Stops when the quota is met or after count * 4 attempts, so a crowded island can end
            // up with fewer sites.
            for (int i = 0; i < count * 4 && placed.size() < count; i++) {
                // Each attempt gets its own hash, and h + 1, h + 2 and h + 3 give separate draws
                // for distance, template and rotation.
                long h = mix(island.id() * 7919L + i * 104729L);
                double ang = unit(h) * Math.PI * 2;
                // Keeps candidates between 15% and 60% of the radius from the center, away from
                // the middle and the shoreline.
                double r = (0.15 + 0.45 * unit(mix(h + 1))) * island.radius();
                int x = (int) Math.round(island.cx() + Math.cos(ang) * r);
                int z = (int) Math.round(island.cz() + Math.sin(ang) * r);
                // A rejected candidate is not recorded, so it does not block later ones.
                if (!farFromAll(placed, x, z, 24) || nearDock(island.id(), x, z)) {
                    continue;
                }
                placed.add(new int[] { x, z });
                // unit can return exactly 1.0, which would give pool.length, so the modulo wraps
                // that case back to index 0.
                String t = pool[(int) (unit(mix(h + 2)) * pool.length) % pool.length];
                // Same wrap as above: a draw of 1.0 gives 4, and % 4 turns it into 0.
                Rotation rot = Rotation.values()[(int) (unit(mix(h + 3)) * 4) % 4];
                out.add(new Site(island.id(), x, z, t, rot));
            }
        }
        sites = out;
        return out;
    }

    /** Build whichever sites lie in this chunk - cheap when none do, and no-op off named isles. */
    public static void maybeBuild(ServerLevel level, int minX, int minZ) {
        // Skips the site scan entirely for chunks with no named island nearby.
        if (!FrontierIslands.anyNamedNearChunk(minX, minZ)) {
            return;
        }
        for (Site site : sites()) {
            // Chunk bounds are half-open, so a site on a chunk border belongs to exactly one
            // chunk.
            if (site.x() < minX || site.x() >= minX + 16 || site.z() < minZ || site.z() >= minZ + 16) {
                continue;
            }
            // Each site is tried separately, so an exception from one building is logged and the
            // rest of the chunk's sites still build.
            try {
                place(level, site);
            } catch (Exception e) {
                System.out.println("[Craftfall] island building " + site.template() + " failed: " + e);
            }
        }
    }

    private static void place(ServerLevel level, Site site) {
        ResourceLocation id = ResourceLocation.parse(site.template());
        Optional<StructureTemplate> found = level.getStructureManager().get(id);
        if (found.isEmpty()) {
            // HashSet.add returns true only the first time a name is added.
            if (WARNED.add(site.template())) {
                System.out.println("[Craftfall] island building template not found, skipped: " + site.template());
            }
            return;
        }
        StructureTemplate template = found.get();
        // Uses the rotated size so the footprint's x/z extents match the building as it will be
        // placed.
        Vec3i size = template.getSize(site.rotation());

        // Anchor the footprint on solid ground by sampling its corners.
        int ox = site.x() - size.getX() / 2;
        int oz = site.z() - size.getZ() / 2;
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        // Stepping by size - 1 visits only the two end offsets on each axis. A 9x7 footprint at
        // (100, 200) samples (96,197), (96,203), (104,197) and (104,203). A width of 1 steps by 1
        // and samples one offset.
        for (int dx = 0; dx < size.getX(); dx += Math.max(1, size.getX() - 1))
            for (int dz = 0; dz < size.getZ(); dz += Math.max(1, size.getZ() - 1)) {
                FrontierBuilder.Column col = FrontierBuilder.column(ox + dx, oz + dz);
                if (!col.land()) {
                    return; // a corner is not on land - skip this site
                }
                lo = Math.min(lo, col.top());
                hi = Math.max(hi, col.top());
            }
        // The center is checked as well, since all four corners can be land while the middle is
        // not.
        FrontierBuilder.Column mid = FrontierBuilder.column(site.x(), site.z());
        // Corner tops of 62, 64, 63 and 66 differ by 4 and pass; a spread of 5 rejects the site.
        if (!mid.land() || hi - lo > MAX_SLOPE) {
            return;
        }

        // The building stands one block above the highest sampled corner.
        int baseY = hi + 1;
        // Fill the columns under the footprint up to baseY with the island's foundation block.
        FrontierIslands.Island island = FrontierIslands.byId(site.islandId());
        // Falls back to cobblestone when the island id no longer resolves.
        BlockState footing = island == null ? Blocks.COBBLESTONE.defaultBlockState() : foundation(island.theme());
        for (int dx = 0; dx < size.getX(); dx++)
            for (int dz = 0; dz < size.getZ(); dz++) {
                int x = ox + dx, z = oz + dz;
                int top = FrontierBuilder.heightAt(x, z);
                // Columns whose height already reaches baseY - 1 or higher get no fill.
                for (int y = top + 1; y < baseY; y++) {
                    level.setBlock(new BlockPos(x, y, z), footing, FLAG);
                }
            }

        // Processors run on each template block in the order added: jigsaw blocks are resolved,
        // the listed blocks are dropped, then the rule swaps apply.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(site.rotation())
                // Template entities are not placed.
                .setIgnoreEntities(true)
                .addProcessor(JigsawReplacementProcessor.INSTANCE)
                // Chests, barrels and structure blocks are left out; beds are removed by rulesFor.
                .addProcessor(new BlockIgnoreProcessor(List.of(Blocks.CHEST, Blocks.TRAPPED_CHEST,
                        Blocks.BARREL, Blocks.STRUCTURE_BLOCK)))
                .addProcessor(new RuleProcessor(rulesFor(island)));
        // Rotate around the template center, then translate so the rotated box lands on the footprint.
        Vec3i raw = template.getSize();
        // The pivot comes from the unrotated size; origin is shifted so the rotated box's minimum
        // corner sits on the footprint corner.
        BlockPos pivot = new BlockPos(raw.getX() / 2, 0, raw.getZ() / 2);
        // Rotating about the template's middle keeps the building roughly centered. The offset
        // below then corrects the exact position.
        settings.setRotationPivot(pivot);
        BlockPos corner = new BlockPos(ox, baseY, oz);
        // Measures where the rotated box would land if the template were placed at corner.
        BoundingBox box = template.getBoundingBox(settings, corner);
        // Shifts the origin by the gap between the box's minimum and the footprint corner. If
        // box.minX is ox - 6, origin x becomes ox + 6, so the box starts at ox. Height is left at
        // baseY.
        BlockPos origin = corner.offset(ox - box.minX(), 0, oz - box.minZ());
        // Seeding from the site coordinates makes any random template processing repeat for the
        // same site.
        template.placeInWorld(level, origin, origin, settings,
                RandomSource.create(site.x() * 31L + site.z()), FLAG);
    }

    /** Per-island material dialect: a plank/stone skin swap on top of the stock template. */
    private static List<ProcessorRule> rulesFor(FrontierIslands.Island island) {
        // RuleProcessor uses the first rule whose tests match, so the bed removal is added before
        // any swap.
        List<ProcessorRule> rules = new ArrayList<>();
        // Beds are always removed.
        rules.add(new ProcessorRule(new TagMatchTest(BlockTags.BEDS), AlwaysTrueTest.INSTANCE,
                Blocks.AIR.defaultBlockState()));
        // Without an island only the bed rule applies and no materials change.
        if (island == null) {
            return rules;
        }
        switch (island.theme()) {
            case MOSSBACK -> {
                swap(rules, Blocks.SPRUCE_PLANKS, Blocks.JUNGLE_PLANKS);
                swap(rules, Blocks.SPRUCE_LOG, Blocks.JUNGLE_LOG);
                swap(rules, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE);
            }
            case FROSTMERE -> swap(rules, Blocks.COBBLESTONE, Blocks.PACKED_ICE);
            case GRAVEWAKE -> {
                swap(rules, Blocks.OAK_PLANKS, Blocks.DARK_OAK_PLANKS);
                swap(rules, Blocks.OAK_LOG, Blocks.DARK_OAK_LOG);
                swap(rules, Blocks.COBBLESTONE, Blocks.MOSSY_COBBLESTONE);
            }
            case STORMCROWN -> {
                swap(rules, Blocks.COBBLESTONE, Blocks.STONE_BRICKS);
                swap(rules, Blocks.SPRUCE_PLANKS, Blocks.DARK_OAK_PLANKS);
            }
            case ASHEN -> {
                swap(rules, Blocks.SANDSTONE, Blocks.BLACKSTONE);
                swap(rules, Blocks.CUT_SANDSTONE, Blocks.POLISHED_BLACKSTONE);
                swap(rules, Blocks.SMOOTH_SANDSTONE, Blocks.POLISHED_BLACKSTONE_BRICKS);
            }
            case RIVEN -> {
                swap(rules, Blocks.ACACIA_PLANKS, Blocks.CRIMSON_PLANKS);
                swap(rules, Blocks.ACACIA_LOG, Blocks.CRIMSON_STEM);
                swap(rules, Blocks.TERRACOTTA, Blocks.PURPUR_BLOCK);
            }
            default -> { /* stock materials already read right */ }
        }
        return rules;
    }

    /**
     * Matches the block in any state and always writes the target block's default state.
     */
    private static void swap(List<ProcessorRule> rules, Block from, Block to) {
        rules.add(new ProcessorRule(new BlockMatchTest(from), AlwaysTrueTest.INSTANCE,
                to.defaultBlockState()));
    }

    /** Foundation block for each island theme. */
    private static BlockState foundation(FrontierIslands.IslandTheme t) {
        return switch (t) {
            // Used only when the island resolves; otherwise place uses cobblestone directly.
            case DRIFTWOOD, LEVIATHAN -> Blocks.SANDSTONE.defaultBlockState();
            case FROSTMERE -> Blocks.PACKED_ICE.defaultBlockState();
            case CORALFANG -> Blocks.PRISMARINE.defaultBlockState();
            case ASHEN -> Blocks.BLACKSTONE.defaultBlockState();
            case VOIDMAW -> Blocks.END_STONE.defaultBlockState();
            default -> Blocks.COBBLESTONE.defaultBlockState();
        };
    }

    /**
     * Compares squared distances to avoid a square root. With min 24, points 20 and 13 apart on
     * the two axes give 569 < 576, so the candidate is too close.
     */
    private static boolean farFromAll(List<int[]> placed, int x, int z, int min) {
        for (int[] p : placed) {
            int dx = p[0] - x, dz = p[1] - z;
            if (dx * dx + dz * dz < min * min) {
                return false;
            }
        }
        return true;
    }

    /** Keep buildings at least 20 blocks from the island's dock bells. */
    private static boolean nearDock(int islandId, int x, int z) {
        // Only docks of the same island count; other islands' bells are ignored.
        for (FrontierIslands.Dock d : FrontierIslands.docks()) {
            if (d.islandId() != islandId) {
                continue;
            }
            int dx = d.bell().getX() - x, dz = d.bell().getZ() - z;
            // 400 is 20 squared, the 20-block keep-out radius around each bell.
            if (dx * dx + dz * dz < 400) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scrambles the bits so consecutive seeds such as h and h + 1 give unrelated results.
     */
    private static long mix(long v) {
        v *= 0x9E3779B97F4A7C15L;
        v ^= v >>> 31;
        v *= 0xBF58476D1CE4E5B9L;
        v ^= v >>> 29;
        return v;
    }

    private static double unit(long h) {
        // Keeps the top 53 bits and divides by 2^53 - 1, so results span 0.0 to 1.0 inclusive;
        // all-ones bits give exactly 1.0.
        return ((h >>> 11) & 0x1FFFFFFFFFFFFFL) / (double) ((1L << 53) - 1);
    }
}
