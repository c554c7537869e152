/*
 * A PatchedLayer that hands the entity, its patch, the armature poses and the render state to
 * RingEpicFightCompatClient.renderRing; RingEpicFightCompatClient.attach adds one instance per
 * living-entity patched renderer.
 */
package com.zaldator.barrier_spell.compat.epicfight;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.client.renderer.patched.layer.PatchedLayer;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * リングレイヤー本体。{@code RingEpicFightCompatClient.renderRing} 経由で直接 Inolia のリングを描画する。
 */
public class RingPatchedLayer extends PatchedLayer<
        LivingEntity,
        LivingEntityPatch<LivingEntity>,
        EntityModel<LivingEntity>,
        RenderLayer<LivingEntity, EntityModel<LivingEntity>>> {

    /**
     * Whether a ring is drawn at all (visible non-spectator players with a curio or hidden ring
     * and non-empty poses) is decided inside renderRing, so this override forwards every call
     * unchanged.
     */
    @Override
    protected void renderLayer(LivingEntityPatch<LivingEntity> entityPatch,
                                    LivingEntity entityliving,
                                    RenderLayer<LivingEntity, EntityModel<LivingEntity>> vanillaLayer,
                                    PoseStack poseStack,
                                    MultiBufferSource buffer,
                                    int light,
                                    OpenMatrix4f[] poses,
                                    float limbSwing, float limbSwingAmount, float ageInTicks,
                                    float partialTicks) {
        RingEpicFightCompatClient.renderRing(entityliving, entityPatch, poses,
                poseStack, buffer, light, partialTicks);
    }
}
