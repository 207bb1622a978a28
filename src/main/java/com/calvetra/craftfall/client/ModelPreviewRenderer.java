package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.calvetra.craftfall.client.bb.BbAnimation;
import com.calvetra.craftfall.client.bb.BbModel;
import com.calvetra.craftfall.entity.ModelPreview;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a {@link com.calvetra.craftfall.entity.ModelPreview} from a
 * Blockbench model bundled under {@code geo/preview}, cycling through its
 * animations. Models are parsed once and cached by name; failed loads are
 * remembered and not retried.
 */
public class ModelPreviewRenderer extends EntityRenderer<ModelPreview> {

    private static ResourceLocation geo(String name) {
        return ResourceLocation.fromNamespaceAndPath("craftfall", "geo/preview/" + name + ".json");
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("craftfall", "textures/entity/preview/" + name + ".png");
    }

    /** Parsed models, keyed by model name. */
    private static final Map<String, BbModel> CACHE = new HashMap<>();
    /** Model names that failed to load, with the reason. */
    private static final Map<String, String> FAILED = new HashMap<>();

    public ModelPreviewRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Preview stands cast no shadow.
        this.shadowRadius = 0;
    }

    /** Seconds to show each animation before moving to the next in the clip list. */
    private static final float CYCLE_SECONDS = 3F;

    /** Last clip index that played on each preview, by entity id. */
    private final Map<Integer, Integer> lastAnimation = new HashMap<>();

    /**
     * Returns null for a null or empty name and for any name that failed before. Both maps are
     * static and shared by every renderer, so a failure is never retried while the class stays
     * loaded.
     */
    private static BbModel modelFor(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        if (FAILED.containsKey(name)) {
            return null;
        }
        BbModel cached = CACHE.get(name);
        if (cached != null) {
            return cached;
        }
        BbModel loaded = BbModel.load(geo(name));
        if (loaded == null) {
            // lastError is read right after this load, so it describes this failure; null is
            // stored as "unknown".
            FAILED.put(name, BbModel.lastError == null ? "unknown" : BbModel.lastError);
            System.out.println("[Craftfall] model " + name + " FAILED: " + FAILED.get(name));
        } else {
            CACHE.put(name, loaded);
            System.out.println("[Craftfall] model " + name + ": " + loaded.boneCount + " bones, "
                + loaded.faceCount + " faces, " + loaded.animations.size() + " animations");
        }
        return loaded;
    }

    @Override
    public void render(ModelPreview entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        String name = entity.getModelName();

        BbModel model = modelFor(name);
        if (model == null) {
            // No model: only the base entity render runs.
            super.render(entity, yaw, partial, pose, buffers, light);
            return;
        }

        // One-shot: the first animation plays once over the entity's oneShot ticks;
        // after that the model is no longer drawn.
        int oneShot = entity.getOneShot();
        // With oneShot above 0 but no animations, this falls through to the static branch.
        if (oneShot > 0 && !model.animations.isEmpty()) {
            // Progress from 0 to 1 across the one-shot, e.g. oneShot 40 at tickCount 20, partial
            // 0.5 gives t = 0.5125.
            float t = (entity.tickCount + partial) / oneShot;
            if (t >= 1F) {
                super.render(entity, yaw, partial, pose, buffers, light);
                return;
            }
            BbAnimation clip = model.animations.get(0);
            // Maps progress onto clip time: halfway through the ticks is halfway through the clip.
            clip.applyOnce(model, t * clip.length);
        } else if (!model.animations.isEmpty()) {
            // Animate: cycle through every clip in the model's file, a few seconds each.
            float seconds = (entity.tickCount + partial) / 20F;
            // e.g. 7.5 s with 3 s windows gives window 2; with two clips that wraps to clip 0.
            int index = (int) (seconds / CYCLE_SECONDS) % model.animations.size();
            BbAnimation clip = model.animations.get(index);
            // Each clip is stretched or squeezed to fill one CYCLE_SECONDS window.
            float within = seconds % CYCLE_SECONDS;
            // e.g. a 1.5 s clip at 2 s into its window plays at 1.0 s. A clip length of 0 or less
            // stays pinned at time 0.
            clip.apply(model, clip.length <= 0 ? 0F : within * (clip.length / CYCLE_SECONDS));
            Integer last = lastAnimation.get(entity.getId());
            if (last == null || last != index) {
                lastAnimation.put(entity.getId(), index);
            }
        } else {
            // Static model: every bone back to rest, every frame.
            for (BbModel.Bone bone : model.bones.values()) {
                // Models are cached and shared by every preview with the same name. Without this
                // reset, another entity's last pose would stay on the bones.
                bone.reset();
            }
        }

        // Everything up to popPose is undone before the base render and other renderers run.
        pose.pushPose();
        // Yaw the model to the entity's facing; option bit 4 turns it a further 180.
        float facing = (entity.getOptions() & ModelPreview.OPT_FACE_VIEWER) != 0 ? 180F : 0F;
        pose.mulPose(Axis.YP.rotationDegrees(180F - yaw + facing));
        // Flip into model space and lift by the body offset.
        pose.scale(-1F, -1F, 1F);
        // After the -1 Y flip, this negative translate lifts the model up 1.501 blocks.
        pose.translate(0F, -1.501F, 0F);

        // Size and orientation options apply before the centring below.
        float scale = entity.getModelScale();
        if (scale != 1F) {
            pose.scale(scale, scale, scale);
        }
        int options = entity.getOptions();
        if ((options & ModelPreview.OPT_FLIP) != 0) {
            // Rotate 180 around the model's horizontal centre line.
            pose.translate(0F, model.centreY / 16F, 0F);
            pose.mulPose(Axis.XP.rotationDegrees(180F));
            pose.translate(0F, -model.centreY / 16F, 0F);
        }
        if ((options & ModelPreview.OPT_GROUND) != 0) {
            // Set the model down on its lowest point.
            pose.translate(0F, model.lowestY, 0F);
        }
        // Centre the geometry's footprint on the origin.
        pose.translate(-model.centreX, 0F, -model.centreZ);

        VertexConsumer vc = buffers.getBuffer(
            RenderType.entityCutoutNoCull(texture(name)));
        model.render(pose, vc, light, OverlayTexture.NO_OVERLAY);

        pose.popPose();
        // Runs after popPose, in entity space, on every path through render.
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ModelPreview entity) {
        return texture(entity.getModelName());
    }
}
