package io.redspace.ironsspellbooks.registries;
// Stand-in for Iron's Spells 'n Spellbooks' EntityRegistry: the ISS entity types the stand-ins create.

import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "irons_spellbooks");

    /**
     * This is a plain EntityType built when the class loads, not a RegistryObject as in the mod,
     * so callers use it without get().
     */
    public static final EntityType<TargetedAreaEntity> TARGET_AREA_ENTITY = EntityType.Builder.<TargetedAreaEntity>m_20704_(TargetedAreaEntity::new, MobCategory.MISC)
            .m_20699_(2F, 0.8F).m_20712_("irons_spellbooks:target_area");

    static {
        ENTITIES.register("target_area", () -> TARGET_AREA_ENTITY);
    }

    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
