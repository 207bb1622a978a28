package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.calvetra.craftfall.client.bb.BbAnimation;
import com.calvetra.craftfall.client.bb.BbModel;
import com.calvetra.craftfall.entity.LavaGolem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Lava Golem from the Blockbench export {@code geo/lava_golem.json},
 * cycling through the model's animations by time. The model is loaded once;
 * if it fails to load, only the base entity rendering runs.
 */
public class LavaGolemRenderer extends EntityRenderer<LavaGolem> {
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("craftfall", "geo/lava_golem.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("craftfall", "textures/entity/lava_golem.png");

    private BbModel model;
    private boolean failed;
    private int lastAnimation = -1;
    /** Seconds each animation plays before handing off to the next. */
    private static final float CYCLE_SECONDS = 3.0F;

    public LavaGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 1.5F;
    }

    @Override
    public void render(LavaGolem entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        if (model == null && !failed) {
            model = BbModel.load(MODEL);
            // Set whether or not loading worked, so the file is read at most once per renderer;
            // after a failure, model stays null for good.
            failed = true; // only try once
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null) {
                String msg = model == null
                        ? "Golem model FAILED: " + BbModel.lastError
                        : "Golem model: " + model.boneCount + " bones, " + model.faceCount + " faces";
                p.displayClientMessage(Component.literal("[Craftfall] " + msg), false);
            }
            System.out.println("[Craftfall] golem model "
                    + (model == null ? "failed to load" : model.boneCount + " bones / " + model.faceCount + " faces"));
        }
        if (model == null) {
            // No model means only the base entity rendering runs.
            super.render(entity, yaw, partial, pose, buffers, light);
            return;
        }

        // Drive the Blockbench animations by time: each clip is stretched over
        // CYCLE_SECONDS, then the next one in the model's list takes over.
        if (!model.animations.isEmpty()) {
            float seconds = (entity.tickCount + partial) / 20.0F;
            // 20 ticks per second, e.g. tickCount 130 gives 6.5 s, clip index 2 mod the clip
            // count, and 0.5 s into that clip.
            int which = ((int) (seconds / CYCLE_SECONDS)) % model.animations.size();
            BbAnimation anim = model.animations.get(which);
            float within = seconds % CYCLE_SECONDS;
            // The clip's own length is scaled onto the cycle, e.g. a 1.5 s clip plays at time =
            // within * 0.5; a length of zero or less is held at time 0.
            float time = anim.length <= 0 ? 0 : within * (anim.length / CYCLE_SECONDS);
            anim.apply(model, time);
            // Show which clip is playing.
            if (which != lastAnimation) {
                lastAnimation = which;
                LocalPlayer p = Minecraft.getInstance().player;
                if (p != null) p.displayClientMessage(Component.literal("[Craftfall] golem: " + anim.name), true);
            }
        }

        pose.pushPose();
        // Face the entity's yaw.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        final float LIFT = 1.501F; // sit on the floor
        // Flip x and y like vanilla entity models do.
        pose.scale(-1.0F, -1.0F, 1.0F);
        // Both translations run in the flipped space, so -LIFT raises the model in world space;
        // doing them before the scale would flip their sign.
        pose.translate(0, -LIFT, 0);
        // Centres the model on its X/Z centre so the yaw turns it about its middle.
        pose.translate(-model.centreX, 0, -model.centreZ);
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        model.render(pose, vc, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
        // The base rendering runs with the pose already restored.
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LavaGolem entity) {
        return TEXTURE;
    }
}
