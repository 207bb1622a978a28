/*
 * Defines the fixed set of Riven foe roles, each carrying a display name, a render scale, a body
 * build, a combat tactic and a chat colour. RivenFoe stores a role as its ordinal in a synced
 * byte, saves that byte, and turns it back into a role with byId. It then chooses its AI goals
 * from the role's tactic. Because roles travel by ordinal, reordering or inserting constants
 * changes which role an already saved or synced number means.
 */
package com.calvetra.craftfall.entity;

import java.util.Locale;

import net.minecraft.ChatFormatting;

/**
 * Every Riven face a foe can wear. The role fixes the display name, the scale,
 * the physique and the fighting tactic. {@link #CHOIR} is one of the bosses.
 */
public enum FoeRole {
    THRALL("Thrall", 0.95f, Build.LEAN, Tactic.WALKER, ChatFormatting.GRAY),
    BRUTE("Brute", 1.25f, Build.HEAVY, Tactic.WALKER, ChatFormatting.GRAY),
    STALKER("Stalker", 1.0f, Build.LEAN, Tactic.LUNGER, ChatFormatting.DARK_GREEN),
    EMBERCALLER("Embercaller", 1.0f, Build.ROBED, Tactic.CASTER, ChatFormatting.GOLD),
    FROSTBOUND("Frostbound", 1.05f, Build.ROBED, Tactic.KITER, ChatFormatting.AQUA),
    VOIDTOUCHED("Voidtouched", 1.05f, Build.ROBED, Tactic.BLINKER, ChatFormatting.DARK_PURPLE),
    ADHERENT("Riven Adherent", 0.95f, Build.ROBED, Tactic.WALKER, ChatFormatting.GRAY),
    KNIGHT("Riven Knight", 1.15f, Build.PLATED, Tactic.WALKER, ChatFormatting.WHITE),
    RIDER("Riven Rider", 1.1f, Build.PLATED, Tactic.LUNGER, ChatFormatting.WHITE),
    MAGE("Riven Mage", 1.0f, Build.ROBED, Tactic.CASTER, ChatFormatting.LIGHT_PURPLE),
    ASSASSIN("Riven Assassin", 0.95f, Build.LEAN, Tactic.BLINKER, ChatFormatting.DARK_GRAY),
    MUSKETEER("Riven Musketeer", 1.0f, Build.ROBED, Tactic.KITER, ChatFormatting.GRAY),
    SENTINEL("Riven Sentinel", 1.7f, Build.HEAVY, Tactic.WALKER, ChatFormatting.GOLD),
    AUTOMATON("Riven Automaton", 1.55f, Build.CONSTRUCT, Tactic.WALKER, ChatFormatting.YELLOW),
    WARDEN_HALVES("Warden of Halves", 1.3f, Build.ROBED, Tactic.CASTER, ChatFormatting.GOLD),
    HERALD("Riven Herald", 1.05f, Build.DUELIST, Tactic.DUELIST, ChatFormatting.GOLD),
    /**
     * CHOIR is the last constant, ordinal 16, so all seventeen ordinals fit in the signed byte
     * RivenFoe uses.
     */
    CHOIR("Vaskal, the Riven Choir", 1.15f, Build.CHOIR, Tactic.DUELIST, ChatFormatting.WHITE);

    /**
     * Build is carried as data on each role; within this enum nothing branches on it.
     */
    public enum Build { LEAN, HEAVY, ROBED, PLATED, CONSTRUCT, DUELIST, CHOIR }

    /**
     * RivenFoe switches on Tactic to pick its goals, so a new constant here needs a matching case
     * there or that role gets no attack goal.
     */
    public enum Tactic { WALKER, LUNGER, CASTER, KITER, BLINKER, DUELIST }

    public final String display;
    public final float scale;
    public final Build build;
    public final Tactic tactic;
    public final ChatFormatting colour;

    FoeRole(String display, float scale, Build build, Tactic tactic, ChatFormatting colour) {
        this.display = display;
        this.scale = scale;
        this.build = build;
        this.tactic = tactic;
        this.colour = colour;
    }

    /** The texture id: the lower-case constant name, e.g. musketeer. */
    public String textureName() {
        // Locale.ROOT keeps the lowercasing independent of the machine's default locale, so
        // WARDEN_HALVES always becomes warden_halves.
        return name().toLowerCase(Locale.ROOT);
    }

    public static FoeRole byId(int id) {
        FoeRole[] all = values();
        // Any id outside 0..16 falls back to THRALL: for example -1 (a signed byte above 127) or
        // 17 both yield THRALL instead of throwing.
        return id >= 0 && id < all.length ? all[id] : THRALL;
    }

    /** The boss roles. */
    public boolean isBoss() {
        // Compares only these three constants, so a new boss role must be added here by hand.
        return this == WARDEN_HALVES || this == HERALD || this == CHOIR;
    }
}
