package com.calvetra.craftfall.world;

import com.calvetra.craftfall.registry.CFBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The two walled rooms of the hub: the Lab, holding the crucible and a gate to
 *  the Sanctum, and the Vault, holding the gate to the Stronghold. Each stands
 *  at x = ±28 beyond the gate row and is entered through a short corridor from
 *  the centre. The room is a quartz hall with walls from the deck up to 10
 *  blocks, a two-block ceiling above and air inside. */
public class HubRooms {

    /**
     * Same flags as HubGates: clients are updated, neighbours get no shape updates and nothing
     * drops.
     */
    private static final int FLAG = 50;

    /** a room: a walled hall, floor flush with the deck, reached by a short
     *  corridor from the centre */
    public record Room(String name, int z, boolean leftSide) {}

    public static final Room LAB   = new Room("The Lab",   20,  false);
    /**
     * Each room spans centreX ±13 on x and z ±13, so |x| runs 15..41, clear of the gate platforms
     * that end at |x| 7.
     */
    public static final Room VAULT = new Room("The Vault", -20, true);

    /**
     * Walls stand at |d| = 12 and the rim at |d| = 13. This gives a 27×27 footprint with a
     * two-block-thick wall.
     */
    private static final int HALF = 12;        // room footprint: half-extent along x and z
    private static final int WALL = 10;        // wall height above the deck
    private static final int CORRIDOR = 7;     // corridor length up to the room

    public static void build(ServerLevel level) {
        room(level, LAB);
        room(level, VAULT);
        fitLab(level);
        fitVault(level);
    }

    /** the x the room is centered on: past the gate row */
    public static int centreX(Room r) {
        // Tied to HALF and the corridor: the corridor ends at |x| 17, just inside the wall at 28 -
        // 12 = 16.
        return r.leftSide() ? -28 : 28;
    }

    /**
     * The corridor runs last so it cuts the doorway through the rim and wall just placed.
     */
    private static void room(ServerLevel level, Room r) {
        int cx = centreX(r);
        int half = HALF;
        int floor = 64;

        /* shell and dressing */
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -(half + 1); dx <= half + 1; dx++) {
            for (int dz = -(half + 1); dz <= half + 1; dz++) {
                int x = cx + dx, z = r.z() + dz;
                boolean rim = Math.abs(dx) > half || Math.abs(dz) > half;
                /* a quartz layer under the floor */
                p.set(x, floor - 1, z);
                level.setBlock(p, Blocks.QUARTZ_BLOCK.defaultBlockState(), FLAG);
                /* the hall floor: polished deepslate with a smooth-quartz border and cross */
                boolean axis = dx == 0 || dz == 0;
                p.set(x, floor, z);
                // Smooth quartz goes on the rim, the ring at 12 and the two centre axes; polished
                // deepslate goes everywhere else.
                level.setBlock(p, rim || Math.abs(dx) == half || Math.abs(dz) == half || axis
                        ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                        : Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
                /* walls up to WALL with a chiselled band, a two-block ceiling, air inside */
                for (int h = 1; h <= 12; h++) {
                    p.set(x, floor + h, z);
                    boolean wall = Math.abs(dx) >= half || Math.abs(dz) >= half;
                    // Wall columns are quartz up to +10, with a chiselled band at +4. Every column
                    // gets quartz at +11 and +12, and the hall interior is cleared to air below
                    // that.
                    level.setBlock(p, wall && h <= WALL
                            ? (h == 4 ? Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState() : Blocks.QUARTZ_BLOCK.defaultBlockState())
                            : (h == 11 || h == 12 ? Blocks.QUARTZ_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState()), FLAG);
                }
                /* four quartz pillars in the corners, topped with a sea lantern */
                if (Math.abs(dx) == half - 1 && Math.abs(dz) == half - 1) {
                    // Placed after the column's air pass; running it first would let that pass
                    // clear the pillar. The corners at |d| = 11 sit just inside the wall.
                    for (int h = 1; h <= 9; h++) {
                        p.set(x, floor + h, z);
                        level.setBlock(p, Blocks.QUARTZ_PILLAR.defaultBlockState(), FLAG);
                    }
                    p.set(x, floor + 10, z);
                    // At +10, directly under the ceiling at +11.
                    level.setBlock(p, Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
                }
            }
        }

        /* the corridor from the centre: three blocks wide between two walls,
         * cutting through the room's outer wall */
        corridor(level, r);
    }

    private static void corridor(ServerLevel level, Room r) {
        int floor = 64;
        // This gives 9, just past the gate platforms at |x| ≤ 7.
        int inner = HALF - 3;               // corridor start, distance from the hub's centre line
        int outer = inner + CORRIDOR;       // corridor end at the room
        int step = r.leftSide() ? -1 : 1;   // outward on this room's side
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // i runs 0..8, giving |x| 9..17. The +1 carries the corridor through the wall at 16 to one
        // block inside the hall.
        for (int i = 0; i <= outer - inner + 1; i++) {
            int x = (inner + i) * step;
            for (int dz = -2; dz <= 2; dz++) {
                p.set(x, floor, r.z() + dz);
                level.setBlock(p, Math.abs(dz) == 2 ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                        : Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
                for (int h = 1; h <= 5; h++) {
                    p.set(x, floor + h, r.z() + dz);
                    boolean side = Math.abs(dz) == 2;
                    // Sides at |dz| = 2 rise to height 4, with a ceiling at 5, leaving a walkway 3
                    // wide and 4 high.
                    level.setBlock(p, side && h <= 4 ? Blocks.QUARTZ_BLOCK.defaultBlockState()
                            : (h == 5 ? Blocks.QUARTZ_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState()), FLAG);
                }
            }
        }
    }

    /** the lab's fittings: the crucible and a gate to the Sanctum, each on a pad */
    private static void fitLab(ServerLevel level) {
        int cx = centreX(LAB), z = LAB.z();
        int floor = 64;
        // Pads are laid after the rooms, so they replace the hall floor. For the Lab (cx 28) the
        // crucible pad covers x 21..25 and the Sanctum pad covers x 32..36.
        pad(level, cx - 5, z, Blocks.POLISHED_BLACKSTONE_BRICKS);
        level.setBlock(new BlockPos(cx - 5, floor + 1, z), CFBlocks.CRUCIBLE.get().defaultBlockState(), FLAG);
        /* and a gate to the Sanctum */
        pad(level, cx + 6, z, Blocks.POLISHED_DEEPSLATE);
        level.setBlock(new BlockPos(cx + 6, floor + 1, z), CFBlocks.SANCTUM_TELEPORTER.get().defaultBlockState(), FLAG);
    }

    /** the vault: one gate to the Stronghold, on a pad in the room's centre */
    private static void fitVault(ServerLevel level) {
        int cx = centreX(VAULT), z = VAULT.z();
        pad(level, cx, z, Blocks.POLISHED_BLACKSTONE_BRICKS);
        // 65 is the deck + 1, the height HubLabels checks for the caption.
        level.setBlock(new BlockPos(cx, 65, z), CFBlocks.STRONGHOLD_TELEPORTER.get().defaultBlockState(), FLAG);
    }

    /** a 5x5 pad of the given material, ringed in quartz bricks */
    private static void pad(ServerLevel level, int x, int z, Block material) {
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                level.setBlock(new BlockPos(x + dx, 64, z + dz),
                        (Math.abs(dx) == 2 || Math.abs(dz) == 2) ? Blocks.QUARTZ_BRICKS.defaultBlockState() : material.defaultBlockState(), FLAG);
    }
}
