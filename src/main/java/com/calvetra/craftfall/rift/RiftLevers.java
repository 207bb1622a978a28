package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.world.CFWorld;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The levers a group must find to lift a rift's boss lock.
 *
 * <p>Each lever sits in its own room, on a chiselled stone pedestal.</p>
 */
public final class RiftLevers {

    /** Where each floor's levers went, by instance. Real block positions, mapped to their room index. */
    private static final Map<Integer, Map<BlockPos, Integer>> PLACED = new HashMap<>();

    /** Raises a lever in each chosen room. */
    public static void place(ServerLevel level, RiftSession session, List<Integer> rooms) {
        // An empty list leaves any earlier map for this instance untouched.
        if (rooms.isEmpty()) {
            return;
        }
        Map<BlockPos, Integer> here = new HashMap<>();
        int ox = RiftCarver.originX(session.instance());
        for (int roomIndex : rooms) {
            RiftFloorplan.Placed room = session.plan().rooms().get(roomIndex);
            // A few blocks into the room's first cell, on a plinth.
            int x = ox + room.x * 16 + 4;
            // Grid x is shifted by the instance origin, and grid y becomes world z with no offset.
            // Example: a room at (2,3) with origin 2048 gives x 2084 and z 52.
            int z = room.y * 16 + 4;
            // The lever sits at y 65, with its pedestal at 64.
            BlockPos at = new BlockPos(x, 65, z);
            level.setBlock(at.below(), Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 34);
            level.setBlock(at, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), 34);
            here.put(at, roomIndex);
        }
        // Replaces any earlier map for this instance.
        PLACED.put(session.instance(), here);
    }

    public static void forget(int instance) {
        PLACED.remove(instance);
    }

    /** Forgets every floor's lever positions. */
    public static void clearAll() {
        PLACED.clear();
    }

    /**
     * A player used a block. Only levers placed on a rift floor count, and
     * only for a member of the session running on that floor.
     */
    @SubscribeEvent
    public void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }
        if (!(sp.level() instanceof ServerLevel level)
                || !level.dimension().equals(CFWorld.RIFT)) {
            return;
        }
        BlockPos at = event.getPos();
        if (!level.getBlockState(at).is(Blocks.LEVER)) {
            return;
        }
        // The instance is the lane: recover it from the column.
        int instance = Math.floorDiv(at.getX() + CFWorld.RIFT_SPACING / 2, CFWorld.RIFT_SPACING);
        Map<BlockPos, Integer> here = PLACED.get(instance);
        if (here == null) {
            return;
        }
        // Needs an exact position match, so only levers placed here count.
        Integer room = here.get(at);
        if (room == null) {
            return;
        }
        // Only a member of the session on this instance may pull it.
        for (RiftSession s : RiftSession.active()) {
            if (s.instance() != instance || !s.members().contains(sp.getUUID())) {
                continue;
            }
            s.pullLever(level, room, sp);
            // A lever that has been spent cannot be spent again.
            level.setBlock(at, Blocks.GLOWSTONE.defaultBlockState(), 34);
            // Also dropped from the map, so this position can no longer match.
            here.remove(at);
            return;
        }
    }
}
