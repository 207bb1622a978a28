// Stand-in for Minecraft: keyboard input; a key goes to the open screen, else to the key bindings; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action is GLFW_PRESS, GLFW_REPEAT or GLFW_RELEASE. */
    public void keyPress(long window, int key, int scancode, int action, int modifiers) {
        InputConstants.setKeyDown(key, action != GLFW.GLFW_RELEASE);
        if (minecraft.screen != null) {
            if (action != GLFW.GLFW_RELEASE) minecraft.screen.keyPressed(key, scancode, modifiers);
            return;
        }
        if (action == GLFW.GLFW_RELEASE) {
            KeyMapping.set(InputConstants.Type.KEYSYM, key, false);
        } else {
            KeyMapping.set(InputConstants.Type.KEYSYM, key, true);
            KeyMapping.click(InputConstants.Type.KEYSYM, key);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        if (minecraft.screen == null) return;
        for (char c : Character.toChars(codePoint)) minecraft.screen.charTyped(c, modifiers);
    }
}
