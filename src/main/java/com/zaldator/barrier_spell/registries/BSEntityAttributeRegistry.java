/*
 * Supplies the base attribute sets for the mod's two entity types when entity attributes are
 * created on the mod event bus.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", bus = Mod.EventBusSubscriber.Bus.MOD)
public class BSEntityAttributeRegistry {

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // ESOTERIC_SHACKLE gets its set built inline from the LivingEntity base, with
        // Attributes.f_22279_ set to zero (00.00 is just 0.0). ESOTERIC_SORCERER takes whatever
        // its own prepareAttributes builder holds.
        event.put(BSEntityRegistry.ESOTERIC_SHACKLE.get(),
                LivingEntity.m_21183_()
                        .m_22268_(Attributes.f_22276_, 10.00)
                        .m_22268_(Attributes.f_22279_, 00.00)
                        .m_22265_());
        event.put(BSEntityRegistry.ESOTERIC_SORCERER.get(),
                EsotericSorcererEntity.prepareAttributes().m_22265_());
    }
}
