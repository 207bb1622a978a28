/*
 * Declares three rebindable key mappings in one category; CameraController drains their clicks
 * each client tick, ignoring shiftlock and turning arrow presses into shoulder nudges.
 */
package com.calvetra.craftfall.client.camera;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/**
 * Shiftlock + shoulder-nudge key bindings. Default Left Alt for shiftlock;
 * Left/Right arrows nudge the shoulder. Rebindable in Controls.
 */
public class CameraKeys {

    /**
     * Defaults to Left Alt; its queued clicks are consumed with no effect.
     */
    public static final KeyMapping SHIFTLOCK = new KeyMapping(
            "key.craftfall.shiftlock",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LALT,
            "key.categories.craftfall");

    /**
     * Each click shifts the shoulder by -0.5, floored at -1.5, only in third person with no screen
     * open.
     */
    public static final KeyMapping SHOULDER_LEFT = new KeyMapping(
            "key.craftfall.shoulder_left",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LEFT,
            "key.categories.craftfall");

    /**
     * Each click shifts the shoulder by +0.5, capped at 1.5.
     */
    public static final KeyMapping SHOULDER_RIGHT = new KeyMapping(
            "key.craftfall.shoulder_right",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_RIGHT,
            "key.categories.craftfall");
}
