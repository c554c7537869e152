/*
 * Creates a vertical damage column that waits for a countdown, then strikes once and stays visible
 * briefly before removing itself. On each tick, the synced delay is first decremented. Once it
 * reaches zero, the synced active-tick counter advances. On the client, that counter drives the
 * particles. On the server, the first active tick plays a sound and damages every living entity
 * inside the cylinder that is not the owner or an ally and is not cut off by blocks. Radius,
 * damage, delay, active ticks and the owner's UUID are kept in synced entity data and in saved
 * NBT, so the renderer can read the same timing.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class FinaleBeamEntity extends Entity {
    /**
     * RISE_TICKS plus SHRINK_TICKS sets how long the beam lives after the delay. The renderer
     * reads these same constants to animate its growth and shrink.
     */
    public static final int RISE_TICKS = 2;
    public static final int SHRINK_TICKS = 30;
    /**
     * This height bounds the damage box and the particle spread, and the renderer uses it as the
     * full beam height.
     */
    public static final float HEIGHT_BLOCKS = 64f;

    private static final DustParticleOptions PARTICLE =
            new DustParticleOptions(new Vector3f(1f, 1f, 1f), 1.2f);

    /**
     * These values are synced entity data so that the client-side particles and renderer see the
     * same radius, delay and active ticks as the server.
     */
    private static final EntityDataAccessor<Float> RADIUS =
            SynchedEntityData.m_135353_(FinaleBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.m_135353_(FinaleBeamEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.m_135353_(FinaleBeamEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(FinaleBeamEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Integer> ACTIVE_TICKS =
            SynchedEntityData.m_135353_(FinaleBeamEntity.class, EntityDataSerializers.f_135028_);

    /**
     * This flag is plain server-side state that limits the strike to a single application.
     */
    private boolean hasDamaged;

    public FinaleBeamEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends Entity>) type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public FinaleBeamEntity(Level level, LivingEntity owner, double x, double y, double z, float radius, float damage, int delay) {
        this(BSEntityRegistry.FINALE_BEAM.get(), level);
        this.m_6034_(x, y, z);
        this.setRadius(radius);
        this.setDamage(damage);
        this.setDelay(delay);
        // Only the owner's UUID is stored. getOwner resolves it to an entity on the server each
        // time it is needed.
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // With a delay of 5, ticks 1 to 5 count it down to 0, and tick 6 is the first active tick.
        int delay = this.getDelay();
        if (delay > 0) {
            this.setDelay(delay - 1);
            return;
        }

        this.setActiveTicks(this.getActiveTicks() + 1);

        // Clients only spawn particles and return here. Sound, damage and removal run only on the
        // server.
        if (this.m_9236_().f_46443_) {
            for (int i = 0; i < 10; i++) {
                this.m_9236_().m_7106_(
                        PARTICLE,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * this.getRadius() * 2.0D,
                        this.m_20186_() + this.f_19796_.m_188500_() * HEIGHT_BLOCKS,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * this.getRadius() * 2.0D,
                        0.0D, 0.02D, 0.0D);
            }
            return;
        }

        // Damage lands on the first active tick. With a delay of 5, that is tick 6.
        if (!this.hasDamaged) {
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundRegistry.ELDRITCH_BLAST.get(),
                    SoundSource.PLAYERS, 0.75F, 1.0F);
            this.applyDamage();
            this.hasDamaged = true;
        }

        // The beam is removed once active ticks exceed 32. With a delay of 5, that happens on tick
        // 38.
        if (this.getActiveTicks() > RISE_TICKS + SHRINK_TICKS) {
            this.m_146870_();
        }
    }

    private void applyDamage() {
        LivingEntity owner = this.getOwner();
        // Without a resolvable owner, nobody is damaged, although the beam still shows and expires
        // on schedule.
        if (owner == null) return;

        float radius = this.getRadius();
        // This box is a square column from the beam's base up HEIGHT_BLOCKS. The circular shape is
        // enforced per target below.
        AABB area = new AABB(
                this.m_20185_() - radius, this.m_20186_(), this.m_20189_() - radius,
                this.m_20185_() + radius, this.m_20186_() + HEIGHT_BLOCKS, this.m_20189_() + radius);

        for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (target == owner || !target.m_6084_()) continue;
            if (BSSpellUtils.isBarrierAlly(owner, target, true)) continue;

            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            // Squared horizontal distances trim the square box to a circle. With a radius of 3, a
            // target at dx 2, dz 2.5 gives 10.25 > 9 and is skipped, even though it lies inside
            // the box.
            if (dx * dx + dz * dz > radius * radius) continue;

            // LOS：ビームXZ点から対象中心へ遮蔽チェック（対象足元ブロックに遮られていても可）
            Vec3 targetCenter = target.m_20191_().m_82399_();
            Vec3 beamPoint = new Vec3(this.m_20185_(), targetCenter.f_82480_, this.m_20189_());
            var clip = this.m_9236_().m_45547_(new ClipContext(
                    beamPoint, targetCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
            // A block hit only blocks the damage if it lies more than 1e-4 (in squared distance)
            // closer than the target centre. A hit at the centre itself therefore does not count
            // as cover.
            if (clip.m_6662_() != HitResult.Type.MISS
                    && clip.m_82450_().m_82557_(beamPoint) + 1.0e-4D < targetCenter.m_82557_(beamPoint)) {
                continue;
            }

            // Clearing invulnerability time before the hit keeps a recent hit from absorbing this
            // damage. Clearing it again afterwards leaves the target without the cooldown this hit
            // would set.
            target.f_19802_ = 0;
            BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            target.f_19802_ = 0;
        }
    }

    @Nullable
    private LivingEntity getOwner() {
        // On the client this always returns null, so owner lookups only work server side.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.f_19804_.m_135370_(OWNER_UUID)
                    .map(serverLevel::m_8791_)
                    .filter(e -> e instanceof LivingEntity)
                    .map(e -> (LivingEntity) e)
                    .orElse(null);
        }
        return null;
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    private void setRadius(float radius) {
        // Radius is floored at 0.25, so even a zero value from NBT leaves a small column.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.25f, radius));
    }

    private float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    private void setDamage(float damage) {
        // Damage, delay and active ticks are clamped at zero, so negative input reads back as 0.
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0f, damage));
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DELAY);
    }

    private void setDelay(int delay) {
        this.f_19804_.m_135381_(DELAY, Math.max(0, delay));
    }

    public int getActiveTicks() {
        return this.f_19804_.m_135370_(ACTIVE_TICKS);
    }

    private void setActiveTicks(int ticks) {
        this.f_19804_.m_135381_(ACTIVE_TICKS, Math.max(0, ticks));
    }

    @Override
    protected void m_8097_() {
        // These are the defaults a client-constructed instance shows until synced values arrive.
        this.f_19804_.m_135372_(RADIUS, 1.0f);
        this.f_19804_.m_135372_(DAMAGE, 0.0f);
        this.f_19804_.m_135372_(DELAY, 0);
        this.f_19804_.m_135372_(ACTIVE_TICKS, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing float and int keys read as 0 and pass through the setters' clamps. The owner is
        // set only when the UUID key is present.
        this.setRadius(tag.m_128457_("radius"));
        this.setDamage(tag.m_128457_("damage"));
        this.setDelay(tag.m_128451_("delay"));
        this.setActiveTicks(tag.m_128451_("active_ticks"));
        if (tag.m_128403_("owner_uuid")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner_uuid")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128405_("delay", this.getDelay());
        tag.m_128405_("active_ticks", this.getActiveTicks());
        // The owner key is written only when a UUID is set, which matches the conditional read
        // above.
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Forge's spawning packet is used to create this entity on clients.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
