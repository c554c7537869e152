/*
 * Draws the union sword as one flame-strike quad from FlyingSlashRenderer. The quad is aimed by
 * the entity's stored angles and scaled by its synced visual size. It moves through four
 * horizontal slash textures as the entity's f_19797_ count rises.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.BarrierSpell;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.redspace.ironsspellbooks.render.RenderHelper;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class UnionSwordRenderer extends EntityRenderer<UnionSwordEntity> {
    /**
     * Four frames, chosen by m_5478_ from f_19797_.
     */
    private static final ResourceLocation[] TEXTURES = {
            BarrierSpell.prefix("textures/entity/union_sword_horizontal/slash_1.png"),
            BarrierSpell.prefix("textures/entity/union_sword_horizontal/slash_2.png"),
            BarrierSpell.prefix("textures/entity/union_sword_horizontal/slash_3.png"),
            BarrierSpell.prefix("textures/entity/union_sword_horizontal/slash_4.png")
    };

    public UnionSwordRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(UnionSwordEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffers, int packedLight) {
        // This push is paired with the pop below, so the quad's transforms do not carry into the
        // super call or other renderers.
        poseStack.m_85836_();
        VertexConsumer consumer = buffers.m_6299_(RenderHelper.CustomerRenderType.m_234338_(m_5478_(entity)));
        // Builds the quad direction from the entity's m_146909_ and m_146908_, the angles copied
        // from the caster at spawn.
        Vec3 direction = Vec3.m_82498_(entity.m_146909_(), entity.m_146908_());
        FlyingSlashRenderer.renderFlameStrikeQuad(
                poseStack,
                consumer,
                direction,
                entity.getVisualSize(),
                false,
                false,
                255
        );
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(UnionSwordEntity entity) {
        // f_19797_ indexes the frames directly and is capped at the last one. Counts 0 to 3 show
        // slash_1 to slash_4, and count 4 or more stays on slash_4.
        return TEXTURES[Math.min(TEXTURES.length - 1, entity.f_19797_)];
    }
}
