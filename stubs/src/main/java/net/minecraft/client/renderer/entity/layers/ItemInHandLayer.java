package net.minecraft.client.renderer.entity.layers;
// Stand-in for Minecraft 1.20.1's ItemInHandLayer: only the members this mod calls; a held item with a GeckoLib
// renderer (IClientItemExtensions) is drawn by it, any other is recorded by name.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ItemInHandLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * The item-in-hand renderer is ignored; Minecraft draws held items through it.
     */
    public ItemInHandLayer(RenderLayerParent<T, M> renderer, ItemInHandRenderer itemInHandRenderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ItemStack stack : new ItemStack[] {entity.m_21205_(), entity.m_21206_()}) {
            if (stack.m_41619_()) {
                continue;
            }
            // Unlike Minecraft, no move to the arm is applied before drawing, and items without a
            // GeckoLib renderer are only logged.
            if (IClientItemExtensions.of(stack).getCustomRenderer() instanceof GeoItemRenderer<?> renderer) {
                renderer.renderByItem(stack, poseStack, buffer, packedLight);
            } else {
                Minecraft.drawn("item " + stack + " in hand");
            }
        }
    }
}
