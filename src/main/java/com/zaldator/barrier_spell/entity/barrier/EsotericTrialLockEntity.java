/*
 * Pins a bound living target in place each server tick and publishes the target's mid-height point
 * as a synced tip for the trial lock renderer. The target is held as a synced UUID plus a cached
 * numeric entity ID. Only the UUID is written to NBT; the ID is rebuilt by a UUID lookup when the
 * cached one no longer resolves. The lock calls m_146870_ on itself when no living target resolves
 * or the target fails either status check, and also when a player is the actor in damage dealt to
 * it. On the client, ticking stops after the base tick and the motion reset.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * 试炼锁链：将绑定的目标固定在锁链所在位置，玩家攻击可将其破坏。
 */
public class EsotericTrialLockEntity extends Entity {
    /**
     * Source of identity that survives saving; it stays empty until a target is bound or read from
     * NBT.
     */
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
            SynchedEntityData.m_135353_(EsotericTrialLockEntity.class, EntityDataSerializers.f_135041_);
    /**
     * Cache for fast lookup by ID; it starts at -1 and is refreshed from the UUID in
     * getBoundTarget.
     */
    private static final EntityDataAccessor<Integer> TARGET_ID =
            SynchedEntityData.m_135353_(EsotericTrialLockEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The tip coordinates are synced so the client renderer can read the chain end without
     * resolving the target itself.
     */
    private static final EntityDataAccessor<Float> TIP_X =
            SynchedEntityData.m_135353_(EsotericTrialLockEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TIP_Y =
            SynchedEntityData.m_135353_(EsotericTrialLockEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TIP_Z =
            SynchedEntityData.m_135353_(EsotericTrialLockEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Height above the lock position where the drawn chain begins.
     */
    public static final double CHAIN_TOP_OFFSET = 2.2D;

    public EsotericTrialLockEntity(EntityType<?> type, Level level) {
        super((EntityType<EsotericTrialLockEntity>) type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /**
     * The lock is placed at the target's coordinates, so the target stays where it stood. It also
     * records both IDs and computes an initial tip before the first tick.
     */
    public EsotericTrialLockEntity(Level level, LivingEntity target) {
        this(BSEntityRegistry.ESOTERIC_TRIAL_LOCK.get(), level);
        this.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
        this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
        this.updateTip(target);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Motion is zeroed on both sides every tick before the client check.
        this.m_20256_(Vec3.f_82478_);
        if (this.m_9236_().f_46443_) {
            return;
        }

        LivingEntity target = this.getBoundTarget();
        // A target that cannot be resolved or fails either check ends the lock for good.
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            this.m_146870_();
            return;
        }

        // Pinning runs before the tip update, so the tip reflects the position the target was just
        // moved to.
        this.holdTargetAtLock(target);
        this.updateTip(target);
    }

    /**
     * Players are moved through their f_8906_ connection and keep their own rotations; other
     * living entities have their position set directly. Motion is zeroed both before and after the
     * move.
     */
    private void holdTargetAtLock(LivingEntity target) {
        Vec3 lockPos = this.m_20182_();
        target.m_20256_(Vec3.f_82478_);
        if (target instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_,
                    player.m_146908_(), player.m_146909_());
        } else {
            target.m_6034_(lockPos.f_82479_, lockPos.f_82480_, lockPos.f_82481_);
        }
        target.m_20256_(Vec3.f_82478_);
        target.f_19864_ = true;
        target.m_183634_();
    }

    private void updateTip(LivingEntity target) {
        this.f_19804_.m_135381_(TIP_X, (float) target.m_20185_());
        // The tip sits half of m_20206_ above the target's y; for y 64 and 1.8 this gives 64.9.
        this.f_19804_.m_135381_(TIP_Y, (float) (target.m_20186_() + target.m_20206_() * 0.5D));
        this.f_19804_.m_135381_(TIP_Z, (float) target.m_20189_());
    }

    @Nullable
    public LivingEntity getBoundTarget() {
        // After loading from NBT the ID is still -1, so the first call falls through to the UUID
        // lookup. That lookup only runs on a ServerLevel, so a client gets null whenever the
        // cached ID does not resolve.
        Entity cached = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID));
        if (cached instanceof LivingEntity living) {
            return living;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Optional<UUID> uuid = this.f_19804_.m_135370_(TARGET_UUID);
            if (uuid.isPresent()) {
                Entity resolved = serverLevel.m_8791_(uuid.get());
                if (resolved instanceof LivingEntity living) {
                    // Storing the resolved ID lets later calls skip the UUID lookup.
                    this.f_19804_.m_135381_(TARGET_ID, living.m_19879_());
                    return living;
                }
            }
        }
        return null;
    }

    public boolean isBoundTo(Entity entity) {
        // False for a null entity or when no UUID is bound.
        return entity != null && this.f_19804_.m_135370_(TARGET_UUID).map(entity.m_20148_()::equals).orElse(false);
    }

    public Vec3 getTipPosition() {
        return new Vec3(this.f_19804_.m_135370_(TIP_X), this.f_19804_.m_135370_(TIP_Y), this.f_19804_.m_135370_(TIP_Z));
    }

    public Vec3 getChainTopPosition() {
        return this.m_20182_().m_82520_(0.0D, CHAIN_TOP_OFFSET, 0.0D);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    @Override
    public boolean m_6097_() {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_) {
            return false;
        }
        // The first source entity is preferred and the second is used when it is null. Damage from
        // anything other than a player leaves the lock intact and returns false.
        Entity actor = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        if (actor instanceof Player) {
            this.m_146870_();
            return true;
        }
        return false;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
        this.f_19804_.m_135372_(TARGET_ID, -1);
        this.f_19804_.m_135372_(TIP_X, 0.0F);
        this.f_19804_.m_135372_(TIP_Y, 0.0F);
        this.f_19804_.m_135372_(TIP_Z, 0.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The tip and ID are not saved; the tick recomputes them once the target resolves again.
        this.f_19804_.m_135370_(TARGET_UUID).ifPresent(uuid -> tag.m_128362_("Target", uuid));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Target")) {
            this.f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("Target")));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

}
