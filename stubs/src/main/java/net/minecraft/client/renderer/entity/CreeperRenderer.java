// Stand-in for Minecraft: the vanilla creeper renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class CreeperRenderer extends MobRenderer<net.minecraft.world.entity.monster.Creeper, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.monster.Creeper>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/creeper/creeper.png");

    public CreeperRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Creeper entity) {
        return TEXTURE;
    }
}
