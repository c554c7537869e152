package com.github.tartaricacid.touhoulittlemaid.geckolib3.geo;
// Stand-in for Touhou Little Maid's GeoLayerRenderer: a layer the GeckoLib maid renderer draws after the model.

import com.github.tartaricacid.touhoulittlemaid.geckolib3.geo.animated.ILocationModel;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

public abstract class GeoLayerRenderer<T extends LivingEntity, R extends IGeoEntityRenderer<T>> {
    protected final R entityRenderer;

    public GeoLayerRenderer(R entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    public ILocationModel getLocationModel(T entity) {
        return entityRenderer.getLocationModel(entity);
    }

    public abstract void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                                float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch);
}
