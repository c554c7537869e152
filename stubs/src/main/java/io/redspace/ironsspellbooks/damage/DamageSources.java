package io.redspace.ironsspellbooks.damage;
// Stand-in for Iron's Spells 'n Spellbooks' DamageSources: applyDamage hurts the target as a spell hit, and the spell
// resist step lowers such a hit in the hurt event, after the normal-priority listeners (the mod's penetration lowers the
// resist there first).

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class DamageSources {
    private static final ThreadLocal<Boolean> SPELL_HIT = ThreadLocal.withInitial(() -> false);

    public static boolean applyDamage(Entity target, float amount, DamageSource source) {
        boolean outer = SPELL_HIT.get();
        SPELL_HIT.set(true);
        try {
            return target.m_6469_(source, amount);
        } finally {
            SPELL_HIT.set(outer);
        }
    }

    /**
     * A spell hit's amount scales by 2 - resist (soft-capped): the target's resist to the school whose damage type
     * this is, else its SPELL_RESIST.
     */
    public static void resist(LivingHurtEvent event) {
        if (!SPELL_HIT.get()) {
            return;
        }
        LivingEntity living = event.getEntity();
        double resist = MagicData.attribute(living, AttributeRegistry.SPELL_RESIST.get(), 1);
        for (SchoolType school : SchoolRegistry.registry()) {
            if (event.getSource().m_276093_(school.getDamageType())) {
                resist = school.getResistanceFor(living);
            }
        }
        event.setAmount(event.getAmount() * (float) (2 - Utils.softCapFormula(resist)));
    }
}
