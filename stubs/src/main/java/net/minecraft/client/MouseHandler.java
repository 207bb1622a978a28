// Stand-in for Minecraft: mouse input; clicks and scrolls go to the open screen (with NeoForge screen events) or the key bindings; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    /** Cursor position in window pixels. */
    private double xpos;
    private double ypos;
    private boolean leftDown;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    /** Cursor position in GUI pixels. */
    public double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    public double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }

    public void onMove(long window, double x, double y) {
        Screen screen = minecraft.screen;
        double oldX = guiX();
        double oldY = guiY();
        this.xpos = x;
        this.ypos = y;
        if (screen != null && leftDown) {
            screen.mouseDragged(guiX(), guiY(), GLFW.GLFW_MOUSE_BUTTON_LEFT, guiX() - oldX, guiY() - oldY);
        }
    }

    /**
     * The window handle is ignored, unlike the game, which acts only on events from its own
     * window; this stub also posts no event when a button is released.
     */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == GLFW.GLFW_PRESS;
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) leftDown = press;
        Screen screen = minecraft.screen;
        if (screen == null) {
            KeyMapping.set(InputConstants.Type.MOUSE, button, press);
            if (press) KeyMapping.click(InputConstants.Type.MOUSE, button);
            return;
        }
        double mx = guiX();
        double my = guiY();
        if (press) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, mx, my)).isCanceled()) {
                screen.mouseClicked(mx, my, button);
            }
        } else {
            screen.mouseReleased(mx, my, button);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
            return;
        }
        // Spectators get hotbar scrolling like anyone else here, unlike the game, where scrolling
        // in spectator mode changes fly speed or the spectator menu.
        if (minecraft.player == null) return;
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(yOffset)).isCanceled()) return;
        int step = (int) Math.signum(yOffset);
        var inventory = minecraft.player.getInventory();
        inventory.selected = Math.floorMod(inventory.selected - step, 9);
    }
}
