package net.minecraft.client.renderer.entity.layers;
// Stand-in for Minecraft 1.20.1's RenderLayer: only the members this mod calls or overrides.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M extends EntityModel<T>> {
    /**
     * The parent is not kept, unlike Minecraft, where the layer reads its model and texture from
     * it.
     */
    public RenderLayer(RenderLayerParent<T, M> renderer) {
    }

    /** render */
    public abstract void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                                 float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
