package com.calvetra.craftfall.client.ui;

/**
 * Central UI-animation tuning for every Craftfall screen. One knob per feel so the whole mod stays
 * coherent — tweak here, not per-screen. All durations are in milliseconds (wall clock, so timing
 * is frame-rate independent).
 */
public final class UiConfig {
    /** Master switch for the UI animations. */
    public static final boolean ENABLED = true;

    /** Open: screen scales up from {@link #OPEN_SCALE} and fades in, easing to 1.0. */
    public static final float OPEN_MS = 180f;
    /** The screen starts this small and settles to full size on open. */
    public static final float OPEN_SCALE = 0.94f;
    /** Mouse-follow lean strength (px of parallax toward the cursor). */
    public static final float WOBBLE_PX = 2.5f;

    /** Close: the dark veil over the HUD fades out over this. */
    public static final float CLOSE_MS = 140f;

    // ---- Custom components read the SAME tuning so every button feels identical -----------------
    /** Hover: a widget grows by this many px about its centre. */
    public static final float HOVER_GROW = 1.5f;

    /**
     * Constants only, never instantiated. OPEN_MS and CLOSE_MS are divisors in UiFx.progress. A
     * value of zero or less makes progress return 1 at once, which skips that animation.
     */
    private UiConfig() {}
}
