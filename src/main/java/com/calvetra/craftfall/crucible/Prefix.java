/*
 * Weapon prefixes, each with a display label and colour, a weight, and bonuses to damage, ability
 * damage, haste, health, movement speed and crit chance. Items store a prefix by its constant name
 * and get it back through byName, and describe turns the non-zero bonuses into one tooltip line.
 */
package com.calvetra.craftfall.crucible;

import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.ChatFormatting;

public enum Prefix {
    NONE("", ChatFormatting.GRAY, 0, 0f, 0f, 0f, 0f, 0f),

    /**
     * Weights step down 100, 60, 28, 10, 3, 1 as the colour moves from gray to aqua; fractional
     * bonuses such as 0.05 mean 5 percent, while bonusHealth is in whole health points.
     */
    STURDY("Sturdy", ChatFormatting.GRAY, 100, 0f, 0f, 0f, 25f, 0f),
    LIGHT("Light", ChatFormatting.GRAY, 100, 0f, 0f, 0f, 0f, 0.05f),
    HONED("Honed", ChatFormatting.GRAY, 100, 0.06f, 0f, 0f, 0f, 0f),
    BALANCED("Balanced", ChatFormatting.GRAY, 100, 0.04f, 0.04f, 0f, 10f, 0.02f),
    STRONG("Strong", ChatFormatting.GREEN, 60, 0.10f, 0f, 0f, 0f, 0f),
    QUICK("Quick", ChatFormatting.GREEN, 60, 0f, 0f, 0.12f, 0f, 0.06f),
    /**
     * KEEN and SAVAGE are the only constants passing a ninth, critChance argument; the rest go
     * through the eight-argument constructor, which sets it to 0.
     */
    KEEN("Keen", ChatFormatting.GREEN, 60, 0.08f, 0.05f, 0f, 0f, 0f, 0.10f),
    HEAVY("Heavy", ChatFormatting.GREEN, 60, 0.15f, 0f, 0f, 0f, -0.06f),
    WARDED("Warded", ChatFormatting.GREEN, 60, 0f, 0f, 0f, 60f, 0f),
    CRUEL("Cruel", ChatFormatting.BLUE, 28, 0.14f, 0f, 0f, 0f, 0f),
    PRECISE("Precise", ChatFormatting.BLUE, 28, 0f, 0.16f, 0f, 0f, 0f),
    SWIFT("Swift", ChatFormatting.BLUE, 28, 0.05f, 0f, 0.18f, 0f, 0.10f),
    ARCANE("Arcane", ChatFormatting.BLUE, 28, 0.08f, 0.14f, 0f, 20f, 0f),
    VAMPIRIC("Vampiric", ChatFormatting.BLUE, 28, 0.06f, 0f, 0f, 0f, 0f),
    SAVAGE("Savage", ChatFormatting.LIGHT_PURPLE, 10, 0.22f, 0f, 0f, -20f, 0f, 0.08f),
    BRUTAL("Brutal", ChatFormatting.LIGHT_PURPLE, 10, 0.26f, 0f, -0.10f, 0f, -0.08f),
    ETHEREAL("Ethereal", ChatFormatting.LIGHT_PURPLE, 10, 0.14f, 0.10f, 0.10f, 0f, 0.12f),
    RADIANT("Radiant", ChatFormatting.LIGHT_PURPLE, 10, 0.16f, 0.12f, 0f, 45f, 0f),
    TITANIC("Titanic", ChatFormatting.GOLD, 3, 0.32f, 0.10f, 0f, 90f, -0.10f),
    DIVINE("Divine", ChatFormatting.GOLD, 3, 0.25f, 0.25f, 0.12f, 40f, 0.06f),
    ETERNAL("Eternal", ChatFormatting.AQUA, 1, 0.30f, 0.30f, 0.20f, 120f, 0.10f),
    PERFECT("Perfect", ChatFormatting.AQUA, 1, 0.40f, 0.40f, 0.25f, 150f, 0.15f);

    public final String label;
    public final ChatFormatting color;
    public final int weight;
    public final float damage;
    public final float abilityDamage;
    public final float haste;
    public final float bonusHealth;
    public final float speed;
    public final float critChance;

    Prefix(String label, ChatFormatting color, int weight, float damage, float abilityDamage, float haste, float bonusHealth, float speed) {
        this(label, color, weight, damage, abilityDamage, haste, bonusHealth, speed, 0f);
    }

    Prefix(String label, ChatFormatting color, int weight, float damage, float abilityDamage, float haste, float bonusHealth, float speed, float critChance) {
        this.critChance = critChance;
        this.label = label;
        this.color = color;
        this.weight = weight;
        this.damage = damage;
        this.abilityDamage = abilityDamage;
        this.haste = haste;
        this.bonusHealth = bonusHealth;
        this.speed = speed;
    }

    /**
     * Joins non-zero bonuses with commas in the order damage, ability damage, cooldown speed
     * (haste), movement, then health, so HEAVY gives "+15% damage, -6% movement"; a prefix with
     * nothing to list, such as NONE, gives "no effect".
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        add(sb, damage, "damage");
        add(sb, abilityDamage, "ability damage");
        add(sb, haste, "cooldown speed");
        add(sb, speed, "movement");
        if (bonusHealth != 0f) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(bonusHealth > 0 ? "+" : "").append(Math.round(bonusHealth)).append(" health");
        }
        // VAMPIRIC's lifesteal text comes from StatSystem with a 0.01 argument and is appended
        // after its stat list.
        if (this == VAMPIRIC) sb.append(sb.length() > 0 ? ", " : "").append(StatSystem.lifestealText(0.01f));
        return sb.length() == 0 ? "no effect" : sb.toString();
    }

    /**
     * Shows a fraction as a rounded percent, with a plus only when positive because negatives
     * print their own minus: -0.08 becomes "-8% movement".
     */
    private static void add(StringBuilder sb, float v, String name) {
        if (v == 0f) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(v > 0 ? "+" : "").append(Math.round(v * 100)).append("% ").append(name);
    }

    /**
     * Matches the constant name, not the label, case-sensitively; unknown or empty names yield
     * NONE, never null.
     */
    public static Prefix byName(String name) {
        for (Prefix p : values()) {
            if (p.name().equals(name)) return p;
        }
        return NONE;
    }
}
