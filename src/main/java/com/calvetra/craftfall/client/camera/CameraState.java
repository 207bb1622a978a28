package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.client.ClientToggles;

import net.minecraft.client.Minecraft;

/**
 * Holds camera state: zoom, camera angles, cursor position, locked player
 * rotation and the shoulder offset.
 */
public class CameraState {

    /** Zoom bounds in blocks; below 0.6 counts as first person. */
    public static final float MIN_ZOOM = 0.0f;
    public static final float MAX_ZOOM = 12.0f;
    /** Scroll eases zoom smoothly: targetZoom is the wheel, zoom chases it. */
    public static float targetZoom = 4.0f;
    /**
     * zoom and prevZoom start equal to the target so the first rendered frame doesn't ease in.
     */
    public static float zoom = targetZoom;
    public static float prevZoom = targetZoom;

    public static final boolean shiftlock = true;

    /** Mouse-driven camera angle (third-person). */
    public static float camYaw = 0f;
    public static float camPitch = 20f;

    /** Cursor position in GUI-scaled pixels. */
    public static double cursorX = 0;
    public static double cursorY = 0;

    /** Snapshot of where the player's yaw/pitch were when the cursor was freed. */
    public static float lockedYaw = 0f;
    public static float lockedPitch = 0f;
    /** True while the player rotation is locked. */
    public static boolean locked = false;
    /** RMB held while the cursor is free: the camera orbits instead of the
     *  cursor moving. */
    public static boolean orbiting = false;

    public static final float SHOULDER_STEP = 0.5F;
    public static final float SHOULDER_MAX = 1.5F;

    /**
     * Zoom eases toward 0, so it crosses 0.6 and switches view a few ticks before it reaches the
     * target.
     */
    public static boolean isFirstPerson() { return zoom < 0.6f; }

    /** Whether the mouse steers a cursor instead of the world; always false. */
    public static boolean cursorFree() {
        return false;
    }

    /** Shoulder offset; lazy-loaded from ClientToggles on first read. */
    public static float shoulder = Float.NaN;

    /** Effective camera lateral slide: the menu view's slide while it is active,
     *  otherwise the shoulder offset. */
    public static float slide() {
        if (MenuView.active()) return MenuView.slide();
        return shoulder();
    }

    /** Lateral shoulder offset in blocks, clamped to ±1.5. Persisted through
     *  ClientToggles. */
    public static float shoulder() {
        // The stored value is clamped in case it is out of range.
        if (Float.isNaN(shoulder)) shoulder = Math.max(-SHOULDER_MAX, Math.min(SHOULDER_MAX, ClientToggles.shoulder()));
        return shoulder;
    }

    public static void nudgeShoulder(float direction) {
        // Steps of 0.5, so three nudges take it from 0 to the 1.5 limit. Every nudge is saved.
        shoulder = Math.max(-SHOULDER_MAX, Math.min(SHOULDER_MAX, shoulder() + SHOULDER_STEP * direction));
        ClientToggles.setShoulder(shoulder);
    }

    /** Zoom change per wheel notch. */
    private static final float SCROLL = 0.9f;

    /** Fraction of the remaining gap to the target that zoom closes each tick. */
    private static final float INSTANT = 0.35f;

    /** Moves the zoom target by a wheel delta, clamped into [MIN_ZOOM, MAX_ZOOM]. */
    public static void zoom(double delta) {
        // One notch moves the target 0.9 blocks. From 4, five notches in reach −0.5, which is
        // clamped to 0.
        targetZoom += -((float) delta) * SCROLL;
        targetZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, targetZoom));
    }

    /** Ease zoom toward its wheel target each client tick, snapping to the
     *  target once the gap is tiny. */
    public static void tick() {
        prevZoom = zoom;
        // From 4 toward 0, zoom goes 4 → 2.6 → 1.69 → 1.10 over three ticks.
        zoom += (targetZoom - zoom) * INSTANT;
        // Snaps when within 0.01 so zoom actually reaches the target.
        if (Math.abs(targetZoom - zoom) < 0.01f) zoom = targetZoom;
    }

    /** The zoom interpolated between {@link #prevZoom} and {@link #zoom} for the
     *  current render frame. */
    public static float renderZoom(float partial) {
        // partial runs from 0 to 1 across the tick.
        return prevZoom + (zoom - prevZoom) * partial;
    }

    /** Move the cursor to the centre of the window. */
    public static void centreCursor() {
        Minecraft mc = Minecraft.getInstance();
        cursorX = mc.getWindow().getGuiScaledWidth() / 2.0;
        cursorY = mc.getWindow().getGuiScaledHeight() / 2.0;
    }

    /** Clamp the cursor to the window. */
    public static void clampCursor() {
        Minecraft mc = Minecraft.getInstance();
        double w = mc.getWindow().getGuiScaledWidth();
        double h = mc.getWindow().getGuiScaledHeight();
        cursorX = Math.max(0, Math.min(w, cursorX));
        cursorY = Math.max(0, Math.min(h, cursorY));
    }

    /** Mouse-driven orbit (while RMB is held). */
    public static void orbit(float yawDelta, float pitchDelta) {
        camYaw = camYaw + yawDelta;
        // Wraps into [0, 360), including negative values: −10 becomes 350.
        camYaw = ((camYaw % 360) + 360) % 360;
        camPitch = Math.max(-89f, Math.min(89f, camPitch + pitchDelta));
    }

    public static void syncTo(float yaw, float pitch) {
        camYaw = yaw;
        camPitch = pitch;
    }

    public static void reset() {
        targetZoom = 4.0f;
        zoom = targetZoom;
        prevZoom = targetZoom;
        orbiting = false;
        // Camera angles, cursor and shoulder offset are left unchanged.
        locked = false;
    }
}
