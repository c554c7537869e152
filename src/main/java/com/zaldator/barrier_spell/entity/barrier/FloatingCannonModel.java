/*
 * Builds and poses a one-part cannon mesh for AutoDeviceEntity. createBodyLayer defines the
 * geometry and the texture size, and the constructor picks the "cannon" child out of the baked
 * root. m_6973_ sets that part's two rotation angles from the device's yaw and pitch each frame,
 * and m_7695_ draws the part with those angles. The angles are overwritten on every call, so
 * nothing builds up from one frame to the next.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * The small floating cannon of the devices: a 4-unit block with a barrel pointing along +Z, turned
 * as a whole to the device's yaw and pitch.
 */
public class FloatingCannonModel extends EntityModel<AutoDeviceEntity> {
    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("floating_cannon"), "main");

    private static final float DEG_TO_RAD = (float) Math.PI / 180.0f;

    private final ModelPart cannon;

    public FloatingCannonModel(ModelPart root) {
        // The name must match the child added in createBodyLayer, or the lookup fails when the
        // model is built.
        this.cannon = root.m_171324_("cannon");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Box UV use: the 4x4x4 block takes a 2*(4+4)=16 by 4+4=8 region at 0,0. The 2x2x6 barrel
        // takes 2*(6+2)=16 by 6+2=8 at 0,8. Both fit the 32x16 sheet declared below.
        mesh.m_171576_().m_171599_("cannon", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-2.0f, -2.0f, -2.0f, 4.0f, 4.0f, 4.0f)
                .m_171514_(0, 8)
                .m_171481_(-1.0f, -1.0f, 0.0f, 2.0f, 2.0f, 6.0f),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 32, 16);
    }

    /**
     * netHeadYaw and headPitch are the device's yaw and pitch in degrees. Yaw 0 faces +Z, so the
     * part turns by minus the yaw; positive pitch tips the barrel down.
     */
    @Override
    public void m_6973_(AutoDeviceEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Example: yaw 90 becomes -1.5708 rad, and pitch 30 becomes 0.5236 rad.
        this.cannon.f_104204_ = -netHeadYaw * DEG_TO_RAD;
        this.cannon.f_104203_ = headPitch * DEG_TO_RAD;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        this.cannon.m_104306_(poseStack, consumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
