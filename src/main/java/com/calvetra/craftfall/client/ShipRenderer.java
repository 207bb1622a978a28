/*
 * Draws a ship entity as a set of ordinary block models. Render turns the pose to the ship's
 * interpolated heading and adds a small rocking motion driven by its tick count. It then places
 * each part of the kind's layout, which depends on whether the ship is a pirate, at that part's
 * offset.
 */
package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.ship.ShipKind;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Draws a {@link ShipEntity} as the blocks of its kind's layout. */
public class ShipRenderer extends EntityRenderer<ShipEntity> {

    private final BlockRenderDispatcher blocks;

    public ShipRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blocks = ctx.getBlockRenderDispatcher();
        this.shadowRadius = 0f;
    }

    @Override
    public void render(ShipEntity ship, float entityYaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.pushPose();

        // Face the heading, then roll and pitch gently with the swell.
        float yaw = ship.yRotO + Mth.wrapDegrees(ship.getYRot() - ship.yRotO) * partial;
        // The yaw is interpolated through Mth.wrapDegrees so a turn across the 0/360 seam takes
        // the short way: from 350 to 10 the difference wraps to 20, giving 360 at half a tick. It
        // is then applied negated about the Y axis.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        float t = ship.tickCount + partial;
        // The pitch amplitude is 6 degrees divided by halfLen, so a ship with halfLen 3 pitches at
        // most 2 degrees, while the roll stays at 1.4 degrees whatever the size.
        float scale = 1f / ship.kind.halfLen;
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t * 0.07f) * 1.4f));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(t * 0.05f + 1.3f) * 6f * scale));

        // The hull is drawn block by block at real block size. See ShipKind for the layout.
        ShipKind kind = ship.kind;
        for (ShipKind.Part part : kind.layout(ship.isPirate())) {
            pose.pushPose();
            // Shifting x and z by half a block centres each block on its layout coordinates,
            // because renderSingleBlock draws from the block's corner.
            pose.translate(part.x() - 0.5, part.y(), part.z() - 0.5);
            blocks.renderSingleBlock(part.state(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }

        pose.popPose();
        // Called after popPose, so the base renderer works with the unrotated pose.
        super.render(ship, entityYaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ShipEntity entity) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
