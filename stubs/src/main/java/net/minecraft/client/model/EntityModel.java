package net.minecraft.client.model;
// Stand-in for Minecraft 1.20.1's EntityModel: only the members this mod calls or overrides.

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/**
 * The young flag starts false in this stub, unlike Minecraft, where it starts true.
 */
public abstract class EntityModel<T extends Entity> {
    /** riding */
    public boolean f_102609_;
    /** young */
    public boolean f_102610_;

    /** setupAnim */
    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch);

    /** prepareMobModel */
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }

    /** renderToBuffer */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float red, float green, float blue, float alpha);
}
