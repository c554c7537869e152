/*
 * Ties an entity to a living target and to an EsotericShackleEntity through three synced values:
 * the target's UUID, the target's numeric id and the chain's numeric id. Callers build it with the
 * target constructor and must then call setChainId, because the chain id defaults to -1. When
 * f_46443_ is false, each m_8119_ call checks both links and calls m_146870_ on the circle once
 * either link is gone. Only the UUID and chain id go into the tag, and the chain id is reset on
 * load.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class EsotericShackleCircleEntity extends Entity {
   private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID =
         SynchedEntityData.m_135353_(EsotericShackleCircleEntity.class, EntityDataSerializers.f_135041_);
   /**
    * Numeric target id is never saved, so after a load it stays -1 until getTarget rebuilds it
    * from the UUID on a ServerLevel.
    */
   private static final EntityDataAccessor<Integer> TARGET_ID =
         SynchedEntityData.m_135353_(EsotericShackleCircleEntity.class, EntityDataSerializers.f_135028_);
   private static final EntityDataAccessor<Integer> CHAIN_ID =
         SynchedEntityData.m_135353_(EsotericShackleCircleEntity.class, EntityDataSerializers.f_135028_);

   public EsotericShackleCircleEntity(EntityType<?> type, Level level) {
      super(type, level);
      this.f_19794_ = true;
      this.f_19811_ = true;
   }

   public EsotericShackleCircleEntity(Level level, LivingEntity target, Vec3 position) {
      this(BSEntityRegistry.ESOTERIC_SHACKLE_CIRCLE.get(), level);
      this.f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
      this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
      this.m_146884_(position);
   }

   public void setChainId(int id) {
      this.f_19804_.m_135381_(CHAIN_ID, id);
   }

   public int getChainId() {
      return this.f_19804_.m_135370_(CHAIN_ID);
   }

   @Nullable
   public LivingEntity getTarget() {
      // Fast path by numeric id: with the default -1 or a stale id this misses, and the UUID
      // branch below has to run.
      Entity byId = this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET_ID));
      if (byId instanceof LivingEntity living) {
         return living;
      }
      // On the server, fall back to the stored UUID and refresh the cached id
      if (this.m_9236_() instanceof ServerLevel serverLevel) {
         Optional<UUID> uuid = this.f_19804_.m_135370_(TARGET_UUID);
         if (uuid.isPresent() && serverLevel.m_8791_(uuid.get()) instanceof LivingEntity living) {
            // Writing the fresh id back into synced data lets later calls, including the client's
            // copy of the data, succeed on the numeric lookup.
            this.f_19804_.m_135381_(TARGET_ID, living.m_19879_());
            return living;
         }
      }
      return null;
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      if (!this.m_9236_().f_46443_) {
         Entity chain = this.m_9236_().m_6815_(this.getChainId());
         // The checks run in order: a missing or wrong-typed chain, then a chain whose m_213877_
         // is true, then a target that getTarget cannot resolve. The getTarget call may also
         // refresh TARGET_ID as a side effect.
         if (!(chain instanceof EsotericShackleEntity) || chain.m_213877_() || this.getTarget() == null) {
            this.m_146870_();
         }
      }
   }

   @Override
   public boolean m_6087_() {
      return false;
   }

   @Override
   public boolean m_6097_() {
      return false;
   }

   @Override
   public boolean m_142391_() {
      return true;
   }

   @Override
   protected void m_8097_() {
      // Defaults mark both links as unset: no UUID and -1 ids, so a circle built without
      // setChainId fails the check in m_8119_.
      this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
      this.f_19804_.m_135372_(TARGET_ID, -1);
      this.f_19804_.m_135372_(CHAIN_ID, -1);
   }

   @Override
   protected void m_7380_(CompoundTag tag) {
      this.f_19804_.m_135370_(TARGET_UUID).ifPresent(uuid -> tag.m_128362_("Target", uuid));
      // ChainId is written here, but the load path below never reads it back.
      tag.m_128405_("ChainId", this.getChainId());
   }

   @Override
   protected void m_7378_(CompoundTag tag) {
      if (tag.m_128403_("Target")) {
         this.f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("Target")));
      }
      // A saved numeric chain id names another entity after a reload, so the link is dropped and
      // the next check removes the circle.
      this.f_19804_.m_135381_(CHAIN_ID, -1);
   }

   @Override
   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }
}
