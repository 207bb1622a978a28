// Stand-in for Minecraft: block <-> 16-block section coordinates; not the real game.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int block) { return block >> 4; }
    public static int blockToSectionCoord(double block) { return ((int) Math.floor(block)) >> 4; }
}
