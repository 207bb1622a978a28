/*
 * Defines each playable class with its lookup id, display name, chat colour, description and a
 * difficulty rating that carries its own label and colour, and resolves stored ids back to
 * classes.
 */
package com.calvetra.craftfall.player;

import net.minecraft.ChatFormatting;

/**
 * The playable classes, plus NONE for a player who has not chosen one yet.
 */
public enum PlayerClass {
    /**
     * NONE has an empty blurb and is what byId falls back to, so an unknown id never yields null.
     */
    NONE("none", "Unchosen", ChatFormatting.GRAY, "", Difficulty.EASY),
    FIGHTER("fighter", "Warrior", ChatFormatting.RED,
            "Close range. The highest melee damage, and the sturdiest of them all.", Difficulty.EASY),
    RANGER("ranger", "Ranger", ChatFormatting.GREEN,
            "Keeps its distance. Bows fire continuously with no ammo.", Difficulty.MEDIUM),
    SUMMONER("summoner", "Summoner", ChatFormatting.LIGHT_PURPLE,
            "Fights through minions. Weakest on its own, strongest with a full conclave.", Difficulty.HARD),
    MAGE("mage", "Mage", ChatFormatting.BLUE,
            "Casts at range. Fragile up close, devastating with room to work.", Difficulty.EASY),
    ROGUE("rogue", "Rogue", ChatFormatting.DARK_AQUA,
            "Throws its own axes. Two inputs, no abilities, all timing.", Difficulty.MEDIUM);

    /** How much each class demands. */
    public enum Difficulty {
        EASY("Easy", ChatFormatting.GREEN),
        MEDIUM("Medium", ChatFormatting.YELLOW),
        HARD("Hard", ChatFormatting.RED);

        public final String display;
        public final ChatFormatting color;

        Difficulty(String display, ChatFormatting color) {
            this.display = display;
            this.color = color;
        }
    }

    /**
     * The lookup key for byId, which can differ from display: FIGHTER's id is "fighter" but it
     * shows as "Warrior".
     */
    public final String id;
    public final String display;
    public final ChatFormatting color;
    public final String blurb;
    public final Difficulty difficulty;

    PlayerClass(String id, String display, ChatFormatting color, String blurb, Difficulty difficulty) {
        this.id = id;
        this.display = display;
        this.color = color;
        this.blurb = blurb;
        this.difficulty = difficulty;
    }

    /**
     * Compares ids without regard to case: "Fighter" gives FIGHTER, but "Warrior" or null gives
     * NONE, because display names are not matched.
     */
    public static PlayerClass byId(String id) {
        for (PlayerClass c : values()) if (c.id.equalsIgnoreCase(id)) return c;
        return NONE;
    }
}
