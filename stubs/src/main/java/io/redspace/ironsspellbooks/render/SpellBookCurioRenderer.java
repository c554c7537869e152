package io.redspace.ironsspellbooks.render;
// Stand-in for Iron's Spells 'n Spellbooks' SpellBookCurioRenderer: draws a worn spell book at the hip as one quad.

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.ICurioRenderer;

public class SpellBookCurioRenderer implements ICurioRenderer {
    @Override
    public <T extends LivingEntity, M extends EntityModel<T>> void render(ItemStack stack, SlotContext slotContext, PoseStack matrixStack,
            RenderLayerParent<T, M> renderLayerParent, MultiBufferSource renderTypeBuffer, int light, float limbSwing,
            float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // This draws a flat quarter-block square from the item's texture in the pose as given and
        // ignores the body model and animation arguments, whereas the mod's renderer draws the
        // book's item model placed to follow the body.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        ResourceLocation texture = new ResourceLocation(id.m_135827_(), "textures/item/" + id.m_135815_() + ".png");
        VertexConsumer consumer = renderTypeBuffer.m_6299_(RenderType.m_110473_(texture));
        float[][] corners = {{0, 0, 0, 1}, {0.25F, 0, 1, 1}, {0.25F, 0.25F, 1, 0}, {0, 0.25F, 0, 0}};
        for (float[] c : corners) {
            consumer.m_252986_(matrixStack.m_85850_().m_252922_(), c[0], c[1], 0).m_85950_(1, 1, 1, 1).m_7421_(c[2], c[3]).m_85969_(light).m_5752_();
        }
    }
}
