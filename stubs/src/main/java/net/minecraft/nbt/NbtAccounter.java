// Stand-in for Minecraft: the NBT read size limit (the stand-in reads without a limit); not the real game.
package net.minecraft.nbt;

public class NbtAccounter {
    private static final NbtAccounter UNLIMITED = new NbtAccounter();

    public static NbtAccounter unlimitedHeap() { return UNLIMITED; }
}
