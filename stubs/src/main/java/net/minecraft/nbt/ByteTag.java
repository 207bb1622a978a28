// Stand-in for Minecraft: an NBT tag holding one byte; not the real game.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) { this.value = value; }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_BYTE; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeByte(value); }
}
