// Stand-in for Minecraft: a named key binding with a queue of clicks and a held state; not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each constructor files the binding in a static map keyed by type and code, so click and set
 * reach every mapping on that key. Clicks queue until consumeClick takes them one at a time.
 */
public class KeyMapping {
    private static final Map<String, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clickCount;
    private boolean isDown;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        BY_KEY.computeIfAbsent(id(type, keyCode), k -> new ArrayList<>()).add(this);
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    private static String id(InputConstants.Type type, int code) {
        return type + ":" + code;
    }

    /** One press of the physical key: every mapping bound to it gets a click. */
    public static void click(InputConstants.Type type, int code) {
        for (KeyMapping k : BY_KEY.getOrDefault(id(type, code), List.of())) k.clickCount++;
    }

    public static void set(InputConstants.Type type, int code, boolean down) {
        for (KeyMapping k : BY_KEY.getOrDefault(id(type, code), List.of())) k.setDown(down);
    }

    public static void releaseAll() {
        for (List<KeyMapping> list : BY_KEY.values()) for (KeyMapping k : list) k.setDown(false);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Type getType() { return type; }
    public int getKeyCode() { return keyCode; }
}
