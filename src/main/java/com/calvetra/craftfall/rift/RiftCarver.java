package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Fills the Rift's instance rooms with geometry — floor, walls, a ceiling,
 * pillars, lamp strips, and a door frame around every doorway — spread across
 * server ticks so carving a whole floor is never done in one go.
 */
public final class RiftCarver {

    /**
     * At most 160 columns are carved per tick, so a single 1x1 room (16 x 16 = 256 columns) takes
     * two ticks.
     */
    private static final int COLUMNS_PER_TICK = 160;
    private static final int FLAG = 34;
    private static final int DOOR_HALF_WIDTH = 1; // opening is 3 wide
    private static final int DOOR_HEIGHT = 4;

    /** One instance waiting to be carved, with its columns and progress. */
    private static final class Job {
        final int instance;
        final RiftFloorplan plan;
        final RiftPalette palette;
        /**
         * x is relative to the instance origin and z is absolute. height is the number of blocks
         * between surface and ceiling, and edge is 1 for the room's outer ring, otherwise 0.
         */
        final List<long[]> columns = new ArrayList<>(); // [x, z, height, edge]
        int next;
        boolean doorsPunched;

        Job(int instance, RiftFloorplan plan, RiftPalette palette) {
            this.instance = instance;
            this.plan = plan;
            this.palette = palette;
        }
    }

    /**
     * Only the head job is carved, so jobs finish one at a time in the order they were queued.
     */
    private static final Deque<Job> QUEUE = new ArrayDeque<>();
    private static final java.util.BitSet TAKEN = new java.util.BitSet(CFWorld.RIFT_MAX_INSTANCES);

    private RiftCarver() {}

    /** The x origin of an instance; instances sit 2048 blocks apart along +X. */
    public static int originX(int instance) {
        // Slots run from 0 to 15, so the largest origin is 30720. For example, instance 3 starts
        // at x = 6144.
        return instance * CFWorld.RIFT_SPACING;
    }

    /** Claim the lowest free instance slot, or -1 when all 16 are taken. */
    public static synchronized int allocate() {
        // The BitSet can grow beyond 16 bits, so the slot cap is enforced by the check below
        // rather than by its size.
        int free = TAKEN.nextClearBit(0);
        if (free >= CFWorld.RIFT_MAX_INSTANCES) return -1;
        TAKEN.set(free);
        return free;
    }

    /** Free an instance slot for reuse. */
    public static synchronized void release(int instance) {
        // BitSet.clear throws on a negative index, so this guard lets the -1 from a failed
        // allocate be passed back with no effect.
        if (instance >= 0) TAKEN.clear(instance);
    }


    /** True when the instance has no carving job left in the queue. */
    public static boolean isReady(int instance) {
        // A job stays queued until its doors are punched, so an instance becomes ready only after
        // doors are in.
        for (Job j : QUEUE) if (j.instance == instance) return false;
        return true;
    }

    /** Queue an instance to be carved; false if it is already queued. */
    public static boolean begin(int instance, RiftFloorplan plan) {
        for (Job j : QUEUE) if (j.instance == instance) return false;
        Job job = new Job(instance, plan, RiftPalette.of(plan.type()));
        for (RiftFloorplan.Placed room : plan.rooms()) {
            // room.x and room.y are 16-block cells, and room.y maps to world z. A room at (2, 1)
            // that is 2 cells wide and 1 deep covers x 32..63 and z 16..31, which is 512 columns.
            int x0 = room.x * CFWorld.RIFT_CELL;
            int z0 = room.y * CFWorld.RIFT_CELL;
            int w = room.width() * CFWorld.RIFT_CELL;
            int d = room.height() * CFWorld.RIFT_CELL;
            // The ceiling sits at 64 + height + 1, which is y 73 for normal rooms and y 83 for
            // vertical ones.
            int height = room.template.vertical() ? 18 : 8;
            for (int lx = 0; lx < w; lx++) {
                for (int lz = 0; lz < d; lz++) {
                    // Each room gets its own wall ring, so two rooms that touch have a wall two
                    // blocks thick between them.
                    boolean edge = lx == 0 || lz == 0 || lx == w - 1 || lz == d - 1;
                    job.columns.add(new long[] { x0 + lx, z0 + lz, height, edge ? 1 : 0 });
                }
            }
        }
        QUEUE.add(job);
        return true;
    }


    /**
     * Wipes an instance back to air so the next party gets fresh walls, by
     * clearing every non-air block in the carved height band.
     */
    public static void clear(ServerLevel level, int instance) {
        // This covers 192 x 192 blocks from the origin. Y 63..83 spans from the floor up to the
        // tallest ceiling.
        int ox = originX(instance);
        int span = 12 * 16;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < span; lx++) {
            for (int lz = 0; lz < span; lz++) {
                for (int y = 63; y <= 83; y++) {
                    p.set(ox + lx, y, lz);
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAG);
                }
            }
        }
    }

    /**
     * onTick is not static, so an instance of Events is what must be registered on the event bus.
     */
    public static final class Events {
        @SubscribeEvent
        public void onTick(ServerTickEvent.Post event) {
            tick(event.getServer());
        }
    }

    private static void tick(MinecraftServer server) {
        if (QUEUE.isEmpty()) return;
        ServerLevel level = server.getLevel(CFWorld.RIFT);
        // Without the Rift level, every queued job is dropped and isReady then reports those
        // instances as ready, even though they were never carved.
        if (level == null) {
            QUEUE.clear();
            return;
        }
        Job job = QUEUE.peek();
        if (job == null) return;

        int ox = originX(job.instance);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        int done = 0;
        while (job.next < job.columns.size() && done < COLUMNS_PER_TICK) {
            long[] col = job.columns.get(job.next++);
            done++;
            // Only x is offset by the instance origin, because instances are spaced along X only.
            int x = ox + (int) col[0];
            int z = (int) col[1];
            int height = (int) col[2];
            boolean edge = col[3] == 1;

            // The layers are floor at 63, walking surface at 64, wall or air at 65..64+height, and
            // ceiling above that.
            p.set(x, 63, z);
            level.setBlock(p, job.palette.floor(), FLAG);
            // The walking surface gets a trim ring along the room's edge.
            p.set(x, 64, z);
            level.setBlock(p, edge ? job.palette.floorTrim() : job.palette.floor(), FLAG);
            for (int y = 1; y <= height; y++) {
                p.set(x, 64 + y, z);
                // Interior columns are set to air so that leftover blocks inside the room are
                // cleared.
                level.setBlock(p, edge ? wallAt(job, y, height) : Blocks.AIR.defaultBlockState(), FLAG);
            }
            p.set(x, 64 + height + 1, z);
            level.setBlock(p, job.palette.ceiling(), FLAG);
        }
        // Returning here leaves the job at the head, and the next tick resumes from next.
        if (job.next < job.columns.size()) return;

        // Doors are punched only after every column is carved, so that later columns can't rebuild
        // a wall over an opening.
        if (!job.doorsPunched) {
            punchDoors(level, job, ox);
            job.doorsPunched = true;
        }
        QUEUE.poll();
    }

    /** Column decoration on the boundary ring: pillars at the top, lamp strip mid-height. */
    private static net.minecraft.world.level.block.state.BlockState wallAt(Job job, int y, int height) {
        // The pillar check comes first. The lamp row is y 4 for height 8 and y 9 for height 18.
        if (y == height) return job.palette.pillar();
        if (y == Math.max(2, height / 2)) return job.palette.lamp();
        return job.palette.wall();
    }

    /** Open a doorway through every shared wall and frame each exit. */
    private static void punchDoors(ServerLevel level, Job job, int ox) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < job.plan.rooms().size(); i++) {
            RiftFloorplan.Placed room = job.plan.rooms().get(i);
            for (RiftFloorplan.Door d : room.doors) {
                // Each door appears in both rooms' lists, so it is handled only from the lower
                // room index.
                if (d.to() < i) continue; // shared wall, carved once
                // Clear three blocks deep so neither room's wall survives
                // to block the opening.
                for (BlockPos at : doorColumns(ox, d)) {
                    p.set(at);
                    level.setBlock(p, Blocks.AIR.defaultBlockState(), FLAG);
                }
                // Replace the edge trim under the opening with plain floor.
                for (BlockPos at : doorFloor(ox, d)) {
                    p.set(at);
                    level.setBlock(p, job.palette.floor(), FLAG);
                }
                frame(level, job, ox, d);
            }
        }
    }

    /** Every block of one doorway's opening, three columns wide. */
    static java.util.List<BlockPos> doorColumns(int ox, RiftFloorplan.Door d) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        // The cells share z, so they sit side by side along x. The opening then spans z, and its
        // depth runs along x.
        boolean alongX = d.cellZ() == d.otherZ();
        int cx = centreX(d);
        int cz = centreZ(d);
        // 3 wide by 4 high (y 65..68) by 3 deep gives 36 blocks, enough to cut through both rooms'
        // edge walls.
        for (int off = -DOOR_HALF_WIDTH; off <= DOOR_HALF_WIDTH; off++) {
            for (int y = 1; y <= DOOR_HEIGHT; y++) {
                for (int depth = -1; depth <= 1; depth++) {
                    int x = alongX ? cx + depth : cx + off;
                    int z = alongX ? cz + off : cz + depth;
                    out.add(new BlockPos(ox + x, 64 + y, z));
                }
            }
        }
        return out;
    }

    /** Floor blocks beneath one doorway's opening. */
    private static java.util.List<BlockPos> doorFloor(int ox, RiftFloorplan.Door d) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        boolean alongX = d.cellZ() == d.otherZ();
        int cx = centreX(d);
        int cz = centreZ(d);
        for (int off = -DOOR_HALF_WIDTH; off <= DOOR_HALF_WIDTH; off++) {
            for (int depth = -1; depth <= 1; depth++) {
                int x = alongX ? cx + depth : cx + off;
                int z = alongX ? cz + off : cz + depth;
                // These are y 64 blocks, where the edge trim was laid.
                out.add(new BlockPos(ox + x, 64, z));
            }
        }
        return out;
    }

    private static int centreX(RiftFloorplan.Door d) {
        // This is the midpoint of the two cell centres, in blocks relative to the origin. Cells 2
        // and 3 give 48, the boundary between them, so a depth of -1..1 covers both edge columns
        // 47 and 48. When both cells share this axis, cell 1 gives 24, its middle.
        return (int) (((d.cellX() + 0.5 + d.otherX() + 0.5) / 2.0) * 16);
    }

    private static int centreZ(RiftFloorplan.Door d) {
        return (int) (((d.cellZ() + 0.5 + d.otherZ() + 0.5) / 2.0) * 16);
    }

    /** A ring of door frame around the opening, open at the floor for walking through. */
    private static void frame(ServerLevel level, Job job, int ox, RiftFloorplan.Door d) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        boolean alongX = d.cellZ() == d.otherZ();
        int cx = centreX(d);
        int cz = centreZ(d);
        // y 0 is the walking surface and y 5 the lintel row just above the 4-high opening. The
        // sides sit at offset ±2, beyond the 3-wide opening.
        for (int y = 0; y <= DOOR_HEIGHT + 1; y++) {
            for (int side = -DOOR_HALF_WIDTH - 1; side <= DOOR_HALF_WIDTH + 1; side++) {
                // Only the sides and the lintel, and only where a block already stands.
                boolean rim = Math.abs(side) == DOOR_HALF_WIDTH + 1 || y == DOOR_HEIGHT + 1;
                if (rim) {
                    int x = alongX ? cx : cx + side;
                    int z = alongX ? cz + side : cz;
                    p.set(ox + x, 64 + y, z);
                    // Existing blocks are only recoloured, so the cleared opening stays air.
                    if (!level.getBlockState(p).isAir()) level.setBlock(p, job.palette.doorFrame(), FLAG);
                }
            }
        }
    }

    /**
     * Open or close one doorway's opening: air when open, the palette's door
     * frame block when closed.
     */
    public static void setDoor(ServerLevel level, int instance, RiftType type,
            RiftFloorplan.Door door, boolean open) {
        // Only the 36 opening blocks are touched. The floor under the doorway is left as it is.
        RiftPalette palette = RiftPalette.of(type);
        net.minecraft.world.level.block.state.BlockState fill =
                open ? Blocks.AIR.defaultBlockState() : palette.doorFrame();
        int ox = originX(instance);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (BlockPos at : doorColumns(ox, door)) {
            p.set(at);
            level.setBlock(p, fill, FLAG);
        }
    }

    /**
     * Queued jobs and slots are forgotten without changing any blocks in the level.
     */
    public static void clearAll() {
        QUEUE.clear();
        TAKEN.clear();
    }
}
