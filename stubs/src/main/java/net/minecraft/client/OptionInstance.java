// Stand-in for Minecraft: one settable option value; not the real game.
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
