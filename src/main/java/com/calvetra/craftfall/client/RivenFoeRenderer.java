/*
 * Renders each RivenFoe with a texture and size chosen by its FoeRole. A role-to-texture table is
 * filled once when the class loads, and getTextureLocation looks up the entity's role in it every
 * frame. The scale method stretches the pose and the shadow by the role's scale factor.
 */
package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.calvetra.craftfall.entity.FoeRole;
import com.calvetra.craftfall.entity.RivenFoe;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Draws {@link RivenFoe} with the texture and scale of its role. */
public class RivenFoeRenderer extends MobRenderer<RivenFoe, RivenFoeModel> {

    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("craftfall", "riven_foe"), "main");

    /**
     * Holds one texture path per role, built from the role's textureName under
     * textures/entity/foe/, so every FoeRole value has an entry.
     */
    private static final Map<FoeRole, ResourceLocation> TEXTURES = new EnumMap<>(FoeRole.class);
    static {
        for (FoeRole role : FoeRole.values()) {
            TEXTURES.put(role, ResourceLocation.fromNamespaceAndPath("craftfall",
                    "textures/entity/foe/" + role.textureName() + ".png"));
        }
    }

    public RivenFoeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new RivenFoeModel(ctx.bakeLayer(LAYER)), 0.5f);
    }

    @Override
    public ResourceLocation getTextureLocation(RivenFoe entity) {
        return TEXTURES.get(entity.getRole());
    }

    @Override
    protected void scale(RivenFoe entity, PoseStack pose, float partialTick) {
        float s = entity.getRole().scale;
        pose.scale(s, s, s);
        // Keeps the shadow in step with the body: the base radius of 0.5 passed to the constructor
        // becomes 0.75 for a role scale of 1.5.
        this.shadowRadius = 0.5f * s;
    }
}
