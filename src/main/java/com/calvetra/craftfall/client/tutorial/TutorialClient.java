package com.calvetra.craftfall.client.tutorial;

import com.calvetra.craftfall.network.TutorialProgressPayload;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client-side mirror of the tutorial state: the current step, the HUD reveal tier and the
 * spotlight target that {@link TutorialOverlay} highlights.
 */
public final class TutorialClient {

    private TutorialClient() {}

    /** -1 = not in the tutorial. */
    private static volatile int step = -1;
    /** HUD reveal tier, 0 = hidden. */
    private static volatile int hudReveal = 0;

    /** Active spotlight target for the current step, in GUI pixels. */
    private static boolean armed = false;
    private static int tx, ty, tw, th;

    public static final int STEP_INVENTORY = 5, STEP_CRAFTING = 7;

    public static boolean active() { return step >= 0; }

    public static boolean onStep(int s) { return step == s; }

    public static int step() { return step; }

    /** Highest HUD tier to draw — everything at/below it renders, anything above waits its turn. */
    public static int hudReveal() { return hudReveal; }

    /**
     * A negative step goes through leave(), so the reveal tier, the spotlight and the tab count
     * reset as well; the reveal argument is ignored in that case.
     */
    public static void setState(int s, int reveal) {
        if (s < 0) { // a negative step means the tutorial is over
            leave();
            return;
        }
        step = s;
        hudReveal = reveal;
    }

    public static void leave() {
        step = -1;
        hudReveal = 0;
        armed = false;
        tabsSeen = 0;
    }

    /** Mark the rectangle the overlay should spotlight for the step. */
    public static void spotlight(int x, int y, int w, int h) {
        // Ignored outside the tutorial, so a spotlight can only be armed after setState has given
        // a step of 0 or more.
        if (!active()) return;
        armed = true;
        tx = x; ty = y; tw = w; th = h;
    }

    /** Drop any leftover target so the overlay never draws a stale spotlight. */
    public static void clearTarget() { armed = false; }

    // Number of views seen this session; each one is reported to the server.
    private static volatile int tabsSeen = 0;

    public static int tabsSeen() { return tabsSeen; }

    /**
     * Every call counts and sends a progress payload; nothing here filters out repeats. leave()
     * resets the count to 0.
     */
    public static void noteTabSeen() {
        tabsSeen++;
        PacketDistributor.sendToServer(new TutorialProgressPayload(TutorialProgressPayload.TAB_SEEN));
    }

    public static boolean hasTarget() { return armed; }
    public static int targetX() { return tx; }
    public static int targetY() { return ty; }
    public static int targetW() { return tw; }
    public static int targetH() { return th; }
}
