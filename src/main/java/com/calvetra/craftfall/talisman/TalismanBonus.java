package com.calvetra.craftfall.talisman;

/**
 * What a set of carried talismans adds up to. Every field is signed: negative
 * values make a stat worse.
 */
public record TalismanBonus(
        float meleeMultiplier,
        float rangedMultiplier,
        float magicMultiplier,
        float summonMultiplier,
        float speedMultiplier,
        float bonusMaxHealth,
        boolean doubleJump,
        float critChance,
        float luck,
        /** Bonus attack speed as a fraction: {@code 0.10} adds 10%. */
        float attackSpeed,
        /** Extra projectiles per shot. */
        int extraProjectiles,
        /** Extra ricochet bounces. */
        int ricochet) {

    /**
     * All-zero bundle. Adding it with plus changes nothing, so it works as the starting value for
     * a sum.
     */
    public static TalismanBonus none() {
        return new TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 0, 0, 0, 0);
    }

    /** Melee and ranged multipliers plus speed, health and double jump. */
    public static TalismanBonus of(float melee, float ranged, float speed,
                                   float health, boolean doubleJump) {
        // Magic, summon, crit, luck and the skirmisher fields stay zero here.
        return new TalismanBonus(melee, ranged, 0, 0, speed, health, doubleJump, 0, 0, 0, 0, 0);
    }

    /** The "Skirmisher" upgrades: attack speed, extra projectiles and ricochet only. */
    public static TalismanBonus skirmisher(float attackSpeed, int extraProjectiles, int ricochet) {
        // Every other field is zero, so adding this bundle changes only those three stats.
        return new TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 0, attackSpeed, extraProjectiles, ricochet);
    }

    /** Sums two bundles. */
    public TalismanBonus plus(TalismanBonus o) {
        // Numeric fields add without clamping: two talismans at 0.10 melee give 0.20. Double jump
        // is ORed, so any one source grants it.
        return new TalismanBonus(meleeMultiplier + o.meleeMultiplier,
                rangedMultiplier + o.rangedMultiplier,
                magicMultiplier + o.magicMultiplier,
                summonMultiplier + o.summonMultiplier,
                speedMultiplier + o.speedMultiplier,
                bonusMaxHealth + o.bonusMaxHealth,
                doubleJump || o.doubleJump,
                critChance + o.critChance,
                luck + o.luck,
                attackSpeed + o.attackSpeed,
                extraProjectiles + o.extraProjectiles,
                ricochet + o.ricochet);
    }
}
