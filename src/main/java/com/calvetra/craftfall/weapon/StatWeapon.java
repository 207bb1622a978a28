package com.calvetra.craftfall.weapon;

/**
 * A weapon with a readable base damage that scales with level.
 */
public interface StatWeapon {

    /**
     * The weapon's base damage.
     */
    float getBaseDamage();

    /**
     * Extra damage per level: a fixed fraction of the base damage.
     */
    default float levelScaling() {
        // 1.85% of base damage per level. A base of 20 gives 0.37 per level.
        return getBaseDamage() * 0.0185f;
    }

    /**
     * Whether this weapon attacks in melee. Ranged weapons return false.
     */
    default boolean strikesInMelee() {
        return true;
    }

    /**
     * Cooldown multiplier: 1.0 is the default rhythm, lower is faster.
     */
    default float attackSpeed() {
        return 1.0f;
    }

    /**
     * Whether this weapon keeps its distance; the inverse of {@link #strikesInMelee}.
     */
    default boolean skirmisher() {
        // Derived from strikesInMelee, so overriding that one method is enough to keep both in
        // agreement.
        return !strikesInMelee();
    }
}
