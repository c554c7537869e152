/*
 * Drops a meteor onto a point or a tracked target and blasts everyone in a radius when it lands.
 * While its delay runs down, the server keeps re-pinning it above the landing spot, which is the
 * target's latest position plus a fixed offset. It then falls under its own gravity until it
 * touches the ground or 80 falling passes go by. On impact, enemies of the owner within the radius
 * take barrier-magic damage and Rend. Radius, damage, delay, the owner and target UUIDs and the
 * crash flag are synced; the landing base, offset, speed and spell level are server fields, and
 * all of these are saved to NBT.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class FamiliaMeteorEntity extends Entity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> CRASH_VARIANT = SynchedEntityData.m_135353_(FamiliaMeteorEntity.class, EntityDataSerializers.f_135035_);

    /**
     * This holds the last known landing base; resolveTargetBase refreshes it from a living target,
     * so a target that dies leaves the meteor aimed at where it was last seen.
     */
    private Vec3 targetBase = Vec3.f_82478_;
    /**
     * A fixed shift added to the base, so several meteors aimed at one target can land apart.
     */
    private Vec3 fallOffset = Vec3.f_82478_;
    /**
     * This scales both the starting fall speed and the added downward speed on each pass.
     */
    private double speedMultiplier = 1.0;
    /**
     * Only the server keeps this level, which sets the Rend amplifier; it is not synced.
     */
    private int spellLevel = 1;
    /**
     * Counts falling passes on the server, after the delay has run out.
     */
    private int fallTicks = 0;

    public FamiliaMeteorEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * This constructor has no offset, no target, normal speed and no crash flag.
     */
    public FamiliaMeteorEntity(Level level, LivingEntity owner, Vec3 position, float radius, float damage, int delay) {
        this(level, owner, position, Vec3.f_82478_, radius, damage, delay, null, 1.0);
    }

    public FamiliaMeteorEntity(Level level, LivingEntity owner, Vec3 position, Vec3 fallOffset, float radius, float damage, int delay, @Nullable UUID tamedTarget, double speedMultiplier) {
        this(level, owner, position, fallOffset, radius, damage, delay, tamedTarget, speedMultiplier, false);
    }

    /**
     * The owner must be non-null because its UUID is read here; a null fallOffset becomes zero.
     */
    public FamiliaMeteorEntity(Level level, LivingEntity owner, Vec3 position, Vec3 fallOffset, float radius, float damage, int delay, @Nullable UUID tamedTarget, double speedMultiplier, boolean crashVariant) {
        this(BSEntityRegistry.FAMILIA_METEOR.get(), level);
        this.targetBase = position;
        this.fallOffset = fallOffset == null ? Vec3.f_82478_ : fallOffset;
        this.speedMultiplier = speedMultiplier;
        // Spawn high above the landing point; longer delays start higher up
        Vec3 landing = this.resolveTargetBase().m_82549_(this.fallOffset);
        // With delay 20 the meteor starts 14 + 20 × 0.4 = 22 blocks above the landing point.
        this.m_6034_(landing.f_82479_, landing.f_82480_ + 14.0 + delay * 0.4, landing.f_82481_);
        // The initial downward speed is 0.75 per pass times the multiplier; the delay branch
        // leaves it unchanged until falling starts.
        this.m_20334_(0.0, -0.75 * speedMultiplier, 0.0);
        this.setRadius(radius);
        this.setDamage(damage);
        this.setDelay(delay);
        this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(TARGET_UUID, java.util.Optional.ofNullable(tamedTarget));
        this.f_19804_.m_135381_(CRASH_VARIANT, crashVariant);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // While delayed, the meteor is re-pinned above the landing point each pass, so it tracks a
        // moving target. Each pass it sits 0.4 lower as the delay runs down. The countdown runs on
        // both sides; the re-pinning runs only on the server.
        if (this.getDelay() > 0) {
            if (!this.m_9236_().f_46443_) {
                Vec3 waitingPos = this.resolveTargetBase().m_82549_(this.fallOffset);
                this.m_6034_(waitingPos.f_82479_, waitingPos.f_82480_ + 14.0 + this.getDelay() * 0.4, waitingPos.f_82481_);
            }
            this.setDelay(this.getDelay() - 1);
            return;
        }

        // Once falling, the client only trails particles; the server moves the meteor and decides
        // when it hits.
        if (this.m_9236_().f_46443_) {
            this.m_9236_().m_7106_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.02, 0.0);
            return;
        }

        // Each pass adds 0.03 × speed of downward speed, then moves with collision so the ground
        // can stop it.
        this.m_20256_(this.m_20184_().m_82520_(0.0, -0.03 * this.speedMultiplier, 0.0));
        this.m_6478_(MoverType.SELF, this.m_20184_());

        // At speed 1 the last re-pin leaves the meteor 14.4 above the landing point, and after n
        // passes it has fallen 0.75n + 0.015n(n+1). That gives 13.65 after 14 passes and 14.85
        // after 15, so it lands in about 15 passes. The 80-pass limit covers a meteor that never
        // touches ground; fallTicks isn't saved, so a reload restarts it.
        if (this.m_20096_() || ++this.fallTicks > 80) {
            this.explode();
            this.m_146870_();
        }
    }

    private void explode() {
        LivingEntity owner = this.getOwner();
        // Without a resolvable owner there is no damage and no burst of particles, but the caller
        // still removes the meteor.
        if (owner == null) {
            return;
        }

        float radius = this.getRadius();
        // The box is a cube of half-width radius; the distance check below trims it to a sphere.
        AABB area = new AABB(this.m_20182_(), this.m_20182_()).m_82400_(radius);
        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, area);
        for (LivingEntity target : targets) {
            if (target == owner) {
                continue;
            }
            if (!target.m_6084_() || BSSpellUtils.isBarrierAlly(owner, target, true)) {
                continue;
            }
            // This is a 3D distance to the meteor's position, unlike a purely horizontal check.
            if (target.m_20280_(this) > radius * radius) {
                continue;
            }

            // The hurt-cooldown counter is cleared before and after the hit, so the blast always
            // lands and doesn't block the next damage.
            target.f_19802_ = 0;
            BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            target.f_19802_ = 0;
            // Rend lasts 200 passes with a requested amplifier of spellLevel × 2 − 1, so level 1
            // asks for 1 and level 3 for 5, before clampBuffAmplifier limits it.
            BSSpellUtils.addEffect(target, MobEffectRegistry.REND.get(), 200, BSSpellUtils.clampBuffAmplifier("familia_meteor", spellLevel * 2 - 1));
        }

        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 48, radius * 0.35, 0.3, radius * 0.35, 0.08);
            sl.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 12, radius * 0.25, 0.15, radius * 0.25, 0.04);
        }
    }

    @Nullable
    private LivingEntity getOwner() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return this.f_19804_.m_135370_(OWNER_UUID)
                .map(serverLevel::m_8791_)
                .filter(entity -> entity instanceof LivingEntity)
                .map(entity -> (LivingEntity) entity)
                .orElse(null);
    }

    private Vec3 resolveTargetBase() {
        LivingEntity target = this.getTarget();
        // Each call overwrites targetBase while the target lives, and the returned base is what
        // the re-pinning and the constructor use.
        if (target != null && target.m_6084_()) {
            this.targetBase = target.m_20182_();
        }
        return this.targetBase;
    }

    @Nullable
    private LivingEntity getTarget() {
        // On the client this returns null, so resolveTargetBase falls back to the stored base.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return this.f_19804_.m_135370_(TARGET_UUID)
                .map(serverLevel::m_8791_)
                .filter(entity -> entity instanceof LivingEntity)
                .map(entity -> (LivingEntity) entity)
                .orElse(null);
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    private void setRadius(float radius) {
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
    }

    private float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    private void setDamage(float damage) {
        this.f_19804_.m_135381_(DAMAGE, Math.max(0f, damage));
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DELAY);
    }

    private void setDelay(int ticks) {
        this.f_19804_.m_135381_(DELAY, Math.max(0, ticks));
    }

    /**
     * The flag is stored, synced and saved for outside readers; nothing in this class branches on
     * it.
     */
    public boolean isCrashVariant() {
        return this.f_19804_.m_135370_(CRASH_VARIANT);
    }

    public void setSpellLevel(int level) {
        // Levels below 1 become 1, which keeps the Rend amplifier at 1 or more.
        this.spellLevel = Math.max(1, level);
    }

    @Override
    protected void m_8097_() {
        // These defaults apply until a constructor or a saved tag overwrites them.
        this.f_19804_.m_135372_(RADIUS, 4.0f);
        this.f_19804_.m_135372_(DAMAGE, 0.0f);
        this.f_19804_.m_135372_(DELAY, 0);
        this.f_19804_.m_135372_(OWNER_UUID, java.util.Optional.empty());
        this.f_19804_.m_135372_(TARGET_UUID, java.util.Optional.empty());
        this.f_19804_.m_135372_(CRASH_VARIANT, false);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.setRadius(tag.m_128457_("radius"));
        this.setDamage(tag.m_128457_("damage"));
        this.setDelay(tag.m_128451_("delay"));
        // The base and offset are replaced only when their keys exist, so an older tag keeps the
        // zero vectors the fields start with.
        if (tag.m_128441_("target_x")) {
            this.targetBase = new Vec3(tag.m_128459_("target_x"), tag.m_128459_("target_y"), tag.m_128459_("target_z"));
        }
        if (tag.m_128441_("offset_x")) {
            this.fallOffset = new Vec3(tag.m_128459_("offset_x"), tag.m_128459_("offset_y"), tag.m_128459_("offset_z"));
        }
        // A missing speed means 1.0 rather than 0, since 0 would leave the fall with no downward
        // speed.
        this.speedMultiplier = tag.m_128441_("speed_multiplier") ? tag.m_128459_("speed_multiplier") : 1.0;
        // A missing level reads as 0 and becomes 1.
        this.spellLevel = Math.max(1, tag.m_128451_("spell_level"));
        if (tag.m_128403_("owner_uuid")) {
            this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(tag.m_128342_("owner_uuid")));
        }
        if (tag.m_128403_("target_uuid")) {
            this.f_19804_.m_135381_(TARGET_UUID, java.util.Optional.of(tag.m_128342_("target_uuid")));
        }
        // A missing flag reads as false.
        this.f_19804_.m_135381_(CRASH_VARIANT, tag.m_128471_("crash_variant"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128350_("damage", this.getDamage());
        tag.m_128405_("delay", this.getDelay());
        tag.m_128347_("target_x", this.targetBase.f_82479_);
        tag.m_128347_("target_y", this.targetBase.f_82480_);
        tag.m_128347_("target_z", this.targetBase.f_82481_);
        tag.m_128347_("offset_x", this.fallOffset.f_82479_);
        tag.m_128347_("offset_y", this.fallOffset.f_82480_);
        tag.m_128347_("offset_z", this.fallOffset.f_82481_);
        tag.m_128347_("speed_multiplier", this.speedMultiplier);
        tag.m_128405_("spell_level", this.spellLevel);
        tag.m_128379_("crash_variant", this.isCrashVariant());
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(id -> tag.m_128362_("owner_uuid", id));
        this.f_19804_.m_135370_(TARGET_UUID).ifPresent(id -> tag.m_128362_("target_uuid", id));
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
