// Stand-in for Minecraft: the vanilla enderman renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class EndermanRenderer extends MobRenderer<net.minecraft.world.entity.monster.EnderMan, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.monster.EnderMan>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/enderman/enderman.png");

    public EndermanRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.EnderMan entity) {
        return TEXTURE;
    }
}
