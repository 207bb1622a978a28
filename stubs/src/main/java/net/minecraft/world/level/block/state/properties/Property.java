// Stand-in for Minecraft: a named block-state property with a finite set of values; not the real game.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }
    public abstract Collection<T> getPossibleValues();
    public String getName(T value) { return String.valueOf(value); }

    @Override public String toString() { return name; }
}
