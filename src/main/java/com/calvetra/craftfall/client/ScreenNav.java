package com.calvetra.craftfall.client;

import com.calvetra.craftfall.client.ui.CFChatScreen;
import com.calvetra.craftfall.client.ui.UiAnimator;
import com.calvetra.craftfall.client.ui.UiFonts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Navigation for the CraftFall screens.
 *
 * <ul>
 *   <li>Every CraftFall screen except the main {@link MenuScreen} gets a
 *       <b>&lt;</b> button that returns to the menu and an <b>X</b> that closes
 *       the screen.</li>
 *   <li>Opening the vanilla inventory opens the {@link BagScreen} instead.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class ScreenNav {

    /**
     * SIZE is the side of each square button. PAD is the corner inset when the buttons cannot sit
     * beside the panel.
     */
    private static final int SIZE = 16;
    private static final int PAD = 6;

    private static boolean noClose(Screen screen) {
        // The hub is the root of the UI and has nothing to close back to.
        return screen instanceof MenuScreen;
    }

    private static boolean isChat(Screen screen) {
        return screen instanceof CFChatScreen || screen instanceof ChatScreen;
    }

    private static boolean decorate(Screen screen) {
        if (isChat(screen)) return false;
        if (screen == null) return false;
        // Matches this package and its subpackages, so vanilla and other mods' screens get no
        // buttons. Chat screens are excluded above even when they live here.
        if (!screen.getClass().getName().startsWith("com.calvetra.craftfall.client")) {
            return false;
        }
        // The class picker must not be left without choosing a class.
        if (screen instanceof ClassSelectScreen) return false;
        return true;
    }

    /** Whether this screen has a "back to the menu" button. */
    private static boolean hasBack(Screen screen) {
        // Both this and noClose test MenuScreen, so the menu gets neither button.
        return !(screen instanceof MenuScreen);
    }

    /**
     * The screen's panel size, so the buttons can sit beside it. Each screen
     * names its own panel width/height privately, so it is read reflectively.
     * Returns {@code null} when it cannot be read, and the buttons fall back to
     * the corners.
     */
    private static int[] panelSize(Screen s) {
        // Read on each call, so a size read from an instance field or a method follows window
        // resizes and content changes.
        int w = readInt(s, s.getClass(), "PANEL_W", "panelW");
        int h = readInt(s, s.getClass(), "PANEL_H", "panelH");
        // Any non-positive side, including readInt's -1, counts as unknown and sends the buttons
        // to the corners.
        return w > 0 && h > 0 ? new int[] {w, h} : null;
    }

    /** Reads a size from a field first, then from a no-arg method. -1 if neither. */
    private static int readInt(Screen s, Class<?> c, String field, String method) {
        try {
            Field f = c.getDeclaredField(field);
            f.setAccessible(true);
            // A static field is read with no receiver; an instance field is read from this screen.
            return f.getInt(Modifier.isStatic(f.getModifiers()) ? null : s);
        } catch (ReflectiveOperationException | RuntimeException e) {
            try {
                Method m = c.getDeclaredMethod(method);
                m.setAccessible(true);
                // invoke boxes an int return to Integer. Any other return type fails the cast,
                // which is caught below and gives -1.
                return (Integer) m.invoke(s);
            } catch (ReflectiveOperationException | RuntimeException e2) {
                return -1;
            }
        }
    }

    /**
     * Where to draw the buttons, as {backX, closeX, y}: either side of the
     * centred panel's top when it fits, otherwise the top corners.
     */
    private static int[] spots(Screen s) {
        int[] p = panelSize(s);
        // 40 spare pixels leave room for a 16-pixel button plus a 3-pixel gap on each side (38).
        // For example, a 300-wide panel fits in a width of 340.
        if (p != null && p[0] + 40 <= s.width) {
            int left = (s.width - p[0]) / 2;
            int right = left + p[0];
            int top = Math.max(PAD, (s.height - p[1]) / 2);
            // The buttons sit 3 pixels outside the panel's left and right edges, level with its
            // top, and never closer than PAD to the window top.
            return new int[] {left - SIZE - 3, right + 3, top};
        }
        return new int[] {PAD, s.width - PAD - SIZE, PAD};
    }

    /** Whether the cursor is on the back button. */
    private static boolean inBack(Screen s, double mx, double my) {
        // Uses the same spots as onRender, so the clickable area matches where the buttons are
        // drawn.
        int[] p = spots(s);
        return mx >= p[0] && mx < p[0] + SIZE && my >= p[2] && my < p[2] + SIZE;
    }

    /** Whether the cursor is on the X. */
    private static boolean inClose(Screen s, double mx, double my) {
        int[] p = spots(s);
        return mx >= p[1] && mx < p[1] + SIZE && my >= p[2] && my < p[2] + SIZE;
    }

    /** Replaces the vanilla inventory with the bag screen. */
    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        // Swapped before the vanilla screen opens, so the inventory key leads straight to the bag.
        if (event.getNewScreen() instanceof InventoryScreen) {
            event.setNewScreen(new BagScreen());
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        Screen s = event.getScreen();
        if (!decorate(s)) return;
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int mx = event.getMouseX();
        int my = event.getMouseY();

        // Draw under the screen's own animation transform so the buttons move with the panel.
        UiAnimator.pushScreenTransform(g, mx, my);

        // Every path after pushScreenTransform must pop it, including the early return for the
        // menu below.
        int[] p = spots(s);

        // Back: returns to the main menu.
        if (hasBack(s)) {
            boolean over = inBack(s, mx, my);
            g.fill(p[0], p[2], p[0] + SIZE, p[2] + SIZE, over ? 0xFF3A3A46 : 0xFF26262E);
            // (SIZE - 8) / 2 = 4 sets the glyph row 4 pixels down in the 16-pixel button.
            g.drawCenteredString(font, UiFonts.of("<"), p[0] + SIZE / 2, p[2] + (SIZE - 8) / 2,
                    over ? 0xFFFFD37A : 0xFFCFCFCF);
        }

        // The hub is the root and has no X.
        if (noClose(s)) {
            UiAnimator.popScreenTransform(g);
            return;
        }
        int cx = p[1];

        boolean over = inClose(s, mx, my);
        g.fill(cx, p[2], cx + SIZE, p[2] + SIZE, over ? 0xFF5A2A2A : 0xFF26262E);
        g.drawCenteredString(font, UiFonts.of("x"), cx + SIZE / 2, p[2] + (SIZE - 8) / 2,
                over ? 0xFFFF9C9C : 0xFFCFCFCF);
        UiAnimator.popScreenTransform(g);
    }

    /**
     * HIGH priority and cancelling keep a click on a button from also reaching the screen's own
     * handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        Screen s = event.getScreen();
        if (!decorate(s)) return;
        double mx = event.getMouseX();
        double my = event.getMouseY();
        Minecraft mc = Minecraft.getInstance();

        // Back is tested before close, so back wins if the two areas ever overlap.
        if (hasBack(s) && inBack(s, mx, my)) {
            click();
            mc.setScreen(new MenuScreen());
            event.setCanceled(true);
            return;
        }
        if (inClose(s, mx, my)) {
            click();
            // A null screen closes the UI and returns to the game.
            mc.setScreen(null);
            event.setCanceled(true);
        }
    }

    private static void click() {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F));
    }
}
