package com.calvetra.craftfall.mine;

import com.calvetra.craftfall.network.OreResultPayload;
import com.calvetra.craftfall.registry.CFBlocks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Finds how far the nearest node of a chosen ore is from a player.
 * <p>
 * The search is an expanding cube from the player, capped at {@link #RANGE} blocks. It only finds
 * nodes in loaded chunks.
 */
public class OreCompass {

    /**
     * A miss scans the full 193-wide cube, about 7.2 million block checks.
     */
    private static final int RANGE = 96;

    /** Ore id -> the node block scanned for. */
    public static final Map<String, Supplier<Block>> ORES = new LinkedHashMap<>();
    static {
        ORES.put("copper_node", CFBlocks.COPPER_NODE::get);
        ORES.put("ironvein_node", CFBlocks.IRONVEIN_NODE::get);
        ORES.put("viridis_node", CFBlocks.VIRIDIS_NODE::get);
        ORES.put("moonshard_node", CFBlocks.MOONSHARD_NODE::get);
        ORES.put("umbral_node", CFBlocks.UMBRAL_NODE::get);
        ORES.put("solarite_node", CFBlocks.SOLARITE_NODE::get);
        ORES.put("riftstone_node", CFBlocks.RIFTSTONE_NODE::get);
        ORES.put("gloomiron_node", CFBlocks.GLOOMIRON_NODE::get);
        ORES.put("duality_node", CFBlocks.DUALITY_NODE::get);
    }

    /** Scans for {@code oreId} around the player and sends back the distance to the nearest node (or -1). */
    public static void scan(ServerPlayer player, String oreId) {
        // An unknown ore id gets the same -1 reply as no node found.
        Supplier<Block> target = ORES.get(oreId);
        if (target == null || !(player.level() instanceof ServerLevel level)) {
            send(player, oreId, -1);
            return;
        }
        Block block = target.get();
        BlockPos origin = player.blockPosition();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Expand shell by shell so the first hit on a shell is (roughly) the nearest one.
        for (int r = 1; r <= RANGE; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Keeps only the outer surface of cube r, since smaller shells already
                        // covered the inside. Shell 1 has 27 - 1 = 26 cells.
                        if (Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz))) != r) continue;
                        p.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                        // isLoaded is checked first, so the scan never loads a chunk.
                        if (level.isLoaded(p) && level.getBlockState(p).is(block)) {
                            // Shells follow the largest axis offset, while the reported distance
                            // is straight-line. Example: a node at (2,2,2), about 3.5 away, is
                            // found before one at (3,0,0), 3 away.
                            send(player, oreId, (int) Math.round(Math.sqrt(origin.distSqr(p))));
                            return;
                        }
                    }
                }
            }
        }
        send(player, oreId, -1);
    }

    private static void send(ServerPlayer player, String oreId, int distance) {
        PacketDistributor.sendToPlayer(player, new OreResultPayload(oreId, distance));
    }
}
