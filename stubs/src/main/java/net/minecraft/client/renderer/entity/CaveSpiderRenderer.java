// Stand-in for Minecraft: the vanilla cave spider renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class CaveSpiderRenderer extends SpiderRenderer<net.minecraft.world.entity.monster.CaveSpider> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/spider/cave_spider.png");

    public CaveSpiderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.CaveSpider entity) {
        return TEXTURE;
    }
}
