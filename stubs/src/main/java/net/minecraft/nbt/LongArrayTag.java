// Stand-in for Minecraft: an NBT tag holding a long array; not the real game.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Wraps the given long array without copying it, while copy clones it.
 */
public class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) { this.data = data; }

    public long[] getAsArray() { return data; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }

    @Override
    public Tag copy() { return new LongArrayTag(data.clone()); }

    /**
     * Uses Java's Arrays.toString form, such as [1, 2], not the game's SNBT long-array form.
     */
    @Override
    public String getAsString() { return Arrays.toString(data); }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(data.length);
        for (long v : data) out.writeLong(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return getAsString(); }
}
