package net.minecraft.client.renderer.entity;
// Stand-in for Minecraft 1.20.1's EntityRenderer: only the members this mod calls or overrides; draws nothing itself.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** entityRenderDispatcher */
    protected final EntityRenderDispatcher f_114476_;
    /** shadowRadius */
    protected float f_114477_;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    /** shouldRender: the stand-in camera sees every entity it is asked about. */
    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        // Always true, unlike Minecraft, which tests distance and the frustum against the entity's
        // bounding box.
        return true;
    }

    /** render */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }

    /** getTextureLocation */
    public abstract ResourceLocation m_5478_(T entity);
}
