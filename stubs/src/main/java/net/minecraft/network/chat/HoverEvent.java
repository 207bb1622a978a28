// Stand-in for Minecraft: HoverEvent, what hovering a chat text shows; not the real game.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    /**
     * Only show_text and show_item exist, where the game also has an entity action.
     */
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        public static final Action<ItemStackInfo> SHOW_ITEM = new Action<>("show_item");

        private final String name;

        private Action(String name) { this.name = name; }

        public String getName() { return name; }

        @Override
        public String toString() { return name; }
    }

    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) { this.stack = stack.copy(); }

        public ItemStack getItemStack() { return stack; }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> wanted) { return action == wanted ? (T) value : null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value);
    }

    @Override
    public int hashCode() { return Objects.hash(action, value); }
}
