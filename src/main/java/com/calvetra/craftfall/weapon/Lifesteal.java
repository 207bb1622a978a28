package com.calvetra.craftfall.weapon;

/**
 * A weapon that heals its wielder for a fraction of the damage it deals.
 */
public interface Lifesteal {
    /** Fraction of damage returned as healing. */
    float lifestealFraction();
}
