// Stand-in for Minecraft: a particle whose picture comes from a sprite set (there are no sprites here); not the real game.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    /** Picks the sprite for the particle's age; there are no sprites, so nothing changes. */
    public void setSpriteFromAge(SpriteSet sprites) {
    }
}
