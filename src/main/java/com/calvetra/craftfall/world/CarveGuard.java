package com.calvetra.craftfall.world;

import java.util.ArrayDeque;
import java.util.Queue;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Prevents nested chunk carving and runs deferred build jobs a few per server tick.
 */
public class CarveGuard {
    /**
     * Static and shared by every dimension, so a carve running in one blocks begin() everywhere
     * until end().
     */
    private static boolean carving = false;

    /**
     * Start carving. Returns false if another carve is already running.
     */
    public static boolean begin() {
        // Pair each successful begin() with end() in a finally. A missed end() refuses all carving
        // until reset().
        if (carving) return false;
        carving = true;
        return true;
    }

    /** Ends the current carve. */
    public static void end() {
        carving = false;
    }
    private static final Queue<Runnable> PENDING = new ArrayDeque<>();
    private static final int PER_TICK = 4;

    public static void later(Runnable job) {
        if (job != null) PENDING.add(job);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // At most PER_TICK jobs run per tick, in FIFO order. A throwing job is logged and the loop
        // moves on.
        for (int i = 0; i < PER_TICK; i++) {
            Runnable job = PENDING.poll();
            if (job == null) return;
            try {
                job.run();
            } catch (Exception e) {
                System.out.println("[Craftfall] deferred carve failed: " + e);
            }
        }
    }

    public static void reset() {
        carving = false;
        PENDING.clear();
    }
}
