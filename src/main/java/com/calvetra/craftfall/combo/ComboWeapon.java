package com.calvetra.craftfall.combo;

/**
 * A weapon that swings in combo chains: it declares its chain length, finisher
 * damage, swing particle and per-step damage scaling.
 */
public interface ComboWeapon {
    /** Particle drawn for every step of this chain and for the finisher flash. */
    net.minecraft.core.particles.ParticleOptions comboParticle();
    /** How much harder each successive swing hits, as a fraction of the base damage per step. */
    default float comboScaling() { return 0.12f; }

    /** Hits in one chain; the final hit is the finisher. */
    int comboLength();

    /** Base damage of the finisher strike — the devastating capstone of a good combo. */
    float finisherDamage();
}
