package com.calvetra.craftfall.boss;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** Once a second, a player standing on a marked magma column takes a share
 * of their max health as magic damage. Scaled to max HP rather than flat,
 * so it matters at any level. */
public final class MagmaBurn {

    /** Share of max health taken per second of standing on the marks. */
    public static final float PERCENT_PER_SECOND = 0.05f;

    /**
     * 20 ticks, one hit per second at the normal tick rate.
     */
    private static final long INTERVAL = 20;

    private static final Map<UUID, Long> LAST = new HashMap<>();

    /** @param floor  Y of the magma floor blocks
     *  @param marks  whether a column is marked, answered by the encounter */
    public static void tick(ServerLevel level, Iterable<ServerPlayer> players, int floor, MarkTest marks) {
        long now = level.getGameTime();
        for (ServerPlayer p : players) {
            // Exempt players are never recorded, so they carry no cooldown.
            if (!p.isAlive() || p.isSpectator() || p.isCreative()) continue;
            // Only players standing on the floor, not above or below it.
            if (p.getY() < floor + 0.9 || p.getY() > floor + 1.6) continue;
            // Math.floor keeps negative coordinates right: x = -0.5 gives -1, where a plain cast
            // would give 0.
            int bx = (int) Math.floor(p.getX()), bz = (int) Math.floor(p.getZ());
            // The column must be marked and still be magma.
            if (!marks.marked(bx, bz) || !level.getBlockState(new BlockPos(bx, floor, bz)).is(Blocks.MAGMA_BLOCK)) continue;
            Long last = LAST.get(p.getUUID());
            // If game time has gone backwards (now < last), the cooldown is ignored rather than
            // stalling.
            if (last != null && now - last < INTERVAL && now >= last) continue;
            LAST.put(p.getUUID(), now);

            // Magic damage, so armour does not reduce it.
            p.hurt(level.damageSources().magic(), p.getMaxHealth() * PERCENT_PER_SECOND);
        }
        // Clearing drops every cooldown, so a player may be hit again before a full second has
        // passed.
        if (LAST.size() > 256) LAST.clear();
    }

    /** Answers {@link #tick}'s column question. */
    public interface MarkTest {
        boolean marked(int x, int z);
    }

    private MagmaBurn() {}
}
