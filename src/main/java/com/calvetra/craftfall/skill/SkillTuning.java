package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.player.PlayerClass;

/**
 * Global balance dials applied uniformly by cooldown: the class a pool
 * maps to, the damage multiplier and the shard cost.
 */
public final class SkillTuning {

    private SkillTuning() {}

    /** Pool name -> class routing. Unknown pools have no class. */
    public static com.calvetra.craftfall.player.PlayerClass classOf(String pathway) {
        // A switch on a null string throws. Pool names not listed here, such as "Duality:
        // Gauntlet", route to NONE, so only a pathway or the SUMMONING list can restrict them.
        return switch (pathway) {
            // Melee
            case "Edge", "Gauntlet", "Light: Melee", "Dark: Melee" ->
                    com.calvetra.craftfall.player.PlayerClass.FIGHTER;
            // Ranged
            case "Aurora", "Razor", "Light: Ranged", "Dark: Ranged" ->
                    com.calvetra.craftfall.player.PlayerClass.RANGER;
            // Summoning
            case "Choir", "Chorus", "Effigy", "Light: Summon", "Dark: Summon" ->
                    com.calvetra.craftfall.player.PlayerClass.SUMMONER;
            // Magic
            case "Halo", "Theory", "Continuum", "Light: Mage", "Dark: Mage" ->
                    com.calvetra.craftfall.player.PlayerClass.MAGE;
            // Rogue
            case "Ending", "Duality: Edge" ->
                    com.calvetra.craftfall.player.PlayerClass.ROGUE;
            default -> com.calvetra.craftfall.player.PlayerClass.NONE;
        };
    }

    /** Damage multiplier by cooldown: a longer cooldown hits harder. */
    public static double damageMultiplier(int cooldownTicks) {
        // Upper bounds are inclusive. For example, 20 ticks (1.0 s) gives 0.6, 21 ticks (1.05 s)
        // gives 1.2, and 100 ticks (5 s) gives 2.0.
        double s = cooldownTicks / 20.0;
        if (s <= 1) return 0.6;
        if (s <= 3) return 1.2;
        if (s <= 6) return 2.0;
        if (s <= 10) return 3.2;
        if (s <= 15) return 4.5;
        if (s <= 25) return 7.0;
        if (s <= 60) return 12.0;
        if (s <= 120) return 22.0;
        if (s <= 180) return 35.0;
        return 55.0;
    }

    /** Shard cost by cooldown — rises faster than the damage multiplier. */
    public static int shardCost(int cooldownTicks) {
        // Uses the same bands as damageMultiplier. For example, 5 s costs 90 against a 2.0
        // multiplier, and 60 s costs 700 against 12.0.
        double s = cooldownTicks / 20.0;
        if (s <= 1) return 15;
        if (s <= 3) return 40;
        if (s <= 6) return 90;
        if (s <= 10) return 160;
        if (s <= 15) return 260;
        if (s <= 25) return 400;
        if (s <= 60) return 700;
        if (s <= 120) return 1100;
        if (s <= 180) return 1600;
        return 2400;
    }
}
