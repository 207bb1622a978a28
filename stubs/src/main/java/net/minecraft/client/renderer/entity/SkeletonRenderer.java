// Stand-in for Minecraft: the vanilla skeleton renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class SkeletonRenderer<T extends net.minecraft.world.entity.monster.AbstractSkeleton> extends MobRenderer<T, net.minecraft.client.model.EntityModel<T>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");

    public SkeletonRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return TEXTURE;
    }
}
