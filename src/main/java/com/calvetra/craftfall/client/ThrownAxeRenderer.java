package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calvetra.craftfall.entity.ThrownAxe;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a thrown axe while it flies: its item model, scaled and spinning
 * either flat or end over end.
 */
public class ThrownAxeRenderer extends EntityRenderer<ThrownAxe> {

    private static final float SPIN_RATE = 32f;   // degrees per tick while in flight

    private final ItemRenderer items;

    public ThrownAxeRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
        this.shadowRadius = 0.0f;   // no shadow under the flying axe
    }

    @Override
    public void render(ThrownAxe axe, float entityYaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        ItemStack model = axe.getModel();
        // Returns before pushPose, so the pose stack stays balanced when there is no model.
        if (model.isEmpty()) return;
        pose.pushPose();
        float max = axe.getScale();
        // Uniform scale taken from the entity, applied before the rotations so it scales the model
        // about its own origin.
        pose.scale(max, max, max);
        // The partial tick interpolates between ticks so the spin stays smooth. At 32° per tick a
        // full turn takes about 11.25 ticks.
        float spin = (axe.tickCount + partial) * SPIN_RATE;
        // Face the model along the axe's yaw.
        pose.mulPose(Axis.YP.rotationDegrees(axe.getYRot() - 90f));
        if (axe.getSpin() == ThrownAxe.Spin.HORIZONTAL) {
            // Horizontal spin: undo the yaw, spin about the vertical axis and
            // lay the model flat.
            pose.mulPose(Axis.YP.rotationDegrees(-axe.getYRot() + 90f + spin));
            pose.mulPose(Axis.XP.rotationDegrees(90f));
        } else {
            // Vertical spin: tumble end over end, offset by the axe's pitch.
            pose.mulPose(Axis.ZP.rotationDegrees(axe.getXRot() + 90f + spin));
        }
        this.items.renderStatic(model, ItemDisplayContext.GROUND, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, axe.level(), axe.getId());
        // Popped before super.render, so anything the base renderer draws is not scaled or spun.
        pose.popPose();
        super.render(axe, entityYaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownAxe axe) {
        // Item models sample from the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
