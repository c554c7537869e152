/*
 * Draws the sinking orb as three nested, tumbling cubes, all built from one 8-unit model part and
 * scaled from the entity's synced radius. Each layer takes one of five animation frames chosen
 * from the tick count. The layers rotate on the sine and cosine of the entity's age and are drawn
 * at full brightness with the magic render type.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class FamiliaImperialRayRenderer extends EntityRenderer<FamiliaImperialRayEntity> {
    public static final ModelLayerLocation MODEL_LAYER_LOCATION =
            new ModelLayerLocation(BarrierSpell.prefix("familia_imperial_ray_model"), "main");

    private static final ResourceLocation[] TEXTURES = {
            BarrierSpell.prefix("textures/entity/familia_imperial_ray/ball_lightning_0.png"),
            BarrierSpell.prefix("textures/entity/familia_imperial_ray/ball_lightning_1.png"),
            BarrierSpell.prefix("textures/entity/familia_imperial_ray/ball_lightning_2.png"),
            BarrierSpell.prefix("textures/entity/familia_imperial_ray/ball_lightning_3.png"),
            BarrierSpell.prefix("textures/entity/familia_imperial_ray/ball_lightning_4.png")
    };

    private final ModelPart orb;

    public FamiliaImperialRayRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.orb = context.m_174023_(MODEL_LAYER_LOCATION).m_171324_("orb");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The cube spans -4 to 4 model units, which is half a block before pose scaling, since
        // model units are sixteenths of a block.
        mesh.m_171576_().m_171599_("orb",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171481_(-4.0F, -4.0F, -4.0F, 8.0F, 8.0F, 8.0F),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(mesh, 8, 8);
    }

    @Override
    public void m_7392_(FamiliaImperialRayEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        // Lifts the origin to the middle of the entity's bounding box so the orb is centred on it.
        poseStack.m_85837_(0.0D, entity.m_20191_().m_82376_() * 0.5D, 0.0D);
        // The 0.5-block cube times radius x 2 times the outer layer's 2.0 gives a width of 2 x
        // radius, for example 12 blocks for radius 6. The inner layers are 90% and 80% of that.
        float scale = entity.getRadius() * 2.0F;
        poseStack.m_85841_(scale, scale, scale);

        // Three nested, independently tumbling layers with shifted texture frames
        float ageInTicks = entity.f_19797_ + partialTicks;
        for (int i = 0; i < 3; i++) {
            poseStack.m_85836_();
            // Shifting each layer's clock by 777 ticks puts the three tumbles out of step. Each
            // angle swings up to plus or minus 180 degrees.
            float offset = ageInTicks + i * 777.0F;
            poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(offset * 0.065F) * 180.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14089_(offset * 0.065F) * 180.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(offset * 0.065F + 5464.0F) * 180.0F));

            float layerScale = 2.0F - i * 0.2F;
            poseStack.m_85841_(layerScale, layerScale, layerScale);

            // Frame offsets are 0, 1 and 4 for the three layers. For example, at tick 7 they show
            // frames 2, 3 and 1.
            ResourceLocation texture = getTexture(entity, i * i);
            VertexConsumer vertexConsumer = buffer.m_6299_(RenderHelper.CustomerRenderType.magic(texture));
            // Packed light 0xF000F0 draws at full brightness and ignores the world light passed
            // in. The tint slightly lowers green.
            this.orb.m_104306_(poseStack, vertexConsumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 0.9F, 1.0F, 1.0F);
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static ResourceLocation getTexture(FamiliaImperialRayEntity entity, int animationOffset) {
        // Uses whole ticks only, so frames change once per tick whatever the partial tick.
        return TEXTURES[(entity.f_19797_ + animationOffset) % TEXTURES.length];
    }

    @Override
    public ResourceLocation m_5478_(FamiliaImperialRayEntity entity) {
        // Only the first frame is reported as the entity's texture, while the render pass chooses
        // its own frames.
        return TEXTURES[0];
    }
}
