package com.calvetra.craftfall.player;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;

/**
 * Specialisations of a base class, each on a named branch.
 */
public enum Pathway {

    // Commando stays defined; DISABLED keeps it from being chosen.
    NONE(PlayerClass.NONE, "None", "", ChatFormatting.GRAY, null),
    /**
     * The columns are base class, display name, branch, colour, and a second class whose gear it
     * also wields, or null.
     */
    DRIFTER(PlayerClass.RANGER, "Drifter", "Awakening", ChatFormatting.AQUA, PlayerClass.ROGUE),
    COMMANDO(PlayerClass.RANGER, "Commando", "Succession", ChatFormatting.DARK_GREEN, PlayerClass.SUMMONER),
    BERSERKER(PlayerClass.FIGHTER, "Berserker", "Awakening", ChatFormatting.RED, PlayerClass.ROGUE),
    /**
     * alsoWields may equal the base class, as it does here.
     */
    PALADIN(PlayerClass.FIGHTER, "Paladin", "Succession", ChatFormatting.GOLD, PlayerClass.FIGHTER),
    CHRONOMANCER(PlayerClass.MAGE, "Chronomancer", "Succession", ChatFormatting.DARK_PURPLE, null);

    /** Pathways that exist in the code but cannot be chosen. */
    public static final Set<Pathway> DISABLED = EnumSet.of(COMMANDO);

    public final PlayerClass base;
    public final String display;
    /** The branch this pathway belongs to. */
    public final String branch;
    public final ChatFormatting color;
    /** A second class whose gear this pathway also wields, or null. */
    public final PlayerClass alsoWields;

    Pathway(PlayerClass base, String display, String branch, ChatFormatting color, PlayerClass alsoWields) {
        this.base = base;
        this.display = display;
        this.branch = branch;
        this.color = color;
        this.alsoWields = alsoWields;
    }

    public static Pathway byId(String id) {
        if (id == null || id.isEmpty()) return NONE;
        // Matched on the constant's name, ignoring case. An unknown id gives NONE, just as null or
        // empty does.
        for (Pathway p : values()) if (p.name().equalsIgnoreCase(id)) return p;
        return NONE;
    }

    public static List<Pathway> forClass(PlayerClass cls) {
        List<Pathway> out = new ArrayList<>();
        // NONE is never listed, so a class with no pathways gets an empty list.
        for (Pathway p : values()) if (p != NONE && p.base == cls) out.add(p);
        return out;
    }
}
