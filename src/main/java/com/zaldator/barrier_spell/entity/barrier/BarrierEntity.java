/*
 * A spherical spell barrier entity that lives for a limited number of ticks and removes itself
 * once that count runs out or its owner is gone. Radius, color, remaining duration, owner id and
 * three display flags are stored as synced entity data so clients can draw the barrier. The spell
 * id, level, maximum duration and attributed source stay on the server and are written to and read
 * from saved data. The server-side tick counts the duration down, and an owner's sneak-interaction
 * switches the simplified mode on or off.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

public class BarrierEntity extends Entity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Boolean> SIMPLIFIED = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135035_);
    /** Generic synced value used to scale some barrier visual/effect. */
    private static final EntityDataAccessor<Float> AUX_VALUE = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135029_);
    /** When false, the client renderer should not draw the barrier. */
    private static final EntityDataAccessor<Boolean> RENDER_VISIBLE = SynchedEntityData.m_135353_(BarrierEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Neither the spell id nor the level is synced; both are set at construction and restored from
     * saved data.
     */
    private String spellId = "";
    private int spellLevel = 1;
    /** Duration in ticks that the remaining % is measured against. */
    private int maxDuration;
    /**
     * Source UUID attributed to things emitted from this barrier.
     * Kept separate from OWNER_UUID so the attributed source may differ from the owner.
     */
    private UUID replacementSourceUUID;

    /**
     * Constructor used when the entity type builds the barrier, for example on load or client
     * spawn; synced fields start from the defaults defined below.
     */
    public BarrierEntity(EntityType<?> t, Level l) {
        super((EntityType<BarrierEntity>) t, l);
        this.f_19811_ = true;
    }

    /**
     * Places the barrier at the owner's feet and sets maxDuration from the clamped duration, so a
     * request above the configured cap starts at exactly 100% remaining.
     */
    public BarrierEntity(Level level, LivingEntity owner, String spellId, int spellLevel, float radius, int color, int durationTicks) {
        super(BSEntityRegistry.BARRIER.get(), level);
        this.f_19811_ = true;
        this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.setRadius(radius);
        this.setColor(color);
        this.setDuration(durationTicks);
        this.maxDuration = this.getDuration();
        this.setOwnerUUID(owner.m_20148_());
        // The attributed source comes from the current spell-source context, or from the owner's
        // id when that context supplies none.
        this.replacementSourceUUID = SpellEntitySourceContext.currentOr(owner.m_20148_());
    }

    public float getRadius() {
        return this.f_19804_.m_135370_(RADIUS);
    }
    public void setRadius(float r) {
        // Radius is floored at 0.5, so setRadius(0) or a negative value stores 0.5.
        this.f_19804_.m_135381_(RADIUS, Math.max(0.5f, r));
    }
    public int getColor() {
        return this.f_19804_.m_135370_(COLOR);
    }
    public void setColor(int c) {
        this.f_19804_.m_135381_(COLOR, c);
    }
    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }
    public void setDuration(int d) {
        // Clamped to 0..cap; with a 60-second cap (1200 ticks), setDuration(2000) stores 1200 and
        // setDuration(-5) stores 0.
        this.f_19804_.m_135381_(DURATION, Math.min(Math.max(0, d), getDurationCapTicks()));
    }
    /** Multiply duration by factor. Resets maxDuration so remaining % is relative to new duration. */
    public void multiplyDuration(int factor) {
        // Factors below 1 count as 1, and the result is at least 1 before the cap applies:
        // duration 300 with factor 3 gives 900, and duration 0 gives 1.
        int d = Math.max(1, getDuration() * Math.max(1, factor));
        setDuration(d);
        this.maxDuration = getDuration();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    private static int getDurationCapTicks() {
        // Config seconds are floored at 1 and converted at 20 ticks per second, so a value of 0 or
        // below still allows 20 ticks.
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
        // Owner lookup only works on a server level; on the client this always returns null, and
        // an owner that is not a living entity also gives null.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.getOwnerUUID()
                .map(serverLevel::m_8791_)
                .filter(e -> e instanceof LivingEntity)
                .map(e -> (LivingEntity)e)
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

    /**
     * Returns the attributed source UUID for things emitted by this barrier.
     * Falls back to the owner when no source has been set.
     */
    public UUID getReplacementSourceUUID() {
        return replacementSourceUUID == null ? getOwnerUUID().orElse(new UUID(0, 0)) : replacementSourceUUID;
    }

    /** Simplified: low-detail mode, toggled by the owner sneak-interacting. */
    public boolean isSimplified() {
        return this.f_19804_.m_135370_(SIMPLIFIED);
    }

    public void setSimplified(boolean simplified) {
        this.f_19804_.m_135381_(SIMPLIFIED, simplified);
    }

    /** Generic synced value used to scale some barrier visual/effect. */
    public float getAuxValue() {
        return this.f_19804_.m_135370_(AUX_VALUE);
    }

    /** Set the generic synced value used to scale some barrier visual/effect. */
    public void setAuxValue(float value) {
        this.f_19804_.m_135381_(AUX_VALUE, value);
    }

    /** When false, client renderer skips drawing the barrier. */
    public boolean isRenderVisible() {
        return this.f_19804_.m_135370_(RENDER_VISIBLE);
    }

    public void setRenderVisible(boolean visible) {
        this.f_19804_.m_135381_(RENDER_VISIBLE, visible);
    }

    /** Remaining duration 0..1 (duration/maxDuration). */
    public float getRemainingPercent() {
        if (maxDuration <= 0) return 0f;
        // Example: 150 ticks left of a 600-tick max gives 0.25. The result can exceed 1 if
        // duration is raised without resetting maxDuration.
        return (float) getDuration() / (float) maxDuration;
    }

    /**
     * Counterspell: reduce remaining duration. Owner drops immediately (duration=0), others -20%.
     */
    public void onCounterspell(boolean isOwner) {
        if (isOwner) {
            setDuration(0);
        } else {
            // Non-owners remove 20% of what is left, truncated: 100 ticks becomes 80, and 1 tick
            // becomes 0.
            setDuration((int) (getDuration() * 0.8f));
        }
    }

    @Override
    public void m_8119_() {
        // Only the server counts down; clients just receive the synced duration.
        if (!m_9236_().f_46443_) {
            int dur = getDuration();
            // The check comes before the decrement, so a barrier reaching 0 survives one more
            // tick: at 1 it is set to 0, and it is discarded on the following tick.
            if (dur <= 0) {
                this.m_146870_();
                return;
            }
            setDuration(dur - 1);

            LivingEntity owner = getOwner();
            // A barrier whose owner has unloaded, left or died is discarded at once, whatever
            // duration is left.
            if (owner == null || !owner.m_6084_()) {
                this.m_146870_();
                return;
            }
            // Barriers owned by an esoteric sorcerer follow it.
            if (owner instanceof EsotericSorcererEntity) {
                this.m_6034_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
            }
        }
    }

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // The client reports success without changing state; the toggle happens only on the server
        // and reaches clients through synced data.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        if (player.m_6144_()) {
            Optional<UUID> ownerId = getOwnerUUID();
            // Only a sneaking owner toggles simplified mode; any other player or interaction
            // passes.
            if (ownerId.isPresent() && ownerId.get().equals(player.m_20148_())) {
                setSimplified(!isSimplified());
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }

    public AABB getBarrierBounds() {
        float r = getRadius();
        // Axis-aligned cube of half-size radius centred on the barrier, so it also contains the
        // corners outside the sphere.
        return new AABB(this.m_20185_() - r, this.m_20186_() - r, this.m_20189_() - r, this.m_20185_() + r, this.m_20186_() + r, this.m_20189_() + r);
    }

    @Override protected void m_8097_() {
        // Defaults for every synced field; the constructors and loading overwrite them, except the
        // two display flags, which keep these values until set.
        this.f_19804_.m_135372_(RADIUS, 1.0F);
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(SIMPLIFIED, false);
        this.f_19804_.m_135372_(AUX_VALUE, 0F);
        this.f_19804_.m_135372_(RENDER_VISIBLE, true);
    }
    @Override protected void m_7378_(CompoundTag tag) {
        this.setRadius(tag.m_128457_("radius"));
        this.setColor(tag.m_128451_("color"));
        this.setDuration(tag.m_128451_("duration"));
        int savedMax = tag.m_128451_("max_duration");
        // Duration must be restored before this line, because a missing or zero max_duration falls
        // back to it; a saved max of 5000 with a 1200-tick cap becomes 1200.
        this.maxDuration = savedMax > 0 ? Math.min(savedMax, getDurationCapTicks()) : getDuration();
        this.spellId = tag.m_128461_("spell_id");
        this.spellLevel = tag.m_128451_("spell_level");
        // Owner id is written only when present, so the key check leaves the owner empty for
        // barriers saved without one.
        if (tag.m_128403_("owner_uuid")) this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        this.setSimplified(tag.m_128471_("simplified"));
        this.setAuxValue(tag.m_128457_("aux_value"));
        // Older data without the key keeps the default visible state instead of reading false.
        if (tag.m_128441_("render_visible")) this.setRenderVisible(tag.m_128471_("render_visible"));
    }
    /**
     * Saves every field restored on load except the attributed source, which after a reload falls
     * back to the owner id.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("radius", this.getRadius());
        tag.m_128405_("color", this.getColor());
        tag.m_128405_("duration", this.getDuration());
        tag.m_128405_("max_duration", this.maxDuration);
        tag.m_128350_("aux_value", this.getAuxValue());
        tag.m_128359_("spell_id", this.spellId);
        tag.m_128405_("spell_level", this.spellLevel);
        getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
        tag.m_128379_("simplified", this.isSimplified());
        tag.m_128379_("render_visible", this.isRenderVisible());
    }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_142391_() { return false; }
    /**
     * Returning true for any position and distance keeps the barrier rendered regardless of how
     * far the viewer is.
     */
    @Override public boolean m_6000_(double x, double y, double z) { return true; }
    @Override public boolean m_6783_(double distance) { return true; }

    @Override
    public AABB m_6921_() {
        // Covers the full barrier sphere plus a small pad.
        double pad = getRadius() + 1.0;
        return new AABB(
            this.m_20185_() - pad, this.m_20186_() - pad, this.m_20189_() - pad,
            this.m_20185_() + pad, this.m_20186_() + pad, this.m_20189_() + pad);
    }
}
