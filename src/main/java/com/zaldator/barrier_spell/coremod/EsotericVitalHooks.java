/*
 * Decides the health value actually written for an entity. Sorcerers use their own filter. Every
 * other entity goes through the shackle filter and then the ring filter, which limits how much
 * health one write can remove.
 */
package com.zaldator.barrier_spell.coremod;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import net.minecraft.world.entity.LivingEntity;

/**
 * Health-write filters for protected entities.
 */
public final class EsotericVitalHooks {
    private EsotericVitalHooks() {
    }

    public static float filterHealthWrite(LivingEntity entity, float requestedHealth) {
        if (entity instanceof EsotericSorcererEntity sorcerer) {
            return sorcerer.filterProtectedHealthWrite(requestedHealth);
        }
        float filtered = EsotericShackleEntity.filterHealthWrite(entity, requestedHealth);
        return filterRisingRingHealthWrite(entity, filtered);
    }

    /**
     * Returns the request unchanged unless the entity wears the ring, the write is below
     * m_21223_(), and the cap is enabled. Otherwise the loss is first limited to maxLoss, then
     * stopped at the first gate crossed.
     */
    public static float filterRisingRingHealthWrite(LivingEntity entity, float requestedHealth) {
        if (!RisingInoliaRingHelper.hasEquippedRing(entity)) {
            return requestedHealth;
        }
        if (requestedHealth >= entity.m_21223_()) {
            return requestedHealth;
        }
        if (!BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_ENABLED.get()) {
            return requestedHealth;
        }

        float maxLoss = BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_PERCENTAGE_MODE.get()
                ? entity.m_21233_() * BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_PERCENTAGE.get().floatValue()
                : BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_FIXED.get().floatValue();
        float current = entity.m_21223_();
        // A negative cap is clamped to 0, which blocks any decrease.
        float filtered = Math.max(requestedHealth, current - Math.max(0.0F, maxLoss));

        // A single write cannot push health past the highest health-ratio gate it would cross
        float[] gates = {0.8F, 0.6F, 0.4F, 0.2F};
        // Gates are tested from highest to lowest and only the first crossed one applies. For
        // example, with m_21233_() 20, current 20 and a percentage of 0.5, maxLoss is 10 and
        // filtered is 10. Gate 16 is crossed, so 16 is returned.
        for (float ratio : gates) {
            float gate = entity.m_21233_() * ratio;
            if (current > gate && filtered < gate) {
                filtered = gate;
                break;
            }
        }
        return filtered;
    }

}
