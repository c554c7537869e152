/*
 * A magic missile variant that deals barrier-magic damage and passes through the owner's barrier
 * allies. Hits are routed through the shared damage helper, with the invulnerability timer zeroed
 * before and after, as for the other barrier entities. The hit filter adds an ally check on top of
 * the parent's rules.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class EsotericMissileProjectile extends MagicMissileProjectile {
    public EsotericMissileProjectile(EntityType<? extends MagicMissileProjectile> missileType, Level level) {
        super(missileType, level);
    }

    public EsotericMissileProjectile(Level level, LivingEntity owner) {
        this(BSEntityRegistry.ESOTERIC_MISSILE.get(), level);
        // Sets the owner so that hits are credited to it and the ally filter can use it.
        m_5602_(owner);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        // Zeroes the target's invulnerability timer on both sides of the hit, so repeated missiles
        // each land. It then lets the parent's helper finish the hit.
        Entity target = result.m_82443_();
        target.f_19802_ = 0;
        BSDamageSources.applyDamage(target, this.damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, this.m_19749_());
        target.f_19802_ = 0;
        this.discardHelper(result);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        if (!super.m_5603_(target)) return false;
        Entity owner = this.m_19749_();
        return owner == null || !BSSpellUtils.isBarrierAlly(owner, target, true);
    }
}
