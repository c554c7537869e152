/*
 * Keeps an area entity that stays at its owner's position while a tick duration counts down.
 * Radius, color, remaining duration, owner UUID and a render flag are held in synched data. Each
 * m_8119_ call on a level without the f_46443_ flag spends one tick of duration, discards the
 * entity when the duration is already zero or the owner is gone, and otherwise moves it to the
 * owner's coordinates. Durations are clamped to a cap taken from BSCommonConfig, and maxDuration
 * records the starting value. On removal the entity reports itself and its owner to
 * BarrierEventHandler.onEnergyAuraRemoved.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.event.BarrierEventHandler;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class AuraEntity extends Entity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(AuraEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(AuraEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(AuraEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AuraEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> RENDER_VISIBLE = SynchedEntityData.m_135353_(AuraEntity.class, EntityDataSerializers.f_135035_);

    private String spellId = "";
    private int spellLevel = 1;
    /**
     * Not synched. It is set to the clamped duration at construction, by multiplyDuration and on
     * load, and is never lowered as the duration counts down.
     */
    private int maxDuration;

    public AuraEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public AuraEntity(Level level, LivingEntity owner, String spellId, int spellLevel, float radius, int color, int durationTicks) {
        super(BSEntityRegistry.AURA.get(), level);
        this.f_19811_ = true;
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.setRadius(radius);
        this.setColor(color);
        this.setDuration(durationTicks);
        // Read back after setDuration, so it reflects the config cap rather than the raw argument.
        this.maxDuration = this.getDuration();
        this.setOwnerUUID(owner.m_20148_());
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }

    public void setRadius(float radius) {
        // Radii below 0.5 are raised to 0.5; this also applies on load, where a missing key reads
        // as 0.0.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5f, radius));
    }

    public int getColor() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(COLOR, color);
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    public void setDuration(int ticks) {
        // Clamps to the range from 0 to the cap, and the cap is read from config on every call.
        this.f_19804_.m_135381_(DURATION, Math.min(Math.max(0, ticks), getDurationCapTicks()));
    }

    public void multiplyDuration(int multiplier) {
        // A multiplier below 1 counts as 1, and the result is at least 1 before the cap applies.
        // For example, 100 ticks × 3 with a 60-second cap (1200 ticks) gives 300, and maxDuration
        // becomes 300.
        int duration = Math.max(1, this.getDuration() * Math.max(1, multiplier));
        this.setDuration(duration);
        this.maxDuration = this.getDuration();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    private static int getDurationCapTicks() {
        // Converts the configured seconds to ticks at 20 per second and uses at least 1 second, so
        // the cap is never below 20.
        return Math.max(1, BSCommonConfig.BARRIER_DURATION_CAP_SECONDS.get()) * 20;
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    @Nullable
    public LivingEntity getOwner() {
        // The lookup happens only on a ServerLevel; it is null there if the UUID is missing or
        // resolves to something that is not a LivingEntity.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return getOwnerUUID().map(serverLevel::m_8791_)
                    .filter(e -> e instanceof LivingEntity)
                    .map(e -> (LivingEntity) e)
                    .orElse(null);
        }
        return null;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public boolean isRenderVisible() {
        return this.f_19804_.m_135370_(RENDER_VISIBLE);
    }

    public void setRenderVisible(boolean visible) {
        this.f_19804_.m_135381_(RENDER_VISIBLE, visible);
    }

    public void onCounterspell(boolean isOwner) {
        if (isOwner) {
            this.setDuration(0);
        } else {
            // A non-owner counterspell truncates 80 percent with an int cast; for example, 100
            // becomes 80 and 7 becomes 5.
            this.setDuration((int) (this.getDuration() * 0.8f));
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // The entity is discarded on the call after the one that lowers the duration to 0, and a
        // counterspell that sets it to 0 leads to a discard on the next call.
        int dur = this.getDuration();
        if (dur <= 0) {
            this.m_146870_();
            return;
        }
        // The duration is spent before the owner check, so a call that then discards still uses up
        // a tick.
        this.setDuration(dur - 1);

        LivingEntity owner = getOwner();
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }

        // Follow the owner's position.
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
    }

    /**
     * Gives an axis-aligned cube with sides twice the radius, centered on the current position.
     */
    public AABB getAuraBounds() {
        float r = this.getRadius();
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override
    public void onRemovedFromWorld() {
        // Notifies only when the f_46443_ flag is clear. getOwner may be null here if the owner is
        // gone, and the notification comes before the super call.
        if (!this.m_9236_().f_46443_) {
            BarrierEventHandler.onEnergyAuraRemoved(this, getOwner());
        }
        super.onRemovedFromWorld();
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(RADIUS, 1.0f);
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(RENDER_VISIBLE, true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The setters re-apply their clamps on load. maxDuration is restored and capped, or taken
        // from the loaded duration if its key is missing or zero.
        this.setRadius(tag.m_128457_("radius"));
        this.setColor(tag.m_128451_("color"));
        this.setDuration(tag.m_128451_("duration"));
        int savedMaxDuration = tag.m_128451_("max_duration");
        this.maxDuration = savedMaxDuration > 0 ? Math.min(savedMaxDuration, getDurationCapTicks()) : this.getDuration();
        this.spellId = tag.m_128461_("spell_id");
        this.spellLevel = tag.m_128451_("spell_level");
        // Without the key, the flag keeps its default of true from m_8097_.
        if (tag.m_128441_("render_visible")) {
            this.setRenderVisible(tag.m_128471_("render_visible"));
        }
        if (tag.m_128403_("owner_uuid")) {
            this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128405_("color", this.getColor());
        tag.m_128405_("duration", this.getDuration());
        tag.m_128405_("max_duration", this.maxDuration);
        tag.m_128359_("spell_id", this.spellId);
        tag.m_128405_("spell_level", this.spellLevel);
        tag.m_128379_("render_visible", this.isRenderVisible());
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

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
        // This box extends 1.0 beyond the radius on each side, so it is larger than getAuraBounds.
        double r = this.getRadius() + 1.0;
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r,
                this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }
}
