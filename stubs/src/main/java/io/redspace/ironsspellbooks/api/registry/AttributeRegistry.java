package io.redspace.ironsspellbooks.api.registry;
// Stand-in for Iron's Spells 'n Spellbooks' AttributeRegistry: the magic attributes, registered under irons_spellbooks
// and given to players and mobs.

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class AttributeRegistry {
    public static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "irons_spellbooks");

    public static final RegistryObject<Attribute> MAX_MANA = register("max_mana", 100, 0, 1000000);
    public static final RegistryObject<Attribute> MANA_REGEN = register("mana_regen", 1, 0, 100);
    public static final RegistryObject<Attribute> SPELL_POWER = register("spell_power", 1, 0, 10);
    public static final RegistryObject<Attribute> SPELL_RESIST = register("spell_resist", 1, 0, 10);
    public static final RegistryObject<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1, 0, 10);
    public static final RegistryObject<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1, 0, 10);
    public static final RegistryObject<Attribute> CASTING_MOVESPEED = register("casting_movespeed", 1, 0, 1);
    public static final RegistryObject<Attribute> SUMMON_DAMAGE = register("summon_damage", 1, 0, 100);

    private static RegistryObject<Attribute> register(String name, double defaultValue, double min, double max) {
        return ATTRIBUTES.register(name, () -> new MagicRangedAttribute("attribute.irons_spellbooks." + name, defaultValue, min, max).m_22084_(true));
    }

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeModificationEvent.class, AttributeRegistry::addToEntities);
    }

    /** Every living entity type gets the magic attributes at their defaults. */
    private static void addToEntities(EntityAttributeModificationEvent event) {
        for (EntityType<? extends net.minecraft.world.entity.LivingEntity> type : event.getTypes()) {
            for (RegistryObject<Attribute> attribute : ATTRIBUTES.getEntries()) {
                if (!event.has(type, attribute.get())) {
                    event.add(type, attribute.get());
                }
            }
        }
    }
}
