package com.calvetra.craftfall.lobby;

import java.util.List;

/**
 * One mode in the lobby's mode picker. Only {@link #playable} modes can be entered; the rest are
 * listed as coming soon.
 */
public record GameMode(String id, String name, String blurb, boolean playable) {

    /** The only playable mode. */
    public static final GameMode CRAFTWARS = new GameMode(
            "craftwars", "Craftwars",
            "Mine, craft, fight, and climb the pathways.", true);

    /**
     * This order is the order the picker lists modes in.
     */
    public static final List<GameMode> ALL = List.of(
            CRAFTWARS,
            new GameMode("arena", "Arena", "Coming soon.", false),
            new GameMode("gauntlet", "Gauntlet", "Coming soon.", false),
            new GameMode("survival", "Endless", "Coming soon.", false));

    /**
     * Returns null for an unknown or null id, and callers must check for it.
     */
    public static GameMode byId(String id) {
        for (GameMode m : ALL) if (m.id().equals(id)) return m;
        return null;
    }
}
