package com.calvetra.craftfall.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared screen animation math and drawing helpers — the one place easing, buttons and panels
 * live so every screen animates the same way.
 */
public final class UiFx {

    /** 0→1 progress over {@code durationMs} since {@code startedAt}, eased. */
    public static float progress(long startedAt, float durationMs) {
        // A duration of zero or less counts as finished, which also avoids a division by zero.
        if (durationMs <= 0) return 1f;
        // Elapsed time can pass the duration or, if the clock goes back, fall below zero. ease
        // clamps both ends.
        float t = (System.currentTimeMillis() - startedAt) / durationMs;
        return ease(t);
    }

    /** Ease-in-out-cubic for a 0..1 input (clamped). */
    public static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        // Examples: ease(0.25) = 0.0625, ease(0.5) = 0.5 and ease(0.75) = 0.9375. The curve is
        // slow at both ends.
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
    }

    /** Scales an ARGB colour's alpha channel by {@code a} (0..1), keeping its hue. */
    public static int withAlpha(int argb, float a) {
        // Scales the existing alpha, not a new one. withAlpha(0xFF000000, 0.35f) gives 255 * 0.35
        // = 89.25, which truncates to 89 (0x59000000).
        int alpha = (int) ((argb >>> 24 & 0xFF) * Math.max(0f, Math.min(1f, a)));
        return alpha << 24 | (argb & 0xFFFFFF);
    }

    private UiFx() {}

    /**
     * THE shared button: shadow + fill + a top accent line; text brightens on hover. A hovered,
     * enabled button grows slightly about its centre and gets a bottom accent line.
     */
    public static void button(GuiGraphics g, int x, int y, int w, int h, net.minecraft.network.chat.Component label,
                              boolean hovered, boolean enabled, int fillOff, int fillOn, int fillDisabled,
                              int textOff, int textOn, int textDisabled, int topLine) {
        int fill = !enabled ? fillDisabled : hovered ? fillOn : fillOff;
        int text = !enabled ? textDisabled : hovered ? textOn : textOff;
        net.minecraft.network.chat.Component shown = UiFonts.of(label);
        // Hover cue: a fixed grow about the button's centre. Disabled buttons stay still.
        float grow = (hovered && enabled) ? UiConfig.HOVER_GROW : 0f;

        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.getInstance().font;
        com.mojang.blaze3d.vertex.PoseStack pose = g.pose();
        pose.pushPose();
        if (grow > 0f) {
            // Grows by grow px on each side. For w = 80, sx = 83 / 80 = 1.0375.
            float sx = (w + grow * 2f) / w, sy = (h + grow * 2f) / h;
            pose.translate(x + w / 2f, y + h / 2f, 0);
            pose.scale(sx, sy, 1f);
            pose.translate(-(x + w / 2f), -(y + h / 2f), 0);
        }
        // A 1 px translucent shadow drawn outside the button's bounds.
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(0xFF000000, 0.35f));
        g.fill(x, y, x + w, y + h, fill);
        g.fill(x, y, x + w, y + 1, topLine);
        if (hovered && enabled) g.fill(x, y + h - 1, x + w, y + h, withAlpha(topLine, 0.9f));
        g.drawCenteredString(font, shown, x + w / 2, y + (h - 8) / 2, text);
        // Pops whether or not grow was applied, which matches the unconditional push above.
        pose.popPose();
    }

    /** The hover grow, exposed so CUSTOM widgets that borrow the same feel use it too — push before
     *  rendering the control, pop after. {@code boxW/boxH} are the control's own size. */
    public static void pushHover(GuiGraphics g, int x, int y, int boxW, int boxH, boolean hovered) {
        com.mojang.blaze3d.vertex.PoseStack pose = g.pose();
        pose.pushPose();
        // The size check stops a division by zero. The pose is pushed either way, so popHover
        // always has a matching push.
        if (hovered && boxW > 0 && boxH > 0) {
            float grow = UiConfig.HOVER_GROW;
            float sx = (boxW + grow * 2f) / boxW, sy = (boxH + grow * 2f) / boxH;
            pose.translate(x + boxW / 2f, y + boxH / 2f, 0);
            pose.scale(sx, sy, 1f);
            pose.translate(-(x + boxW / 2f), -(y + boxH / 2f), 0);
        }
    }
    public static void popHover(GuiGraphics g) { g.pose().popPose(); }

    /**
     * A soft panel: shadow, translucent body, a top accent rim, a left sheen down the upper half
     * and a faint bottom line. Pure flat quads, so it reads the same at every GUI scale.
     */
    public static void panel(net.minecraft.client.gui.GuiGraphics g, int x, int y, int w, int h,
                             int body, int accent) {
        // Outset by 2 px on every side, so the shadow frames the body.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, withAlpha(0xFF000000, 0.55f)); // soft shadow
        g.fill(x, y, x + w, y + h, withAlpha(body, 0.92f));
        g.fill(x, y, x + w, y + 1, accent);                 // top accent rim
        g.fill(x, y, x + 1, y + h / 2, withAlpha(accent, 0.55f)); // left sheen
        g.fill(x, y + h - 1, x + w, y + h, withAlpha(accent, 0.25f)); // bottom hint
    }
}
