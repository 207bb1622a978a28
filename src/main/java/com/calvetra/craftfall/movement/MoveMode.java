/*
 * Lists the movement abilities with their label, help text, cooldown and a reserved flag marking
 * placeholder entries. byId maps a stored name back to a constant.
 */
package com.calvetra.craftfall.movement;

/** The movement abilities that can be bound to the Dash key. */
public enum MoveMode {
    OMNI("Dash", "A quick burst in any direction.", 18, false),
    FLUTTER("Flutter Dive", "Take wing for a moment. Press F again in the air to dive and explode.", 100, false),
    HYPER("Hyper Speed", "Run twice as fast for two seconds.", 110, false),
    RIFT("Rift, Open", "Step through the world a short way forward. Every step blesses your next hit.", 6, false),
    /** Reserved placeholder slots. */
    RESERVED_5("???", "", 0, true),
    RESERVED_6("???", "", 0, true);

    public final String display;
    public final String description;
    /**
     * Cooldown is in ticks. MovementService applies it for FLUTTER and RIFT, while Hyper Speed
     * uses its own cooldown constants instead.
     */
    public final int cooldown;
    public final boolean reserved;

    MoveMode(String display, String description, int cooldown, boolean reserved) {
        this.display = display;
        this.description = description;
        this.cooldown = cooldown;
        this.reserved = reserved;
    }

    /**
     * Matching is on the constant name, ignoring case, not on display text: "rift" gives RIFT,
     * while "Dash", null or anything unknown falls back to OMNI.
     */
    public static MoveMode byId(String id) {
        if (id == null) return OMNI;
        for (MoveMode m : values()) if (m.name().equalsIgnoreCase(id)) return m;
        return OMNI;
    }
}
