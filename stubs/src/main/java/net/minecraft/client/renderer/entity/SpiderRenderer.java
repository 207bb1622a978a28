// Stand-in for Minecraft: the vanilla spider renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class SpiderRenderer<T extends net.minecraft.world.entity.monster.Spider> extends MobRenderer<T, net.minecraft.client.model.EntityModel<T>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/spider/spider.png");

    public SpiderRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 0.8F);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
