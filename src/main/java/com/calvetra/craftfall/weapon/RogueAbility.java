package com.calvetra.craftfall.weapon;

import net.minecraft.ChatFormatting;

/**
 * The rogue's activatable abilities, each with a duration and a cooldown.
 */
public enum RogueAbility {
    /**
     * The only value for which active() is false. Its duration and cooldown are both zero.
     */
    NONE("", "", ChatFormatting.GRAY, 0, 0),

    HEAVY("Heavy Swing", "Throws hit twice as hard.", ChatFormatting.RED, 280, 280),

    VOLLEY("Volley", "Every throw becomes a fan of five.", ChatFormatting.GOLD, 260, 320),

    SEEKING("Hunt", "Axes steer onto whatever is nearest.", ChatFormatting.GREEN, 300, 300),

    ORBIT("Bulwark", "Thrown axes circle you, shredding what closes in.", ChatFormatting.AQUA, 360, 440),

    BLEED("Ruin", "Throws stack bleed that never stops climbing.", ChatFormatting.DARK_RED, 320, 360),

    CLEAVER("Skyfall", "One enormous axe, turning end over end.", ChatFormatting.LIGHT_PURPLE, 200, 400),

    REAPER("Horizon", "One enormous axe, flat and wide.", ChatFormatting.YELLOW, 200, 400),

    // All effects at once.
    EVERYTHING("Severance", "Every effect at once. Nothing near you survives.", ChatFormatting.WHITE, 240, 900);

    /** Display name. */
    public final String display;
    /** One-line description. */
    public final String blurb;
    /** Display colour. */
    public final ChatFormatting color;
    /** Ticks active once fired. */
    public final int duration;
    /** Cooldown in ticks, counted from activation. */
    public final int cooldown;

    RogueAbility(String display, String blurb, ChatFormatting color, int duration, int cooldown) {
        this.display = display;
        this.blurb = blurb;
        this.color = color;
        this.duration = duration;
        this.cooldown = cooldown;
    }

    public boolean active() { return this != NONE; }

    /** True if the running ability is this one or EVERYTHING. */
    public boolean covers(RogueAbility running) {
        // A check like HEAVY.covers(running) therefore also passes while EVERYTHING runs.
        return running == this || running == EVERYTHING;
    }
}
