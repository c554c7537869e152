/*
 * Runs a repeating lightning attack on the server for a caster. Every STRIKE_INTERVAL_TICKS passes
 * the entity moves onto its tracked target, or stays where it is, and spawns a harmless vanilla
 * bolt for looks. It then deals barrier-magic damage, either to that target alone or to everyone
 * in range. Damage, radius, remaining strikes and the owner and target UUIDs live in synched
 * entity data, are clamped by the private setters, and are saved to NBT together with the
 * countdown. Owner and target are looked up by UUID on each use, and the entity ends itself when
 * the owner is missing or dead or the strikes run out.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class FamiliaLightningEntity extends Entity {
    /**
     * With the countdown starting at 0, the first strike fires on the first server pass and then
     * every 10th, so 3 strikes land on passes 1, 11 and 21, and pass 22 removes the entity.
     */
    private static final int STRIKE_INTERVAL_TICKS = 10;
    private static final EntityDataAccessor<Float> DAMAGE = SynchedEntityData.m_135353_(FamiliaLightningEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(FamiliaLightningEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> STRIKES_LEFT = SynchedEntityData.m_135353_(FamiliaLightningEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(FamiliaLightningEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(FamiliaLightningEntity.class, EntityDataSerializers.f_135041_);

    /**
     * This counter is not synced and only the server counts it down; saving it lets a reloaded
     * entity resume partway through an interval.
     */
    private int ticksUntilStrike;

    public FamiliaLightningEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    /**
     * The owner must be non-null because its UUID is read here; a null tamedTarget leaves every
     * strike in area mode.
     */
    public FamiliaLightningEntity(Level level, LivingEntity owner, Vec3 position, float radius, float damage, int strikes, @Nullable UUID tamedTarget) {
        this(BSEntityRegistry.FAMILIA_LIGHTNING.get(), level);
        this.m_146884_(position);
        this.setRadius(radius);
        this.setDamage(damage);
        this.setStrikesLeft(strikes);
        this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(TARGET_UUID, java.util.Optional.ofNullable(tamedTarget));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All behaviour is server-side; clients only see the synced data and position.
        if (this.m_9236_().f_46443_) {
            return;
        }

        LivingEntity owner = this.getOwner();
        // Because the owner is looked up by UUID on each pass, an owner that is unloaded, gone or
        // dead ends the attack at once.
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        if (this.getStrikesLeft() <= 0) {
            this.m_146870_();
            return;
        }

        // The counter is decremented before the test, so a counter of 0 or less fires on this same
        // pass.
        this.ticksUntilStrike--;
        if (this.ticksUntilStrike > 0) {
            return;
        }
        this.ticksUntilStrike = STRIKE_INTERVAL_TICKS;
        this.strike(owner);
        // After the last strike the count is 0, and the check above removes the entity on the
        // following pass.
        this.setStrikesLeft(this.getStrikesLeft() - 1);
    }

    private void strike(LivingEntity owner) {
        Vec3 strikePos = this.resolveStrikePosition();
        // Moving onto the strike point puts later bolts where the target now is, and this entity
        // is passed to applyDamage as the direct source.
        this.m_146884_(strikePos);
        this.spawnVanillaVisualLightning(strikePos);

        // A living target takes the whole strike; otherwise it hits everything in the radius
        LivingEntity target = this.getTarget();
        if (target != null && target.m_6084_() && !BSSpellUtils.isBarrierAlly(owner, target, true)) {
            // The target's hurt-cooldown counter is cleared before the hit so the strike lands
            // even if the target was just hurt, and cleared after so this hit doesn't block the
            // next damage it takes.
            target.f_19802_ = 0;
            BSDamageSources.applyDamage(target, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            target.f_19802_ = 0;
            return;
        }

        float radius = this.getRadius();
        // The box extends radius blocks sideways and 4 blocks up and down; the round check further
        // down trims its corners.
        AABB area = new AABB(strikePos, strikePos).m_82377_(radius, 4.0, radius);
        List<LivingEntity> targets = this.m_9236_().m_45976_(LivingEntity.class, area);
        for (LivingEntity entity : targets) {
            if (entity == owner || !entity.m_6084_() || BSSpellUtils.isBarrierAlly(owner, entity, true)) {
                continue;
            }
            // Distance is measured at the entity's own height, so only horizontal distance counts.
            // With radius 3, an offset of (2, 2) gives 8 ≤ 9 and is hit, while (3, 3) gives 18 > 9
            // and is skipped.
            if (entity.m_20275_(strikePos.f_82479_, entity.m_20186_(), strikePos.f_82481_) > radius * radius) {
                continue;
            }
            entity.f_19802_ = 0;
            BSDamageSources.applyDamage(entity, this.getDamage(), BSDamageTypeRegistry.BARRIER_MAGIC, this, owner);
            entity.f_19802_ = 0;
        }
    }

    private Vec3 resolveStrikePosition() {
        LivingEntity target = this.getTarget();
        // A missing or dead target falls back to the entity's current position, which after
        // earlier strikes is the target's last known spot.
        if (target != null && target.m_6084_()) {
            Vec3 pos = target.m_20182_();
            return pos;
        }
        return this.m_20182_();
    }

    private void spawnVanillaVisualLightning(Vec3 pos) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(this.m_9236_());
        // If the bolt can't be created, only the effect is lost and the damage still goes ahead.
        if (bolt == null) {
            return;
        }
        // The bolt is flagged and given zero damage so it acts as an effect; all harm comes from
        // the applyDamage calls in strike.
        bolt.m_20874_(true);
        bolt.setDamage(0.0f);
        bolt.m_20219_(pos);
        this.m_9236_().m_7967_(bolt);
    }

    @Nullable
    private LivingEntity getOwner() {
        // On the client there is no server level to search, so the lookup returns null.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Optional<UUID> id = this.f_19804_.m_135370_(OWNER_UUID);
        return id.map(serverLevel::m_8791_)
                .filter(entity -> entity instanceof LivingEntity)
                .map(entity -> (LivingEntity) entity)
                .orElse(null);
    }

    @Nullable
    private LivingEntity getTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Optional<UUID> id = this.f_19804_.m_135370_(TARGET_UUID);
        return id.map(serverLevel::m_8791_)
                .filter(entity -> entity instanceof LivingEntity)
                .map(entity -> (LivingEntity) entity)
                .orElse(null);
    }

    private float getDamage() {
        return this.f_19804_.m_135370_(DAMAGE);
    }

    private void setDamage(float amount) {
        // Negative damage is stored as 0.
        this.f_19804_.m_135381_(DAMAGE, Math.max(0.0f, amount));
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    private void setRadius(float radius) {
        // The radius never goes below 0.5, which also covers a missing NBT value read as 0.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
    }

    private int getStrikesLeft() {
        return this.f_19804_.m_135370_(STRIKES_LEFT);
    }

    private void setStrikesLeft(int strikes) {
        // The strike count never goes below 0, so the check at the top of the tick pass is enough
        // to end the entity.
        this.f_19804_.m_135381_(STRIKES_LEFT, Math.max(0, strikes));
    }

    @Override
    protected void m_8097_() {
        // These defaults apply until a constructor or a saved tag overwrites them.
        this.f_19804_.m_135372_(DAMAGE, 0.0f);
        this.f_19804_.m_135372_(RADIUS, 1.5f);
        this.f_19804_.m_135372_(STRIKES_LEFT, 1);
        this.f_19804_.m_135372_(OWNER_UUID, java.util.Optional.empty());
        this.f_19804_.m_135372_(TARGET_UUID, java.util.Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Missing keys read as 0, so a bare tag gives 0 damage, a 0.5 radius and 0 strikes, and
        // the entity is removed on its first pass.
        this.setDamage(tag.m_128457_("damage"));
        this.setRadius(tag.m_128457_("radius"));
        this.setStrikesLeft(tag.m_128451_("strikes_left"));
        this.ticksUntilStrike = tag.m_128451_("ticks_until_strike");
        // Without a saved owner the UUID stays empty, the owner lookup fails and the entity
        // discards itself.
        if (tag.m_128403_("owner_uuid")) {
            this.f_19804_.m_135381_(OWNER_UUID, java.util.Optional.of(tag.m_128342_("owner_uuid")));
        }
        if (tag.m_128403_("target_uuid")) {
            this.f_19804_.m_135381_(TARGET_UUID, java.util.Optional.of(tag.m_128342_("target_uuid")));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("damage", this.getDamage());
        tag.m_128350_("radius", this.getRadius());
        tag.m_128405_("strikes_left", this.getStrikesLeft());
        tag.m_128405_("ticks_until_strike", this.ticksUntilStrike);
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
