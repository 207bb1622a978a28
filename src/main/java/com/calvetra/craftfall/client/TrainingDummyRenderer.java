/*
 * Draws TrainingDummy entities with a TrainingDummyModel baked from LAYER, a single fixed texture
 * and a shadow radius of 0.4.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.entity.TrainingDummy;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;

public class TrainingDummyRenderer extends LivingEntityRenderer<TrainingDummy, TrainingDummyModel> {

    /**
     * The model layer is looked up under this key when the renderer is built, so the key must
     * match the layer definition's registration.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("craftfall", "training_dummy"), "main");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftfall", "textures/entity/training_dummy.png");

    public TrainingDummyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new TrainingDummyModel(ctx.bakeLayer(LAYER)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(TrainingDummy entity) {
        return TEXTURE;
    }
}
