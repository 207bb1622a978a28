package com.calvetra.craftfall.client;

/**
 * Client-side particle density option. Lets a player scale the volume of the
 * particles this mod spawns; it is purely cosmetic.
 */
public class ParticleConfig {

    public enum Level {
        FULL("Full", 1.0f),
        REDUCED("Reduced", 0.5f),
        MINIMAL("Minimal", 0.2f),
        OFF("Own effects off", 0.0f);

        public final String label;
        public final float factor;

        Level(String label, float factor) {
            this.label = label;
            this.factor = factor;
        }
    }

    public static Level level = Level.FULL;

    /** Cycles to the next level and returns it. */
    public static Level cycle() {
        Level[] all = Level.values();
        // Wraps from OFF back to FULL.
        level = all[(level.ordinal() + 1) % all.length];
        return level;
    }

    /**
     * Scales a requested particle count. 0 means the call site should skip the
     * addParticle entirely; otherwise at least 1.
     */
    public static int scale(int requested) {
        if (level.factor >= 1.0f) {
            return requested;
        }
        if (level.factor <= 0.0f) {
            return 0;
        }
        // e.g. 3 at MINIMAL is 0.6 and rounds to 1; 1 at MINIMAL rounds to 0 but is raised to 1. A
        // request of 0 or less also yields 1 here.
        return Math.max(1, Math.round(requested * level.factor));
    }
}
