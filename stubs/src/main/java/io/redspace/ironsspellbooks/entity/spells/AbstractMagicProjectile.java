package io.redspace.ironsspellbooks.entity.spells;
// Stand-in for Iron's Spells 'n Spellbooks' AbstractMagicProjectile: a spell projectile that moves by its motion each
// tick and, for the first entity on its path that canHitEntity accepts (shields skipped when it pierces them) or else
// the first block, calls the hit methods unless Forge's impact event is cancelled; it expires after EXPIRE_TIME ticks.

import io.redspace.ironsspellbooks.damage.DamageSources;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractMagicProjectile extends Projectile {
    protected static final int EXPIRE_TIME = 15 * 20;

    protected float damage;
    protected int age;
    private int pierceLevel;

    protected AbstractMagicProjectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public abstract void trailParticles();

    public abstract void impactParticles(double x, double y, double z);

    /** Blocks per tick. */
    public abstract float getSpeed();

    public abstract Optional<Supplier<SoundEvent>> getImpactSound();

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** Sets the motion to the direction at this projectile's speed. */
    public void shoot(Vec3 direction) {
        m_20256_(direction.m_82541_().m_82490_(getSpeed()));
    }

    protected boolean shouldPierceShields() {
        return false;
    }

    /** False lets it fly through blocks. */
    public boolean collidesWithBlocks() {
        return true;
    }

    /** Entity hits no longer end its flight. */
    public void setInfinitePiercing() {
        pierceLevel = -1;
    }

    /** Impact particles and sound where it hit, then removes the projectile (unless it pierces the entity hit). */
    protected void discardHelper(HitResult hitResult) {
        if (!m_9236_().f_46443_) {
            Vec3 at = hitResult.m_82450_();
            impactParticles(at.f_82479_, at.f_82480_, at.f_82481_);
            getImpactSound().ifPresent(sound -> m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound.get(), SoundSource.NEUTRAL, 2F, 1F));
        }
        if (!(hitResult instanceof EntityHitResult) || pierceLevel == 0) {
            m_146870_();
        } else if (pierceLevel > 0) {
            pierceLevel--;
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        DamageSources.applyDamage(result.m_82443_(), damage, m_9236_().m_269111_().m_268998_(DamageTypes.f_268515_, this, m_19749_()));
        discardHelper(result);
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        discardHelper(result);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (++age > EXPIRE_TIME) {
            m_146870_();
            return;
        }
        Vec3 start = m_20182_();
        Vec3 end = start.m_82549_(m_20184_());
        HitResult hit = collidesWithBlocks()
                ? m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                : BlockHitResult.m_82426_(end, null, BlockPos.m_274446_(end));
        Vec3 reach = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
        Entity closest = null;
        Vec3 closestAt = null;
        for (Entity entity : m_9236_().m_6249_(this, m_20191_().m_82369_(m_20184_()).m_82400_(1), e -> e != this && m_5603_(e))) {
            if (shouldPierceShields() && (entity instanceof AbstractShieldEntity || entity instanceof ShieldPart)) {
                continue;
            }
            Optional<Vec3> at = entity.m_20191_().m_82400_(0.3).m_82371_(start, reach);
            if (at.isPresent() && (closestAt == null || start.m_82557_(at.get()) < start.m_82557_(closestAt))) {
                closest = entity;
                closestAt = at.get();
            }
        }
        if (closest != null) {
            hit = new EntityHitResult(closest, closestAt);
        }
        // Forge's projectile impact event comes first: cancelled, there is no hit and the projectile flies on.
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_ && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) {
            m_6532_(hit);
        }
        if (!m_213877_()) {
            m_146884_(end);
            if (m_9236_().f_46443_) {
                trailParticles();
            }
        }
    }
}
