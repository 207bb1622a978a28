package com.calvetra.craftfall.boss;

import com.calvetra.craftfall.parry.ParrySystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Boss floor attacks: paint a square with a marker block and land a hit on
 * it a moment later, then put the floor back.
 */
public class BossTelegraph {

    /** A square mid-telegraph. */
    public record Strike(int x, int z, int radius, int landsAt, float damage,
                         Map<BlockPos, BlockState> was) {}

    private final ServerLevel level;
    private final int floorY;
    private final BlockState mark;

    private final List<Strike> pending = new ArrayList<>();

    public BossTelegraph(ServerLevel level, int floorY, Block mark) {
        this.level = level;
        this.floorY = floorY;
        this.mark = mark.defaultBlockState();
    }

    /**
     * Paint a square and schedule it to land. Paint remembers what it
     * covered and puts it back when the square resolves.
     */
    public void telegraph(int x, int z, int radius, int now, int delay, float damage) {
        // The floor is painted now, when the strike is queued, not when it lands.
        pending.add(new Strike(x, z, radius, now + delay, damage, paint(x, z, radius)));
    }

    /** True when no square is pending. */
    public boolean isEmpty() {
        return pending.isEmpty();
    }

    /** Is this point in a painted square right now? */
    public boolean marked(double x, double z) {
        // A point is inside when both axis distances are within the radius: radius 2 covers a 5x5
        // square, edges included.
        for (Strike s : pending)
            if (Math.abs(x - s.x()) <= s.radius() && Math.abs(z - s.z()) <= s.radius()) return true;
        return false;
    }

    /** Same check by block coordinate. */
    public boolean markedBlock(int bx, int bz) {
        for (Strike s : pending)
            if (Math.abs(bx - s.x()) <= s.radius() && Math.abs(bz - s.z()) <= s.radius()) return true;
        return false;
    }

    /** Burn whoever is standing in a painted square; only when the marker is magma. */
    public void burnStanding(List<ServerPlayer> players) {
        // Only magma markers burn standing players; other markers just show where the hit will
        // land.
        if (pending.isEmpty() || !mark.is(Blocks.MAGMA_BLOCK)) return;
        MagmaBurn.tick(level, players, floorY, this::markedBlock);
    }

    /** Land every painted square that has come due; return what landed. */
    public List<Strike> resolve(int now, List<ServerPlayer> players) {
        List<Strike> fired = new ArrayList<>();
        // warn players about squares that are about to land
        warn(now, players);
        List<Strike> due = new ArrayList<>();
        for (Strike s : new ArrayList<>(pending)) if (now >= s.landsAt()) due.add(s);
        // warn has already run, so countdowns update even on ticks where nothing lands.
        if (due.isEmpty()) return fired;
        pending.removeAll(due);

        // hit the players who stand inside it
        List<ServerPlayer> victims = new ArrayList<>(players);
        for (Strike s : due) {
            for (ServerPlayer p : victims) {
                if (Math.abs(Math.floor(p.getX()) - s.x()) <= s.radius()
                        && Math.abs(Math.floor(p.getZ()) - s.z()) <= s.radius()) {
                    // an open parry window turns the hit into a reward
                    if (ParrySystem.windowOpen(p, now)) {
                        ParrySystem.rewardZoneParry(p);
                    } else {
                        p.hurt(level.damageSources().magic(), s.damage());
                    }
                }
            }
            // The floor goes back only after the square's hits are dealt.
            restore(s);
            fired.add(s);
        }
        return fired;
    }

    /** For each player: how long until the nearest square covering them lands. */
    private void warn(int now, List<ServerPlayer> players) {
        for (ServerPlayer p : players) {
            // -1 stands for "no square covers this player" and is passed on as is.
            int soonest = -1;
            for (Strike s : pending) {
                if (Math.abs(Math.floor(p.getX()) - s.x()) > s.radius()
                        || Math.abs(Math.floor(p.getZ()) - s.z()) > s.radius()) continue;
                int left = s.landsAt() - now;
                // Overdue squares are skipped; they land later in this same resolve call.
                if (left < 0) continue;
                if (soonest < 0 || left < soonest) soonest = left;
            }
            DangerMarker.update(p, soonest);
        }
    }

    /** Put the paint back and drop the queue. */
    public void clear() {
        List<Strike> all = new ArrayList<>(pending);
        pending.clear();
        for (Strike s : all) restore(s);
        DangerMarker.clear();
    }

    // ---- the floor ----

    /** Recolour the floor in a square. */
    private Map<BlockPos, BlockState> paint(int x, int z, int radius) {
        Map<BlockPos, BlockState> was = new HashMap<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                BlockPos p = new BlockPos(x + dx, floorY, z + dz);
                BlockState here = level.getBlockState(p);
                // air and already-marked blocks are left alone
                if (here.isAir() || here.is(mark.getBlock())) continue;
                was.put(p, here);
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(p, mark, 3);
            }
        }
        return was;
    }

    private void restore(Strike s) {
        for (var e : s.was().entrySet()) {
            // only put back what still carries the marker
            if (!level.getBlockState(e.getKey()).is(mark.getBlock())) continue;
            // a square still pending over this block keeps the marker and restores it later
            Strike keep = null;
            for (Strike o : pending)
                if (Math.abs(e.getKey().getX() - o.x()) <= o.radius()
                        && Math.abs(e.getKey().getZ() - o.z()) <= o.radius()) keep = o;
            if (keep != null) {
                keep.was().putIfAbsent(e.getKey(), e.getValue());
                continue;
            }
            level.setBlock(e.getKey(), e.getValue(), 3);
        }
    }
}
