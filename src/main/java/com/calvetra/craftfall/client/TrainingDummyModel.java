package com.calvetra.craftfall.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.calvetra.craftfall.entity.TrainingDummy;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * The training dummy: a post in the ground carrying a stuffed body, a head and a crossbar of
 * arms. It rocks briefly when struck.
 */
public class TrainingDummyModel extends EntityModel<TrainingDummy> {

    private final ModelPart root;
    private final ModelPart post;
    private final ModelPart body;

    /** These names must match the ones given in createLayer. */
    public TrainingDummyModel(ModelPart root) {
        this.root = root;
        this.post = root.getChild("post");
        this.body = post.getChild("body");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Model y grows downward and 24 is the ground. The post pivots at its foot, so the whole
        // dummy rocks about the ground.
        PartDefinition post = root.addOrReplaceChild("post", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-1.0F, -12.0F, -1.0F, 2.0F, 12.0F, 2.0F),
                PartPose.offset(0.0F, 24.0F, 0.0F));

        // The stuffed body sits on top of the post, from 12 to 24 above the ground.
        PartDefinition body = post.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(8, 0).addBox(-4.0F, -12.0F, -2.0F, 8.0F, 12.0F, 4.0F),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, -12.0F, 0.0F));
        // One bar across the shoulders stands in for both arms.
        body.addOrReplaceChild("arms", CubeListBuilder.create()
                        .texOffs(0, 32).addBox(-10.0F, 0.0F, -1.0F, 20.0F, 2.0F, 2.0F),
                PartPose.offset(0.0F, -11.0F, 0.0F));

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(TrainingDummy entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // One model instance draws every dummy, so the pose is set on every call. The rock fades
        // out with the hurt timer and is still once it reaches zero.
        float hurt = entity.hurtTime;
        post.zRot = hurt > 0 ? Mth.sin(hurt * 1.2F) * hurt * 0.012F : 0.0F;
        body.xRot = hurt > 0 ? Mth.sin(hurt * 0.9F) * hurt * 0.008F : 0.0F;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int light, int overlay, int color) {
        root.render(pose, buffer, light, overlay, color);
    }
}
