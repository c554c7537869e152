/*
 * Draws each circle entity as a textured square made of two back-to-back faces. The square is
 * turned so its plane faces the target's point at half its m_20206_ value and is spun by an angle
 * that grows with f_19797_ plus partialTicks. Each coordinate of both points goes through
 * Mth.m_14139_ with partialTicks. Nothing is drawn when getTarget returns null or the two points
 * nearly coincide. Size, spin rate and opacity come from EsotericShackleSpell getters.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class EsotericShackleCircleRenderer extends EntityRenderer<EsotericShackleCircleEntity> {
   private static final ResourceLocation CIRCLE = BarrierSpell.prefix("textures/entity/esoteric_shackle_circle.png");
   private static final int FULL_BRIGHT = 0xF000F0;
   /**
    * This is half the side of the square before scaling: with getCircleScale() at 1.5, the
    * vertices sit at ±1.8.
    */
   private static final float BASE_RADIUS = 1.2f;

   public EsotericShackleCircleRenderer(EntityRendererProvider.Context context) {
      super(context);
      this.f_114477_ = 0.0f;
   }

   @Override
   public boolean m_5523_(EsotericShackleCircleEntity entity, Frustum frustum, double x, double y, double z) {
      // Returns true for every entity, whatever the frustum or position, so no such test excludes
      // the circle here.
      return true;
   }

   @Override
   public void m_7392_(EsotericShackleCircleEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
      LivingEntity target = entity.getTarget();
      if (target == null) {
         return;
      }
      Vec3 targetPos = new Vec3(
            Mth.m_14139_(partialTicks, target.f_19790_, target.m_20185_()),
            Mth.m_14139_(partialTicks, target.f_19791_, target.m_20186_()) + target.m_20206_() * 0.5,
            Mth.m_14139_(partialTicks, target.f_19792_, target.m_20189_())
      );
      Vec3 circlePos = new Vec3(
            Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
            Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
            Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_())
      );
      Vec3 delta = targetPos.m_82546_(circlePos);
      // A squared length below 1e-8 means a distance under 0.0001, where the direction is
      // undefined, so drawing is skipped.
      if (delta.m_82556_() < 0.00000001) {
         return;
      }

      // Face the circle towards the target's center, then spin it around that axis
      poseStack.m_85836_();
      float horizontal = (float) Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
      // The first turn uses atan2(dx, dz) and the next uses -atan2(dy, horizontal). For a delta of
      // (1, 0, 1) these give π/4 and 0, since horizontal is √2.
      poseStack.m_252781_(Axis.f_252436_.m_252961_((float) Math.atan2(delta.f_82479_, delta.f_82481_)));
      poseStack.m_252781_(Axis.f_252529_.m_252961_((float) -Math.atan2(delta.f_82480_, horizontal)));
      // With a rotation speed of 0.05, age 40 and partialTicks 0, the angle passed is -2.
      poseStack.m_252781_(Axis.f_252403_.m_252961_(-(entity.f_19797_ + partialTicks) * EsotericShackleSpell.getCircleRotationSpeed()));

      // The result is 0.92 plus 0.08 times m_14031_ of a quarter of the age. It is passed as
      // drawFace's color, so red, green and blue get the same value.
      float pulse = 0.92f + 0.08f * Mth.m_14031_((entity.f_19797_ + partialTicks) * 0.25f);
      float radius = BASE_RADIUS * EsotericShackleSpell.getCircleScale();
      float alpha = EsotericShackleSpell.getCircleOpacity();
      VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(CIRCLE));
      PoseStack.Pose pose = poseStack.m_85850_();
      // Both faces share the same pose and buffer; they differ only in vertex order, normal sign
      // and z offset.
      drawFace(consumer, pose, radius, pulse, alpha, false);
      drawFace(consumer, pose, radius, pulse, alpha, true);
      poseStack.m_85849_();

      super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
   }

   private static void drawFace(VertexConsumer consumer, PoseStack.Pose pose, float radius, float color, float alpha, boolean back) {
      // Offsetting z by ±0.001 keeps the two faces out of the same plane.
      float z = back ? -0.001f : 0.001f;
      if (back) {
         // The back face lists its corners in the reverse order of the front face and uses a
         // normal of -1.
         vertex(consumer, pose, -radius, -radius, z, color, alpha, 2f / 64f, 62f / 64f, -1f);
         vertex(consumer, pose, -radius, radius, z, color, alpha, 2f / 64f, 2f / 64f, -1f);
         vertex(consumer, pose, radius, radius, z, color, alpha, 62f / 64f, 2f / 64f, -1f);
         vertex(consumer, pose, radius, -radius, z, color, alpha, 62f / 64f, 62f / 64f, -1f);
      } else {
         // The UVs are inset 2/64 from each edge of the texture.
         vertex(consumer, pose, -radius, -radius, z, color, alpha, 2f / 64f, 62f / 64f, 1f);
         vertex(consumer, pose, radius, -radius, z, color, alpha, 62f / 64f, 62f / 64f, 1f);
         vertex(consumer, pose, radius, radius, z, color, alpha, 62f / 64f, 2f / 64f, 1f);
         vertex(consumer, pose, -radius, radius, z, color, alpha, 2f / 64f, 2f / 64f, 1f);
      }
   }

   private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, float x, float y, float z,
                              float color, float alpha, float u, float v, float normalZ) {
      Matrix4f matrix = pose.m_252922_();
      Matrix3f normal = pose.m_252943_();
      // Every vertex gets the same overlay constant and FULL_BRIGHT, so the caller's packedLight
      // reaches only the super call.
      consumer.m_252986_(matrix, x, y, z)
            .m_85950_(color, color, color, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(FULL_BRIGHT)
            .m_252939_(normal, 0f, 0f, normalZ)
            .m_5752_();
   }

   @Override
   public ResourceLocation m_5478_(EsotericShackleCircleEntity entity) {
      return CIRCLE;
   }
}
