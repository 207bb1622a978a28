package com.calvetra.craftfall.world;

import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.registry.CFEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** The lobby hall, carved when its chunks load in the lobby dimension. */
public class LobbyBuilder {
    private static final int FLAG = 50;

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Client-side levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(CFWorld.LOBBY)) return;
        int cx = event.getChunk().getPos().getMinBlockX();
        int cz = event.getChunk().getPos().getMinBlockZ();
        // Only build hall chunks.
        int half = 14;
        // Skips chunks whose 16-block span misses -16..16, the hall plus a two-block margin.
        if (cx > half + 2 || cx + 15 < -half - 2 || cz > half + 2 || cz + 15 < -half - 2) return;
        // Build only once (probe a floor block of the hall inside this chunk).
        if (!level.getBlockState(new BlockPos(Math.min(cx + 15, Math.max(cx, -half)),
                64, Math.min(cz + 15, Math.max(cz, -half)))).isAir()) return;
        // Re-entry guard around the carve.
        if (!CarveGuard.begin()) return;
        try {
            carve(level, cx, cz);
            // Spawn the host once the carve has finished.
            CarveGuard.later(() -> ensureHost(level));
        } finally {
            CarveGuard.end();
        }
    }

    private void carve(ServerLevel level, int minX, int minZ) {
        // Floor spans y 62..64, walls 65..73 and the ceiling 74.
        int half = 14, floor = 64, h = 9; // walls occupy floor+1..floor+h, ceiling above
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = minX; x < minX + 16; x++) for (int z = minZ; z < minZ + 16; z++) {
            if (Math.abs(x) > half || Math.abs(z) > half) continue;
            // The host stands on a quartz dais.
            boolean dais = Math.abs(x) <= 2 && z >= -12 && z <= -8;
            for (int y = 0; y < 3; y++) {
                p.set(x, floor - y, z);
                level.setBlock(p, y == 0 && dais ? Blocks.SMOOTH_QUARTZ.defaultBlockState()
                        : Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
            }
            // Solid outer wall.
            if (Math.abs(x) == half || Math.abs(z) == half) for (int y = 1; y <= h; y++) {
                p.set(x, floor + y, z); level.setBlock(p, Blocks.QUARTZ_BLOCK.defaultBlockState(), FLAG);
            }
            p.set(x, floor + h + 1, z); level.setBlock(p, Blocks.SMOOTH_QUARTZ.defaultBlockState(), FLAG);
            // Soft ceiling lighting grid (sparse so it stays atmospheric, not lit-up).
            int lx = Math.floorMod(x + 3, 6), lz = Math.floorMod(z + 3, 6);
            if (lx == 0 && lz == 0 && Math.abs(x) < half - 2 && Math.abs(z) < half - 2) {
                p.set(x, floor + h, z); level.setBlock(p, Blocks.SEA_LANTERN.defaultBlockState(), FLAG);
            }
        }
    }

    /**
     * Makes sure exactly one game-mode host stands in the hall: extra hosts are discarded, and
     * one is spawned on the dais if none exists.
     */
    public static void ensureHost(ServerLevel level) {
        // Covers the hall from floor to just below the ceiling.
        AABB box = new AABB(-14, 62, -14, 14, 73, 14);
        List<ModelPreview> existing = level.getEntitiesOfClass(ModelPreview.class, box,
                e -> "gamemode".equals(e.getInteraction()));
        // Keeps the first match and discards the others, then returns if one remains.
        for (int i = 1; i < existing.size(); i++) existing.get(i).discard();
        if (!existing.isEmpty()) return;
        var host = CFEntities.MODEL_PREVIEW.get().create(level);
        // create can return null. In that case no host is spawned.
        if (host == null) return;
        host.setModelName("angelic_being123");
        host.setModelScale(1.0F);
        host.setInteraction("gamemode");
        host.setOptions(ModelPreview.OPT_GROUND);
        host.setCustomName(Component.literal("Choose a mode")
                .withStyle(ChatFormatting.AQUA));
        host.setCustomNameVisible(true);
        host.moveTo(0.5, 65, -9.5, 0, 0);
        level.addFreshEntity(host);
    }
}
