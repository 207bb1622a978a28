package com.calvetra.craftfall.tutorial;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Builds and clears the enclosed room each tutorial session plays in.
 *
 * <p>Every room has the same layout around its own origin on the x axis, so
 * props can be placed at fixed offsets from {@link #centre}.
 */
public final class TutorialArea {

    private TutorialArea() {
    }

    /** Tag carried by every entity a tutorial step spawns. */
    private static final String PROP_TAG = "craftfall_tutorial_prop";

    /** Block update flag used for every write: notify clients only. */
    private static final int FLAG = 2;

    /** Half the room's width. */
    private static final int HALF = 20;
    /** Wall height above the floor. */
    private static final int WALL = 8;
    /** Y level of the floor. */
    private static final int FLOOR_Y = 64;

    /**
     * Removes tagged props and dropped items from the room and clears the
     * copper node spot.
     */
    public static void clearProps(ServerLevel level, TutorialSession s) {
        int ox = s.originX();
        // The box runs from two blocks below the floor to two above the wall top, and z is centred
        // on 0 in every room. For example, an origin of 512 gives x 492..532, y 62..74 and z
        // -20..20.
        AABB box = new AABB(ox - HALF, FLOOR_Y - 2, -HALF, ox + HALF, FLOOR_Y + WALL + 2, HALF);
        for (Entity e : level.getEntities((Entity) null, box,
                x -> x.getTags().contains(PROP_TAG) || x instanceof ItemEntity)) {
            e.discard();
        }
        // Resetting the node spot to air means a copper node from an earlier step does not survive
        // into the next one.
        level.setBlock(nodeSpot(s), Blocks.AIR.defaultBlockState(), FLAG);
    }

    /** Where the copper node goes for this room. */
    public static BlockPos nodeSpot(TutorialSession s) {
        // This is three blocks along +x from the centre, at y 65.
        return centre(s).offset(3, 0, 0);
    }

    /**
     * Builds the room: a quartz floor, deepslate brick walls {@code WALL} blocks
     * high and a deepslate brick roof above them; the inside is cleared to air.
     */
    public static void build(ServerLevel level, TutorialSession s) {

        // Remove leftovers from a previous visit.
        clearProps(level, s);

        int ox = s.originX();

        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = -HALF; x <= HALF; x++) {
            for (int z = -HALF; z <= HALF; z++) {
                // Only the outermost ring, where x or z is ±20, becomes wall, so the room spans 41
                // blocks on each side including both edges.
                boolean wall = x == -HALF || x == HALF || z == -HALF || z == HALF;
                p.set(ox + x, FLOOR_Y, z);
                level.setBlock(p, Blocks.QUARTZ_BLOCK.defaultBlockState(), FLAG);
                // The floor is at y 64, columns y 65..72 are air or wall, and the roof is at y 73.
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + WALL; y++) {
                    p.set(ox + x, y, z);
                    level.setBlock(p, wall ? Blocks.DEEPSLATE_BRICKS.defaultBlockState()
                            : Blocks.AIR.defaultBlockState(), FLAG);
                }
                // The roof covers every column, including the tops of the walls.
                p.set(ox + x, FLOOR_Y + WALL + 1, z);
                level.setBlock(p, Blocks.DEEPSLATE_BRICKS.defaultBlockState(), FLAG);
            }
        }
    }

    /** The centre of this player's room, one block above the floor. */
    public static BlockPos centre(TutorialSession s) {
        // z is always 0, so rooms differ only by originX.
        return new BlockPos(s.originX(), FLOOR_Y + 1, 0);
    }
}
