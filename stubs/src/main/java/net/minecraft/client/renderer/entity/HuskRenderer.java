// Stand-in for Minecraft: the vanilla husk renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class HuskRenderer extends ZombieRenderer {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/husk.png");

    public HuskRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Zombie entity) {
        return TEXTURE;
    }
}
