// Stand-in for Minecraft: a status effect kind (beneficial or not, colour); not the real game.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean beneficial;
    private final int color;

    public MobEffect(boolean beneficial, int color) { this.beneficial = beneficial; this.color = color; }

    public int getColor() { return color; }
}
