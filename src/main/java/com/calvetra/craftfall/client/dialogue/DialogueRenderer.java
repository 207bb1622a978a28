/*
 * Shows one line of dialogue at a time as an on-screen box. accept() stores the line in static
 * fields, and clear() or an expiry check ends it. Both the in-game HUD event and the open-screen
 * event call drawBox, which checks expiry and the anchor entity, reveals more characters by
 * elapsed wall time, wraps the visible text and draws the box, the portrait, the name and the
 * lines. Portrait dummies are cached per model name and dropped when a client level unloads.
 */
package com.calvetra.craftfall.client.dialogue;

import com.calvetra.craftfall.client.ui.UiFonts;
import com.calvetra.craftfall.client.ui.UiFx;
import com.calvetra.craftfall.dialogue.Speaker;
import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.registry.CFEntities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Draws the speaker's dialogue: a box placed above the hotbar, with a
 * speaker-coloured accent strip, an optional portrait (by model name, or the
 * anchored entity), and typewriter text.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public final class DialogueRenderer {
    private DialogueRenderer() {}

    /**
     * Null means no dialogue is active, and drawBox returns before doing anything else.
     */
    private static Speaker speaker;
    private static String full = "";
    /**
     * -1 means the line is not anchored; any id of 0 or more ends the line once that entity is
     * missing from the client level or dead.
     */
    private static int anchorEntityId = -1;
    private static long startedAtMs;
    private static int shownChars;
    private static int holdTicks;
    /**
     * Wall-clock deadline measured from the start of typing, so the typing time counts against the
     * hold.
     */
    private static long expiresAtMs;

    /**
     * Replaces whatever line is showing and restarts typing from zero. Multiplying by 50L does the
     * tick-to-millisecond maths in long, so 100 ticks gives an expiry 5000 ms after start.
     */
    public static void accept(String speaker, int entityId, String text, int holdTicks) {
        DialogueRenderer.speaker = Speaker.byId(speaker);
        DialogueRenderer.full = text == null ? "" : text;
        DialogueRenderer.anchorEntityId = entityId;
        DialogueRenderer.startedAtMs = System.currentTimeMillis();
        DialogueRenderer.shownChars = 0;
        DialogueRenderer.holdTicks = holdTicks;
        DialogueRenderer.expiresAtMs = DialogueRenderer.startedAtMs + holdTicks * 50L;
    }

    /**
     * Only speaker and text are reset; the other fields are stale until the next accept overwrites
     * them, which is harmless because drawBox stops on a null speaker.
     */
    public static void clear() {
        DialogueRenderer.speaker = null;
        DialogueRenderer.full = "";
    }

    /**
     * LOWEST priority makes this listener run after the others on the same event, so the box is
     * drawn over their output.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRender(RenderGuiEvent.Post event) {
        drawBox(event.getGuiGraphics());
    }

    /** Also draws the box on top of open screens. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        drawBox(event.getGuiGraphics());
    }

    private static void drawBox(GuiGraphics g) {
        if (speaker == null || full.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        // Expiry is checked lazily on each frame rather than by a timer.
        if (System.currentTimeMillis() > expiresAtMs) {
            clear();
            return;
        }
        // When no level is loaded the anchor check is skipped rather than ending the line.
        if (anchorEntityId >= 0 && mc.level != null) {
            Entity anchor = mc.level.getEntity(anchorEntityId);
            if (anchor == null || !anchor.isAlive()) {
                clear();
                return;
            }
        }
        // Typing depends on elapsed time, not frame count, so the speed is the same at any frame
        // rate.
        advanceTyping(mc);

        int screenW = g.guiWidth();
        int screenH = g.guiHeight();
        String visible = full.substring(0, Math.min(shownChars, full.length()));
        // Capped at 360 pixels, or the screen width minus a 20-pixel margin each side; a 320-wide
        // GUI gives 280.
        int boxW = Math.min(360, screenW - 40);
        // The wrap width is 16 pixels narrower than the box, matching the 8-pixel text inset at x
        // + 8.
        List<String> lines = wrap(mc, visible, boxW - 16);
        int lineH = 11;
        // With 3 wrapped lines the height is 18 + 33 = 51.
        int boxH = 18 + Math.max(1, lines.size()) * lineH;
        int x = (screenW - boxW) / 2;
        int y = screenH - 118 - boxH; // above the hotbar, never on top of it

        g.fill(x, y, x + boxW, y + boxH, UiFx.withAlpha(0xFF08080C, 0.88F));
        g.fill(x, y, x + boxW, y + 1, UiFx.withAlpha(speaker.colour(), 0.9F));

        drawPortrait(g, mc, x + boxW, y);

        if (!speaker.name().isEmpty()) {
            g.drawString(mc.font, UiFonts.of(speaker.name()), x + 8, y + 5, speaker.nameColour(), true);
        }
        // Text starts below the name row, or nearer the top when the speaker has no name.
        int ty = y + (speaker.name().isEmpty() ? 6 : 17);
        for (String line : lines) {
            g.drawString(mc.font, UiFonts.of(line), x + 8, ty, 0xFFE8E8E8, true);
            ty += lineH;
        }
    }
    /**
     * The optional living portrait at the box's right edge. Prefers a cached
     * client-only dummy that wears the named model, falling back to the anchored
     * entity. Rendered by the inventory-preview renderer in a small frame.
     */
    private static void drawPortrait(GuiGraphics g, Minecraft mc, int boxRight, int boxTop) {
        if (mc.level == null) return;
        LivingEntity living = null;
        // preferred route: a dummy wearing the speaker's portrait model
        living = modelDummy(mc, speaker.portraitModel());
        // fallback: the anchored entity
        if (living == null && anchorEntityId >= 0) {
            Entity anchor = mc.level.getEntity(anchorEntityId);
            if (anchor instanceof LivingEntity le) living = le;
        }
        if (living == null) return;
        // Approach/shake creeps are driven by how much of the line is already
        // typed out: the figure grows, or trembles harder, as the text advances.
        float progress = full.isEmpty() ? 1F : Math.min(1F, (float) shownChars / full.length());
        int size = 42;
        float scale = speaker.portraitScale();
        int jitterX = 0, jitterY = 0;
        switch (speaker.creep()) {
            case APPROACH -> scale *= 1F + progress * 0.45F;
            case SHAKE -> {
                long t = System.currentTimeMillis();
                float amount = 1F + progress * 2F;
                // Different sine and cosine rates keep the x and y offsets out of step, so the
                // tremble does not trace a fixed diagonal.
                jitterX = Math.round((float) Math.sin(t * 0.045) * amount);
                jitterY = Math.round((float) Math.cos(t * 0.061) * amount);
            }
            default -> { }
        }
        // At scale 1 the frame is 42 pixels square.
        int drawn = Math.round(size * scale);
        // drawn bottom-anchored so it grows upward into the screen
        int right = boxRight - 4 + jitterX;
        // Only the bottom tenth of the frame overlaps the box. With drawn = 42 the bottom sits 4
        // pixels below the box top and the top sits 38 pixels above it.
        int bottom = boxTop + Math.round(drawn * 0.10F) + jitterY;
        // The last two coordinates go where the mouse position normally goes, so the figure faces
        // a fixed point inside its own frame instead of following the cursor.
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                g, right - drawn, bottom - drawn, right, bottom, Math.max(8, Math.round(18 * scale)),
                0.0625F, right - drawn / 2F, bottom - drawn * 0.75F, living);
    }

    /** One cached client-only dummy per rendered model name. */
    private static final Map<String, LivingEntity> MODEL_DUMMIES = new HashMap<>();

    /** Dummies belong to the client level they were made in, so they go when it unloads. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Server-side level unloads are ignored so that only the client cache is affected.
        if (event.getLevel().isClientSide()) {
            MODEL_DUMMIES.clear();
        }
    }

    /**
     * If the factory returns null, computeIfAbsent stores no mapping, so a failed create is tried
     * again on the next frame.
     */
    private static LivingEntity modelDummy(Minecraft mc, String model) {
        if (model == null || model.isEmpty() || mc.level == null) return null;
        return MODEL_DUMMIES.computeIfAbsent(model, name -> {
            ModelPreview made = CFEntities.MODEL_PREVIEW.get().create(mc.level);
            if (made == null) return null;
            made.setModelName(name);
            made.setCustomNameVisible(false);
            made.setOptions(ModelPreview.OPT_FACE_VIEWER);
            return made;
        });
    }
    private static void advanceTyping(Minecraft mc) {
        if (shownChars >= full.length()) {
            return;
        }
        long elapsed = System.currentTimeMillis() - startedAtMs;
        // With charTicks 1 a character appears every 50 ms, so at 730 ms want is 14. The max(1)
        // keeps a zero or negative charTicks from dividing by zero.
        int want = (int) (elapsed / Math.max(1L, speaker.charTicks() * 50L));
        if (want <= shownChars) {
            return;
        }
        want = Math.min(want, full.length());
        boolean audible = false;
        // At most one blip plays per frame however many characters appear. It plays only when at
        // least one new character is neither a space nor a newline.
        for (int i = shownChars; i < want; i++) {
            char c = full.charAt(i);
            if (c != ' ' && c != '\n') {
                audible = true;
                break;
            }
        }
        shownChars = want;
        if (audible && mc.player != null) {
            mc.player.playSound(speaker.blip().get(), 0.5F, speaker.pitch());
        }
    }

    /** Greedy word wrap to the box's text width in pixels. */
    private static List<String> wrap(Minecraft mc, String text, int room) {
        List<String> out = new ArrayList<>();
        // Empty text still yields one line so the box keeps a minimum height.
        if (text.isEmpty()) {
            out.add("");
            return out;
        }
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // The !line.isEmpty() test keeps a single word wider than the room on its own line
            // unbroken, instead of emitting an empty line before it.
            if (mc.font.width(candidate) > room && !line.isEmpty()) {
                out.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        out.add(line.toString());
        return out;
    }
}
