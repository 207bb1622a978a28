// Stand-in for Minecraft: an NBT tag holding a string; not the real game.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag valueOf(String value) { return new StringTag(value); }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public Tag copy() { return this; }

    @Override
    public String getAsString() { return value; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeUTF(value); }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    /**
     * Adds double quotes without escaping, unlike the game, which escapes quotes and backslashes.
     */
    @Override
    public String toString() { return '"' + value + '"'; }
}
