/*
 * Spawns a short-lived beam that hurts living entities along a stored line segment, on behalf of
 * an owner. The full constructor writes range, diameter, direction, owner, damage and that segment
 * into synced entity data, so the client sees the same values, and save and load mirror those
 * fields in NBT. On the server each tick reads the entity's age: at ages 1, 5, 10 and 15 it runs
 * applyDamage, and once the age passes LIFETIME_TICKS it removes itself. applyDamage finds the
 * owner by UUID, collects living entities in a box around the segment, skips the owner, allies and
 * dead targets, and hits each one whose box, grown by the beam radius, meets the segment.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class CannonMagicEntity extends Entity {
    /**
     * Every beam value is kept in synced entity data rather than plain fields, so values set on
     * the server reach the client copy; each accessor is registered once against this class.
     */
    private static final EntityDataAccessor<Float> RANGE =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIAMETER =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Float> DAMAGE_PER_TICK =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_START_X =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_START_Y =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_START_Z =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_END_X =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_END_Y =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DAMAGE_END_Z =
            SynchedEntityData.m_135353_(CannonMagicEntity.class, EntityDataSerializers.f_135029_);

    /**
     * The entity is removed at the first tick whose age is above 20, so age 21.
     */
    public static final int LIFETIME_TICKS = 20;
    // Ticks of the entity's life at which the beam deals damage
    private static final int[] DAMAGE_TICKS = {1, 5, 10, 15};
    /**
     * With the current table this is 15.
     */
    private static final int LAST_DAMAGE_TICK = DAMAGE_TICKS[DAMAGE_TICKS.length - 1];
    /**
     * Caps the diameter used for hits: a diameter of 20 is clamped to 11, giving a hit radius of
     * 5.5.
     */
    private static final float MAX_DAMAGE_DIAMETER = 11f;

    /**
     * Used when the game builds the entity from its type; every synced value keeps its default
     * until save data is read.
     */
    public CannonMagicEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    /**
     * The visual line (start to end) and the damage segment are separate inputs; start becomes the
     * entity position and range is the start-to-end distance.
     */
    public CannonMagicEntity(Level level, Vec3 start, Vec3 end, LivingEntity owner,
                             float diameter, float damagePerTick,
                             Vec3 damageStart, Vec3 damageEnd) {
        super(BSEntityRegistry.CANNON_MAGIC.get(), level);
        this.f_19811_ = true;

        this.m_146884_(start);

        float range = (float) start.m_82554_(end);
        Vec3 direction = owner.m_20154_().m_82541_();
        // A look vector with squared length under 1.0E-4 is treated as missing, and the
        // start-to-end line is used instead.
        if (direction.m_82556_() < 1.0E-4) {
            direction = end.m_82546_(start).m_82541_();
        }

        // The beam takes the owner's yaw and pitch as its own rotation.
        this.m_19915_(owner.m_146908_(), owner.m_146909_());

        f_19804_.m_135381_(RANGE, range);
        f_19804_.m_135381_(DIAMETER, diameter);
        f_19804_.m_135381_(DIR_X, (float) direction.f_82479_);
        f_19804_.m_135381_(DIR_Y, (float) direction.f_82480_);
        f_19804_.m_135381_(DIR_Z, (float) direction.f_82481_);
        f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        f_19804_.m_135381_(DAMAGE_PER_TICK, damagePerTick);
        setDamageLine(damageStart, damageEnd);
    }

    public float getRange() {
        return f_19804_.m_135370_(RANGE);
    }

    public float getDiameter() {
        return f_19804_.m_135370_(DIAMETER);
    }

    public Vec3 getBeamDirection() {
        Vec3 direction = new Vec3(
                f_19804_.m_135370_(DIR_X),
                f_19804_.m_135370_(DIR_Y),
                f_19804_.m_135370_(DIR_Z)
        );
        // A near-zero stored vector falls back to the entity's forward vector from its rotation;
        // otherwise the result is normalized again after the values pass through floats.
        return direction.m_82556_() < 1.0E-4 ? m_20156_() : direction.m_82541_();
    }

    public Optional<UUID> getOwnerUUID() {
        return f_19804_.m_135370_(OWNER_UUID);
    }

    public float getDamagePerTick() {
        return f_19804_.m_135370_(DAMAGE_PER_TICK);
    }

    public Vec3 getDamageStart() {
        return new Vec3(
                f_19804_.m_135370_(DAMAGE_START_X),
                f_19804_.m_135370_(DAMAGE_START_Y),
                f_19804_.m_135370_(DAMAGE_START_Z)
        );
    }

    public Vec3 getDamageEnd() {
        return new Vec3(
                f_19804_.m_135370_(DAMAGE_END_X),
                f_19804_.m_135370_(DAMAGE_END_Y),
                f_19804_.m_135370_(DAMAGE_END_Z)
        );
    }

    private void setDamageLine(Vec3 start, Vec3 end) {
        f_19804_.m_135381_(DAMAGE_START_X, (float) start.f_82479_);
        f_19804_.m_135381_(DAMAGE_START_Y, (float) start.f_82480_);
        f_19804_.m_135381_(DAMAGE_START_Z, (float) start.f_82481_);
        f_19804_.m_135381_(DAMAGE_END_X, (float) end.f_82479_);
        f_19804_.m_135381_(DAMAGE_END_Y, (float) end.f_82480_);
        f_19804_.m_135381_(DAMAGE_END_Z, (float) end.f_82481_);
    }

    /**
     * Returns null when no owner is stored, when the UUID does not resolve, or when it resolves to
     * an entity that is not living.
     */
    @Nullable
    public LivingEntity getOwner() {
        Optional<UUID> ownerId = getOwnerUUID();
        if (ownerId.isEmpty()) {
            return null;
        }
        Entity entity;
        // The server can look up any entity by UUID, while the client branch only looks among
        // players, so an owner that is not a player resolves to null on the client.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            entity = serverLevel.m_8791_(ownerId.get());
        } else {
            entity = m_9236_().m_46003_(ownerId.get());
        }
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Damage and removal run only on the server; the client copy just ages through the parent
        // tick.
        if (m_9236_().f_46443_) {
            return;
        }

        int tick = f_19797_;
        // For example, at age 21 the beam is removed without a last damage check.
        if (tick > LIFETIME_TICKS) {
            m_146870_();
            return;
        }
        // Ages between the listed ticks, such as 2 to 4, deal no damage.
        for (int damageTick : DAMAGE_TICKS) {
            if (tick == damageTick) {
                applyDamage();
                return;
            }
        }
    }

    private void applyDamage() {
        LivingEntity owner = getOwner();
        // Without a resolvable owner no damage is dealt for that pulse.
        if (owner == null) {
            return;
        }
        // With the default diameter of 4 the hit radius is 2.
        float hitRadius = Mth.m_14036_(getDiameter(), 0f, MAX_DAMAGE_DIAMETER) * 0.5f;
        Vec3 start = getDamageStart();
        Vec3 end = getDamageEnd();
        // A zero-length segment, such as the all-zero defaults before one is set, deals no damage.
        if (end.m_82546_(start).m_82556_() < 1.0E-4) {
            return;
        }
        // Broad search box: the box spanning the segment, grown by the hit radius plus one block,
        // so a radius of 2 adds a 3-block margin on every side.
        AABB beamBounds = new AABB(start, end).m_82400_(hitRadius + 1.0f);
        float damage = getDamagePerTick();

        for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, beamBounds)) {
            if (target == owner || BSSpellUtils.isBarrierAlly(owner, target, false) || !target.m_6084_()) {
                continue;
            }
            // Growing the target's box by the hit radius turns the thick beam into a thin segment
            // test; the containment check also counts a segment that starts inside the grown box.
            AABB targetBox = target.m_20191_().m_82400_(hitRadius);
            Optional<Vec3> clip = targetBox.m_82371_(start, end);
            if (clip.isEmpty() && !targetBox.m_82390_(start)) {
                continue;
            }
            // Invulnerability time is cleared before the hit so every pulse lands, and cleared
            // again after so this hit leaves no immunity window against other damage.
            target.f_19802_ = 0;
            BSDamageSources.applyDamage(
                    target,
                    damage,
                    BSDamageTypeRegistry.BARRIER_MAGIC,
                    this,
                    owner
            );
            target.f_19802_ = 0;
        }
    }

    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(RANGE, 64f);
        f_19804_.m_135372_(DIAMETER, 4f);
        f_19804_.m_135372_(DIR_X, 0f);
        f_19804_.m_135372_(DIR_Y, 0f);
        f_19804_.m_135372_(DIR_Z, 1f);
        f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        f_19804_.m_135372_(DAMAGE_PER_TICK, 1f);
        f_19804_.m_135372_(DAMAGE_START_X, 0f);
        f_19804_.m_135372_(DAMAGE_START_Y, 0f);
        f_19804_.m_135372_(DAMAGE_START_Z, 0f);
        f_19804_.m_135372_(DAMAGE_END_X, 0f);
        f_19804_.m_135372_(DAMAGE_END_Y, 0f);
        f_19804_.m_135372_(DAMAGE_END_Z, 0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Absent float keys read as 0; the owner is only set when the tag holds one, otherwise the
        // empty default stays.
        f_19804_.m_135381_(RANGE, tag.m_128457_("range"));
        f_19804_.m_135381_(DIAMETER, tag.m_128457_("diameter"));
        f_19804_.m_135381_(DIR_X, tag.m_128457_("dirX"));
        f_19804_.m_135381_(DIR_Y, tag.m_128457_("dirY"));
        f_19804_.m_135381_(DIR_Z, tag.m_128457_("dirZ"));
        if (tag.m_128403_("owner")) {
            f_19804_.m_135381_(OWNER_UUID, Optional.of(tag.m_128342_("owner")));
        }
        f_19804_.m_135381_(DAMAGE_PER_TICK, tag.m_128457_("damagePerTick"));
        setDamageLine(
                new Vec3(
                        tag.m_128457_("damageStartX"),
                        tag.m_128457_("damageStartY"),
                        tag.m_128457_("damageStartZ")
                ),
                new Vec3(
                        tag.m_128457_("damageEndX"),
                        tag.m_128457_("damageEndY"),
                        tag.m_128457_("damageEndZ")
                )
        );
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("range", getRange());
        tag.m_128350_("diameter", getDiameter());
        // The raw direction and segment floats are written, not the normalized getBeamDirection
        // result, so stored values round-trip unchanged.
        tag.m_128350_("dirX", f_19804_.m_135370_(DIR_X));
        tag.m_128350_("dirY", f_19804_.m_135370_(DIR_Y));
        tag.m_128350_("dirZ", f_19804_.m_135370_(DIR_Z));
        getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner", uuid));
        tag.m_128350_("damagePerTick", getDamagePerTick());
        tag.m_128350_("damageStartX", f_19804_.m_135370_(DAMAGE_START_X));
        tag.m_128350_("damageStartY", f_19804_.m_135370_(DAMAGE_START_Y));
        tag.m_128350_("damageStartZ", f_19804_.m_135370_(DAMAGE_START_Z));
        tag.m_128350_("damageEndX", f_19804_.m_135370_(DAMAGE_END_X));
        tag.m_128350_("damageEndY", f_19804_.m_135370_(DAMAGE_END_Y));
        tag.m_128350_("damageEndZ", f_19804_.m_135370_(DAMAGE_END_Z));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the client builds this entity type from it.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Renders at any distance and any position, as the beam can reach far from its origin.
        return true;
    }

    @Override
    public boolean m_6000_(double x, double y, double z) {
        return true;
    }

    @Override
    public AABB m_6921_() {
        // A cube reaching range blocks from the position on every axis, so a beam of that length
        // in any direction stays inside; a range of 30 gives a cube 60 blocks wide.
        return new AABB(
                m_20185_() - getRange(), m_20186_() - getRange(), m_20189_() - getRange(),
                m_20185_() + getRange(), m_20186_() + getRange(), m_20189_() + getRange()
        );
    }
}
