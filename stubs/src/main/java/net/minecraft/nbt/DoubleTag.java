// Stand-in for Minecraft: an NBT tag holding one double; not the real game.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    private DoubleTag(double value) { this.value = value; }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_DOUBLE; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeDouble(value); }
}
