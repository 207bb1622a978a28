/*
 * Draws the RivenFoe mob using an AutomatonModel baked from LAYER and one fixed texture, enlarging
 * it uniformly by 1.15 on every render.
 */
package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calvetra.craftfall.entity.RivenFoe;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for {@link RivenFoe}: the {@link AutomatonModel}, scaled up by 1.15 with a wider shadow.
 */
public class AutomatonRenderer extends MobRenderer<RivenFoe, AutomatonModel> {

    /**
     * Model layer key (craftfall:automaton, layer main) from which the constructor bakes the
     * model's parts.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("craftfall", "automaton"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftfall", "textures/entity/foe/automaton.png");

    public AutomatonRenderer(EntityRendererProvider.Context ctx) {
        // The 0.7 shadow radius given here applies only until scale first runs.
        super(ctx, new AutomatonModel(ctx.bakeLayer(LAYER)), 0.7f);
    }

    @Override
    public ResourceLocation getTextureLocation(RivenFoe entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(RivenFoe entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(1.15f, 1.15f, 1.15f);
        // Reassigned on every scale call, so the shadow radius stays 1.3 rather than the
        // constructor's 0.7.
        this.shadowRadius = 1.3f;
    }
}
