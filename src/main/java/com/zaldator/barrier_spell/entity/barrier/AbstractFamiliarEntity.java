/*
 * Runs a temporary, invulnerable helper entity that belongs to a living owner and carries out
 * timed commands on the owner's behalf. Each server update counts down a synced lifetime and
 * removes the entity with smoke once that lifetime runs out, the owner is gone, or no player is
 * near. It then advances either one prioritised command or a list of parallel commands, as the
 * subclass chooses, and runs each command's action when its delay ends. Completed commands can
 * start a guide cooldown and refund mana through a private map of command effects. That map also
 * counts down on each update.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.util.BSSpellUtils;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public abstract class AbstractFamiliarEntity extends Entity {
    /**
     * Synced color, lifetime and owner values, registered against this class; their defaults are
     * set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(AbstractFamiliarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DURATION = SynchedEntityData.m_135353_(AbstractFamiliarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AbstractFamiliarEntity.class, EntityDataSerializers.f_135041_);

    private String familiarId = "";
    @Nullable
    private FamiliarCommand activeCommand;
    /**
     * Pending commands used when supportsParallelCommands returns true; activeCommand is used
     * otherwise, so only one of the two is ever filled.
     */
    private final List<FamiliarCommand> parallelCommands = new ArrayList<>();
    // The command whose action is running, so the action sees its own target.
    private FamiliarCommand runningCommand;
    /**
     * Blocks new guide commands while positive; it is only lowered by tickGuideCooldown, which
     * this class itself never calls.
     */
    private int guideCooldown;
    /**
     * Effects kept privately by the familiar rather than as entity effects; each value counts down
     * in tickCommandEffects.
     */
    private final Map<MobEffect, CommandEffect> commandEffects = new HashMap<>();

    protected AbstractFamiliarEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.f_19794_ = true;
    }

    /**
     * Sets the id, owner, color and lifetime together; a familiar that is never configured keeps
     * the lifetime default of 0 and removes itself on its first server update.
     */
    protected void configureFamiliar(LivingEntity owner, String familiarId, int color, int durationTicks) {
        this.familiarId = familiarId;
        this.setOwnerUUID(owner.m_20148_());
        this.setColor(color);
        this.setDuration(durationTicks);
    }

    public String getFamiliarId() {
        return this.familiarId;
    }

    public int getColorRaw() {
        return this.f_19804_.m_135370_(COLOR);
    }

    public void setColor(int color) {
        this.f_19804_.m_135381_(COLOR, color);
    }

    public int getDuration() {
        return this.f_19804_.m_135370_(DURATION);
    }

    public void setDuration(int duration) {
        // Negative lifetimes clamp to 0, so the countdown in m_8119_ can never go below zero.
        this.f_19804_.m_135381_(DURATION, Math.max(0, duration));
    }

    public Optional<UUID> getFamiliarOwnerUUID() {
        return this.f_19804_.m_135370_(OWNER_UUID);
    }

    public void setOwnerUUID(UUID uuid) {
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(uuid));
    }

    @Nullable
    public LivingEntity getOwner() {
        // The owner is only resolved on a ServerLevel: its UUID is looked up there, and anything
        // that is not a LivingEntity counts as no owner.
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.getFamiliarOwnerUUID()
                    .map(serverLevel::m_8791_)
                    .filter(entity -> entity instanceof LivingEntity)
                    .map(entity -> (LivingEntity) entity)
                    .orElse(null);
        }
        return null;
    }

    @Override
    public void m_8119_() {
        // Command effects count down before the f_46443_ check; tickCommandEffects makes that
        // check itself.
        super.m_8119_();
        this.tickCommandEffects();
        if (this.m_9236_().f_46443_) {
            return;
        }

        int duration = this.getDuration();
        // A lifetime of N allows N command updates, and removal happens on the call after that;
        // for example, a lifetime of 2 runs twice, then the third call removes the familiar.
        if (duration <= 0) {
            this.removeWithSmoke();
            return;
        }
        this.setDuration(duration - 1);

        LivingEntity owner = this.getOwner();
        // Losing the owner, the owner failing m_6084_, or having no player in range ends the
        // familiar at once, before any command advances this update.
        if (owner == null || !owner.m_6084_() || !this.hasPlayerNearby()) {
            this.removeWithSmoke();
            return;
        }

        if (this.supportsParallelCommands()) {
            this.tickParallelCommands(owner);
        } else {
            this.tickActiveCommand(owner);
        }
        // The subclass hook runs after commands advance, so it sees the state as it stands after
        // any action completed this update.
        this.onFamiliarTick(owner);
    }

    protected void onFamiliarTick(LivingEntity owner) {
    }

    protected boolean hasPlayerNearby() {
        // The search box is the entity's bounds grown by 32 blocks on every side; only players
        // that pass m_6084_ and fail m_5833_ count.
        AABB bounds = this.m_20191_().m_82400_(32.0D);
        return !this.m_9236_()
                .m_6443_(Player.class, bounds, player -> player.m_6084_() && !player.m_5833_())
                .isEmpty();
    }

    public void spawnAppearParticles() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_(),
                    32, 0.35D, 0.25D, 0.35D, 0.04D);
        }
    }

    public void spawnCancelParticles() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + this.m_20206_() + 0.2D, this.m_20189_(),
                    12, 0.25D, 0.25D, 0.25D, 0.02D);
        }
    }

    public void beginCommand(FamiliarCommand command) {
        // In parallel mode a command is always appended, whatever its priority, and never cancels
        // the others.
        if (this.supportsParallelCommands()) {
            this.parallelCommands.add(command);
            this.playCommandSound();
            if (command.lookTarget() != null) {
                this.lookAtTarget(command.lookTarget());
            }
            return;
        }

        // In single mode a higher-priority active command keeps its slot; for example, an active
        // SYMPHONY (1) rejects a new GUIDE (0), while a new PLAYER (2) replaces it and shows
        // cancel particles.
        if (this.activeCommand != null && this.activeCommand.priority().value() > command.priority().value()) {
            return;
        }
        // An equal priority also replaces, so a second PLAYER command discards a pending PLAYER
        // command.
        if (this.activeCommand != null && this.activeCommand.priority().value() <= command.priority().value()) {
            this.spawnCancelParticles();
        }
        this.activeCommand = command;
        this.playCommandSound();
        if (command.lookTarget() != null) {
            this.lookAtTarget(command.lookTarget());
        }
    }

        // 指令音（全员）
    private void playCommandSound() {
                // The sound is skipped when f_46443_ is set, matching the checks that limit the
                // other command logic to the server.
                if (this.m_9236_().f_46443_) {
                        return;
                }
                this.m_9236_().m_5594_(null, this.m_20183_(),
                                SoundEvents.f_11785_, SoundSource.NEUTRAL, 0.9f, 1.0f + (this.f_19796_.m_188501_() - 0.5f) * 0.15f);
        }

    public Optional<UUID> getCommandTargetUUID() {
        // The command whose action is running comes first, then the first parallel command, then
        // the single active command.
        if (this.runningCommand != null) {
            return this.runningCommand.targetUUID();
        }
        if (this.supportsParallelCommands()) {
            return this.parallelCommands.isEmpty() ? Optional.empty() : this.parallelCommands.get(0).targetUUID();
        }
        return this.activeCommand == null ? Optional.empty() : this.activeCommand.targetUUID();
    }

    private void tickActiveCommand(LivingEntity owner) {
        if (this.activeCommand == null) {
            return;
        }
        this.spawnCommandParticles(this.activeCommand);
        if (this.activeCommand.lookTarget() != null) {
            this.lookAtTarget(this.activeCommand.lookTarget());
        }
        // Commands are immutable; tick returns a copy with one tick less, which is stored back
        // until it is ready.
        FamiliarCommand command = this.activeCommand.tick();
        if (!command.isReady()) {
            this.activeCommand = command;
            return;
        }

        // The slot is cleared before the action runs, so an action that calls beginCommand
        // installs a new command instead of being overwritten.
        this.activeCommand = null;
        // The mana-feedback effect is read before the action, so an action that removes that
        // effect still earns the refund in onCommandCompleted.
        MobEffectInstance feedbackBeforeCompletion = this.getEffect(BSMobEffectRegistry.MANA_FEEDBACK.get());
        this.runningCommand = command;
        command.action().run(this, owner);
        this.runningCommand = null;
        this.onCommandCompleted(owner, command, feedbackBeforeCompletion);
    }

    private void tickParallelCommands(LivingEntity owner) {
        if (this.parallelCommands.isEmpty()) {
            return;
        }
        // Iterating over a copy and clearing the live list lets actions call beginCommand without
        // modifying the list being looped over; commands not yet ready are added back.
        List<FamiliarCommand> current = new ArrayList<>(this.parallelCommands);
        this.parallelCommands.clear();
        for (FamiliarCommand command : current) {
            this.spawnCommandParticles(command);
            if (command.lookTarget() != null) {
                this.lookAtTarget(command.lookTarget());
            }
            FamiliarCommand next = command.tick();
            if (!next.isReady()) {
                this.parallelCommands.add(next);
                continue;
            }
            MobEffectInstance feedbackBeforeCompletion = this.getEffect(BSMobEffectRegistry.MANA_FEEDBACK.get());
            // Here runningCommand is the command as it was before this tick, while
            // tickActiveCommand stores the ticked copy; the two differ only in ticksRemaining.
            this.runningCommand = command;
            command.action().run(this, owner);
            this.runningCommand = null;
            this.onCommandCompleted(owner, command, feedbackBeforeCompletion);
        }
    }

    protected boolean hasActiveCommand() {
        return this.supportsParallelCommands() ? !this.parallelCommands.isEmpty() : this.activeCommand != null;
    }

    /**
     * Single mode requires an empty slot; parallel mode only refuses while another GUIDE command
     * is pending.
     */
    protected boolean canStartGuideCommand() {
        if (this.guideCooldown > 0) {
            return false;
        }
        if (!this.supportsParallelCommands()) {
            return this.activeCommand == null;
        }
        return this.parallelCommands.stream().noneMatch(command -> command.priority() == CommandPriority.GUIDE);
    }

    protected boolean supportsParallelCommands() {
        return false;
    }

    protected void tickGuideCooldown() {
        if (this.guideCooldown > 0) {
            this.guideCooldown--;
        }
    }

    protected void setGuideCooldown(int ticks) {
        this.guideCooldown = Math.max(0, ticks);
    }

    private void onCommandCompleted(LivingEntity owner, FamiliarCommand command, @Nullable MobEffectInstance feedback) {
        if (command.priority() == CommandPriority.GUIDE) {
            // The cooldown is 100 ticks unless the zeroing ring is equipped and its config switch
            // is on, in which case the configured value applies; max keeps a longer cooldown that
            // is already running.
            int cooldown = RisingInoliaRingHelper.isZeroingEquipped(owner)
                    && BSCommonConfig.RISING_RING_ZEROING_GUIDE_ENABLED.get()
                    ? BSCommonConfig.RISING_RING_ZEROING_GUIDE_COOLDOWN_TICKS.get()
                    : 100;
            this.guideCooldown = Math.max(this.guideCooldown, cooldown);
        }
        if (feedback != null && owner instanceof Player player) {
            MagicData magicData = MagicData.getPlayerMagicData(player);
            if (magicData != null) {
                // The refund grows with the effect's level: 20 mana per level, with amplifier 0
                // giving 20 and amplifier 2 giving 60.
                magicData.addMana(20.0f * (feedback.m_19564_() + 1));
            }
        }
    }

    private void spawnCommandParticles(FamiliarCommand command) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            int color = command.color();
            // Unpacks a 0xRRGGBB color into 0–1 channels; for example, 0xFF8000 becomes (1.0,
            // about 0.502, 0.0).
            Vector3f vector = new Vector3f(
                    ((color >> 16) & 0xFF) / 255.0f,
                    ((color >> 8) & 0xFF) / 255.0f,
                    (color & 0xFF) / 255.0f
            );
            DustParticleOptions particle = new DustParticleOptions(vector, 1.0f);
            for (int i = 0; i < 6; i++) {
                Vec3 offset = BSSpellUtils.randomOffset(this.f_19796_, 0.35);
                serverLevel.m_8767_(particle,
                        this.m_20185_() + offset.f_82479_,
                        this.m_20186_() + this.m_20206_() * 0.6D + offset.f_82480_,
                        this.m_20189_() + offset.f_82481_,
                        1, 0.0D, 0.0D, 0.0D, 0.0D);
            }

            // The ring is drawn only when f_19797_ is even, so half as often as the dust
            // particles.
            if (command.ringRadius() > 0.0f && this.f_19797_ % 2 == 0) {
                spawnCommandRing(serverLevel, particle, command.ringRadius());
            }
        }
    }

    private void spawnCommandRing(ServerLevel serverLevel, DustParticleOptions particle, float radius) {
        // At least 24 points are used, growing with the radius: a radius of 2 gives 24 points and
        // a radius of 5 gives 40.
        int points = Math.max(24, (int) (radius * 8.0f));
        double y = this.m_20186_() + 0.08D;
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points;
            double x = this.m_20185_() + Math.cos(angle) * radius;
            double z = this.m_20189_() + Math.sin(angle) * radius;
            serverLevel.m_8767_(particle, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    public void lookAtTarget(Vec3 target) {
        Vec3 delta = target.m_82546_(this.m_20182_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        // When the target is almost straight above or below, the horizontal direction is
        // undefined, so the rotation is left unchanged.
        if (horizontal < 1.0E-4) {
            return;
        }
        // Yaw is the horizontal angle minus 90 degrees; a target straight along +z gives
        // atan2(1,0) = 90, so yaw 0. Pitch is negative when the target is higher.
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * (180.0D / Math.PI)) - 90.0f;
        float pitch = (float) (-(Math.atan2(delta.f_82480_, horizontal) * (180.0D / Math.PI)));
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        // The same yaw and pitch are also copied into f_19859_ and f_19860_.
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    public void removeWithSmoke() {
        if (!this.m_9236_().f_46443_) {
            this.spawnAppearParticles();
        }
        this.m_146870_();
    }

    public void addCommandEffect(MobEffect effect, int duration, int amplifier) {
        // A later call for the same effect replaces the stored duration and amplifier instead of
        // stacking; duration is at least 1 and amplifier at least 0.
        this.commandEffects.put(effect, new CommandEffect(Math.max(1, duration), Math.max(0, amplifier)));
    }

    @Nullable
    public MobEffectInstance getEffect(MobEffect effect) {
        CommandEffect state = this.commandEffects.get(effect);
        // Each call builds a new MobEffectInstance from the stored values, so changing the
        // returned instance does not change the map.
        return state == null ? null : new MobEffectInstance(effect, state.duration(), state.amplifier(), false, false, true);
    }

    public boolean removeEffect(MobEffect effect) {
        return this.commandEffects.remove(effect) != null;
    }

    private void tickCommandEffects() {
        if (this.m_9236_().f_46443_ || this.commandEffects.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<MobEffect, CommandEffect>> iterator = this.commandEffects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<MobEffect, CommandEffect> entry = iterator.next();
            int duration = entry.getValue().duration();
            // A duration of Integer.MAX_VALUE never counts down.
            if (duration == Integer.MAX_VALUE) {
                continue;
            }
            // An entry is removed when it would reach zero: a duration of 3 becomes 2, then 1, and
            // is removed on the third update.
            if (duration <= 1) {
                iterator.remove();
            } else {
                entry.setValue(new CommandEffect(duration - 1, entry.getValue().amplifier()));
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Refuses every damage source, so the familiar only ends through the removal paths in this
        // class.
        return false;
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
    public boolean m_7307_(Entity entity) {
        // Alliance is decided from the owner through BSSpellUtils.isBarrierAlly; without a
        // resolvable owner nothing is an ally.
        LivingEntity owner = this.getOwner();
        return owner != null && BSSpellUtils.isBarrierAlly(owner, entity);
    }

    @Override
    protected void m_8097_() {
        // Defaults are white, a zero lifetime and no owner; configureFamiliar or m_7378_ overwrite
        // them.
        this.f_19804_.m_135372_(COLOR, 0xFFFFFF);
        this.f_19804_.m_135372_(DURATION, 0);
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        this.familiarId = tag.m_128461_("familiar_id");
        this.setColor(tag.m_128451_("color"));
        this.setDuration(tag.m_128451_("duration"));
        // If the tag has no owner, the current owner value stays as it is.
        if (tag.m_128403_("owner_uuid")) {
            this.setOwnerUUID(tag.m_128342_("owner_uuid"));
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the id, color, lifetime and owner are written; commands, command effects and the
        // guide cooldown start empty again after a reload.
        tag.m_128359_("familiar_id", this.familiarId);
        tag.m_128405_("color", this.getColorRaw());
        tag.m_128405_("duration", this.getDuration());
        this.getFamiliarOwnerUUID().ifPresent(uuid -> tag.m_128362_("owner_uuid", uuid));
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawning packet so the client can create this custom entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * beginCommand compares these numbers: a higher value wins the single command slot and GUIDE
     * is the lowest.
     */
    public enum CommandPriority {
        GUIDE(0),
        SYMPHONY(1),
        PLAYER(2);

        private final int value;

        CommandPriority(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    @FunctionalInterface
    public interface FamiliarCommandAction {
        void run(AbstractFamiliarEntity familiar, LivingEntity owner);
    }

    /**
     * An immutable delayed command; a ticksRemaining of 3 makes the action run on the third
     * update, and 0 or less runs it on the first.
     */
    public record FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, Optional<UUID> targetUUID,
                                  CommandPriority priority, float ringRadius,
                                  FamiliarCommandAction action) {
        /**
         * The shorter constructors default to PLAYER priority, no target UUID and no ring.
         */
        public FamiliarCommand(int ticksRemaining, int color, FamiliarCommandAction action) {
            this(ticksRemaining, color, null, Optional.empty(), CommandPriority.PLAYER, 0.0f, action);
        }

        public FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, FamiliarCommandAction action) {
            this(ticksRemaining, color, lookTarget, Optional.empty(), CommandPriority.PLAYER, 0.0f, action);
        }

        public FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, @Nullable UUID targetUUID,
                               FamiliarCommandAction action) {
            // A null target UUID becomes an empty Optional, so targetUUID itself is never null
            // when built through these constructors.
            this(ticksRemaining, color, lookTarget, Optional.ofNullable(targetUUID), CommandPriority.PLAYER, 0.0f, action);
        }

        public FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, CommandPriority priority,
                               FamiliarCommandAction action) {
            this(ticksRemaining, color, lookTarget, Optional.empty(), priority, 0.0f, action);
        }

        public FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, @Nullable UUID targetUUID,
                               CommandPriority priority, FamiliarCommandAction action) {
            this(ticksRemaining, color, lookTarget, Optional.ofNullable(targetUUID), priority, 0.0f, action);
        }

        public FamiliarCommand(int ticksRemaining, int color, @Nullable Vec3 lookTarget, CommandPriority priority,
                               float ringRadius, FamiliarCommandAction action) {
            this(ticksRemaining, color, lookTarget, Optional.empty(), priority, ringRadius, action);
        }

        /**
         * Returns a copy rather than changing this instance; the count keeps falling past zero,
         * and isReady treats any value of zero or less as ready.
         */
        public FamiliarCommand tick() {
            return new FamiliarCommand(this.ticksRemaining - 1, this.color, this.lookTarget, this.targetUUID,
                    this.priority, this.ringRadius, this.action);
        }

        public boolean isReady() {
            return this.ticksRemaining <= 0;
        }

        @Nullable
        public Vec3 lookTarget() {
            return this.lookTarget;
        }
    }

    /**
     * Remaining ticks and level of one private command effect; the map swaps in a new instance for
     * each change.
     */
    private record CommandEffect(int duration, int amplifier) {
    }
}
