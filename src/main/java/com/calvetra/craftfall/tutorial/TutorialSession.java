package com.calvetra.craftfall.tutorial;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.world.CFWorld;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * The tutorial a player is currently on, if any.
 *
 * <p>This class holds the state and nothing else.
 */
public class TutorialSession {

    /** Tag marking every entity the guide spawns, so any of them can be found again. */
    public static final String PROP_TAG = "craftfall_tutorial_prop";

    /** The guide themselves, marked separately so they can be kept where they belong. */
    public static final String GUIDE_TAG = "craftfall_tutorial_guide";

    /**
     * One session per player, keyed by UUID. open replaces any earlier session for the same
     * player.
     */
    private static final Map<UUID, TutorialSession> ACTIVE = new HashMap<>();

    private final UUID owner;
    private final int instance;

    /**
     * Every session starts at the first declared step.
     */
    private TutorialStep step = TutorialStep.values()[0];
    private boolean finished = false;

    // Per-step progress.
    private double walked = 0.0;
    /**
     * lastX and lastZ mean nothing until walkAnchored is true; stepWalk sets all three together.
     */
    private double lastX = 0.0;
    private double lastZ = 0.0;
    private boolean walkAnchored = false;
    private boolean zoomedIn = false;
    private boolean zoomedOut = false;
    private int zombiesKilled = 0;
    private int nodeHits = 0;
    private boolean craftingGiftGiven = false;
    private int tabsSeen = 0;

    /** Ticks of dialogue still to show before waiting. */
    private int holdTicks = 0;

    /**
     * Private, so open is the only way a session is created and every session starts in ACTIVE.
     */
    private TutorialSession(ServerPlayer player, int instance) {
        owner = player.getUUID();
        this.instance = instance;
    }

    // ---- registry -----------------------------------------------------

    /** The running session for a player, or {@code null} if there is none. */
    public static TutorialSession of(ServerPlayer player) {
        // advance can mark a session finished while it is still in the map. A finished session
        // reads as none here until end or open removes it.
        TutorialSession s = ACTIVE.get(player.getUUID());
        return s != null && !s.finished ? s : null;
    }

    /**
     * This is a copy, so callers can end or open sessions while iterating it.
     */
    public static Collection<TutorialSession> all() {
        return new ArrayList<>(ACTIVE.values());
    }

    /** Begin (or restart) the tutorial for a player, on an instance assigned to them. */
    public static TutorialSession open(ServerPlayer player) {
        // Remove any existing tutorial session first to ensure a fresh state.
        ACTIVE.remove(player.getUUID());
        
        // The instance index picks this player's copy of the room through originX.
        int index = PlateRegistry.indexOf(player.getServer(), player.getUUID());
        TutorialSession session = new TutorialSession(player, index);
        ACTIVE.put(player.getUUID(), session);
        return session;
    }

    public static void end(ServerPlayer player) {
        // Marks the removed session finished, so anyone still holding it sees it as over.
        TutorialSession s = ACTIVE.remove(player.getUUID());
        if (s != null) s.finished = true;
    }

    /**
     * Drops every session without marking any of them finished.
     */
    public static void clearAll() {
        ACTIVE.clear();
    }

    // ---- persistence --------------------------------------------------

    // The step the player was on is written to their save under a "tutorial_step:"
    // prefix, next to the same store the first-kill flags use. The value is the
    // enum's ordinal, since the step is an enum and the marks are strings.
    private static final String STEP_PREFIX = "tutorial_step:";
    private static final String GIFT_MARK = "tutorial_gift";
    private static final String SCRAP_MARK = "tutorial_scrap";
    private static final String TABS_PREFIX = "tutorial_tabs:";

    /**
     * Tutorial marks share this list with the first-kill flags, so every prefix and mark here must
     * stay distinct from those entries.
     */
    private static List<String> marks(ServerPlayer player) {
        return player.getData(CFAttachments.PLAYER_DATA).getFirstKills();
    }

    private static void setMark(ServerPlayer player, String prefix, String value) {
        var list = marks(player);
        // Every earlier value under the prefix is dropped, so at most one is left. Saving step 3
        // and then step 4 leaves only "tutorial_step:4".
        list.removeIf(m -> m.startsWith(prefix));
        list.add(prefix + value);
    }

    private static void setFlag(ServerPlayer player, String mark, boolean on) {
        var list = marks(player);
        // Removing first means a flag is present at most once.
        list.remove(mark);
        if (on) list.add(mark);
    }

    private static String readMark(ServerPlayer player, String prefix) {
        for (String m : marks(player)) {
            if (m.startsWith(prefix)) return m.substring(prefix.length());
        }
        return null;
    }

    /** Record where this player is in the tutorial, so they can leave and return to it. */
    public void save(ServerPlayer player) {
        // The ordinal is what gets saved. Reordering or inserting steps in TutorialStep moves
        // resuming players onto a different step.
        setMark(player, STEP_PREFIX, String.valueOf(step.ordinal()));
        setMark(player, TABS_PREFIX, String.valueOf(tabsSeen));
        setFlag(player, GIFT_MARK, craftingGiftGiven);
        setFlag(player, SCRAP_MARK, craftedScrap);
    }

    /** The step this player was on, or {@code null} if they have not started. */
    public static TutorialStep savedStep(ServerPlayer player) {
        String raw = readMark(player, STEP_PREFIX);
        if (raw == null) return null;
        try {
            int i = Integer.parseInt(raw);
            // An out-of-range index is treated like no save, so the player starts over.
            if (i < 0 || i >= TutorialStep.values().length) return null;
            return TutorialStep.values()[i];
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Restore the flags a new session begins from. */
    public void loadFlags(ServerPlayer player) {
        // Walked distance, zooms, kills and node hits are not saved. They begin at zero on every
        // new session.
        craftingGiftGiven = marks(player).contains(GIFT_MARK);
        craftedScrap = marks(player).contains(SCRAP_MARK);
        String tabs = readMark(player, TABS_PREFIX);
        // A tab count that will not parse falls back to 0.
        tabsSeen = 0;
        if (tabs != null) {
            try { tabsSeen = Integer.parseInt(tabs); } catch (NumberFormatException ignored) {}
        }
    }

    /** Forget a player's resume point, so the tutorial begins again from the start. */
    public static void clearSave(ServerPlayer player) {
        // Removes only tutorial marks; first-kill entries in the same list are left alone.
        marks(player).removeIf(m -> m.startsWith(STEP_PREFIX) || m.startsWith(TABS_PREFIX)
                || m.equals(GIFT_MARK) || m.equals(SCRAP_MARK));
    }

    /** Put this session at a given step. Used when resuming one already under way. */
    public void setStep(TutorialStep at) {
        // This does not reset per-step progress or the dialogue hold.
        this.step = at;
    }

    // ---- geometry -----------------------------------------------------

    /** Where this player's copy of the room begins, in world x. Copies are 512 blocks apart. */
    public int originX() {
        // For example, instance 3 begins at x = 1536.
        return instance * CFWorld.TUTORIAL_SPACING;
    }

    /** Where the player enters the room. */
    public double[] entry() {
        // A new array is made on each call. The entry point is 3 blocks from the guide along z.
        return new double[]{
                originX() + 0.5,
                65.0,
                -13.5
        };
    }

    /** Where the guide stands. */
    public double[] guideSpot() {
        return new double[]{
                originX() + 0.5,
                65.0,
                -16.5
        };
    }

    // ---- progress -----------------------------------------------------

    /**
     * Movement measured directly from positions.
     *
     * <p>The first call only anchors the position. Jumps of more than four
     * blocks count as nothing.
     *
     * @return the distance moved since the last call, in blocks
     */
    public double stepWalk(double x, double z) {
        if (!walkAnchored) {
            lastX = x;
            lastZ = z;
            walkAnchored = true;
            return 0;
        }
        double dx = x - lastX, dz = z - lastZ;
        // The anchor moves even on a rejected jump, so counting resumes from the landing spot.
        lastX = x;
        lastZ = z;
        // Only horizontal distance counts; climbing or falling adds nothing. Moving from (0,0) to
        // (3,4) gives 5, while (3,5) is about 5.83 and gives 0.
        double d = Math.sqrt(dx * dx + dz * dz);
        // A position jump this large is a teleport, not walking.
        if (d > 4.0) return 0;
        return d;
    }

    /** Forget the last position so the next {@link #stepWalk} measures from here. */
    public void resetWalkAnchor() {
        // The next stepWalk re-anchors and returns 0.
        walkAnchored = false;
    }

    private int idleTicks = 0;

    /** Forget how long the player has been still. */
    public void resetIdle() {
        idleTicks = 0;
    }

    /** Record another tick of stillness. */
    public int addIdle() {
        return ++idleTicks;
    }

    public UUID owner() {
        return owner;
    }

    public TutorialStep step() {
        return step;
    }

    public boolean finished() {
        return finished;
    }

    /** Whether dialogue is still being held and the player cannot act yet. */
    public boolean speaking() {
        return holdTicks > 0;
    }

    /** Hold dialogue for a number of ticks. */
    public void hold(int ticks) {
        // Replaces any hold still running rather than adding to it.
        this.holdTicks = ticks;
    }

    /** Count the hold down one tick. Returns {@code true} the tick it runs out. */
    public boolean tickHold() {
        // Once at zero this returns false, so the run-out signal fires exactly once. hold(0) never
        // fires it.
        if (holdTicks <= 0) return false;
        return --holdTicks == 0;
    }

    /**
     * Move on. Returns the next step, or {@code null} when there is no next step
     * and the tutorial is over.
     */
    public TutorialStep advance() {
        // At the last step the session is marked finished but step stays on that last step.
        TutorialStep next = step.next();
        if (next == null) {
            finished = true;
            return null;
        }
        step = next;
        return step;
    }

    // ---- step evidence ------------------------------------------------

    public void addWalked(double blocks) {
        walked += blocks;
    }

    public double walked() {
        return walked;
    }

    public void zoomed(boolean in) {
        // Each direction latches once set, so the order of zooming does not matter.
        if (in) zoomedIn = true;
        else zoomedOut = true;
    }

    public boolean zoomedBoth() {
        return zoomedIn && zoomedOut;
    }

    public int addZombieKill() {
        return ++zombiesKilled;
    }

    public int zombiesKilled() {
        return zombiesKilled;
    }

    public int addNodeHit() {
        return ++nodeHits;
    }

    public int nodeHits() {
        return nodeHits;
    }

    /** Whether the crafting gift has been given yet, so it is only given once. */
    public boolean craftingGiftGiven() {
        return craftingGiftGiven;
    }

    public void markCraftingGiftGiven() {
        this.craftingGiftGiven = true;
    }

    public int tabsSeen() {
        return tabsSeen;
    }

    public void addTabSeen() {
        tabsSeen++;
    }

    /**
     * Saved and restored alongside the gift flag.
     */
    private boolean craftedScrap = false;

    public boolean craftedScrap() { return craftedScrap; }

    public void markCraftedScrap() { this.craftedScrap = true; }
}
