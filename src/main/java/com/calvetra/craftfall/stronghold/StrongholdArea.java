/*
 * Holds the fixed table of the eight stronghold areas and works out where each one sits along Z.
 * Areas follow array order, each followed by an 8-block gap, so an area starts at the sum of every
 * earlier depth plus gap.
 */
package com.calvetra.craftfall.stronghold;

/**
 * The eight areas of the Stronghold, laid out one after another along Z.
 */
public record StrongholdArea(
        String name,
        String announce,
        int halfWidth,    // blocks either side of the centreline
        int depth,        // blocks along Z
        int height,
        StrongholdArea.Style style) {

    /**
     * Each area in the table uses a different style.
     */
    public enum Style { COURTYARD, GATE, BRIDGE, ARENA, HALL, GREAT_ROOM, LIBRARY, SANCTUM }

    /**
     * Array order is the walking order; startZ and centreZ index into it, so inserting or
     * reordering entries shifts every later area.
     */
    public static final StrongholdArea[] AREAS = {
        new StrongholdArea("Approach",
            "The stronghold looms. Something already knows you are here.",
            22, 44, 0, Style.COURTYARD),

        new StrongholdArea("Front Gate",
            "The gate will not open while they still stand.",
            20, 34, 14, Style.GATE),

        new StrongholdArea("The Bridge",
            "One span, no cover, and a long way down.",
            7, 48, 0, Style.BRIDGE),

        new StrongholdArea("Herald's Arena",
            "A Riven Herald steps out to meet you.",
            24, 48, 18, Style.ARENA),

        new StrongholdArea("Interior Hall",
            "Assassins hold the far end. Kill them and the hall opens.",
            11, 54, 12, Style.HALL),

        new StrongholdArea("Main Room",
            "The stronghold empties itself into this room.",
            28, 56, 22, Style.GREAT_ROOM),

        new StrongholdArea("The Library",
            "Mages between the shelves, and two Guardians at the doors.",
            18, 38, 14, Style.LIBRARY),

        new StrongholdArea("Vaskal's Sanctum",
            "Something is kept in here. It has been kept a long time.",
            30, 60, 26, Style.SANCTUM),
    };

    /** Where area N starts along Z, with an 8-block gap after each earlier area. */
    public static int startZ(int index) {
        // Sums depth + 8 for each earlier area: index 0 gives 0, index 1 gives 52, index 2 gives
        // 52 + 42 = 94. Indexes up to AREAS.length work; a larger one throws.
        int z = 0;
        for (int i = 0; i < index; i++) {
            z += AREAS[i].depth() + 8;
        }
        return z;
    }

    public static int centreZ(int index) {
        // Halving rounds down: area 0 centres at 22, area 1 at 52 + 17 = 69.
        return startZ(index) + AREAS[index].depth() / 2;
    }

    public static int totalDepth() {
        // Includes the trailing 8-block gap, so this equals startZ(AREAS.length): 378 + 60 + 8 =
        // 446.
        return startZ(AREAS.length - 1) + AREAS[AREAS.length - 1].depth() + 8;
    }
}
