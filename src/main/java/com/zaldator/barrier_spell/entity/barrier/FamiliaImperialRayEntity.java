/*
 * Runs a sinking orb that starts 10 blocks above a target point and drops 0.1 blocks per server
 * tick over a 100-tick life. It hits each living, non-allied creature within its radius for fixed
 * damage, at most once every 10 ticks per creature. Radius, damage, duration and owner UUID are
 * synced entity data. The client only sprays dust around the orb, while hit times stay in a
 * server-only map. If the owner cannot be resolved, the orb still sinks and expires but deals no
 * damage.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class FamiliaImperialRayEntity extends Entity {
    private static final DustParticleOptions PARTICLE =
            new DustParticleOptions(new Vector3f(229.0F / 255.0F, 204.0f / 255.0f, 1.00f), 1.4f);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(FamiliaImperialRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(FamiliaImperialRayEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(FamiliaImperialRayEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(FamiliaImperialRayEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Server tick of each target's last hit, keyed by UUID. It is not saved with the entity.
     */
    private final Map<UUID, Integer> lastHits = new HashMap<>();

    public FamiliaImperialRayEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public FamiliaImperialRayEntity(Level level, LivingEntity owner, Vec3 target, float radius, float damage) {
        this(BSEntityRegistry.FAMILIA_IMPERIAL_RAY.get(), level);
        // Starts 10 blocks above the target. It sinks 0.1 blocks on each of the 101 ticks before
        // removal, ending 0.1 blocks below the target height.
        this.m_6034_(target.f_82479_, target.f_82480_ + 10.0D, target.f_82481_);
        this.setRadius(radius);
        this.setDamage(damage);
        this.setDuration(100);
        // The owner is written straight into entity data because this class has no owner setter.
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            // Five dust particles per client tick, spread plus or minus half the radius
            // horizontally and up to 1 block above the entity's position.
            for (int i = 0; i < 5; i++) {
                this.m_9236_().m_7106_(PARTICLE,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * this.getRadius(),
                        this.m_20186_() + this.f_19796_.m_188500_(),
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * this.getRadius(),
                        0.0D, 0.0D, 0.0D);
            }
            return;
        }

        // Slowly descends from its spawn height above the target
        this.m_6034_(this.m_20185_(), this.m_20186_() - 0.1D, this.m_20189_());
        // The descent runs before this check, so the final tick, which removes the orb, still
        // lowers it once more.
        int duration = this.getDuration();
        // Duration 100 gives 100 damaging ticks. With the default of 0, an orb built only from
        // type and level is removed on its first server tick.
        if (duration <= 0) {
            this.m_146870_();
            return;
        }
        this.setDuration(duration - 1);
        this.damageTouching();
    }

    private void damageTouching() {
        LivingEntity owner = this.getOwner();
        if (owner == null) {
            return;
        }

        float radius = this.getRadius();
        // A cube inflated by the radius on every side. The distance check below trims it to a
        // sphere.
        AABB area = new AABB(this.m_20182_(), this.m_20182_()).m_82400_(radius);
        for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            // Skips the owner, dead entities and anything the ally check, called here with true,
            // reports as allied.
            if (target == owner || !target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            if (target.m_20280_(this) > radius * radius) {
                continue;
            }
            // Unseen targets default to -10, so they are hit at once. A target hit at tick 20 is
            // next hit at tick 30, which allows about 10 hits over the orb's life.
            int last = this.lastHits.getOrDefault(target.m_20148_(), -10);
            if (this.f_19797_ - last < 10) {
                continue;
            }

            // Fixed damage, with no summon damage or effect multiplier applied.
            BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            this.lastHits.put(target.m_20148_(), this.f_19797_);
        }
    }

    @Nullable
    private LivingEntity getOwner() {
        // Resolved by UUID only on the server. The result is null on the client, when no UUID is
        // set, or when the entity is unloaded or not living.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.f_19804_.m_135370_(OWNER_UUID)
                    .map(serverLevel::m_8791_)
                    .filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast)
                    .orElse(null);
        }
        return null;
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    private void setRadius(float radius) {
        // Radius has a floor of 0.5. The renderer sizes the orb from this synced value.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5F, radius));
    }

    private float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    private void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0F, damage));
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    private void setDuration(int duration) {
        this.f_19804_.m_135381_(DURATION, Math.max(0, duration));
    }

    @Override
    protected void m_8097_() {
        // Default radius 6 with zero damage and zero duration, so the orb is inert until it is
        // configured or loaded.
        this.f_19804_.m_135372_(RADIUS, 6.0F);
        this.f_19804_.m_135372_(DAMAGE, 0.0F);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing keys read as 0 and are clamped by the setters, so radius becomes 0.5 and
        // duration 0.
        this.setRadius(tag.m_128457_("radius"));
        this.setDamage(tag.m_128457_("damage"));
        this.setDuration(tag.m_128451_("duration"));
        if (tag.m_128403_("owner_uuid")) {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner_uuid")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128405_("duration", this.getDuration());
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
