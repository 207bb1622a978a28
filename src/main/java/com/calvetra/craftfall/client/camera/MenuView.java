package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.client.MenuScreen;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * Switches to the front third-person camera while the menu is open, and
 * blends the camera distance and menu slide in and out once per game tick.
 */
public final class MenuView {

    /** Camera distance when the menu view is fully blended in. */
    public static final float DISTANCE = 2.2f;

    /** Lateral menu offset at full blend. */
    public static final float MENU_SLIDE = -1.15f;

    /** Current lateral slide: {@link #MENU_SLIDE} scaled by the blend. */
    public static float slide() { return MENU_SLIDE * blend; }

    /** Fraction of the remaining gap to the target covered per tick. */
    private static final float BLEND = 0.15f;

    private static boolean active = false;
    private static float blend = 0f;
    private static CameraType previous = null;

    /** True while the menu holds the camera. */
    public static boolean active() { return active; }

    /** Glide amount in [0,1]; 0 is exactly the normal camera. */
    public static float blend() { return blend; }

    /** Once per game tick: watches the screen, advances the blend. */
    public static void tick(Minecraft mc) {
        boolean want = mc.screen instanceof MenuScreen && mc.player != null;

        if (want && !active) {
            // This is stored once per activation, since the branch only runs while inactive, and
            // restored when the menu closes.
            previous = mc.options.getCameraType();
            mc.options.setCameraType(CameraType.THIRD_PERSON_FRONT);
            active = true;
        } else if (!want && active) {
            if (previous != null) mc.options.setCameraType(previous);
            previous = null;
            active = false;
            // Only this normal exit refreshes the view; forceOff does not.
            CameraController.refreshView(mc);
        }

        float t = active ? 1f : 0f;
        // Each tick covers 15% of the remaining gap: 0, then 0.15, then 0.2775. The snap below
        // lands it on exactly 0 or 1 after about 29 ticks.
        blend += (t - blend) * BLEND;
        if (Math.abs(t - blend) < 0.01f) blend = t;
    }

    /** Camera distance for the current blend: eased from the given distance to
     *  {@link #DISTANCE}. */
    public static float distance(float vanilla) {
        // This is a linear mix. Vanilla 4.0 at blend 0.5 gives 3.1, and blend 0 returns vanilla
        // unchanged.
        return vanilla + (DISTANCE - vanilla) * blend;
    }

    /** Restores the previous camera type and deactivates without a screen
     *  transition. */
    public static void forceOff(Minecraft mc) {
        // The blend is left as is and keeps easing toward 0 on later ticks.
        if (!active) return;
        if (previous != null) mc.options.setCameraType(previous);
        previous = null;
        active = false;
    }

    private MenuView() {}
}
