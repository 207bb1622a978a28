// Stand-in for Minecraft: an NBT tag holding one short; not the real game.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    private ShortTag(short value) { this.value = value; }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_SHORT; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeShort(value); }
}
