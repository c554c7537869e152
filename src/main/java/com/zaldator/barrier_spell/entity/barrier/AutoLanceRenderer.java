/*
 * Client renderer that draws the lance as two crossed textured quads turned to face its motion.
 * m_7392_ rotates the pose from the motion vector, calls renderModel, then restores the pose.
 * renderModel picks one of seven horizontal strips of the texture from the lance's age and emits
 * both quads.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class AutoLanceRenderer extends EntityRenderer<AutoLanceProjectile> {
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/auto_lance_magic/lightning_lance.png");

    public AutoLanceRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(AutoLanceProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Pushed here and popped before the superclass call, so the rotations affect only the
        // lance model.
        poseStack.m_85836_();
        Vec3 delta = entity.m_20184_();
        // Orient the model along the direction of motion (radians to degrees)
        float xRot = -((float) (Mth.m_14136_(delta.m_165924_(), delta.f_82480_) * 57.2957763671875D) - 90F);
        float yRot = -((float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875D) + 90F);
        // Yaw is applied before pitch, so the pitch tilts about the already turned axis.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yRot));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(xRot));
        // The frame comes from getAge rather than partialTick, so it changes only when the age
        // changes.
        renderModel(poseStack, buffer, entity.getAge());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    public static void renderModel(PoseStack poseStack, MultiBufferSource buffer, int age) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        VertexConsumer vertex = buffer.m_6299_(RenderType.m_110436_(TEXTURE, 0f, 0f));

        int frames = 7;
        // The strip index cycles 0 to 6: age 10 gives frame 3, so U runs from 3/7 ≈ 0.43 to 4/7 ≈
        // 0.57.
        int frame = age % frames;
        float minU = (float) frame / frames;
        float maxU = (float) (frame + 1) / frames;

        // Half-extents: each quad spans 4 by 2 units and is shifted 0.2 along its short axis by
        // zOffset.
        float width = 2f;
        float height = 1f;
        float rotation = 50f;
        float zOffset = -0.2f;

        // The X rotation around the first quad is undone straight after it, and the Y rotation
        // around the second is undone at the end, so the pose leaves as it came in.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(rotation));
        // The first quad lies in the plane x = 0, spanning y from -2 to 2 and z from -1.2 to 0.8;
        // V flips between 1 and 0 across y.
        vertex(matrix, normal, vertex, 0f, -width, -height + zOffset, minU, 1f);
        vertex(matrix, normal, vertex, 0f, width, -height + zOffset, minU, 0f);
        vertex(matrix, normal, vertex, 0f, width, height + zOffset, maxU, 0f);
        vertex(matrix, normal, vertex, 0f, -width, height + zOffset, maxU, 1f);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-rotation));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation));
        // The second quad uses the zShift overload with z fixed at 0, so it lies in the plane y =
        // 0.2, with x from -2 to 2 and z from -1 to 1.
        vertex(matrix, normal, vertex, -width, -zOffset, 0f, -height, minU, 1f);
        vertex(matrix, normal, vertex, width, -zOffset, 0f, -height, minU, 0f);
        vertex(matrix, normal, vertex, width, -zOffset, 0f, height, maxU, 0f);
        vertex(matrix, normal, vertex, -width, -zOffset, 0f, height, maxU, 1f);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
    }

    private static void vertex(Matrix4f matrix, Matrix3f normal, VertexConsumer vertex, float x, float y, float z, float u, float v) {
        // Every vertex is opaque white with the same overlay, light value and fixed normal (0, 1,
        // 0).
        vertex.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0)
                .m_252939_(normal, 0f, 1f, 0f).m_5752_();
    }

    private static void vertex(Matrix4f matrix, Matrix3f normal, VertexConsumer vertex, float x, float y, float z, float zShift, float u, float v) {
        // Folds zShift into z; the second quad passes its ±height here.
        vertex(matrix, normal, vertex, x, y, z + zShift, u, v);
    }

    @Override
    public ResourceLocation m_5478_(AutoLanceProjectile entity) {
        // One texture for every lance; the frame is chosen through the U range in renderModel.
        return TEXTURE;
    }
}
