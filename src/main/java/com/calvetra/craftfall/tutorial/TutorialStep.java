package com.calvetra.craftfall.tutorial;

/**
 * The order of the tutorial, and nothing else.
 *
 * <p>Each step says, once, all of: what the player is told, what must happen
 * for it to be over, which part of the HUD it gives them, and what to show
 * them. The order is this enum's order.
 */
public enum TutorialStep {

    /** First thing you are told. The HUD grows from here. */
    HEALTH(Trigger.DIALOGUE_FINISHED,
           HudPiece.HEALTH, null, new String[]{
                   "You are here. That is the first fact, and the smallest one.",
                   "This is what is left of you.",
                   "It does not refill on its own. Nothing here does.",
           }),

    MOVEMENT(Trigger.WALKED,
           HudPiece.NONE, null, new String[]{
                   "You will be given a place to stand. A plate. It is yours and it is small.",
                   "What grows around it will change, and what walks out of it changes with it.",
                   "Walk. W, A, S, D. I will wait; it costs me nothing.",
           }),



    /**
     * Steps are saved by position in this list, so adding or moving one shifts where saved players
     * resume.
     */
    DASH(Trigger.DASHED,
            HudPiece.NONE, null, new String[]{
                    "Walking is not always enough.",
                    "F moves you faster than your legs allow. Use it.",
            }),

    CAMERA(Trigger.ZOOMED_BOTH,
            HudPiece.NONE, null, new String[]{
                    "You are watching yourself from a distance. You need not.",
                    "Scroll. Come closer, then go back out again.",
                    "Both are the game. People forget the first one.",
            }),


    /** The dummy teaches combat without anything that hits back. */
    COMBAT(Trigger.HIT_DUMMY,
           HudPiece.NONE, Prop.DUMMY, new String[]{
                   "Something to hit. It does not mind.",
                   "Strike it.",
           }),

    /** The inventory. */
    INVENTORY(Trigger.EQUIPPED_PICKAXE,
           HudPiece.HOTBAR, Prop.PICKAXE, new String[]{
                   "You are carrying something you have not looked at.",
                   "E opens what you carry.",
                   "Take the pick in your hand. Carrying is not holding.",
           }),

    /** Gathering. */
    MINING(Trigger.NODE_DEPLETED,
           HudPiece.NONE, Prop.COPPER_NODE, new String[]{
                   "Ore. Walk to it and hold.",
                   "It will not give way at once. Most things here do not.",
           }),

    /** Crafting: making scrap metal. */
    CRAFTING(Trigger.CRAFTED_SCRAP,
            HudPiece.NONE, null, new String[]{
                    "M opens everything you can reach. Crafting first.",
                    "Find Materials. Make Scrap Metal; nothing else will do."
            }),

    /** It stops being instruction here and becomes a fight. */
    COMBAT_REAL(Trigger.KILLED_THREE,
              HudPiece.ALL, Prop.SWORD_AND_ZOMBIES, new String[]{
                      "The dummy did not object. These will.",
                      "Three of them. A blade, since you have none.",
              }),

    /** The last words before the player is sent on. */
    DEPART(Trigger.DIALOGUE_FINISHED,
          HudPiece.ALL, null, new String[]{
                  "That is all of it that can be told. The rest is done rather than said.",
                  "Do not fret, child. Your real worries begin now.",
                  "I will bring your plate to you.",
          });

    /** What ends a step. */
    public enum Trigger {
        DIALOGUE_FINISHED,
        WALKED,
        DASHED,
        ZOOMED_BOTH,
        HIT_DUMMY,
        EQUIPPED_PICKAXE,
        NODE_DEPLETED,
        CRAFTED_SCRAP,
        KILLED_THREE,
        INTERACTED_WITH_GUIDE
    }

    /**
     * How much of the HUD is showing.
     *
     * <p>These are cumulative: each piece includes the ones declared before it.
     */
    public enum HudPiece { NONE, HEALTH, HOTBAR, ALL }

    /** What goes in the room for this step, if anything. */
    public enum Prop { DUMMY, PICKAXE, COPPER_NODE, SWORD_AND_ZOMBIES }

    private final Trigger trigger;
    /**
     * revealedBy compares HudPiece ordinals, so the order of HudPiece declarations carries
     * meaning.
     */
    private final HudPiece reveals;
    /**
     * The room needs no prop when this is null.
     */
    private final Prop prop; // null for talking-only steps
    private final String[] lines;

    TutorialStep(Trigger trigger, HudPiece reveals, Prop prop, String[] lines) {
        this.trigger = trigger;
        this.reveals = reveals;
        this.prop = prop;
        this.lines = lines;
    }

    public Trigger trigger() {
        return trigger;
    }

    /** What this step itself adds to the HUD. */
    public HudPiece reveals() {
        return reveals;
    }

    /**
     * How much of the HUD should be visible once this step is over — the furthest any
     * step up to and including it reaches.
     */
    public HudPiece revealedBy() {
        HudPiece best = HudPiece.NONE;
        // For example, INVENTORY reaches HOTBAR through its own piece. MOVEMENT reports HEALTH
        // even though it adds NONE itself.
        for (int i = 0; i <= ordinal(); i++) {
            HudPiece p = values()[i].reveals;
            if (p.ordinal() > best.ordinal()) best = p;
        }
        return best;
    }

    public Prop prop() {
        return prop;
    }

    public String[] lines() {
        // Returns a copy, so callers cannot alter the dialogue that every session shares.
        return lines.clone();
    }

    public TutorialStep next() {
        int i = ordinal() + 1;
        // Gives null after the last step; advance treats that null as the end of the tutorial.
        return i < values().length ? values()[i] : null;
    }
}
