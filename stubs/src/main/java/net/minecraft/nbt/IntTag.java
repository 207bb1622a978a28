// Stand-in for Minecraft: an NBT tag holding one int; not the real game.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_INT; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeInt(value); }
}
