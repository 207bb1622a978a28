// Stand-in for Minecraft: an NBT tag holding one long; not the real game.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) { this.value = value; }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override
    public Number getAsNumber() { return value; }

    @Override
    public byte getId() { return TAG_LONG; }

    @Override
    public void write(java.io.DataOutput out) throws java.io.IOException { out.writeLong(value); }
}
