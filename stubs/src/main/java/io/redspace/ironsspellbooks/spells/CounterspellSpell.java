package io.redspace.ironsspellbooks.spells;
// Stand-in for Iron's Spells 'n Spellbooks' counterspell: an instant spell that posts CounterSpellEvent for the entity
// the caster looks at (within 40 blocks); listeners decide what it undoes.

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.events.CounterSpellEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public class CounterspellSpell extends AbstractSpell {
    private static final double RANGE = 40;
    private final DefaultConfig config = new DefaultConfig().setSchoolResource(SchoolRegistry.ENDER_RESOURCE).setMinRarity(SpellRarity.RARE)
            .setMaxLevel(1).setCooldownSeconds(10).build();

    public CounterspellSpell() {
        this.baseManaCost = 50;
    }

    @Override
    public ResourceLocation getSpellResource() {
        return new ResourceLocation("irons_spellbooks", "counterspell");
    }

    @Override
    public DefaultConfig getDefaultConfig() {
        return config;
    }

    @Override
    public CastType getCastType() {
        return CastType.INSTANT;
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 eye = entity.m_146892_();
        Vec3 end = eye.m_82549_(entity.m_20154_().m_82490_(RANGE));
        Entity target = null;
        double best = Double.MAX_VALUE;
        for (Entity candidate : level.m_6249_(entity, new AABB(eye, end).m_82400_(1), e -> !e.m_213877_())) {
            var hit = candidate.m_20191_().m_82400_(0.3).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < best) {
                best = eye.m_82557_(hit.get());
                target = candidate;
            }
        }
        if (target != null) {
            MinecraftForge.EVENT_BUS.post(new CounterSpellEvent(entity, target));
        }
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
