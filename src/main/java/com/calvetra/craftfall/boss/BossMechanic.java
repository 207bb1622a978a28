/*
 * Lists the boss mechanics, each carrying a label, a warning line and a chat colour as public
 * final fields set once by the constructor. NONE stands for no mechanic. forBiome is the lookup by
 * biome id, and ENABLED is a compile-time false constant beside it.
 */
package com.calvetra.craftfall.boss;

import net.minecraft.ChatFormatting;

/**
 * Boss mechanics, each with the label, warning and colour shown to players.
 */
public enum BossMechanic {
    REGROWTH("Overgrowth", "It knits itself back together. Do not let up.", ChatFormatting.GREEN),
    VEILED("Veiled", "Steel passes through it. Only magic bites.", ChatFormatting.DARK_PURPLE),
    MELTDOWN("Meltdown", "Two minutes. Then the heat takes everyone.", ChatFormatting.GOLD),
    RIMEBOUND("Rimebound", "Magic freezes before it reaches. Use your hands.", ChatFormatting.AQUA),
    ENDLESS_MARCH("Endless March", "It never stops calling them up.", ChatFormatting.DARK_GRAY),
    CHOKING_ASH("Choking Ash", "The air around it is not survivable. Keep your distance.", ChatFormatting.GRAY),
    REFRACTION("Refraction", "Nothing lands until its guard breaks. Parry it.", ChatFormatting.AQUA),
    BLIGHT("Blight", "Nothing you call will come while it lives.", ChatFormatting.DARK_GREEN),
    SILENCE("Silence", "Your abilities will fail you, on and off.", ChatFormatting.DARK_BLUE),
    BULWARK("Bulwark", "Armoured past reason until something staggers it.", ChatFormatting.GRAY),
    BLOODLUST("Bloodlust", "Every wound it deals closes one of its own.", ChatFormatting.RED),
    MIRAGE("Mirage", "It is not alone, and it is not all of them.", ChatFormatting.LIGHT_PURPLE),
    LISTENER("The Listener", "It hears stillness. Keep moving.", ChatFormatting.DARK_AQUA),
    ENDLESS_SUMMER("Endless Summer", "Every moment it lives, it hits harder.", ChatFormatting.YELLOW),
    UNMAKING("Unmaking", "It takes something from you that does not come back easily.", ChatFormatting.DARK_RED),
    /**
     * NONE has an empty label and warning, so anything displaying a mechanic gets empty text for
     * it.
     */
    NONE("", "", ChatFormatting.GRAY);

    public final String label;
    public final String warning;
    /**
     * Colours repeat (AQUA twice, GRAY three times), so the colour alone does not identify a
     * mechanic.
     */
    public final ChatFormatting colour;

    BossMechanic(String label, String warning, ChatFormatting colour) {
        this.label = label; this.warning = warning; this.colour = colour;
    }

    /**
     * Switch for the boss mechanics; currently off.
     */
    public static final boolean ENABLED = false;

    /** No biome currently has a mechanic. */
    public static BossMechanic forBiome(String id) {
        // The id is never read, so every input, null included, yields NONE.
        return NONE;
    }
}
