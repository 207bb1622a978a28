/*
 * Lists the weapon effects an item can carry, each with a display label, colour and one line of
 * description text, plus lookup by constant name and the set of effects that can be rolled.
 * Nothing in this enum carries out the behaviour its descriptions state.
 */
package com.calvetra.craftfall.crucible;

import net.minecraft.ChatFormatting;

public enum WeaponEffect {
    NONE("", ChatFormatting.GRAY, ""),
    FROSTY("Frosty", ChatFormatting.AQUA, "Struck enemies stop dead for a moment"),
    LEECHING("Leeching", ChatFormatting.RED, "Returns 3% of damage dealt as health"),
    RADIANT("Radiant", ChatFormatting.YELLOW, "Every hit bursts in a small area"),
    RAGE("Rage", ChatFormatting.DARK_RED, "+50% primary damage, +30% ability damage"),
    CRYSTALLINE("Crystalline", ChatFormatting.LIGHT_PURPLE, "Double damage dealt, double damage taken"),

    VENOMOUS("Venomous", ChatFormatting.DARK_GREEN, "Stacking poison, harsher with every hit"),
    THUNDERING("Thundering", ChatFormatting.YELLOW, "Hits arc to a nearby enemy"),
    RAVENOUS("Ravenous", ChatFormatting.GOLD, "Harder against wounded enemies"),
    GHOSTLY("Ghostly", ChatFormatting.WHITE, "Briefly unseen and quick after a hit"),
    EMBER("Ember", ChatFormatting.GOLD, "Sets targets smouldering"),
    GRAVITIC("Gravitic", ChatFormatting.DARK_PURPLE, "Drags struck enemies toward the impact"),
    SIPHONING("Siphoning", ChatFormatting.DARK_AQUA, "Kills shave time off your cooldowns");

    public final String label;
    public final ChatFormatting color;
    public final String description;

    WeaponEffect(String label, ChatFormatting color, String description) {
        this.label = label;
        this.color = color;
        this.description = description;
    }

    /**
     * Case-sensitive match on the constant name; anything unmatched, an empty string included,
     * returns NONE.
     */
    public static WeaponEffect byName(String name) {
        for (WeaponEffect e : values()) {
            if (e.name().equals(name)) return e;
        }
        return NONE;
    }

    /** Every effect except NONE. */
    public static WeaponEffect[] rollable() {
        // Skips index 0, so NONE must stay the first constant; with the thirteen constants
        // declared, the result holds the other twelve in declaration order, in a fresh array on
        // each call.
        WeaponEffect[] all = values();
        WeaponEffect[] out = new WeaponEffect[all.length - 1];
        System.arraycopy(all, 1, out, 0, out.length);
        return out;
    }
}
