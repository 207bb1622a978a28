/*
 * Defines a hand-built model for the Warden of Judgement and animates it each frame. createLayer
 * builds the mesh: a torso, head, crown, two arms, two legs, and a halo part that holds four shard
 * cubes. The constructor looks up those same parts by name. setupAnim sets every animated value on
 * every call, driving the sway, bobbing and spin from ageInTicks and limb movement and hiding the
 * crown and halo for mirages. renderToBuffer then draws the whole tree from the root.
 */
package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.calvetra.craftfall.entity.WardenOfJudgement;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Warden of Judgement: torso, head, crown, two arms, two legs and a halo of four
 * orbiting shards. Mirages are drawn without the crown and halo.
 */
public class WardenModel extends EntityModel<WardenOfJudgement> {

    /**
     * Every part is a child of root, so drawing or moving root affects the whole model.
     */
    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart crown;
    private final ModelPart torso;
    private final ModelPart leftArm;
    private final ModelPart rightArm;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart halo;

    /** It hovers: the whole model bobs up and down in setupAnim. */
    private static final boolean FLOAT = true;

    /**
     * The names passed to getChild must match the names used in createLayer exactly, or the lookup
     * fails.
     */
    public WardenModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.crown = root.getChild("crown");
        this.torso = root.getChild("torso");
        this.leftArm = root.getChild("left_arm");
        this.rightArm = root.getChild("right_arm");
        this.leftLeg = root.getChild("left_leg");
        this.rightLeg = root.getChild("right_leg");
        this.halo = root.getChild("halo");
    }

    /**
     * Builds the mesh on a 128x96 texture. Offsets place each part relative to the root and use
     * the model convention that negative y is up, so the head at -30 sits on top of the torso.
     */
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        root.addOrReplaceChild("torso", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-9.0F, -30.0F, -5.0F, 18.0F, 20.0F, 10.0F)
                .texOffs(0, 30).addBox(-12.0F, -30.0F, -6.0F, 24.0F, 6.0F, 12.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));

        root.addOrReplaceChild("head", CubeListBuilder.create()
                .texOffs(56, 0).addBox(-5.0F, -12.0F, -5.0F, 10.0F, 12.0F, 10.0F)
                .texOffs(56, 22).addBox(-4.0F, -8.0F, -6.0F, 8.0F, 3.0F, 1.0F),
                PartPose.offset(0.0F, -30.0F, 0.0F));

        // Crown above the head: a band with a post on top, turning slowly.
        root.addOrReplaceChild("crown", CubeListBuilder.create()
                .texOffs(0, 48).addBox(-6.0F, -3.0F, -6.0F, 12.0F, 3.0F, 12.0F)
                .texOffs(0, 64).addBox(-1.5F, -9.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                PartPose.offset(0.0F, -42.0F, 0.0F));

        root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(96, 0)
                        .addBox(-5.0F, -2.0F, -4.0F, 6.0F, 26.0F, 8.0F),
                PartPose.offset(-12.0F, -28.0F, 0.0F));

        // The left arm reuses the right arm's texture offset, mirrored, with its box shifted so
        // that it hangs outward from its pivot at x=12.
        root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(96, 0).mirror()
                        .addBox(-1.0F, -2.0F, -4.0F, 6.0F, 26.0F, 8.0F),
                PartPose.offset(12.0F, -28.0F, 0.0F));

        root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(72, 36)
                        .addBox(-4.0F, 0.0F, -4.0F, 7.0F, 12.0F, 8.0F),
                PartPose.offset(-4.5F, -10.0F, 0.0F));
        root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(72, 36).mirror()
                        .addBox(-3.0F, 0.0F, -4.0F, 7.0F, 12.0F, 8.0F),
                PartPose.offset(4.5F, -10.0F, 0.0F));

        // Four shards above the head, spaced a quarter turn apart.
        PartDefinition halo = root.addOrReplaceChild("halo", CubeListBuilder.create(),
                PartPose.offset(0.0F, -50.0F, 0.0F));
        // Each shard is a quarter turn further round a circle of radius 9. i=0 sits at (9, 0, 0)
        // and i=1 at about (0, 0, 9). Spinning the halo parent in setupAnim carries all four
        // shards round together.
        for (int i = 0; i < 4; i++) {
            float angle = (float) Math.PI / 2.0F * i;
            halo.addOrReplaceChild("shard" + i, CubeListBuilder.create()
                            .texOffs(48, 48).addBox(-1.5F, -3.0F, -1.5F, 3.0F, 6.0F, 3.0F),
                    PartPose.offset(Mth.cos(angle) * 9.0F, 0.0F, Mth.sin(angle) * 9.0F));
        }

        // These texture dimensions must match the size of the texture the renderer binds, or the
        // UV offsets above will sample the wrong pixels.
        return LayerDefinition.create(mesh, 128, 96);
    }

    @Override
    public void setupAnim(WardenOfJudgement entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Mirages are drawn without the crown and halo.
        boolean real = !entity.isMirage();
        // Visibility is set on every call, because one model instance draws many entities; a
        // mirage must not leave the crown hidden for a real Warden drawn after it.
        crown.visible = real;
        halo.visible = real;

        // The incoming angles are in degrees and part rotations are in radians, so they are
        // converted.
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;

        // The legs are reset to zero each frame so that no earlier rotation stays on them.
        rightLeg.xRot = 0.0F;
        leftLeg.xRot = 0.0F;

        // The arms sway opposite each other and both lean forward with the stride.
        float drift = Mth.cos(ageInTicks * 0.05F) * 0.12F;
        // drift swings between -0.12 and 0.12 radians with a period of 2π/0.05, about 126 ticks.
        // limbSwingAmount is added to both arms equally, so movement tilts them both forward.
        rightArm.xRot = drift + limbSwingAmount * 0.15F;
        leftArm.xRot = -drift + limbSwingAmount * 0.15F;

        // It floats; see FLOAT.
        if (FLOAT) {
            // Bobs the root by up to 1.6 units on the same 0.05 rate as the arm sway, so bobbing
            // and sway stay in step.
            root.y = Mth.sin(ageInTicks * 0.05F) * 1.6F;
        }

        // Leans the torso forward in proportion to stride. A slower sideways rock at rate 0.04 has
        // an amplitude of only 0.03 radians.
        torso.xRot = -limbSwingAmount * 0.18F;
        torso.zRot = Mth.cos(ageInTicks * 0.04F) * 0.03F;

        // The halo turns 0.05 radians per tick, about one full turn every 126 ticks.
        halo.yRot = ageInTicks * 0.05F;
        // The -50 base must stay equal to the halo offset in createLayer. The sine adds a bob of
        // up to 1.5 units on its own 0.06 rate.
        halo.y = -50.0F + Mth.sin(ageInTicks * 0.06F) * 1.5F;
        // The crown turns the opposite way at 0.02 radians per tick, about one turn every 314
        // ticks.
        crown.yRot = -ageInTicks * 0.02F;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        // Drawing the root draws every child, and the vanilla ModelPart skips parts whose visible
        // flag is false, so a mirage comes out without its crown and halo.
        root.render(pose, buffer, light, overlay, color);
    }
}
