// Stand-in for Minecraft: an NBT tag holding one float; not the real game.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    private FloatTag(float value) { this.value = value; }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeFloat(value); }
}
