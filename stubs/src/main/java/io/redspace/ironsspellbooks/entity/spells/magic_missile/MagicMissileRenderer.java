package io.redspace.ironsspellbooks.entity.spells.magic_missile;
// Stand-in for Iron's Spells 'n Spellbooks' MagicMissileRenderer: draws the missile as one textured quad.

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class MagicMissileRenderer extends EntityRenderer<MagicMissileProjectile> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("irons_spellbooks", "textures/entity/magic_missile/magic_missile.png");

    public MagicMissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(MagicMissileProjectile entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(MagicMissileProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_234338_(m_5478_(entity)));
        float[][] corners = {{-0.25F, -0.25F, 0, 1}, {0.25F, -0.25F, 1, 1}, {0.25F, 0.25F, 1, 0}, {-0.25F, 0.25F, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(poseStack.m_85850_().m_252922_(), c[0], c[1], 0).m_85950_(1, 1, 1, 1).m_7421_(c[2], c[3]).m_85969_(packedLight).m_5752_();
        }
    }
}
