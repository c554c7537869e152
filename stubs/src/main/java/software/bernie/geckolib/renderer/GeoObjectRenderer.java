package software.bernie.geckolib.renderer;
// Stand-in for GeckoLib 4's GeoObjectRenderer (1.20.1): render bakes the model, runs setCustomAnimations, asks
// getRenderColor, and emits 24 vertices per cube of each shown bone (counted, not drawn); it records the shown bones
// (with their rotation in radians when turned), colour and the pose's scale in the frame.

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.model.GeoModel;

public class GeoObjectRenderer<T extends GeoAnimatable> {
    protected final GeoModel<T> model;

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public GeoModel<T> getGeoModel() {
        return model;
    }

    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        return Color.WHITE;
    }

    public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType, VertexConsumer buffer, int packedLight) {
        // Always 0 here, so hooks never see a between-tick fraction; GeckoLib passes the frame's
        // actual partial tick.
        float partialTick = 0.0F;
        ResourceLocation modelResource = model.getModelResource(animatable);
        BakedGeoModel baked = model.getBakedModel(modelResource);
        if (renderType == null) {
            renderType = model.getRenderType(animatable, model.getTextureResource(animatable));
        }
        if (buffer == null) {
            buffer = bufferSource.m_6299_(renderType);
        }
        model.setCustomAnimations(animatable, animatable.hashCode(), new AnimationState<>(animatable, 0, 0, partialTick, false));
        Color color = getRenderColor(animatable, partialTick, packedLight);
        List<String> shown = new ArrayList<>();
        poseStack.m_85836_();
        for (GeoBone bone : baked.topLevelBones()) {
            renderBone(poseStack, bone, buffer, packedLight, color, shown);
        }
        poseStack.m_85849_();
        org.joml.Vector3f scale = poseStack.m_85850_().m_252922_().getScale(new org.joml.Vector3f());
        Minecraft.drawn("geo " + modelResource + " as " + renderType + " bones " + shown + " color " + color
                + String.format(java.util.Locale.ROOT, " scale %.2f %.2f %.2f", scale.x(), scale.y(), scale.z()));
    }

    private static void renderBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int light, Color color, List<String> shown) {
        if (bone.isHidden()) {
            return;
        }
        boolean turned = bone.getRotX() != 0 || bone.getRotY() != 0 || bone.getRotZ() != 0;
        shown.add(turned ? String.format(java.util.Locale.ROOT, "%s rot %.2f %.2f %.2f", bone.getName(), bone.getRotX(), bone.getRotY(), bone.getRotZ()) : bone.getName());
        poseStack.m_85836_();
        poseStack.m_252880_(bone.getPosX() / 16F, bone.getPosY() / 16F, bone.getPosZ() / 16F);
        // Turns about the bone's own position with no pivot offset, unlike GeckoLib, which moves
        // to the bone's pivot before rotating and scaling and back afterwards.
        poseStack.m_252781_(new org.joml.Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        poseStack.m_85841_(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        // All 24 vertices per cube sit at the origin with zero UV, unlike GeckoLib, which emits
        // each cube face's real corners and texture coordinates.
        for (int i = 0; i < bone.getCubeCount() * 24; i++) {
            buffer.m_252986_(poseStack.m_85850_().m_252922_(), 0, 0, 0)
                    .m_85950_(color.getRedFloat(), color.getGreenFloat(), color.getBlueFloat(), color.getAlphaFloat())
                    .m_7421_(0, 0).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                    .m_252939_(poseStack.m_85850_().m_252943_(), 0, 1, 0).m_5752_();
        }
        for (GeoBone child : bone.getChildBones()) {
            renderBone(poseStack, child, buffer, light, color, shown);
        }
        poseStack.m_85849_();
    }
}
