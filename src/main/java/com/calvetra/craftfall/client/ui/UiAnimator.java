package com.calvetra.craftfall.client.ui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Animates every Craftfall screen's OPEN and CLOSE generically, so the screens look the same
 * without wiring each one by hand. Open = scale-up + mouse-follow lean + a fading dark scrim.
 * Close = a dark veil over the HUD that fades out after the menu is gone.
 *
 * <p>We identify OUR screens by package so vanilla + other mods are untouched, and we never animate
 * the chat screen.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class UiAnimator {

    /** The screen instance currently being animated, and when it opened (to detect a new open). */
    private static Screen current;
    private static long openedAt;

    private static boolean ours(Screen s) {
        if (s == null) return false;
        // Any Craftfall screen in the craftfall.* packages, except the chat screen.
        return s.getClass().getName().startsWith("com.calvetra.craftfall.") && !(s instanceof CFChatScreen);
    }

    // BEFORE rendering: push the scale/lean transform; onPost pops it.
    @SubscribeEvent
    public static void onPre(ScreenEvent.Render.Pre event) {
        if (!ours(event.getScreen())) return;
        Screen s = event.getScreen();
        // Compared by identity: the same instance renders every frame, so the clock starts only
        // once. After a close, current is null, so reopening the same instance restarts the
        // animation.
        if (s != current) {                 // opened (or reopened) — start the clock
            current = s;
            openedAt = System.currentTimeMillis();
        }

        float t = UiFx.progress(openedAt, UiConfig.OPEN_MS);          // 0 → 1
        // Runs from OPEN_SCALE to 1. With the eased t at 0.5, scale is 0.94 + 0.06 * 0.5 = 0.97.
        float scale = UiConfig.OPEN_SCALE + (1f - UiConfig.OPEN_SCALE) * t;

        GuiGraphics g = event.getGuiGraphics();
        float cx = g.guiWidth() / 2f, cy = g.guiHeight() / 2f;
        // Lean toward the mouse, relative to the screen centre.
        float mx = ((float) event.getMouseX() - cx) / Math.max(1, cx) * UiConfig.WOBBLE_PX;
        float my = ((float) event.getMouseY() - cy) / Math.max(1, cy) * UiConfig.WOBBLE_PX;

        PoseStack pose = g.pose();
        // Translate, scale, then translate back, so the scale happens about the leaned centre and
        // not the top-left corner. onPost pops this.
        pose.pushPose();
        pose.translate(cx + mx, cy + my, 0);
        pose.scale(scale, scale, 1f);
        pose.translate(-cx, -cy, 0);
    }

    // The open/lean transform, exposed so custom factory screens can wrap their content (they
    // never see a vanilla screen event). Call push BEFORE drawing the screen, pop AFTER.
    public static void pushScreenTransform(GuiGraphics g, double mouseX, double mouseY) {
        PoseStack pose = g.pose();
        // Pushed before the null check, so popScreenTransform always has a matching push.
        pose.pushPose(); // must ALWAYS be balanced by popScreenTransform
        // With no Craftfall screen being tracked, the pushed pose stays an identity transform.
        if (current == null) return;
        float cx = g.guiWidth() / 2f, cy = g.guiHeight() / 2f;
        float t = UiFx.progress(openedAt, UiConfig.OPEN_MS);
        float scale = UiConfig.OPEN_SCALE + (1f - UiConfig.OPEN_SCALE) * t;
        float mx = (float) ((mouseX - cx) / Math.max(1, cx)) * UiConfig.WOBBLE_PX;
        float my = (float) ((mouseY - cy) / Math.max(1, cy)) * UiConfig.WOBBLE_PX;
        pose.translate(cx + mx, cy + my, 0);
        pose.scale(scale, scale, 1f);
        pose.translate(-cx, -cy, 0);
    }

    public static void popScreenTransform(GuiGraphics g) { g.pose().popPose(); }

    // AFTER rendering: pop, then draw the whole-screen fading scrim OUTSIDE the transform so it
    // covers everything (full-bleed) rather than shrinking with the panel.
    @SubscribeEvent
    public static void onPost(ScreenEvent.Render.Post event) {
        if (!ours(event.getScreen())) return;
        GuiGraphics g = event.getGuiGraphics();
        // Pops the pose pushed in onPre. Both are gated by the same ours() check, so they stay
        // balanced.
        g.pose().popPose();

        float t = UiFx.progress(openedAt, UiConfig.OPEN_MS);
        if (t < 1f) {
            // Example: at t = 0.5, the scrim is 0.275 of full black.
            float darken = (1f - t) * 0.55f; // 0.55 black at open, 0 once fully open
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), UiFx.withAlpha(0xFF000000, darken));
        }
    }

    // Reopening is detected in onPre; nothing extra needed on open.

    // ---- CLOSE: veil over the HUD after the menu leaves ----------------------------------------
    // When a Craftfall screen is about to be replaced by a non-Craftfall screen or null, we can't
    // keep it open — but we CAN keep a full-screen dark veil drawn over the HUD for the close
    // window, which reads as the game darkening as the menu pops shut.
    private static long closedAt; // 0 = not closing
    // The screen the last Opening put in place, until a Closing follows it.
    private static Screen opened;

    @SubscribeEvent
    public static void onOpening(net.neoforged.neoforge.client.event.ScreenEvent.Opening event) {
        // Only a move from a Craftfall screen to a non-Craftfall screen or to null counts as
        // closing. Moving between two Craftfall screens instead restarts the open animation in
        // onPre.
        opened = event.getNewScreen();
        if (ours(event.getCurrentScreen()) && !ours(event.getNewScreen())) {
            closedAt = System.currentTimeMillis(); // a Craftfall menu is closing → start the veil
            // Clearing this lets the next open of any screen, including the same instance, restart
            // the clock.
            current = null;
        }
    }

    // A move to null posts no Opening, only Closing: no other screen is opening in place of this one.
    @SubscribeEvent
    public static void onClosing(ScreenEvent.Closing event) {
        if (ours(event.getScreen()) && (opened == null || opened == event.getScreen())) {
            closedAt = System.currentTimeMillis();
            current = null;
        }
        opened = null;
    }

    @SubscribeEvent
    public static void onHud(RenderGuiEvent.Post event) {
        // A value of 0 means no close veil is pending.
        if (closedAt == 0) return;
        Minecraft mc = Minecraft.getInstance();
        // closedAt is kept, so the veil comes back if that screen goes away before CLOSE_MS runs
        // out.
        if (mc.screen != null) return; // another screen took over
        float t = UiFx.progress(closedAt, UiConfig.CLOSE_MS);
        // Reset once the veil has faded, so this handler returns at once on later frames.
        if (t >= 1f) { closedAt = 0; return; }
        float v = (1f - t) * 0.35f; // soft veil as the menu leaves
        GuiGraphics g = event.getGuiGraphics();
        g.fill(0, 0, g.guiWidth(), g.guiHeight(), UiFx.withAlpha(0xFF000000, v));
    }
}
