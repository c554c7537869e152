package io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob;
// Stand-in for Iron's Spells 'n Spellbooks' NeutralWizard: the spell-casting mob base. It keeps its own MagicData;
// initiateCastSpell runs checkPreCastConditions and onServerPreCast, the cast time ticks down on the mob's own tick,
// and castComplete runs onCast (CastSource.MOB) and onServerCastComplete.

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * In this stub NeutralWizard extends PathfinderMob directly and holds its own MagicData and
 * casting state. In the mod it builds on AbstractSpellCastingMob and implements NeutralMob, so the
 * anger handling and the shared casting code of that base are absent here.
 */
public abstract class NeutralWizard extends PathfinderMob {
    private final MagicData magicData = new MagicData();
    private AbstractSpell castingSpell;

    protected NeutralWizard(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public MagicData getMagicData() {
        return magicData;
    }

    public boolean isCasting() {
        return magicData.isCasting();
    }

    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        if (m_9236_().f_46443_ || isCasting()) {
            return;
        }
        if (!spell.checkPreCastConditions(m_9236_(), spellLevel, this, magicData)) {
            magicData.resetAdditionalCastData();
            return;
        }
        int castTime = spell.getCastType() == CastType.INSTANT ? 0 : spell.getEffectiveCastTime(spellLevel, this);
        castingSpell = spell;
        magicData.initiateCast(spell, spellLevel, castTime, CastSource.MOB);
        spell.onServerPreCast(m_9236_(), spellLevel, this, magicData);
        if (castTime <= 0) {
            castComplete();
        }
    }

    public void castComplete() {
        if (castingSpell != null && !m_9236_().f_46443_) {
            AbstractSpell spell = castingSpell;
            int spellLevel = magicData.getCastingSpellLevel();
            spell.onCast(m_9236_(), spellLevel, this, CastSource.MOB, magicData);
            spell.onServerCastComplete(m_9236_(), spellLevel, this, magicData, false);
        }
        castingSpell = null;
        magicData.resetCastingState();
    }

    public void cancelCast() {
        if (castingSpell != null && !m_9236_().f_46443_) {
            castingSpell.onServerCastComplete(m_9236_(), magicData.getCastingSpellLevel(), this, magicData, true);
        }
        castingSpell = null;
        magicData.resetCastingState();
    }

    /** Teleports this mob the given distance behind its target (on the far side from it); false without a target. */
    public boolean setTeleportLocationBehindTarget(int distance) {
        LivingEntity target = m_5448_();
        if (target == null) {
            return false;
        }
        Vec3 away = target.m_20182_().m_82546_(m_20182_());
        away = new Vec3(away.f_82479_, 0, away.f_82481_);
        if (away.m_82556_() < 1.0E-4) {
            away = target.m_20154_().m_82548_();
        }
        Vec3 dest = target.m_20182_().m_82549_(away.m_82541_().m_82490_(distance));
        m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        return true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && !m_213877_()) {
            magicData.tick(this);
            if (isCasting()) {
                magicData.handleCastDuration();
                if (magicData.getCastDurationRemaining() <= 0) {
                    castComplete();
                }
            }
        }
    }
}
