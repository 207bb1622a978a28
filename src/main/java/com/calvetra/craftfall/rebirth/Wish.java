/*
 * Lists the rewards a player can pick at rebirth; each carries the title and colour that
 * RebirthService.say prints, plus a description. The amounts themselves are applied in
 * RebirthService.grant, so the description text is not tied to them by any code.
 */
package com.calvetra.craftfall.rebirth;

import net.minecraft.ChatFormatting;

/**
 * What a rebirth can grant.
 */
public enum Wish {
    // Shortcuts the game.
    SKIP_HARDMODE("I wish to skip hardmode", "Begin again at level one with the Warden already behind you.", ChatFormatting.DARK_RED),
    SKIP_LEVELS("I wish to skip the climb", "Begin again at level fifty.", ChatFormatting.GREEN),

    // Cannot shortcut anything.
    MATERIALS("I wish for materials", "A great quantity of everything, from both halves of the game.", ChatFormatting.GOLD),
    /**
     * Matches grant's 5 + nextInt(11); changing one range means updating the other.
     */
    SHARDS("I wish for shards", "Five to fifteen shards, added to what you already hold.", ChatFormatting.AQUA),
    LUCK("I wish for fortune", "+50 luck. Permanent, and it stacks with every rebirth after this.", ChatFormatting.YELLOW),
    STRENGTH("I wish to be stronger", "A permanent lift to every stat you have. It stacks forever.", ChatFormatting.RED),
    FRONTIER("I wish the Frontier were kinder", "Its caches open more often, permanently, and it stacks.", ChatFormatting.LIGHT_PURPLE);

    public final String title;
    public final String blurb;
    public final ChatFormatting colour;

    Wish(String title, String blurb, ChatFormatting colour) {
        this.title = title;
        this.blurb = blurb;
        this.colour = colour;
    }
}
