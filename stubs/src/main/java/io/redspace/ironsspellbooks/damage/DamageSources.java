package io.redspace.ironsspellbooks.damage;
// Stand-in for Iron's Spells 'n Spellbooks' DamageSources: applyDamage, which lowers the amount by the target's spell
// resist before hurting it.

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSources {
    /**
     * Hurts the target; a living target's resist scales the amount by 2 - resist (soft-capped): its resist to the school
     * whose damage type this is, else its SPELL_RESIST.
     */
    public static boolean applyDamage(Entity target, float amount, DamageSource source) {
        if (target instanceof LivingEntity living) {
            double resist = MagicData.attribute(living, AttributeRegistry.SPELL_RESIST.get(), 1);
            for (SchoolType school : SchoolRegistry.registry()) {
                if (source.m_276093_(school.getDamageType())) {
                    resist = school.getResistanceFor(living);
                }
            }
            amount *= (float) (2 - Utils.softCapFormula(resist));
        }
        return target.m_6469_(source, amount);
    }
}
