/*
 * Draws a meteor entity as a textured cube that tumbles over time, wrapped in a slightly larger
 * cube whose texture cycles through animation frames each tick. The entity's isCrashVariant flag
 * selects which set of textures is used for both the core and the swirl. The model layer built by
 * createBodyLayer must be registered under MODEL_LAYER_LOCATION before the constructor runs,
 * because the constructor looks up its two named parts from that baked layer. Each frame, render
 * applies one pose-stack transform for both cubes, then scales it once more for the swirl shell.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class FamiliaMeteorRenderer extends EntityRenderer<FamiliaMeteorEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("familia_meteor_model"), "main");

    /**
     * getBaseTexture picks between these two core textures, and the texture-location override
     * returns the same choice.
     */
    private static final ResourceLocation TEXTURE = BarrierSpell.prefix("textures/entity/familia_meteor/magma.png");
    private static final ResourceLocation CRASH_TEXTURE = BarrierSpell.prefix("textures/entity/crash_magic/magma.png");

    /**
     * Eleven frames, one per entity tick. getSwirlTexture takes the index modulo the chosen
     * array's own length, so the normal and crash arrays could differ in size without going out of
     * bounds.
     */
    private static final ResourceLocation[] SWIRL_TEXTURES = new ResourceLocation[]{
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_0.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_1.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_2.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_3.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_4.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_5.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_6.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_7.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_8.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_9.png"),
            BarrierSpell.prefix("textures/entity/familia_meteor/swirl_10.png")
    };
    private static final ResourceLocation[] CRASH_SWIRL_TEXTURES = new ResourceLocation[]{
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_0.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_1.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_2.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_3.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_4.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_5.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_6.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_7.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_8.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_9.png"),
            BarrierSpell.prefix("textures/entity/crash_magic/swirl_10.png")
    };

    private final ModelPart orb;
    private final ModelPart swirl;

    public FamiliaMeteorRenderer(EntityRendererProvider.Context context) {
        super(context);
        // The names looked up here must match the ones defined in createBodyLayer.
        ModelPart root = context.m_174023_(MODEL_LAYER_LOCATION);
        this.orb = root.m_171324_("orb");
        this.swirl = root.m_171324_("swirl");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition root = meshdefinition.m_171576_();
        // Both parts are the same 8-unit cube centred on the origin, so the swirl differs from the
        // orb only through the extra scale and texture applied in render.
        root.m_171599_("orb", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        root.m_171599_("swirl", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        return LayerDefinition.m_171565_(meshdefinition, 8, 8);
    }

    @Override
    public void m_7392_(FamiliaMeteorEntity meteor, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Raising the origin by half the bounding-box height makes every later rotation and scale
        // pivot around the middle of the box rather than its base.
        poseStack.m_85837_(0.0D, meteor.m_20191_().m_82376_() * 0.5D, 0.0D);
        Vec3 velocity = meteor.m_20184_();
        // Turns the velocity into two angles in degrees. For a meteor falling straight down, the
        // first atan2 gets a horizontal part of 0 and a vertical part of -1, giving 180 degrees,
        // so this angle becomes -(180 - 90) = -90.
        float yaw = -((float) (Mth.m_14136_(velocity.m_165924_(), velocity.f_82480_) * (180.0F / (float) Math.PI)) - 90.0F);
        float pitch = -((float) (Mth.m_14136_(velocity.f_82481_, velocity.f_82479_) * (180.0F / (float) Math.PI)) + 90.0F);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(pitch));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(yaw));
        // Adding partialTicks to the tick count gives a time that moves smoothly between ticks, so
        // the tumbling doesn't step once per tick.
        float animationTicks = meteor.f_19797_ + partialTicks;
        poseStack.m_85841_(3.0F, 3.0F, 3.0F);
        // Three rotations each swing within ±130 degrees at 0.08 radians per tick. X uses sine and
        // Y uses cosine, so they are a quarter cycle apart. The constant added for Z shifts its
        // phase so that it doesn't move in step with X.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(animationTicks * 0.08F) * 130.0F));
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14089_(animationTicks * 0.08F) * 130.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(animationTicks * 0.08F + 5464.0F) * 130.0F));

        VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110473_(getBaseTexture(meteor)));
        // A constant light value is passed instead of packedLight, so the orb's brightness doesn't
        // depend on the light where the meteor is.
        this.orb.m_104301_(poseStack, vertexconsumer, 0x00F000F0, OverlayTexture.f_118083_);

        // This scale stacks on the earlier 3x, so the swirl cube is drawn at 3.45 times model size
        // and encloses the orb.
        poseStack.m_85841_(1.15F, 1.15F, 1.15F);
        vertexconsumer = buffer.m_6299_(RenderType.m_110473_(getSwirlTexture(meteor)));
        this.swirl.m_104301_(poseStack, vertexconsumer, 0x00F000F0, OverlayTexture.f_118083_);
        // The pose is popped before super so that anything the base renderer draws uses the
        // entity's untransformed pose.
        poseStack.m_85849_();

        super.m_7392_(meteor, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static ResourceLocation getSwirlTexture(FamiliaMeteorEntity meteor) {
        ResourceLocation[] textures = meteor.isCrashVariant() ? CRASH_SWIRL_TEXTURES : SWIRL_TEXTURES;
        // At tick 25, 25 % 11 = 3 selects swirl_3, so the frames loop every 11 ticks.
        return textures[meteor.f_19797_ % textures.length];
    }

    private static ResourceLocation getBaseTexture(FamiliaMeteorEntity meteor) {
        return meteor.isCrashVariant() ? CRASH_TEXTURE : TEXTURE;
    }

    /**
     * This returns the same texture as the orb body.
     */
    @Override
    public ResourceLocation m_5478_(FamiliaMeteorEntity meteor) {
        return getBaseTexture(meteor);
    }
}
