/*
 * Runs a stationary storm area that has no collision. On each server tick it counts down a synced
 * duration and checks that its owner is still loaded and alive. It then draws living creatures
 * within its radius horizontally toward its centre, skipping the owner and the owner's allies, and
 * damages each of them at most once per 30 ticks. Radius, duration, damage, pull strength and
 * owner UUID live in synced entity data, which lets clients size the swirling snow and blue dust
 * they draw. Hit times stay in a server-only map. The storm is removed when the countdown is spent
 * or the owner can no longer be found alive.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.particle.SwirlingParticleOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class FamiliaBlizzardAoeEntity extends Entity {
    /**
     * Packed RGB value, and colorVector holds the same channels as floats, for example red 0x6B is
     * 107/255, about 0.4196.
     */
    public static final int COLOR = 0x6BC9FF;

    /**
     * Each accessor is registered once for this class and read through the getters, so server-side
     * changes such as the countdown reach tracking clients.
     */
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(FamiliaBlizzardAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(FamiliaBlizzardAoeEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(FamiliaBlizzardAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> PULL_ACCELERATION = SynchedEntityData.m_135353_(FamiliaBlizzardAoeEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(FamiliaBlizzardAoeEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Minimum gap between two hits on the same target, which at 20 ticks per second is 1.5
     * seconds.
     */
    private static final int DAMAGE_INTERVAL_TICKS = 30;

    /**
     * Server tick of each target's last hit, keyed by UUID. The save method never writes it, so
     * after a reload every target in range can be hit at once.
     */
    private final Map<UUID, Integer> lastDamageTicks = new HashMap<>();

    /**
     * Turns off collision physics and render culling for the entity.
     */
    public FamiliaBlizzardAoeEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * Places the storm and routes every value through its setter, so negative inputs are clamped
     * and the owner is stored only as the caster's UUID.
     */
    public FamiliaBlizzardAoeEntity(Level level, LivingEntity owner, Vec3 position, float radius, int durationTicks, float damage, float pullAcceleration) {
        this(BSEntityRegistry.FAMILIA_BLIZZARD_AOE.get(), level);
        this.m_146884_(position);
        this.setRadius(radius);
        this.setDuration(durationTicks);
        this.setDamage(damage);
        this.setPullAcceleration(pullAcceleration);
        this.setOwnerUUID(owner.m_20148_());
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    public void setRadius(float radius) {
        // A floor of 0.5 blocks keeps the area from collapsing. Refreshing dimensions afterwards
        // makes the hitbox follow the new size.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5F, radius));
        this.m_6210_();
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    public void setDuration(int durationTicks) {
        // Remaining life in ticks, clamped at zero. Only the server lowers it, by one per tick.
        this.f_19804_.m_135381_(DURATION, Math.max(0, durationTicks));
    }

    public float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    public void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0F, damage));
    }

    public float getPullAcceleration() {
        return this.f_19804_.m_135370_(PULL_ACCELERATION);
    }

    public void setPullAcceleration(float pullAcceleration) {
        this.f_19804_.m_135381_(PULL_ACCELERATION, Math.max(0.0F, pullAcceleration));
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    @Nullable
    public LivingEntity getOwner() {
        // The owner is resolved by UUID lookup only on the server. The result is null on the
        // client, when no UUID is set, or when the UUID names an unloaded or non-living entity.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.getOwnerUUID()
                    .map(serverLevel::m_8791_)
                    .filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast)
                    .orElse(null);
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // Clients only draw particles here. The countdown, owner check, pull and damage all run on
        // the server, where getOwner can return a value.
        if (this.m_9236_().f_46443_) {
            this.ambientParticles();
            return;
        }

        int duration = this.getDuration();
        // A duration of N gives N ticks of pull and damage, and removal comes on tick N+1. The
        // default of 0 removes a storm on its first server tick.
        if (duration <= 0) {
            this.m_146870_();
            return;
        }
        this.setDuration(duration - 1);

        // The storm ends as soon as its owner is gone or dead
        LivingEntity owner = this.getOwner();
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // Each step runs its own target search. The pull changes only velocity, so both searches
        // see the same positions.
        this.pullEntities(owner);
        this.damageReadyEntities(owner);
    }

    private void pullEntities(LivingEntity owner) {
        float radius = this.getRadius();
        double radiusSqr = radius * radius;

        for (LivingEntity target : this.getTargets(owner)) {
            // The search box is square and reaches from 1 block below to 3 blocks above the
            // centre. This squared-distance check trims it to a sphere of the radius.
            if (target.m_20280_(this) > radiusSqr) continue;

            Vec3 towardCenter = this.m_20182_().m_82546_(target.m_20182_());
            Vec3 horizontal = new Vec3(towardCenter.f_82479_, 0.0D, towardCenter.f_82481_);
            // Targets within 0.01 blocks of the centre horizontally (squared length below 1.0E-4)
            // are skipped, because normalizing a near-zero vector gives no usable direction.
            if (horizontal.m_82556_() < 1.0E-4D) continue;

            // Adds a fixed horizontal push of pullAcceleration each tick, whatever the distance.
            // For example, 0.05 for 10 ticks adds up to 0.5 to the target's horizontal velocity.
            target.m_20256_(target.m_20184_().m_82549_(horizontal.m_82541_().m_82490_(this.getPullAcceleration())));
            // Marks the target's motion as changed, so the new velocity is sent to clients.
            target.f_19864_ = true;
        }
    }

    private void damageReadyEntities(LivingEntity owner) {
        float radius = this.getRadius();
        double radiusSqr = radius * radius;
        int now = this.f_19797_;

        for (LivingEntity target : this.getTargets(owner)) {
            if (target.m_20280_(this) > radiusSqr) continue;

            // Unseen targets default to -30, so they pass on their first check. For example, at
            // tick 0 the gap is 0 - (-30) = 30, which is not below 30. A target hit at tick 40 is
            // next hit at tick 70.
            int lastHit = this.lastDamageTicks.getOrDefault(target.m_20148_(), -DAMAGE_INTERVAL_TICKS);
            if (now - lastHit < DAMAGE_INTERVAL_TICKS) continue;

            // The multiplier is worked out at hit time, so changes to the owner's attributes or
            // effects apply from the next hit.
            float damage = this.getDamage() * this.getSummonDamageMultiplier(owner);
            BSDamageSources.applyDamage(target, damage, BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            this.lastDamageTicks.put(target.m_20148_(), now);
        }
    }

    private float getSummonDamageMultiplier(LivingEntity owner) {
        AttributeInstance summonDamage = owner.m_21051_(AttributeRegistry.SUMMON_DAMAGE.get());
        // Starts from the owner's summon damage attribute value, or 1.0 when the owner lacks that
        // attribute.
        float multiplier = summonDamage == null ? 1.0F : (float) summonDamage.m_22135_();
        // Each Magic Circuit level adds 10% damage
        MobEffectInstance magicCircuit = owner.m_21124_(BSMobEffectRegistry.MAGIC_CIRCUIT.get());
        if (magicCircuit != null) {
            multiplier *= 1.0F + 0.10F * (magicCircuit.m_19564_() + 1);
        }
        return multiplier;
    }

    private Iterable<LivingEntity> getTargets(LivingEntity owner) {
        float radius = this.getRadius();
        // Creatures more than 1 block below or 3 blocks above the storm are never touched, even
        // when they are inside the radius.
        AABB area = new AABB(
                this.m_20185_() - radius,
                this.m_20186_() - 1.0D,
                this.m_20189_() - radius,
                this.m_20185_() + radius,
                this.m_20186_() + 3.0D,
                this.m_20189_() + radius
        );
        // Excludes the owner, dead entities and anything the barrier ally check, called here with
        // false, reports as allied to the owner.
        return this.m_9236_().m_6443_(
                LivingEntity.class,
                area,
                target -> target != owner &&
                        target.m_6084_() &&
                        !BSSpellUtils.isBarrierAlly(owner, target, false)
        );
    }

    private void ambientParticles() {
        float radius = this.getRadius();
        // The count scales with the circle's area. For example, radius 5 with multiplier 1 gives
        // 25 x 0.45 = 11.25, so 11 swirls per tick. Radius 2 gives 1.8, which truncates to 1 and
        // is raised to the minimum of 3.
        int count = Math.max(3, (int) (radius * radius * 0.45F * BSCommonConfig.BLIZZARD_PARTICLE_COUNT_MULTIPLIER.get()));

        for (int i = 0; i < count; i++) {
            this.swirlingParticle(radius);
        }
    }

    private void swirlingParticle(float radius) {
        // The ring radius falls between 15% and 100% of the storm radius, and the swirl height
        // between 5 and 10 blocks.
        float ringRadius = radius * (0.15F + this.f_19796_.m_188501_() * 0.85F);
        float height = 5.0F + this.f_19796_.m_188501_() * 5.0F;
        Vec3 spawn = this.m_20182_()
                .m_82549_(BSSpellUtils.randomHorizontalOffset(this.f_19796_, ringRadius))
                .m_82520_(0.0D, 1.0D, 0.0D);
        // The swirl axis points straight up, tilted by a random offset scaled by 0.25, then
        // normalized back to unit length.
        Vec3 axis = new Vec3(0.0D, 1.0D, 0.0D)
                .m_82549_(BSSpellUtils.randomOffset(this.f_19796_, 0.25D))
                .m_82541_();

        // The true flag forces the swirl to spawn even where ordinary particles would be dropped
        // for distance. A plain blue dust particle is added at the same spot.
        this.m_9236_().m_6493_(
                new SwirlingParticleOptions(ParticleTypes.f_175821_, axis, new Vec3(0.0D, 0.0D, 1.0D), new Vec3(ringRadius * 2.0F, ringRadius * 2.0F, height), Vec3.f_82478_),
                true,
                spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                0.0D, 0.0D, 0.0D
        );
        this.m_9236_().m_7106_(
                new DustParticleOptions(colorVector(), 1.0F),
                spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                0.0D, 0.0D, 0.0D
        );

        // About one swirl in three also gets a dust mote. It is placed up to 35% of the swirl
        // height above the base and drifts upward at 0.01 per tick.
        if (this.f_19796_.m_188503_(3) == 0) {
            Vec3 colorSpawn = this.m_20182_().m_82549_(BSSpellUtils.randomHorizontalOffset(this.f_19796_, ringRadius))
                    .m_82520_(0.0D, 1.0D + this.f_19796_.m_188500_() * height * 0.35D, 0.0D);
            this.m_9236_().m_7106_(
                    new DustParticleOptions(colorVector(), 1.0F),
                    colorSpawn.f_82479_, colorSpawn.f_82480_, colorSpawn.f_82481_,
                    0.0D, 0.01D, 0.0D
            );
        }
    }

    private static Vector3f colorVector() {
        return new Vector3f(0.41960785F, 0.7882353F, 1.0F);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold until a setter runs: radius 5, zero duration and damage, pull 0.05
        // and no owner.
        this.f_19804_.m_135372_(RADIUS, 5.0F);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(DAMAGE, 0.0F);
        this.f_19804_.m_135372_(PULL_ACCELERATION, 0.05F);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Values pass through the setters, so a missing key, read as 0, becomes radius 0.5 and
        // zero duration. Without an owner UUID the storm is also removed on its next server tick.
        this.setRadius(tag.m_128457_("radius"));
        this.setDuration(tag.m_128451_("duration"));
        this.setDamage(tag.m_128457_("damage"));
        this.setPullAcceleration(tag.m_128457_("pull_acceleration"));
        if (tag.m_128403_("owner_uuid")) {
            this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128405_("duration", this.getDuration());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128350_("pull_acceleration", this.getPullAcceleration());
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so clients create the entity with its type and position.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Rendering is allowed at any position and any distance. This pairs with the enlarged culling
     * box below.
     */
    @Override
    public boolean m_6000_(double x, double y, double z) {
        return true;
    }

    @Override
    public boolean m_6783_(double distance) {
        return true;
    }

    @Override
    public AABB m_6921_() {
        // Reaches 2 blocks past the radius and 8 blocks above the entity, wider than the damage
        // box, so the particle column counts when visibility is decided.
        double radius = this.getRadius() + 2.0D;
        return new AABB(
                this.m_20185_() - radius,
                this.m_20186_() - 1.0D,
                this.m_20189_() - radius,
                this.m_20185_() + radius,
                this.m_20186_() + 8.0D,
                this.m_20189_() + radius
        );
    }
}
