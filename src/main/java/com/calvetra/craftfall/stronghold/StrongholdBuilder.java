/*
 * Lays out one stronghold instance as a single line of rooms along z, centred on x = originX, with
 * a nine-wide corridor after every room but the last. build first checks one floor block. If that
 * block is there, build only re-cuts the doorways. Otherwise it draws each room and then its
 * corridor in order from one seeded RandomSource, cuts every doorway afterwards, and adds the
 * entrance pad. Room geometry (startZ, depth, halfWidth, height, style) comes from StrongholdArea,
 * and every room and corridor shares the floor levels y 63 and y 64. sealGate can open or close
 * the gate behind a room at any time, and clear empties a fixed box so build lays the instance
 * again.
 */
package com.calvetra.craftfall.stronghold;

import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.world.CFWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Writes one stronghold instance into the world. The layout is deterministic per origin:
 * all random detail is rolled from a {@link RandomSource} seeded with {@code originX * 31 + 7}.
 */
public class StrongholdBuilder {

    // Send to clients, skip neighbour shape updates and suppress drops.
    private static final int FLAG = 50;

    /**
     * Most placements below take their block from these shared states, so changing one here
     * restyles every room and corridor that uses it.
     */
    private static final BlockState FLOOR = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
    private static final BlockState TRIM = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
    private static final BlockState WALL = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
    private static final BlockState PILLAR = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
    private static final BlockState ROOF = Blocks.BLACKSTONE.defaultBlockState();
    private static final BlockState LAMP = Blocks.SHROOMLIGHT.defaultBlockState();
    private static final BlockState GATE = Blocks.CRYING_OBSIDIAN.defaultBlockState();
    private static final BlockState SHELF = Blocks.BOOKSHELF.defaultBlockState();
    private static final BlockState CARPET = Blocks.BLACK_CONCRETE.defaultBlockState();
    private static final BlockState WHITE = Blocks.QUARTZ_BLOCK.defaultBlockState();

    /**
     * Instances sit side by side along x, one spacing apart: instance 0 at x 0, instance 3 at x 3
     * * CFWorld.SH_SPACING. This value is the originX that build, clear and sealGate take.
     */
    public static int originX(int instanceId) { return instanceId * CFWorld.SH_SPACING; }

    /** Checks a single floor block of the first room. */
    public static boolean isBuilt(ServerLevel level, int originX) {
        // Any non-air state counts, whatever its type; clear empties this column (x = originX, y
        // 64), after which this returns false again.
        return !level.getBlockState(new BlockPos(originX, 64, 4)).isAir();
    }

    public static void build(ServerLevel level, int originX) {
        // A built instance is never laid again; only its doorways are re-cut, and the gates, one
        // row past each far wall, keep whatever state they were left in.
        if (isBuilt(level, originX)) {
            repairDoorways(level, originX);
            return;
        }
        // The product is taken in long so large origins cannot overflow int; e.g. originX 1000
        // gives seed 31007, and the same origin replays the same draws as long as the rooms
        // consume them in the same order.
        RandomSource rand = RandomSource.create(originX * 31L + 7L);

        // Each room is followed at once by its corridor, which starts on the room's far wall row
        // and overwrites it there, so the corridor has to come after the room it leaves.
        for (int i = 0; i < StrongholdArea.AREAS.length; i++) {
            room(level, originX, i, StrongholdArea.AREAS[i], rand);
            if (i < StrongholdArea.AREAS.length - 1) corridor(level, originX, i);
        }
        // Doorways are cut only after every room and corridor is laid, so no later
        // wall fills them in again.
        for (int i = 0; i < StrongholdArea.AREAS.length; i++) doorway(level, originX, i);

        entrancePad(level, originX);
    }

    // ---------------------------------------------------------------------
    // rooms

    private static void room(ServerLevel level, int ox, int index, StrongholdArea area,
                             RandomSource rand) {
        // z0 and z1 are both inclusive, so a room spans depth + 1 rows and 2 * halfWidth + 1
        // columns; with halfWidth 10 that is 21 columns, from ox - 10 to ox + 10.
        int z0 = StrongholdArea.startZ(index);
        int z1 = z0 + area.depth();
        int hw = area.halfWidth();

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = -hw; lx <= hw; lx++) {
            for (int z = z0; z <= z1; z++) {
                int x = ox + lx;
                // Bridges leave the two outermost columns on each side open.
                if (area.style() == StrongholdArea.Style.BRIDGE && Math.abs(lx) > hw - 2) {
                    continue;
                }

                p.set(x, 63, z);
                level.setBlock(p, FLOOR, FLAG);

                // The room's outline is drawn in trim.
                p.set(x, 64, z);
                // For a bridge the side columns were skipped above, so only the z0 and z1 rows
                // count as edges; interior cells go through floorFor, and only they can draw from
                // rand.
                boolean edge = Math.abs(lx) == hw || z == z0 || z == z1;
                level.setBlock(p, edge ? TRIM : floorFor(area, lx, z, rand), FLAG);

                // A height of 0 marks an open area with no walls and no roof. Otherwise the edge
                // walls fill y 65 up to 64 + height and the roof lies one above; e.g. height 5
                // gives walls at 65..69 and the roof at 70.
                if (area.height() > 0) {
                    if (edge) {
                        for (int h = 1; h <= area.height(); h++) {
                            p.set(x, 64 + h, z);
                            level.setBlock(p, WALL, FLAG);
                        }
                    }
                    p.set(x, 64 + area.height() + 1, z);
                    level.setBlock(p, ROOF, FLAG);
                }
            }
        }

        // Detail runs after the shell, so its pillars, shelves and lamps overwrite any floor, wall
        // or roof block they touch, and it keeps drawing from the same rand.
        detail(level, ox, index, area, rand);
    }

    /**
     * Picks the y 64 block for an interior cell only; edge cells have already been given trim.
     */
    private static BlockState floorFor(StrongholdArea area, int lx, int z, RandomSource rand) {
        return switch (area.style()) {
            case SANCTUM -> CARPET;
            // Grid lines every six blocks: lx is measured from the room centre, but z is the world
            // z, so the cross lines fall on world multiples of 6, e.g. lx -12 or z 48 gives trim.
            case ARENA -> (Math.abs(lx) % 6 == 0 || z % 6 == 0) ? TRIM : FLOOR;
            case LIBRARY -> CARPET;
            // About one cell in nine is cracked. This is the only style that draws here, once per
            // interior cell in x-then-z loop order.
            case COURTYARD -> rand.nextInt(9) == 0 ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState() : FLOOR;
            default -> FLOOR;
        };
    }

    /**
     * Adds style-specific features on top of the shell that room laid, using the same z0, z1 and
     * hw bounds.
     */
    private static void detail(ServerLevel level, int ox, int index, StrongholdArea area,
                               RandomSource rand) {
        int z0 = StrongholdArea.startZ(index);
        int z1 = z0 + area.depth();
        int hw = area.halfWidth();

        switch (area.style()) {
            case SANCTUM -> {
                // Three stepped trim bands, then a quartz circle of radius 20 on the floor.
                for (int ring = 1; ring <= 3; ring++) {
                    // Each band steps three blocks further in from the sides and ends and one
                    // block higher. With hw 30, band 1 spans lx -27..27 at y 65 on rows z0 + 3 and
                    // z1 - 3, and band 3 spans lx -21..21 at y 67.
                    int r = hw - ring * 3;
                    for (int lx = -r; lx <= r; lx++) {
                        for (int z : new int[]{z0 + ring * 3, z1 - ring * 3}) {
                            level.setBlock(new BlockPos(ox + lx, 64 + ring, z),
                                    TRIM, FLAG);
                        }
                    }
                }
                int cz = StrongholdArea.centreZ(index);
                // 60 points 6 degrees apart at radius 20 around centreZ replace the carpet at y
                // 64. The int casts truncate toward zero rather than round, and on a circumference
                // of about 126 the points land about 2.1 blocks apart, so the ring is dotted.
                for (int r = 0; r < 60; r++) {
                    double a = Math.PI / 30 * r;
                    int x = ox + (int) (Math.cos(a) * 20);
                    int z = cz + (int) (Math.sin(a) * 20);
                    level.setBlock(new BlockPos(x, 64, z), WHITE, FLAG);
                }
            }
            case ARENA -> {
                for (int i = 0; i < 8; i++) {   // eight pillars on an ellipse
                    double a = i * Math.PI / 4;
                    // Semi-axes are hw - 5 across and depth / 2 - 5 along z. At i = 2 (90 degrees)
                    // the cosine is a tiny positive number that truncates to 0, so that pillar
                    // sits at x = ox.
                    int x = ox + (int) (Math.cos(a) * (hw - 5));
                    int z = StrongholdArea.centreZ(index) + (int) (Math.sin(a) * (area.depth() / 2.0 - 5));
                    for (int h = 1; h <= area.height(); h++) {
                        level.setBlock(new BlockPos(x, 64 + h, z), PILLAR, FLAG);
                    }
                    // The lamp replaces the top pillar block at 64 + height, so it sits in the
                    // column rather than on it.
                    level.setBlock(new BlockPos(x, 64 + area.height(), z), LAMP, FLAG);
                }
            }
            case LIBRARY -> {
                // Shelf rows run along z every 7 blocks across, from z0 + 4 to z1 - 4, four blocks
                // tall (y 65..68).
                for (int gx = -hw + 4; gx <= hw - 4; gx += 7) {
                    for (int z = z0 + 4; z < z1 - 3; z++) {
                        for (int h = 1; h <= 4; h++) {
                            level.setBlock(new BlockPos(ox + gx, 64 + h, z), SHELF, FLAG);
                        }
                    }
                }
                for (int z = z0 + 6; z < z1; z += 8) {
                    level.setBlock(new BlockPos(ox, 70, z), LAMP, FLAG);
                }
            }
            case COURTYARD -> {
                for (int i = 0; i < 6; i++) {
                    // x falls in ox - (hw - 3) .. ox + hw - 4 and z in z0 + 4 .. z0 + depth - 5.
                    // Both nextInt bounds must be positive, so a courtyard needs halfWidth above 3
                    // and depth above 8.
                    int x = ox + rand.nextInt(hw * 2 - 6) - (hw - 3);
                    int z = z0 + 4 + rand.nextInt(area.depth() - 8);
                    for (int h = 1; h <= 2 + rand.nextInt(3); h++) {
                        level.setBlock(new BlockPos(x, 64 + h, z), PILLAR, FLAG);
                    }
                    // The lamp goes at a fixed y 68 whatever height the pillar reached.
                    level.setBlock(new BlockPos(x, 68, z), LAMP, FLAG);
                }
            }
            case GATE -> {
                // Two tall pillars near the far end, each capped with a lamp.
                for (int side : new int[]{-1, 1}) {
                    // Each pillar runs height + 4 blocks, from y 65 up through the roof row at 64
                    // + height + 1, and the lamp caps it one block above its top.
                    int x = ox + side * (hw - 3);
                    for (int h = 1; h <= area.height() + 4; h++) {
                        level.setBlock(new BlockPos(x, 64 + h, z1 - 2), PILLAR, FLAG);
                    }
                    level.setBlock(new BlockPos(x, 64 + area.height() + 5, z1 - 2), LAMP, FLAG);
                }
            }
            case BRIDGE -> {
                // Short lamp posts along both rims.
                for (int z = z0; z <= z1; z += 6) {
                    for (int side : new int[]{-1, 1}) {
                        int x = ox + side * (hw - 2);
                        level.setBlock(new BlockPos(x, 65, z), PILLAR, FLAG);
                        level.setBlock(new BlockPos(x, 66, z), LAMP, FLAG);
                    }
                }
            }
            case HALL -> {
                // Pillars sit one block inside the side walls every 5 rows. The lamp at a fixed y
                // 67 replaces the third pillar block when height is 3 or more.
                for (int z = z0 + 4; z < z1; z += 5) {
                    for (int side : new int[]{-1, 1}) {
                        int x = ox + side * (hw - 2);
                        for (int h = 1; h <= area.height(); h++) {
                            level.setBlock(new BlockPos(x, 64 + h, z), PILLAR, FLAG);
                        }
                        level.setBlock(new BlockPos(x, 67, z), LAMP, FLAG);
                    }
                }
            }
            case GREAT_ROOM -> {
                // Pillar grid 12 blocks across and 14 along z, kept at least 8 in from the sides
                // and from z0.
                for (int gx = -hw + 8; gx <= hw - 8; gx += 12) {
                    for (int z = z0 + 8; z < z1 - 4; z += 14) {
                        for (int h = 1; h <= area.height(); h++) {
                            level.setBlock(new BlockPos(ox + gx, 64 + h, z), PILLAR, FLAG);
                        }
                        level.setBlock(new BlockPos(ox + gx, 69, z), LAMP, FLAG);
                    }
                }
                // A trim band at y 74 spans the full interior width over the first five rows after
                // the near wall.
                for (int lx = -hw + 1; lx <= hw - 1; lx++) {
                    for (int z = z0 + 1; z <= z0 + 5; z++) {
                        level.setBlock(new BlockPos(ox + lx, 74, z), TRIM, FLAG);
                    }
                }
            }
            default -> { }
        }
    }

    // ---------------------------------------------------------------------
    // doorways

    /** Re-carves the doorways of every room, for a stronghold that is already built. */
    public static void repairDoorways(ServerLevel level, int originX) {
        // Makes the same cut as the first build, so an opening filled in since then is cleared
        // again; the gates at far + 1 are not touched.
        for (int i = 0; i < StrongholdArea.AREAS.length; i++) doorway(level, originX, i);
    }

    /** Cuts a 7x6 opening in both end walls of a room, except the outer ends of the first and last rooms. */
    private static void doorway(ServerLevel level, int ox, int index) {
        StrongholdArea area = StrongholdArea.AREAS[index];
        // An open area (height 0) has no walls, so there is nothing to cut.
        if (area.height() <= 0) return;
        int near = StrongholdArea.startZ(index);
        int far = near + area.depth();
        // Each opening is 7 wide (lx -3..3) and 6 tall (y 65..70), matching the corridor interior
        // between its walls at lx ±4.
        for (int z : new int[]{near, far}) {
            // The first room's near wall and the last room's far wall stay closed, since no
            // corridor joins them.
            if (index == 0 && z == near) continue;
            if (index == StrongholdArea.AREAS.length - 1 && z == far) continue;
            for (int lx = -3; lx <= 3; lx++) {
                for (int h = 1; h <= 6; h++) {
                    level.setBlock(new BlockPos(ox + lx, 64 + h, z),
                            Blocks.AIR.defaultBlockState(), FLAG);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // corridors

    /** 9 wide and 9 long, walled and roofed, ending in a closed gate. */
    private static void corridor(ServerLevel level, int ox, int index) {
        // The corridor starts on the room's far wall row and spans nine rows to z0 + 8, with walls
        // at lx ±4, air between them up to y 70, and the roof at y 71.
        int z0 = StrongholdArea.startZ(index) + StrongholdArea.AREAS[index].depth();

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = -4; lx <= 4; lx++) {
            for (int z = z0; z <= z0 + 8; z++) {
                p.set(ox + lx, 63, z);
                level.setBlock(p, FLOOR, FLAG);
                p.set(ox + lx, 64, z);
                level.setBlock(p, TRIM, FLAG);
                boolean side = Math.abs(lx) == 4;
                for (int h = 1; h <= 6; h++) {
                    p.set(ox + lx, 64 + h, z);

                    // The interior is written as air too, clearing whatever was there.
                    level.setBlock(p, side ? WALL : Blocks.AIR.defaultBlockState(), FLAG);
                }
                p.set(ox + lx, 71, z);
                level.setBlock(p, ROOF, FLAG);
            }
        }
        // Each new corridor starts closed, with the gate filling its whole 7 by 6 interior.
        sealGate(level, ox, index, true);
    }

    /** Closes or opens the crying-obsidian gate just past the far end of a room. */
    public static void sealGate(ServerLevel level, int ox, int index, boolean closed) {
        // One row past the room's far wall, i.e. the corridor's second row. Passing closed false
        // writes air, which lets players through.
        int z = StrongholdArea.startZ(index) + StrongholdArea.AREAS[index].depth() + 1;
        for (int lx = -3; lx <= 3; lx++) {
            for (int h = 1; h <= 6; h++) {
                level.setBlock(new BlockPos(ox + lx, 64 + h, z),
                        closed ? GATE : Blocks.AIR.defaultBlockState(), FLAG);
            }
        }
    }

    // ---------------------------------------------------------------------
    // reset

    /**
     * Fill the whole instance with air so the next session starts from nothing.
     */
    public static void clear(ServerLevel level, int originX) {
        // The box is fixed: 69 columns (lx -34..34), z -10 to totalDepth and y 62..94, so it also
        // covers the entrance pad at z -6..-1.
        int depth = StrongholdArea.totalDepth();
        int hw = 34;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = -hw; lx <= hw; lx++) {
            for (int z = -10; z <= depth; z++) {
                for (int y = 62; y <= 94; y++) {
                    p.set(originX + lx, y, z);
                    // Only non-air blocks are written, which saves a setBlock call for every
                    // already-empty cell of the box.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAG);
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // entrance

    /** A small pad in front of the first room carrying the hub teleporter. */
    private static void entrancePad(ServerLevel level, int ox) {
        // A 7 by 6 pad with floor at y 63 and trim at y 64, like the rooms; the teleporter stands
        // on it at y 65, z -5.
        for (int lx = -3; lx <= 3; lx++) {
            for (int z = -6; z <= -1; z++) {
                level.setBlock(new BlockPos(ox + lx, 63, z), FLOOR, FLAG);
                level.setBlock(new BlockPos(ox + lx, 64, z), TRIM, FLAG);
            }
        }
        level.setBlock(new BlockPos(ox, 65, -5),
                CFBlocks.HUB_TELEPORTER.get().defaultBlockState(), FLAG);
    }
}
