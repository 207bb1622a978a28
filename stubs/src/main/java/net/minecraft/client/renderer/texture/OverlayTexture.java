// Stand-in for Minecraft: the packed "no overlay" value; not the real game.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
