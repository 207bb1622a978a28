package com.calvetra.craftfall.world;

/**
 * Seeded value noise over a grid of stateless hash values.
 */
public class FrontierNoise {
    private final long seed;

    public FrontierNoise(long seed) {
        this.seed = seed;
    }

    /**
     * Returns 0 to 1, fixed for a given seed, lattice point and octave. The octave separates the
     * layers.
     */
    private double at(int x, int z, int octave) {
        long h = seed;
        h = (h * 6364136223846793005L) + ((long) x * 1442695040888963407L);
        h ^= h >>> 29;
        h = (h * 6364136223846793005L) + ((long) z * 3935559000370003845L);
        h ^= h >>> 32;
        h = (h * 6364136223846793005L) + ((long) octave * 2862933555777941757L);
        h ^= h >>> 27;
        return ((h >>> 11) & 0x1f_ffff_ffff_ffffL) / 9007199254740991.0;
    }

    private static double smooth(double t) {
        // Perlin's quintic: zero first and second derivative at lattice points
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    /** Bilinear-smoothed value noise at {@code scale} blocks per lattice cell. */
    public double sample(double x, double z, double scale, int octave) {
        final double sx = x / scale;
        final double sz = z / scale;
        // Math.floor, not a cast, so -0.5 maps to cell -1 with fraction 0.5.
        final int x0 = (int) Math.floor(sx);
        final int z0 = (int) Math.floor(sz);
        final double fx = smooth(sx - x0);
        final double fz = smooth(sz - z0);
        final double a = at(x0, z0, octave);
        final double b = at(x0 + 1, z0, octave);
        final double c = at(x0, z0 + 1, octave);
        final double d = at(x0 + 1, z0 + 1, octave);
        final double top = a + (b - a) * fx;
        final double bottom = c + (d - c) * fx;
        return top + (bottom - top) * fz;
    }

    /**
     * Height field: rolling base relief plus detail octaves, with sparse
     * peaks where a low-frequency mask exceeds 0.72.
     */
    public double height(double x, double z) {
        // Ranges: rolling 0–12, detail 0–5, fine 0–2 and peaks 0–62, so heights span 0 to 81.
        final double rolling = sample(x, z, 140, 1) * 12;
        final double detail = sample(x, z, 48, 2) * 5;
        final double fine = sample(x, z, 17, 3) * 2;
        final double mask = sample(x, z, 260, 4);
        double peaks = 0;
        if (mask > 0.72) {
            // Strength rises from 0 at the threshold to 1 at mask 1.0. The 1.6 power softens the
            // onset.
            final double strength = (mask - 0.72) / 0.28;
            peaks = Math.pow(strength, 1.6) * sample(x, z, 90, 5) * 62;
        }
        return rolling + detail + fine + peaks;
    }
}
