/*
 * Draws the WardenOfJudgement entity with a WardenModel baked from the LAYER model layer and one
 * fixed texture used for every instance. The constructor builds the model through the renderer
 * context, then sets the shadow radius to 1.4.
 */
package com.calvetra.craftfall.client;

import com.calvetra.craftfall.entity.WardenOfJudgement;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Warden of Judgement with its model and texture. */
public class WardenRenderer extends MobRenderer<WardenOfJudgement, WardenModel> {

	/**
	 * The namespace and path of this model layer key must match the layer the model definition is
	 * registered under, or bakeLayer in the constructor has nothing to bake.
	 */
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(
			net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("craftfall", "warden_of_judgement"), "main");

	private static final ResourceLocation TEXTURE =
			ResourceLocation.fromNamespaceAndPath("craftfall",
					"textures/entity/warden_of_judgement.png");

	public WardenRenderer(EntityRendererProvider.Context ctx) {
		super(ctx, new WardenModel(ctx.bakeLayer(LAYER)), 1.6f);
		this.shadowRadius = 1.4f;
	}

	@Override
	public ResourceLocation getTextureLocation(WardenOfJudgement entity) {
		return TEXTURE;
	}
}
