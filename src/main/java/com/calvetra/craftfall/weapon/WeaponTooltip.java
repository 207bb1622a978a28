/*
 * Builds the gray damage line shared by StatWeapon tooltips, using the player level held in
 * CFHudState.
 */
package com.calvetra.craftfall.weapon;

import com.calvetra.craftfall.client.CFHudState;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/** Builds the damage line for weapon tooltips, including level scaling above level 1. */
public class WeaponTooltip {
    public static Component damageLine(StatWeapon weapon) {
        float base = weapon.getBaseDamage();
        int level = CFHudState.level;
        // Adds one scaling step per level, so base 10 with scaling 0.5 at level 4 gives 12. At
        // level 1 or below only the base is printed, and %.0f rounds both figures.
        float effective = base + level * weapon.levelScaling();
        String text = level > 1
                ? String.format("%.0f base damage  (%.0f before bonuses)", effective, base)
                : String.format("%.0f base damage", base);
        return Component.literal(text).withStyle(ChatFormatting.GRAY);
    }
}
