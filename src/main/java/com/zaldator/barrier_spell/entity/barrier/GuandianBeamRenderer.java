/*
 * Draws GuandianBeamProjectile with the shared beam part. The direction is the reverse of the
 * projectile's motion, or of its facing when it barely moves. drawBeam lays a fixed 1.5-long,
 * 0.25-wide bolt that way from mid-height. The spin value comes from the tick age, so the bolt
 * keeps turning smoothly between ticks.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the projectile as a short spinning bolt trailing behind it along its motion.
 */
public class GuandianBeamRenderer extends EntityRenderer<GuandianBeamProjectile> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("guandian_beam_model"), "main");

    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/guandian_beam.png");
    private static final float LENGTH = 1.5f;
    private static final float WIDTH = 0.25f;

    private final ModelPart body;

    public GuandianBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.body = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("body");
    }

    /**
     * The layer registered at MODEL_LAYER_LOCATION must hold a part named "body" for the
     * constructor's lookup; reusing the shrinking-beam definition supplies it.
     */
    public static LayerDefinition createBodyLayer() {
        return AbstractDeviceShrinkingBeamRenderer.createBodyLayer();
    }

    @Override
    public void m_7392_(GuandianBeamProjectile entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The 1.0E-6 threshold is on a squared length, so speeds under 0.001 a tick count as rest.
        // Negating either vector makes the bolt trail rather than lead.
        Vec3 motion = entity.m_20184_();
        // A projectile at rest trails behind its facing instead.
        Vec3 back = motion.m_82556_() > 1.0E-6D ? motion.m_82490_(-1.0D) : Vec3.m_82498_(entity.m_146909_(), entity.m_146908_()).m_82490_(-1.0D);
        poseStack.m_85836_();
        poseStack.m_252880_(0.0f, entity.m_20206_() * 0.5f, 0.0f);
        // The spin argument grows by 20 per tick, e.g. 50 at tick 2 with partialTicks 0.5.
        AbstractDeviceShrinkingBeamRenderer.drawBeam(this.body, poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), back, LENGTH, WIDTH, (entity.f_19797_ + partialTicks) * 20.0f, 1.0f);
        poseStack.m_85849_();
        // Called after the pose is restored, so the base rendering sees the unshifted pose.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GuandianBeamProjectile entity) {
        return TEXTURE;
    }
}
