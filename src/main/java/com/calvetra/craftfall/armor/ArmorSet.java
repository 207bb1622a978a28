/*
 * Fixes each armor set's display name, tooltip color and full-set bonuses as constant fields, with
 * bonusText turning them into a tooltip summary. Every constant passes ten values in fixed order:
 * name, color, health, melee, ranged, magic and summon multipliers, speed, knockback resistance
 * and regen per second. ArmorSetManager reads these fields when a full set is worn and also scales
 * per-piece luck and crit by ordinal, so declaration order is part of the balance.
 */
package com.calvetra.craftfall.armor;

import net.minecraft.ChatFormatting;

public enum ArmorSet {
    /**
     * The zero set returned when no full set is worn; ordinal 0 means its pieces would add no luck
     * or crit.
     */
    NONE("", ChatFormatting.GRAY, 0, 0, 0, 0, 0, 0, 0, 0),
    SCRAPPLATE("Scrapplate", ChatFormatting.GRAY, 30, 0, 0, 0, 0, 0, 0.5f, 0),
    IRONVEIN("Quarrite", ChatFormatting.WHITE, 50, 0.20f, 0, 0, 0, 0, 0.20f, 0),
    VERDANT("Verdant Weave", ChatFormatting.GREEN, 40, 0, 0.25f, 0, 0, 0.15f, 0, 0),
    MOONSTEEL("Moonsteel Regalia", ChatFormatting.AQUA, 80, 0.15f, 0.15f, 0.15f, 0.15f, 0, 0.10f, 4),
    TEMPERED("Tempered Plate", ChatFormatting.GRAY, 110, 0.06f, 0.06f, 0.06f, 0.06f, 0.02f, 0.10f, 1),
    RUNED("Runed Mail", ChatFormatting.DARK_AQUA, 140, 0.09f, 0.09f, 0.09f, 0.09f, 0.04f, 0.15f, 2),
    WARDED("Warded Aegis", ChatFormatting.BLUE, 180, 0.12f, 0.12f, 0.12f, 0.12f, 0.05f, 0.35f, 2),
    SANCTIFIED("Sanctified Raiment", ChatFormatting.YELLOW, 215, 0.15f, 0.15f, 0.15f, 0.15f, 0.07f, 0.20f, 4),
    REVENANT("Revenant Shroud", ChatFormatting.DARK_PURPLE, 255, 0.19f, 0.19f, 0.19f, 0.19f, 0.09f, 0.20f, 5),
    ASTRAL("Astral Vestments", ChatFormatting.LIGHT_PURPLE, 300, 0.23f, 0.23f, 0.23f, 0.23f, 0.12f, 0.25f, 6),
    PARAGON("Paragon Warplate", ChatFormatting.GOLD, 360, 0.28f, 0.28f, 0.28f, 0.28f, 0.14f, 0.40f, 8),
    LIGHT("Solar Panoply", ChatFormatting.YELLOW, 430, 0.33f, 0.33f, 0.33f, 0.33f, 0.18f, 0.35f, 14),
    DARK("Umbral Panoply", ChatFormatting.DARK_PURPLE, 470, 0.40f, 0.40f, 0.40f, 0.40f,
            0.14f, 0.50f, 6),
    DUALITY("Duality Regalia", ChatFormatting.WHITE, 620, 0.50f, 0.50f, 0.50f, 0.50f, 0.22f, 0.60f, 18),
    /**
     * Ordinal follows position, not stats: this constant is ordinal 15, so each piece gives 15 ×
     * 0.6 = 9.0 luck in ArmorSetManager.
     */
    PRISMATIC("Prismatic Weave", ChatFormatting.AQUA, 410, 0.31f, 0.31f, 0.31f, 0.31f, 0.17f, 0.35f, 12),
    STARFALL("Starfall Mantle", ChatFormatting.YELLOW, 630, 0.51f, 0.51f, 0.51f, 0.51f, 0.23f, 0.60f, 18),
    ETERNAL("Eternal Bulwark", ChatFormatting.GREEN, 980, 0.78f, 0.78f, 0.78f, 0.78f, 0.32f, 0.80f, 24),
    /**
     * Multipliers here exceed 1; bonusText gives "+2100 health, +165% all damage, +55% speed, +34
     * regen/s".
     */
    GODSLAYER("Godslayer Regalia", ChatFormatting.LIGHT_PURPLE, 2100, 1.65f, 1.65f, 1.65f,
            1.65f, 0.55f, 1.20f, 34);

    public final String display;
    public final ChatFormatting color;
    /**
     * Added for the full set; a single piece gives one eighth of it, matching
     * ArmorSetManager.pieceHealth's 0.25 × 0.5.
     */
    public final float bonusHealth;
    public final float melee;     // all weapon damage multiplier
    public final float ranged;   // ranged damage multiplier
    public final float magic;    // magic damage multiplier
    public final float summon;   // summon damage multiplier
    /**
     * Applied by ArmorSetManager as a multiplier on base movement speed.
     */
    public final float speed;
    /**
     * Applied by ArmorSetManager as a flat value added to knockback resistance.
     */
    public final float knockbackResist;
    public final float regenPerSecond;  // set-only passive regen

    ArmorSet(String display, ChatFormatting color, float bonusHealth,
             float melee, float ranged, float magic, float summon, float speed, float knockbackResist,
             float regenPerSecond) {
        this.display = display;
        this.color = color;
        this.bonusHealth = bonusHealth;
        this.melee = melee;
        this.ranged = ranged;
        this.magic = magic;
        this.summon = summon;
        this.speed = speed;
        this.knockbackResist = knockbackResist;
        this.regenPerSecond = regenPerSecond;
    }

    /** Human-readable summary of the set's non-zero bonuses, for tooltips. */
    public String bonusText() {
        StringBuilder sb = new StringBuilder();
        if (bonusHealth != 0) sb.append("+").append(Math.round(bonusHealth)).append(" health");
        // Only melee is listed as damage; ranged, magic, summon and knockback resistance never
        // appear, so VERDANT reads "+40 health, +15% speed".
        int dmg = Math.round(melee * 100);
        if (dmg != 0) {
            if (!sb.isEmpty()) sb.append(", ");
            sb.append("+").append(dmg).append("% all damage");
        }
        if (speed != 0) {
            if (!sb.isEmpty()) sb.append(", ");
            sb.append("+").append(Math.round(speed * 100)).append("% speed");
        }
        if (regenPerSecond != 0) {
            if (!sb.isEmpty()) sb.append(", ");
            sb.append("+").append(Math.round(regenPerSecond)).append(" regen/s");
        }
        // Returns the fallback only when every listed bonus is zero or rounds to zero, as for
        // NONE.
        return sb.isEmpty() ? "no set bonus" : sb.toString();
    }
}
