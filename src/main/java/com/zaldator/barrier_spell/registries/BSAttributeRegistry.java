/*
 * Declares three ranged magic attributes in a deferred register, then, on the mod event bus,
 * attaches every attribute in that register to each entity type the attribute-modification event
 * offers. The suppliers build the attributes only after ATTRIBUTES has been registered to the mod
 * bus by its caller. That must happen before modifyEntityAttributes runs, or attr.get() fails.
 */
package com.zaldator.barrier_spell.registries;

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "esoteric_spell", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BSAttributeRegistry {

    public static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "esoteric_spell");


    /**
     * Default 1.0, clamped to the range 0 to 10, so a computed value of 12 reads as 10; the other
     * two attributes use the same bounds.
     */
    public static final RegistryObject<Attribute> BARRIER_SPELL_POWER =
            ATTRIBUTES.register("esoteric_spell_power", () ->
                    new MagicRangedAttribute("attribute.esoteric_spell.esoteric_spell_power", 1.0, 0.0, 10).m_22084_(true));

    public static final RegistryObject<Attribute> BARRIER_MAGIC_RESIST =
            ATTRIBUTES.register("esoteric_magic_resist", () ->
                    new MagicRangedAttribute("attribute.esoteric_spell.esoteric_magic_resist", 1.0, 0.0, 10.0).m_22084_(true));

    public static final RegistryObject<Attribute> BARRIER_SPELL_PENETRATION =
            ATTRIBUTES.register("esoteric_spell_penetration", () ->
                    new MagicRangedAttribute("attribute.esoteric_spell.esoteric_spell_penetration", 1.0, 0.0, 10.0).m_22084_(true));

    @SubscribeEvent
    public static void modifyEntityAttributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(entityType -> {
            // Walks the register's entries rather than the three fields, so any attribute later
            // added to ATTRIBUTES is attached to every offered type as well.
            ATTRIBUTES.getEntries().forEach(attr -> {
                event.add(entityType, attr.get());
            });
        });
    }
}
