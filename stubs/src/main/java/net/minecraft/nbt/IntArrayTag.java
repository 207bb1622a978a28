// Stand-in for Minecraft: an NBT tag holding a int array; not the real game.
package net.minecraft.nbt;

import java.util.Arrays;

/**
 * Wraps the given int array without copying it, while copy clones it.
 */
public class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    public int[] getAsArray() { return data; }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public Tag copy() { return new IntArrayTag(data.clone()); }

    /**
     * Uses Java's Arrays.toString form, such as [1, 2], not the game's SNBT form [I;1,2].
     */
    @Override
    public String getAsString() { return Arrays.toString(data); }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    @Override
    public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override
    public int hashCode() { return Arrays.hashCode(data); }

    @Override
    public String toString() { return getAsString(); }
}
