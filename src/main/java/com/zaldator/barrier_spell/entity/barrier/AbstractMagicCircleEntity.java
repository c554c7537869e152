/*
 * Keeps a stationary entity that fires at a stored target on a fixed interval until its shots run
 * out, with subclasses supplying the shot itself through fireAtTarget. Color, remaining shots,
 * owner UUID and target UUID live in synched data, while spell identity, interval, countdown,
 * range and cannon-charge settings are plain fields, and m_7380_ and m_7378_ write and read both
 * kinds through a CompoundTag. Each m_8119_ call on a level without the f_46443_ flag checks
 * shots, owner, target and range, and discards the circle if any check fails. Otherwise it counts
 * down, and when the countdown reaches zero it fires, feeds the cannon charge and spends one shot.
 * onCounterspell and setCannonCharge let other code cut the remaining shots or attach a mana
 * payload.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicState;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * 空中固定的魔法阵实体：按固定间隔向目标持续发射的魔法阵基类。
 *
 * 行为：
 * 1) 服务端 tick 驱动发射；
 * 2) 每发都依赖 owner/target 仍有效，目标超出攻击范围即消失；
 * 3) 自身为无碰撞、不可推动的静止实体。
 */
public abstract class AbstractMagicCircleEntity extends Entity {
    public static final float DEFAULT_SIZE = 0.5f;

    /**
     * Synched keys for color, shots, owner and target; m_8097_ gives each one its starting value:
     * white, zero shots and empty UUIDs.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(AbstractMagicCircleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> SHOTS_REMAINING = SynchedEntityData.m_135353_(AbstractMagicCircleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AbstractMagicCircleEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.m_135353_(AbstractMagicCircleEntity.class, EntityDataSerializers.f_135041_);

    /**
     * These fields are not synched; they exist only on this instance and are persisted by m_7380_
     * and m_7378_.
     */
    private String spellId = "";
    private int spellLevel = 1;
    private int fireIntervalTicks = 20;
    /**
     * Countdown to the next shot; m_8119_ lowers it by one per call and sets it back to
     * fireIntervalTicks after each shot that is not the last.
     */
    private int ticksUntilNextShot = 20;
    private float attackRange = 32.0f;
    /**
     * A value of zero or less makes chargeCannonFromFollowup return without charging anything.
     */
    private float cannonChargeMana = 0.0f;
    private float cannonChargeEfficiency = 0.25f;
    private int cannonChargeBaseCastTicks = 0;
    /**
     * Null for instances built by the two-argument constructor or loaded from a tag, because
     * neither m_7380_ nor m_7378_ stores it; getReplacementSourceUUID then falls back to the
     * owner.
     */
    private UUID replacementSourceUUID;

    protected AbstractMagicCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.f_19794_ = true;
    }

    protected AbstractMagicCircleEntity(EntityType<?> type, Level level, LivingEntity owner, LivingEntity target,
                                        String spellId, int spellLevel, int color, int shots, float attackRange,
                                        int fireIntervalTicks) {
        this(type, level);
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.setOwnerUUID(owner.m_20148_());
        // SpellEntitySourceContext.currentOr is given the owner's UUID as its alternative value.
        this.replacementSourceUUID = SpellEntitySourceContext.currentOr(owner.m_20148_());
        this.setTargetUUID(target.m_20148_());
        this.setColor(color);
        this.setShotsRemaining(shots);
        this.attackRange = attackRange;
        // The interval is clamped to at least 1, so an input of 0 or -5 becomes 1. The countdown
        // starts at the full interval, so the first shot comes one whole interval after creation.
        this.fireIntervalTicks = Math.max(1, fireIntervalTicks);
        this.ticksUntilNextShot = this.fireIntervalTicks;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public int getColorRaw() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(COLOR, color);
    }

    public int getShotsRemaining() {
        return this.f_19804_.m_135370_(SHOTS_REMAINING);
    }

    public void setShotsRemaining(int shots) {
        // Negative counts are stored as 0, so the check in m_8119_ only ever sees zero as the
        // empty case.
        this.f_19804_.m_135381_(SHOTS_REMAINING, Math.max(0, shots));
    }

    public Optional<UUID> getOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    public Optional<UUID> getTargetUUID() {
        return this.f_19804_.m_135370_(TARGET_UUID);
    }

    public UUID getReplacementSourceUUID() {
        // Falls back first to the owner UUID and then to an all-zero UUID when neither is set.
        return replacementSourceUUID == null ? getOwnerUUID().orElse(new UUID(0L, 0L)) : replacementSourceUUID;
    }

    public void setTargetUUID(UUID uuid) {
        this.f_19804_.m_135381_(TARGET_UUID, Optional.of(uuid));
    }

    public void onCounterspell(boolean isOwner) {
        if (isOwner) {
            this.setShotsRemaining(0);
        } else {
            // A caster who is not the owner leaves 80 percent of the shots, passed through
            // Mth.m_14143_; for example, 5 shots become 4.0, which gives 4.
            this.setShotsRemaining(Mth.m_14143_(this.getShotsRemaining() * 0.8f));
        }
    }

    @Nullable
    public LivingEntity getOwner() {
        // The UUID is looked up with m_8791_ only on a ServerLevel. It yields null on any other
        // level, when no entity has that UUID, or when the entity found is not a LivingEntity.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return getOwnerUUID().map(serverLevel::m_8791_)
                    .filter(e -> e instanceof LivingEntity)
                    .map(e -> (LivingEntity) e)
                    .orElse(null);
        }
        return null;
    }

    @Nullable
    public LivingEntity getTarget() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return getTargetUUID().map(serverLevel::m_8791_)
                    .filter(e -> e instanceof LivingEntity)
                    .map(e -> (LivingEntity) e)
                    .orElse(null);
        }
        return null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // When the level's f_46443_ flag is set, the method returns here, so counting, firing and
        // discarding happen only on a level without that flag.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // This also catches a counterspell by the owner, which sets shots to 0 between calls.
        if (getShotsRemaining() <= 0) {
            this.m_146870_();
            return;
        }

        LivingEntity owner = getOwner();
        LivingEntity target = getTarget();
        // The circle is discarded if the owner or target cannot be resolved or if m_6084_ is false
        // for either of them.
        if (owner == null || !owner.m_6084_() || target == null || !target.m_6084_()) {
            this.m_146870_();
            return;
        }

        // The squared distance is compared with the squared range; a range of 32.0 gives a limit
        // of 1024.0.
        if (this.m_20280_(target) > (double) (attackRange * attackRange)) {
            this.m_146870_();
            return;
        }

        // Ambient particles appear on every call that passes the checks, including calls that do
        // not fire.
        spawnAmbientParticles();

        // With an interval of 20, the countdown goes 20 → 0 over 20 calls, and the 20th call
        // fires.
        ticksUntilNextShot--;
        if (ticksUntilNextShot > 0) {
            return;
        }

        // The order is fire, then charge, then spend a shot. The charge is added once per shot,
        // not once per circle. It is added even when fireAtTarget returns without launching
        // anything.
        fireAtTarget(owner, target);
        chargeCannonFromFollowup(owner);
        setShotsRemaining(getShotsRemaining() - 1);
        // After the last shot, completion particles are spawned before the discard; otherwise the
        // countdown is reset.
        if (getShotsRemaining() <= 0) {
            spawnCompletionParticles();
            this.m_146870_();
            return;
        }
        ticksUntilNextShot = fireIntervalTicks;
    }

    /**
     * Receives an owner and target that are already resolved, pass m_6084_ and are within range.
     */
    protected abstract void fireAtTarget(LivingEntity owner, LivingEntity target);

    public void setCannonCharge(float consumedMana, float efficiency) {
        setCannonCharge(consumedMana, efficiency, 0);
    }

    /**
     * Negative arguments are clamped to zero; the two-argument overload passes 0 base cast ticks.
     */
    public void setCannonCharge(float consumedMana, float efficiency, int baseCastTimeTicks) {
        this.cannonChargeMana = Math.max(0.0f, consumedMana);
        this.cannonChargeEfficiency = Math.max(0.0f, efficiency);
        this.cannonChargeBaseCastTicks = Math.max(0, baseCastTimeTicks);
    }

    private void chargeCannonFromFollowup(LivingEntity owner) {
        // Charges only when the owner is a Player and a positive mana amount has been set.
        if (cannonChargeMana <= 0.0f || !(owner instanceof Player player)) {
            return;
        }
        CannonMagicState.onBarrierSpellCast(player, cannonChargeMana, cannonChargeEfficiency, cannonChargeBaseCastTicks);
    }

    protected void spawnAmbientParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        var color = colorVector();
        var particle = new DustParticleOptions(color, 1.0f);
        // Spawns 8 dust particles at random points in a sphere shell around the position. The
        // shell runs from 35 to 100 percent of radius 0.35. Using acos(2u−1) for phi spreads the
        // directions evenly over the sphere rather than bunching them at the poles.
        int count = 8;
        double radius = 0.35;
        for (int i = 0; i < count; i++) {
            double theta = this.f_19796_.m_188500_() * 6.2831854820251465;
            double phi = Math.acos(2.0 * this.f_19796_.m_188500_() - 1.0);
            // 粒子距中心的距离在半径的 35%~100% 之间随机
            double r = radius * (0.35 + this.f_19796_.m_188500_() * 0.65);
            double x = this.m_20185_() + r * Math.sin(phi) * Math.cos(theta);
            double y = this.m_20186_() + r * Math.cos(phi);
            double z = this.m_20189_() + r * Math.sin(phi) * Math.sin(theta);
            serverLevel.m_8767_(particle, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    protected void spawnCompletionParticles() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 24, 0.35, 0.35, 0.35, 0.035);
    }

    /**
     * Unpacks a 0xRRGGBB int into channels from 0 to 1; for example, 0xCCFFFF gives (0.8, 1.0,
     * 1.0).
     */
    private Vector3f colorVector() {
        int color = getColorRaw();
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        return new Vector3f(r, g, b);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return false;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(SHOTS_REMAINING, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Absent keys read as 0 or "", except the efficiency and base cast ticks. Those two check
        // for presence first and fall back to 0.25 and 0, the same defaults the fields use. The
        // two UUIDs are set only if their keys are present.
        this.spellId = tag.m_128461_("spell_id");
        this.spellLevel = tag.m_128451_("spell_level");
        this.setColor(tag.m_128451_("color"));
        this.setShotsRemaining(tag.m_128451_("shots_remaining"));
        this.fireIntervalTicks = tag.m_128451_("fire_interval");
        this.ticksUntilNextShot = tag.m_128451_("ticks_until_next_shot");
        this.attackRange = tag.m_128457_("attack_range");
        this.cannonChargeMana = tag.m_128457_("cannon_charge_mana");
        this.cannonChargeEfficiency = tag.m_128441_("cannon_charge_efficiency")
                ? tag.m_128457_("cannon_charge_efficiency")
                : 0.25f;
        this.cannonChargeBaseCastTicks = tag.m_128441_("cannon_charge_base_cast_ticks")
                ? tag.m_128451_("cannon_charge_base_cast_ticks")
                : 0;
        if (tag.m_128403_("owner_uuid")) {
            this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        }
        if (tag.m_128403_("target_uuid")) {
            this.setTargetUUID(tag.m_128342_("target_uuid"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Every key written here is read back under the same name in m_7378_, and subclasses add
        // their own keys after calling this.
        tag.m_128359_("spell_id", this.spellId);
        tag.m_128405_("spell_level", this.spellLevel);
        tag.m_128405_("color", this.getColorRaw());
        tag.m_128405_("shots_remaining", this.getShotsRemaining());
        tag.m_128405_("fire_interval", this.fireIntervalTicks);
        tag.m_128405_("ticks_until_next_shot", this.ticksUntilNextShot);
        tag.m_128350_("attack_range", this.attackRange);
        tag.m_128350_("cannon_charge_mana", this.cannonChargeMana);
        tag.m_128350_("cannon_charge_efficiency", this.cannonChargeEfficiency);
        tag.m_128405_("cannon_charge_base_cast_ticks", this.cannonChargeBaseCastTicks);
        this.getOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
        this.getTargetUUID().ifPresent(uuid -> tag.m_128362_("target_uuid", uuid));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's NetworkHooks spawning packet for this entity.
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
}
