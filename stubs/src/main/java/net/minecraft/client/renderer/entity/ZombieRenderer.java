// Stand-in for Minecraft: the vanilla zombie renderer (draws nothing, knows its texture); not the real game.
package net.minecraft.client.renderer.entity;

import net.minecraft.resources.ResourceLocation;

public class ZombieRenderer extends MobRenderer<net.minecraft.world.entity.monster.Zombie, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.monster.Zombie>> {
    private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png");

    public ZombieRenderer(EntityRendererProvider.Context context) {
        super(context, new VanillaModel<>(), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(net.minecraft.world.entity.monster.Zombie entity) {
        return TEXTURE;
    }
}
