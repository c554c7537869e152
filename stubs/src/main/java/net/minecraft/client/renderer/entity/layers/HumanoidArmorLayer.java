package net.minecraft.client.renderer.entity.layers;
// Stand-in for Minecraft 1.20.1's HumanoidArmorLayer: only the members this mod calls; draws each worn armour piece with
// the model its item's IClientItemExtensions gives (default: inner for leggings, outer otherwise) and its armour texture.

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel, ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
                        float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = entity.m_6844_(slot);
            if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) {
                continue;
            }
            // No pose is copied from the parent model and no parts are hidden per slot, both of
            // which Minecraft does before drawing a piece.
            HumanoidModel<?> model = IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, slot == EquipmentSlot.LEGS ? innerModel : outerModel);
            String texture = armor.getArmorTexture(stack, entity, slot, null);
            ResourceLocation location = new ResourceLocation(texture != null ? texture
                    : "textures/models/armor/" + armor + "_layer_" + (slot == EquipmentSlot.LEGS ? 2 : 1) + ".png");
            // Unlike Minecraft, the piece is drawn untinted, with no dye colour, trim or
            // enchantment glint.
            model.m_7695_(poseStack, buffer.m_6299_(new RenderType("armor_cutout_no_cull", location)), packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
        }
    }
}
