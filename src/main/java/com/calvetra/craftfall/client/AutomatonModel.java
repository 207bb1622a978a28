package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.calvetra.craftfall.entity.RivenFoe;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The Riven Automaton, a construct: a broad chest on a narrow waist, a small sunk head, long
 * heavy arms and thick legs.
 */
public class AutomatonModel extends EntityModel<RivenFoe> {

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /** These names must match the ones given in createLayer. */
    public AutomatonModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Model y grows downward and 24 is the ground. The legs take 24 down to 11, the body
        // from 11 up to -7, and the chest is the wider upper box.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-9.0F, -7.0F, -6.0F, 18.0F, 12.0F, 11.0F)
                        .texOffs(0, 23).addBox(-5.0F, 5.0F, -4.0F, 10.0F, 6.0F, 7.0F),
                PartPose.offset(0.0F, 0.0F, 0.0F));
        // The head sits low between the shoulders, pushed forward.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(58, 0).addBox(-4.0F, -8.0F, -5.5F, 8.0F, 9.0F, 8.0F),
                PartPose.offset(0.0F, -7.0F, -2.0F));
        // Arms hang from the chest's outer edges and reach nearly to the ground.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(60, 21).addBox(-4.0F, -2.5F, -3.0F, 4.0F, 28.0F, 6.0F),
                PartPose.offset(-9.0F, -5.0F, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(60, 21).mirror().addBox(0.0F, -2.5F, -3.0F, 4.0F, 28.0F, 6.0F),
                PartPose.offset(9.0F, -5.0F, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 36).addBox(-3.0F, 0.0F, -3.0F, 6.0F, 13.0F, 5.0F),
                PartPose.offset(-4.0F, 11.0F, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 36).mirror().addBox(-3.0F, 0.0F, -3.0F, 6.0F, 13.0F, 5.0F),
                PartPose.offset(4.0F, 11.0F, 0.0F));

        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(RivenFoe entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        head.xRot = headPitch * Mth.DEG_TO_RAD;

        // A heavy, short stride: the same rhythm as a walker, half the reach.
        float stride = limbSwing * 0.6662F;
        rightLeg.xRot = Mth.cos(stride) * 0.7F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(stride + Mth.PI) * 0.7F * limbSwingAmount;
        rightArm.xRot = Mth.cos(stride + Mth.PI) * 0.6F * limbSwingAmount;
        leftArm.xRot = Mth.cos(stride) * 0.6F * limbSwingAmount;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
