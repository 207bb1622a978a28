// Stand-in for Minecraft: the sprites of one particle type (there are no textures); not the real game.
package net.minecraft.client.particle;

public interface SpriteSet {
}
