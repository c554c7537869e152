/*
 * An armor piece on the PYROMANCER material whose own slot gets the material's modifiers plus
 * fixed bonuses: maximum mana, barrier spell power and spell power. Only chestplates receive a
 * one-slot spell container, and only when the stack has none yet. Both the texture and the client
 * model switch on the slot. LEGS uses the skirt, and every other slot uses the armor model. Both
 * models are built on first request and then reused.
 */
package com.zaldator.barrier_spell.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.zaldator.barrier_spell.client.armor.EsotericMageArmorModel;
import com.zaldator.barrier_spell.client.armor.EsotericMageSkirtModel;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.IPresetSpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.armor.ExtendedArmorMaterials;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class EsotericMageArmorItem extends ArmorItem implements IPresetSpellContainer {

    private static final String ARMOR_TEXTURE = "esoteric_spell:textures/models/armor/esoteric_mage_armor.png";
    private static final String SKIRT_TEXTURE = "esoteric_spell:textures/models/armor/esoteric_mage_skirt.png";

    private final Multimap<Attribute, AttributeModifier> modifiers;
    /**
     * Kept so the spell container can be limited to chestplates.
     */
    private final Type armorType;

    public EsotericMageArmorItem(Type type, Item.Properties properties) {
        super(ExtendedArmorMaterials.PYROMANCER, type, properties);
        this.armorType = type;

        var builder = ImmutableMultimap.<Attribute, AttributeModifier>builder();
        // Starts from the parent's modifiers for this piece's slot so the material's values stay,
        // then adds the three bonuses.
        builder.putAll(super.m_7167_(type.m_266308_()));
        builder.put(AttributeRegistry.MAX_MANA.get(), modifier(type, "max_mana", 125.0D,
                AttributeModifier.Operation.ADDITION));
        builder.put(BSAttributeRegistry.BARRIER_SPELL_POWER.get(), modifier(type, "esoteric_power", 0.10D,
                AttributeModifier.Operation.MULTIPLY_BASE));
        builder.put(AttributeRegistry.SPELL_POWER.get(), modifier(type, "spell_power", 0.05D,
                AttributeModifier.Operation.MULTIPLY_BASE));
        this.modifiers = builder.build();
    }

    private static AttributeModifier modifier(Type type, String name, double amount,
                                              AttributeModifier.Operation operation) {
        // A name-based UUID gives the same UUID for the same piece type and modifier name on every
        // run. Including the type name gives each piece its own UUID, so bonuses from several worn
        // pieces add up instead of replacing one another.
        UUID uuid = UUID.nameUUIDFromBytes(("esoteric_spell:esoteric_mage_" + type.m_266355_()
                + "_" + name).getBytes(StandardCharsets.UTF_8));
        return new AttributeModifier(uuid, "Esoteric mage armor modifier", amount, operation);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // The extra modifiers apply only in this piece's own slot; every other slot gets the
        // parent's result.
        return slot == this.m_40402_() ? this.modifiers : super.m_7167_(slot);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return slot == EquipmentSlot.LEGS ? SKIRT_TEXTURE : ARMOR_TEXTURE;
    }

    @Override
    public void initializeSpellContainer(ItemStack stack) {
        // Skips non-chestplates and stacks that already carry a container, so an existing spell is
        // never overwritten.
        if (stack != null && this.armorType == Type.CHESTPLATE && !ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer.set(stack, ISpellContainer.create(1, true, true));
        }
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Each model is created on its first request from the baked layer set and cached in
            // this extension instance, so later renders reuse it.
            private HumanoidModel<?> armorModel;
            private HumanoidModel<?> skirtModel;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                          EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                if (equipmentSlot == EquipmentSlot.LEGS) {
                    if (this.skirtModel == null) {
                        skirtModel = new EsotericMageSkirtModel<>(Minecraft.m_91087_().m_167973_()
                                .m_171103_(EsotericMageSkirtModel.LAYER_LOCATION));
                    }
                    return this.skirtModel;
                }
                if (this.armorModel == null) {
                    armorModel = new EsotericMageArmorModel<>(Minecraft.m_91087_().m_167973_()
                            .m_171103_(EsotericMageArmorModel.LAYER_LOCATION));
                }
                return this.armorModel;
            }
        });
    }
}
