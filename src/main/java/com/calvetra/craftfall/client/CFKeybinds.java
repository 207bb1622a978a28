/*
 * Defines the mod's key mappings, each with a translation key and a default keyboard key, all
 * under one shared category. ABILITIES gathers the four numbered ability keys in order, so code
 * can reach a bind slot by index.
 */
package com.calvetra.craftfall.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public class CFKeybinds {
    /**
     * This category translation key is shared by every mapping here, so they are listed together
     * in the controls screen.
     */
    private static final String CATEGORY = "key.categories.craftfall";

    public static final KeyMapping CLASS_ABILITY = new KeyMapping(
            "key.craftfall.class_ability", InputConstants.Type.KEYSYM,
            InputConstants.KEY_R, CATEGORY);

    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.craftfall.open_menu", InputConstants.Type.KEYSYM,
            InputConstants.KEY_M, CATEGORY);

    public static final KeyMapping PARTICLES = new KeyMapping(
            "key.craftfall.particles", InputConstants.Type.KEYSYM,
            InputConstants.KEY_P, CATEGORY);

    public static final KeyMapping DASH = new KeyMapping(
            "key.craftfall.dash", InputConstants.Type.KEYSYM,
            InputConstants.KEY_F, CATEGORY);

    public static final KeyMapping ABILITY_1 = new KeyMapping(
            "key.craftfall.ability_1", InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z, CATEGORY);

    public static final KeyMapping ABILITY_2 = new KeyMapping(
            "key.craftfall.ability_2", InputConstants.Type.KEYSYM,
            InputConstants.KEY_X, CATEGORY);

    public static final KeyMapping ABILITY_3 = new KeyMapping(
            "key.craftfall.ability_3", InputConstants.Type.KEYSYM,
            InputConstants.KEY_C, CATEGORY);

    public static final KeyMapping ABILITY_4 = new KeyMapping(
            "key.craftfall.ability_4", InputConstants.Type.KEYSYM,
            InputConstants.KEY_V, CATEGORY);

    /** Toggles giant form. */
    public static final KeyMapping TOGGLE_GIANT = new KeyMapping(
            "key.craftfall.toggle_giant", InputConstants.Type.KEYSYM,
            InputConstants.KEY_G, CATEGORY);

    public static final KeyMapping SHIP_ACTION = new KeyMapping(
            "key.craftfall.ship_action", InputConstants.Type.KEYSYM,
            InputConstants.KEY_H, CATEGORY);

    /**
     * The order is the slot order: index 0 is ABILITY_1 (default Z) and index 3 is ABILITY_4
     * (default V).
     */
    public static final KeyMapping[] ABILITIES =
            { ABILITY_1, ABILITY_2, ABILITY_3, ABILITY_4 };
}
