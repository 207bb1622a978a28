// Stand-in for Minecraft: the vanilla ghast renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class GhastRenderer extends MobRenderer<net.minecraft.world.entity.monster.Ghast, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.monster.Ghast>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/ghast/ghast.png");

    public GhastRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 1.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Ghast entity) {
        return TEXTURE;
    }
}
