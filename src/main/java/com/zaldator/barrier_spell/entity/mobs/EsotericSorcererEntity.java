/*
 * Implements a neutral spell-casting merchant boss whose health is held in two EsotericVitalVault
 * instances, not only in the base health field. Every health write, damage path and removal path
 * runs through shared guards. The vital vault backs getCustomHealth and the dying vault backs
 * getDeadOrDyingData; most damage paths write the dying value and then copy it into the vital one.
 * The server publishes both vaults to synced carriers, and the client pulls them back each tick.
 * When protection is configured, a seal of random words checked against the entity UUID makes the
 * entity refuse damage, death and KILLED or DISCARDED removal outside trials, unless
 * allowKillHealthWrite is raised by removeByKillCommand, discardAfterTrial or
 * applyUnsafeHealthDamage; the server-side m_8024_ drives combat through opening buffs, support
 * upkeep, rotating device modes, deadline-forced spells, laser bursts and trial warnings handed to
 * EsotericTrialManager.
 */
package com.zaldator.barrier_spell.entity.mobs;

import com.zaldator.barrier_spell.common.spells.barrier.AbstractAuraSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AbstractPersistentBarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceHelper;
import com.zaldator.barrier_spell.common.spells.barrier.AutoDeviceSpell;
import com.zaldator.barrier_spell.common.spells.barrier.CannonMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.EsotericShackleSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.LaserMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.AutoDeviceEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.event.BarrierEventHandler;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSAttributeRegistry;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.registries.BSItemRegistry;
import com.zaldator.barrier_spell.registries.BSMobEffectRegistry;
import com.zaldator.barrier_spell.registries.BSSchoolRegistry;
import com.zaldator.barrier_spell.registries.BSSpellRegistry;
import com.zaldator.barrier_spell.trade.EsotericTradeFactory;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.UnsafeHealthDamage;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.NeutralWizard;
import io.redspace.ironsspellbooks.entity.mobs.wizards.IMerchantWizard;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Implements IMerchantWizard through the trading fields and accessors near the end, so
 * restocksToday and the two restock times are held here and written by m_7380_.
 */
public class EsotericSorcererEntity extends NeutralWizard implements IMerchantWizard {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * 0 means no ring, 1 the inolia ring and 2 the origin ring. setCurrentRingModeIndex rejects
     * other values, and getConfiguredMaxHealth picks its config entry from this value, so the
     * client can use it too.
     */
    private static final EntityDataAccessor<Integer> RING_MODE =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Ticks left of the forced cast pose. m_8024_ lowers it by one per server AI tick, and
     * isShowingCastPose also reports a pose while a cast is running.
     */
    private static final EntityDataAccessor<Integer> CAST_POSE_TICKS =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Entity id of the current combat target as seen by the client, -1 when there is none; m_8024_
     * writes it only when it changes.
     */
    private static final EntityDataAccessor<Integer> COMBAT_TARGET_ID =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Set by startTrialEntrance and cleared by finishTrialEntrance or endTrial; while true, damage
     * and interaction are refused and the AI holds the entity still.
     */
    private static final EntityDataAccessor<Boolean> ENTRANCE_ACTIVE =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Entrance progress written through tickTrialEntrance, never below 0; finishTrialEntrance
     * leaves it at 65 and endTrial puts it back to 0.
     */
    private static final EntityDataAccessor<Integer> ENTRANCE_TICK =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ENTRANCE_RING_ACTIVE =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Fades from 1 to 0 over the first 20 entrance ticks as computed in tickTrialEntranceRing.
     */
    private static final EntityDataAccessor<Float> ENTRANCE_RING_ALPHA =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Carrier pair for the vital vault. The server writes carrierBody and carrierMark here, and
     * the client rebuilds the value with EsotericVitalVault.open, ignoring a NaN result.
     */
    private static final EntityDataAccessor<Integer> VITAL_BODY =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> VITAL_SEAL =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Matching carrier pair for the dying vault, published and pulled together with the vital
     * pair.
     */
    private static final EntityDataAccessor<Integer> DYING_BODY =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DYING_SEAL =
            SynchedEntityData.m_135353_(EsotericSorcererEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Persistent-data flag set at the end of equipDefaultItems; m_8024_ and ensureDefaultEquipment
     * re-equip only while it is absent.
     */
    private static final String EQUIPPED_TAG = "EsotericEquipmentReady";
    /**
     * Saves whose EsotericOffersVersion is below this value lose their offers and restock counters
     * on load, so raising it makes every saved merchant build new offers.
     */
    private static final int OFFERS_VERSION = 4;
    /**
     * Persistent-data keys for the seal words and for their UUID-mixed check value;
     * validateVitalSeal needs both to match the in-memory seal.
     */
    private static final String SEAL_TAG = "EsotericVitalSeal";
    private static final String SEAL_CHECK_TAG = "EsotericVitalSealCheck";
    private static final String VITAL_BLOB_TAG = "EsotericVitalCore";
    private static final String DYING_BLOB_TAG = "EsotericDyingCore";
    /**
     * Number of random longs in a seal; a saved array of any other length is ignored on load and
     * fails validation.
     */
    private static final int SEAL_WORDS = 5;

    protected @Nullable MerchantOffers offers;
    private @Nullable Player tradingPlayer;
    private int restocksToday;
    private long lastRestockGameTime;
    private long lastRestockCheckDayTime;
    private int spellTimer;
    /**
     * Delay that castComplete applies after a cast. It starts at 1 so that a cast finishing
     * without initiateCombatCast still waits one tick.
     */
    private int pendingSpellInterval = 1;
    private int healTimer;
    private int combatQuietTicks;
    /**
     * -1 means no target handled yet. m_8024_ compares it with the current target id and re-runs
     * activateCombatSupport when the target changes.
     */
    private int lastTargetId = -1;
    /**
     * Counts down from 40 between maintainPersistentSupport passes outside trials, and does not
     * advance while the opening queue is running.
     */
    private int auraRefreshTimer;
    private int meleeTimer;
    private int laserBurstRemaining;
    private int laserBurstTimer;
    private int laserBurstLevel;
    private boolean laserBurstAiming;
    private boolean devicesActive;
    /**
     * Null until the first tickDeviceCombatMode call picks a mode; resetDeviceCombatMode returns
     * it to null.
     */
    private DeviceCombatMode deviceCombatMode;
    private int deviceModeTimer;
    /**
     * -1 means the 40-tick wait after a temporary volley has not begun; the countdown starts only
     * once every owned device is idle.
     */
    private int devicePostActionTimer = -1;
    private AbstractSpell selectedSpell;
    /**
     * Opening queue walked by tickCombatOpening using combatOpeningIndex; combatOpeningActive
     * stays true until every entry has been cast or skipped.
     */
    private List<AbstractSpell> combatOpeningSpells = Collections.emptyList();
    private int combatOpeningIndex;
    private boolean combatOpeningActive;
    /**
     * Ticks the target has spent without binding chains, capped at 200; reaching 200 outside
     * trials forces ESOTERIC_SHACKLE.
     */
    private int missingShackleTicks;
    /**
     * -1 means idle. A completed shackle sets it to 100, and it counts down to 0. At 0 it forces
     * NAMESIS_MAGIC on each free cast slot until a Namesis cast completes and sets it back to -1.
     */
    private int namesisAfterShackleTicks = -1;
    /**
     * These three countdowns start at 400, 600 and 1000 ticks, and at 0 they force FINALE_MAGIC, a
     * laser or Namesis cast, and CANNON_MAGIC respectively.
     */
    private int finaleDeadlineTicks;
    private int majorAttackDeadlineTicks;
    private int cannonDeadlineTicks;
    /**
     * Created lazily by vitalVault and dyingVault because health calls can arrive from super
     * constructors. These fields have no initializer, so a vault created during the super
     * constructor is kept.
     */
    private EsotericVitalVault vitalVault;
    private EsotericVitalVault dyingVault;
    /**
     * Makes the first server tick publish both carriers once, covering vault changes made by load
     * or construction that were never published.
     */
    private boolean vaultPublished;
    private long[] vitalSeal;
    /**
     * While true, the seal checks in isVitalSealed, m_21224_, m_6667_ and the removal overrides
     * let death and removal through; it is raised only around deliberate removals and lethal
     * forced damage.
     */
    private boolean allowKillHealthWrite;
    /**
     * Limits the full call-stack dump in logSealBlocked to the first blocked attempt of this
     * instance.
     */
    private boolean sealBypassStackLogged;
    /**
     * Invulnerability countdown kept apart from the base class one; m_8119_ lowers it each tick
     * and startIndependentInvulnerability refreshes it after accepted hits.
     */
    private int independentInvulnerabilityTicks;
    /**
     * False while super constructors run. m_21153_ parks any health write made then in the two
     * pending fields, and the constructor replays it.
     */
    private boolean fullyConstructed;
    /**
     * True only while super.m_7378_ runs; health reads then return the configured default and
     * health writes go straight to super.
     */
    private boolean loadingFromSave;
    /**
     * Neither pending field has an initializer, because Java runs field initializers after the
     * super constructor and would erase a value captured during it.
     */
    private float pendingConstructionHealth;
    private boolean hasPendingConstructionHealth;
    /**
     * Spell announced through EsotericTrialManager.beginSpellWarning; it is cast when
     * trialWarningTicks counts down to 0.
     */
    private AbstractSpell trialPendingSpell;
    private int trialWarningTicks;
    /**
     * Bits 1, 2, 4 and 8 record which trial health phases, at 80, 60, 40 and 20 percent, have
     * already released their support spell.
     */
    private int trialPhaseMask;
    /**
     * Bits 1, 2, 4 and 8 mark which of the four health gates in filterProtectedHealthWrite have
     * already held once during this trial.
     */
    private int consumedTrialGates;
    /**
     * Set when a non-support cast completes in a trial while some support is missing; the next
     * free cast slot then casts that support instead of an attack.
     */
    private boolean trialSupportPending;
    /**
     * Marks the next completed support cast so that castComplete doubles the duration of its buff
     * and of its owned entities.
     */
    private boolean trialDoubleSupportDuration;
    /**
     * Companions picked when a support cast begins; castComplete casts them after the cast
     * finishes, and cancelCast drops them.
     */
    private List<AbstractSpell> pendingSupportCompanions = Collections.emptyList();
    /**
     * Fixed UUIDs let each modifier be removed before it is added again, so repeated calls never
     * stack it.
     */
    private static final UUID TRIAL_POWER_MODIFIER = UUID.fromString("27db9013-d742-40ec-a99f-6ef44fd0538e");
    private static final UUID TRIAL_SUPPORT_CAST_MODIFIER = UUID.fromString("f04fb281-cf59-480c-97e2-a15db15cb5eb");

    public EsotericSorcererEntity(EntityType<? extends EsotericSorcererEntity> type, Level level) {
        super(type, level);
        m_21530_();
        m_21553_(false);
        this.f_19811_ = true;
        // Seals a new entity from its first tick when protection is configured; a seal loaded
        // later from a save replaces the field in m_7378_.
        ensureVitalSeal();
        // Health writes made by super constructors are deferred until the vaults exist
        if (hasPendingConstructionHealth) {
            hasPendingConstructionHealth = false;
            super.m_21153_(pendingConstructionHealth);
        }
        // From here on, health writes pass through filterProtectedHealthWrite instead of being
        // parked.
        fullyConstructed = true;
    }

    /**
     * Generates SEAL_WORDS random longs only when the seal is absent or the wrong size, so an
     * existing seal is kept, and stores the words and their check in persistent data. Any
     * exception, including one from reading config, is swallowed and leaves the entity unsealed.
     */
    private void ensureVitalSeal() {
        try {
            if (!hasVitalProtection()) return;
            if (vitalSeal == null || vitalSeal.length != SEAL_WORDS) {
                vitalSeal = new long[SEAL_WORDS];
                for (int i = 0; i < vitalSeal.length; i++) vitalSeal[i] = m_217043_().m_188505_();
                getPersistentData().m_128388_(SEAL_TAG, vitalSeal);
                getPersistentData().m_128356_(SEAL_CHECK_TAG, calculateVitalSealCheck(vitalSeal));
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Registers a default for every synced accessor; COMBAT_TARGET_ID starts at -1 for no target,
     * and the carrier pairs stay 0 until the server publishes them.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(RING_MODE, 0);
        f_19804_.m_135372_(CAST_POSE_TICKS, 0);
        f_19804_.m_135372_(COMBAT_TARGET_ID, -1);
        f_19804_.m_135372_(ENTRANCE_ACTIVE, false);
        f_19804_.m_135372_(ENTRANCE_TICK, 0);
        f_19804_.m_135372_(ENTRANCE_RING_ACTIVE, false);
        f_19804_.m_135372_(ENTRANCE_RING_ALPHA, 0f);
        f_19804_.m_135372_(VITAL_BODY, 0);
        f_19804_.m_135372_(VITAL_SEAL, 0);
        f_19804_.m_135372_(DYING_BODY, 0);
        f_19804_.m_135372_(DYING_SEAL, 0);
    }

    @Override
    public void m_8119_() {
        // The client pulls carrier values before super so that base logic sees the server's
        // health; the server publishes after super.
        pullSyncedVault();
        super.m_8119_();
        publishVaultIfNeeded();
        resetFinaleDelta();
        if (independentInvulnerabilityTicks > 0) independentInvulnerabilityTicks--;
        float deadOrDying = getDeadOrDyingData();
        float custom = getCustomHealth();
        // The 0.01 tolerance ignores float rounding. The next line copies the dying value over the
        // vital one, so a lowered vital value is refilled every tick.
        if (custom < deadOrDying - 0.01F) {
            logDefense("tick", "CUSTOM_HEALTH 被外部直写低于 DEAD_OR_DYING: custom=" + custom + " deadOrDying=" + deadOrDying + "（绕过 setHealth 的直写，下一 tick 会回填）", null, 0);
        }
        syncCustomHealthFromDeadOrDying();
        // Outside trials the m_21153_ call requests the current value and writes nothing. Inside a
        // trial the filter's floor of 2 lifts a dying value between 0 and 2 up to 2. f_20919_ is
        // zeroed on each tick where the dying value is positive.
        if (getDeadOrDyingData() > 0F) {
            syncCustomHealthFromDeadOrDying();
            this.f_20919_ = 0;
            this.m_21153_(getDeadOrDyingData());
        }
    }

    @Override
    protected void m_6153_() {
        super.m_6153_();
        // Runs the same refill as m_8119_ after super.m_6153_, so that while the dying value is
        // positive anything super set is overwritten.
        if (getDeadOrDyingData() > 0F) {
            syncCustomHealthFromDeadOrDying();
            this.f_20919_ = 0;
            this.m_21153_(getDeadOrDyingData());
        }
    }

    /**
     * Configured base maximum, used as the fallback when a vault cannot be read and as the value
     * reported while loading.
     */
    private float defaultVital() {
        return BSCommonConfig.ESOTERIC_SORCERER_MAX_HEALTH.get().floatValue();
    }

    private EsotericVitalVault vitalVault() {
        if (vitalVault == null) vitalVault = new EsotericVitalVault(defaultVital());
        return vitalVault;
    }

    private EsotericVitalVault dyingVault() {
        if (dyingVault == null) dyingVault = new EsotericVitalVault(defaultVital());
        return dyingVault;
    }

    private float readVital() {
        // defaultVital is the fallback for an unreadable vault; any pending tamper alert is then
        // taken.
        float value = vitalVault().read(defaultVital());
        reportVaultTamper();
        return value;
    }

    private float readDying() {
        float value = dyingVault().read(defaultVital());
        reportVaultTamper();
        return value;
    }

    private void writeVital(float value) {
        writeVault(vitalVault(), value, VITAL_BODY, VITAL_SEAL);
    }

    private void writeDying(float value) {
        writeVault(dyingVault(), value, DYING_BODY, DYING_SEAL);
    }

    /**
     * Negative values are clamped to 0, so -5 is stored as 0. Reading with NaN as the fallback
     * separates an unreadable vault from a real value: an unreadable vault is always rewritten,
     * while an equal value skips both the write and the sync.
     */
    private void writeVault(EsotericVitalVault vault, float value, EntityDataAccessor<Integer> body, EntityDataAccessor<Integer> seal) {
        float wanted = Math.max(0F, value);
        float current = vault.read(Float.NaN);
        reportVaultTamper();
        if (!Float.isNaN(current) && current == wanted) return;
        vault.write(wanted);
        publishCarrier(vault, body, seal);
    }

    private void publishCarrier(EsotericVitalVault vault, EntityDataAccessor<Integer> body, EntityDataAccessor<Integer> seal) {
        // Does nothing on the client, so only the server updates the synced carriers.
        if (m_9236_().f_46443_) return;
        f_19804_.m_135381_(body, vault.carrierBody());
        f_19804_.m_135381_(seal, vault.carrierMark());
    }

    private void publishVaultIfNeeded() {
        // Publishes once per instance on the server and never on the client.
        if (vaultPublished || m_9236_().f_46443_) return;
        vaultPublished = true;
        publishCarrier(vitalVault(), VITAL_BODY, VITAL_SEAL);
        publishCarrier(dyingVault(), DYING_BODY, DYING_SEAL);
    }

    private void pullSyncedVault() {
        // Client only; called from m_8119_ before super.
        if (!m_9236_().f_46443_) return;
        pullSyncedVault(vitalVault(), VITAL_BODY, VITAL_SEAL);
        pullSyncedVault(dyingVault(), DYING_BODY, DYING_SEAL);
    }

    private void pullSyncedVault(EsotericVitalVault vault, EntityDataAccessor<Integer> body, EntityDataAccessor<Integer> seal) {
        // NaN means the carriers were unreadable or not yet published, and the local vault is left
        // unchanged.
        float value = EsotericVitalVault.open(f_19804_.m_135370_(body), f_19804_.m_135370_(seal), Float.NaN);
        if (Float.isNaN(value)) return;
        float current = vault.read(Float.NaN);
        if (!Float.isNaN(current) && current == value) return;
        vault.write(value);
    }

    // Pending tamper alerts are consumed without being reported
    private void reportVaultTamper() {
        if (vitalVault != null && vitalVault.takeAlert()) {}
        if (dyingVault != null && dyingVault.takeAlert()) {}
    }

    @Override
    public float m_21223_() {
        // Calls resetFinaleDelta on every read. While loading it reports defaultVital; otherwise
        // it reports the vital vault value.
        resetFinaleDelta();
        if (loadingFromSave) return defaultVital();
        return getCustomHealth();
    }

    private void resetFinaleDelta() {
        // Runs only with ACTUALLY_HURT_FORTIFY on. The count returned by
        // UnsafeHealthDamage.clearNegativeFloatSlots is logged when positive, and any exception is
        // ignored.
        if (!BSCommonConfig.ESOTERIC_SORCERER_ACTUALLY_HURT_FORTIFY.get()) return;
        try {
            int cleared = UnsafeHealthDamage.clearNegativeFloatSlots(this);
            if (cleared > 0) {
                logDefense("resetFinaleDelta", "检测到负值 Float 槽，已清零 " + cleared + " 个", null, 0);
            }
        } catch (Throwable ignored) {
        }
    }

    private void logDefense(String layer, String result, DamageSource source, float amount) {
        // Logs only when DEFENSE_LOGGING is on; a null source is logged as the text null.
        if (!BSCommonConfig.ESOTERIC_SORCERER_DEFENSE_LOGGING.get()) return;
        String src = (source == null) ? "null" : source.m_19385_();
        LOGGER.info("[EsotericSorcerer] {} | src={} amt={} | {}", layer, src, amount, result);
    }

    public float getCustomHealth() {
        if (loadingFromSave) return defaultVital();
        return readVital();
    }

    public void setCustomHealth(float health) {
        writeVital(health);
    }

    public boolean canReceiveOriginDamageBypass() {
        // Outside trials one config flag decides. In trials the origin-trial or inolia-trial flag
        // decides, chosen by EsotericTrialManager.isOriginTrial;
        // isProtectedByIndependentInvulnerability uses the result for ORIGIN_MAGIC damage.
        if (!EsotericTrialManager.isActive(this)) return BSCommonConfig.ESOTERIC_SORCERER_NON_TRIAL_ORIGIN_BYPASS.get();
        return EsotericTrialManager.isOriginTrial(this)
                ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_TRIAL_ORIGIN_BYPASS.get()
                : BSCommonConfig.ESOTERIC_SORCERER_INOLIA_TRIAL_ORIGIN_BYPASS.get();
    }

    public boolean hasOriginPower() {
        // Outside trials NON_TRIAL_ORIGIN_POWER or STRONG_INOLIA grants origin power. In trials
        // the matching trial flag does, or STRONG_ORIGIN for origin trials and STRONG_INOLIA for
        // the others.
        if (!EsotericTrialManager.isActive(this)) {
            return BSCommonConfig.ESOTERIC_SORCERER_NON_TRIAL_ORIGIN_POWER.get()
                    || BSCommonConfig.ESOTERIC_SORCERER_STRONG_INOLIA.get();
        }
        return EsotericTrialManager.isOriginTrial(this)
                ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_TRIAL_ORIGIN_POWER.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_ORIGIN.get()
                : BSCommonConfig.ESOTERIC_SORCERER_INOLIA_TRIAL_ORIGIN_POWER.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_INOLIA.get();
    }

    private int configuredIndependentInvulnerabilityTicks() {
        // Returns 0 when the relevant INDEPENDENT_IFRAMES flag is off;
        // startIndependentInvulnerability then leaves any remaining count unchanged.
        if (!EsotericTrialManager.isActive(this)) {
            return BSCommonConfig.ESOTERIC_SORCERER_NON_TRIAL_INDEPENDENT_IFRAMES.get()
                    ? BSCommonConfig.ESOTERIC_SORCERER_NON_TRIAL_IFRAME_TICKS.get() : 0;
        }
        if (EsotericTrialManager.isOriginTrial(this)) {
            return BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_TRIAL_INDEPENDENT_IFRAMES.get()
                    ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_TRIAL_IFRAME_TICKS.get() : 0;
        }
        return BSCommonConfig.ESOTERIC_SORCERER_INOLIA_TRIAL_INDEPENDENT_IFRAMES.get()
                ? BSCommonConfig.ESOTERIC_SORCERER_INOLIA_TRIAL_IFRAME_TICKS.get() : 0;
    }

    private void startIndependentInvulnerability() {
        // Math.max keeps a longer running window: with 7 ticks left and 5 configured, the count
        // stays at 7.
        independentInvulnerabilityTicks = Math.max(independentInvulnerabilityTicks,
                configuredIndependentInvulnerabilityTicks());
    }

    private boolean isProtectedByIndependentInvulnerability(DamageSource source) {
        // During the window non-origin damage is always blocked. ORIGIN_MAGIC passes when the
        // bypass is allowed. Otherwise it is blocked unless ORIGIN_DURING_IFRAMES_NORMAL_DEFENSE
        // is on, in which case it falls through to the normal checks.
        if (independentInvulnerabilityTicks <= 0) return false;
        if (!source.m_276093_(BSDamageTypeRegistry.ORIGIN_MAGIC)) return true;
        if (canReceiveOriginDamageBypass()) return false;
        return !BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_DURING_IFRAMES_NORMAL_DEFENSE.get();
    }

    public float getConfiguredMaxHealth() {
        // Reads the synced RING_MODE, so the server and the client get the same result.
        int mode = f_19804_.m_135370_(RING_MODE);
        return mode == 2
                ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_MAX_HEALTH.get().floatValue()
                : mode == 1
                ? BSCommonConfig.ESOTERIC_SORCERER_INOLIA_MAX_HEALTH.get().floatValue()
                : BSCommonConfig.ESOTERIC_SORCERER_MAX_HEALTH.get().floatValue();
    }

    public void restoreAfterTrial() {
        // Refills both vaults to the current mode's maximum and zeroes f_20919_ and f_19802_.
        float maximum = getConfiguredMaxHealth();
        writeVital(maximum);
        writeDying(maximum);
        this.f_20919_ = 0;
        this.f_19802_ = 0;
        // Harmful effects are gathered first and removed afterwards, so removal does not change
        // the effect collection while it is being iterated.
        List<MobEffect> negative = new ArrayList<>();
        for (MobEffectInstance effect : m_21220_()) {
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
                negative.add(effect.m_19544_());
            }
        }
        for (MobEffect effect : negative) {
            m_21195_(effect);
        }
    }

    public float getDeadOrDyingData() {
        return readDying();
    }

    public void setDeadOrDyingData(float health) {
        // The damage cap applies to decreases only. With current 1000, request 200 and cap 100,
        // the stored value becomes 900. Increases pass unchanged, the result is clamped at 0, and
        // the vital vault is then copied from the dying one.
        float current = getDeadOrDyingData();
        if (health < current && BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_ENABLED.get()) {
            float maxDamage = getConfiguredDamageCap();
            float damage = current - health;
            if (damage > maxDamage) {
                health = current - maxDamage;
                logDefense("setDeadOrDyingData", "限伤生效: 请求扣减 " + damage + " -> 实际扣减 " + maxDamage, null, damage);
            }
        }
        writeDying(Math.max(0F, health));
        syncCustomHealthFromDeadOrDying();
    }

    private float getConfiguredDamageCap() {
        // Takes the ring from the persistent EsotericRing string, not from RING_MODE. The baseline
        // is the configured maximum, or m_21233_ when that is 0 or less. In percentage mode a
        // baseline of 1000 with 0.05 gives a cap of 50; otherwise the fixed value applies.
        boolean origin = "origin".equals(getPersistentData().m_128461_("EsotericRing"));
        boolean inolia = "inolia".equals(getPersistentData().m_128461_("EsotericRing"));
        float baseline = this.getConfiguredMaxHealth();
        if (baseline <= 0F) baseline = this.m_21233_();
        if (origin) {
            return BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_DAMAGE_CAP_PERCENTAGE_MODE.get()
                    ? (float) (baseline * BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_DAMAGE_CAP_PERCENTAGE.get())
                    : BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_DAMAGE_CAP_FIXED.get().floatValue();
        }
        if (inolia) {
            return BSCommonConfig.ESOTERIC_SORCERER_INOLIA_DAMAGE_CAP_PERCENTAGE_MODE.get()
                    ? (float) (baseline * BSCommonConfig.ESOTERIC_SORCERER_INOLIA_DAMAGE_CAP_PERCENTAGE.get())
                    : BSCommonConfig.ESOTERIC_SORCERER_INOLIA_DAMAGE_CAP_FIXED.get().floatValue();
        }
        return BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_PERCENTAGE_MODE.get()
                ? (float) (baseline * BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_PERCENTAGE.get())
                : BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_FIXED.get().floatValue();
    }

    public void alignHealthToConfiguredBaseline() {
        // Raises health only when m_21233_ exceeds the configured maximum and current health is
        // below m_21233_; the new value is at least the configured maximum. With configured 500
        // and m_21233_ 800, current 300 becomes 500 and current 600 stays 600.
        float configured = getConfiguredMaxHealth();
        if (configured <= 0F) return;
        float attributeMax = super.m_21233_();
        if (attributeMax <= configured) return;
        float current = getCustomHealth();
        if (current >= attributeMax) return;
        float target = Math.max(current, configured);
        writeVital(target);
        writeDying(target);
    }

    private void syncCustomHealthFromDeadOrDying() {
        // The dying value is the reference; the vital value is overwritten from it.
        writeVital(readDying());
    }

    @Override
    protected void m_6475_(DamageSource damageSource, float amount) {
        // All the guards below depend on ACTUALLY_HURT_FORTIFY. With it off, any amount that
        // reaches this method outside the entrance comes off the dying value.
        if (isEntranceActive()) return;
        if (BSCommonConfig.ESOTERIC_SORCERER_ACTUALLY_HURT_FORTIFY.get()) {
            // Kill damage is refused here whether or not the seal is valid; the seal check only
            // chooses the log line. Removal on kill damage happens in m_6469_ and m_6667_.
            if (isKillDamage(damageSource)) {
                if (isVitalSealed()) {
                    logSealBlocked("actuallyHurt", "kill 伤害 src=" + damageSource.m_19385_());
                    return;
                }
                logDefense("actuallyHurt", "拦截: kill 伤害", damageSource, amount);
                return;
            }
            if (isProtectedByIndependentInvulnerability(damageSource)) {
                logDefense("actuallyHurt", "拦截: 独立无敌帧", damageSource, amount);
                return;
            }
            Entity attacker = damageSource.m_7639_() != null ? damageSource.m_7639_() : damageSource.m_7640_();
            if (EsotericTrialManager.isActive(this) && !EsotericTrialManager.isTrialDamageAllowed(this, attacker)) {
                logDefense("actuallyHurt", "拦截: 试炼伤害不允许", damageSource, amount);
                return;
            }
            // A valid seal makes the entity fully immune only while no trial is active.
            if (hasVitalProtection() && validateVitalSeal() && !EsotericTrialManager.isActive(this)) {
                logDefense("actuallyHurt", "拦截: 始源封印(完全无敌)", damageSource, amount);
                return;
            }
        }
        // Damage comes off the dying value, which setDeadOrDyingData caps and then copies into the
        // vital value; each accepted hit restarts the independent window.
        float deadOrDying = getDeadOrDyingData();
        float newDeadOrDying = Math.max(0F, deadOrDying - amount);
        logDefense("actuallyHurt", "放行扣血: " + deadOrDying + " -> " + newDeadOrDying, damageSource, amount);
        setDeadOrDyingData(newDeadOrDying);
        startIndependentInvulnerability();
    }

    public boolean shouldRenderRing() {
        return this.f_19804_.m_135370_(RING_MODE) != 0;
    }

    public int getCurrentRingModeIndex() {
        return this.f_19804_.m_135370_(RING_MODE);
    }

    public void setCurrentRingModeIndex(int mode) {
        // Rejects modes outside 0 to 2. Unlike syncConfiguredRing, it always resets the max-health
        // attribute base and fills both vaults, even when the mode is unchanged. Mode 0 clears
        // both ring tags and the ring presence; other modes only rewrite EsotericRing.
        if (mode < 0 || mode > 2) return;
        if (mode != this.f_19804_.m_135370_(RING_MODE)) this.f_19804_.m_135381_(RING_MODE, mode);
        double configuredMaxHealth = (mode == 2) ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_MAX_HEALTH.get()
                : (mode == 1) ? BSCommonConfig.ESOTERIC_SORCERER_INOLIA_MAX_HEALTH.get()
                : BSCommonConfig.ESOTERIC_SORCERER_MAX_HEALTH.get();
        AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
        if (maxHealth != null) {
            maxHealth.m_22100_(configuredMaxHealth);
        }
        writeVital((float) configuredMaxHealth);
        writeDying((float) configuredMaxHealth);
        if (mode == 0) {
            getPersistentData().m_128473_("esoteric_spell:hidden_rising_ring");
            getPersistentData().m_128473_("EsotericRing");
            RisingInoliaRingHelper.invalidateRingPresence(this);
        } else {
            getPersistentData().m_128359_("EsotericRing", mode == 2 ? "origin" : "inolia");
        }
    }

    private void syncConfiguredRing() {
        // Derives the ring mode from config on each server AI tick. Origin wins over inolia, and
        // trial or origin-trial flags replace the normal ones while a trial runs.
        int previousMode = f_19804_.m_135370_(RING_MODE);
        boolean trial = EsotericTrialManager.isActive(this);
        boolean originTrial = trial && EsotericTrialManager.isOriginTrial(this);
        boolean originRing = trial
                ? (originTrial ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_ORIGIN_RING.get()
                        : BSCommonConfig.ESOTERIC_TRIAL_ORIGIN_RING.get())
                : BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_RING.get();
        boolean inoliaRing = trial
                ? (originTrial ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_INOLIA_RING.get()
                        : BSCommonConfig.ESOTERIC_TRIAL_INOLIA_RING.get())
                : BSCommonConfig.ESOTERIC_SORCERER_INOLIA_RING.get();
        int mode = originRing ? 2 : inoliaRing ? 1 : 0;
        if (previousMode != mode) f_19804_.m_135381_(RING_MODE, mode);
        double configuredMaxHealth = mode == 2 ? BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_MAX_HEALTH.get()
                : mode == 1 ? BSCommonConfig.ESOTERIC_SORCERER_INOLIA_MAX_HEALTH.get()
                : BSCommonConfig.ESOTERIC_SORCERER_MAX_HEALTH.get();
        AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
        // Health is refilled only when the attribute base differs from config by more than 0.0001,
        // so running this every tick does not keep healing the entity.
        if (maxHealth != null && Math.abs(maxHealth.m_22115_() - configuredMaxHealth) > 0.0001D) {
            maxHealth.m_22100_(configuredMaxHealth);
            writeVital((float) configuredMaxHealth);
            writeDying((float) configuredMaxHealth);
        }
        if (mode == 0) {
            getPersistentData().m_128473_("esoteric_spell:hidden_rising_ring");
            getPersistentData().m_128473_("EsotericRing");
            RisingInoliaRingHelper.invalidateRingPresence(this);
            return;
        }
        // The hidden ring must be a zeroing ring exactly when the mode is 2; a missing or wrong
        // ring is replaced by the right item.
        boolean correct = RisingInoliaRingHelper.getHiddenRing(this)
                .map(stack -> RisingInoliaRingHelper.isZeroingMode(stack) == (mode == 2))
                .orElse(false);
        getPersistentData().m_128359_("EsotericRing", mode == 2 ? "origin" : "inolia");
        if (!correct) RisingInoliaRingHelper.setHiddenRing(this, new ItemStack(mode == 2
                ? BSItemRegistry.RISING_ZEROING_RING.get()
                : BSItemRegistry.RISING_INOLIA_RING.get()));
    }

    public void refreshConfiguredState() {
        syncConfiguredRing();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static AttributeSupplier.Builder prepareAttributes() {
        // Movement speed is 0.15 times the config multiplier, so 2.0 gives 0.3. The other
        // config-backed attributes use their config values directly, read when this builder runs.
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, BSCommonConfig.ESOTERIC_SORCERER_MAX_HEALTH.get())
                .m_22268_(Attributes.f_22279_, 0.15D * BSCommonConfig.ESOTERIC_SORCERER_MOVEMENT_SPEED.get())
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22281_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22268_(AttributeRegistry.SPELL_POWER.get(), BSCommonConfig.ESOTERIC_SORCERER_SPELL_POWER.get())
                .m_22268_(AttributeRegistry.CAST_TIME_REDUCTION.get(), BSCommonConfig.ESOTERIC_SORCERER_CAST_TIME_REDUCTION.get())
                .m_22268_(AttributeRegistry.COOLDOWN_REDUCTION.get(), 0.00D)
                .m_22268_(AttributeRegistry.SPELL_RESIST.get(), BSCommonConfig.ESOTERIC_SORCERER_SPELL_RESIST.get())
                .m_22268_(AttributeRegistry.MAX_MANA.get(), BSCommonConfig.ESOTERIC_SORCERER_MAX_MANA.get())
                .m_22268_(AttributeRegistry.MANA_REGEN.get(), BSCommonConfig.ESOTERIC_SORCERER_MANA_REGEN.get())
                .m_22268_(BSAttributeRegistry.BARRIER_SPELL_POWER.get(), 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 12f));
        this.f_21345_.m_25352_(9, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
        // Hostile targeting is registered only if ESOTERIC_SORCERER_HOSTILE is on when goals are
        // built. It never picks the entity itself or a barrier ally.
        if (BSCommonConfig.ESOTERIC_SORCERER_HOSTILE.get()) {
            this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                    target -> target != this && !BSSpellUtils.isBarrierAlly(this, target, true)));
        }
    }

    @Override
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {
        equipDefaultItems();
    }

    private void equipDefaultItems() {
        // Equips fixed gear and passes 0.0F to m_21409_ for both hand slots and the four armor
        // slots. It then sets ring mode and hidden ring from config, origin first. EQUIPPED_TAG is
        // set last so the AI does not re-equip.
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(BSItemRegistry.PRISMATIC_ARC_STAFF.get()));
        m_8061_(EquipmentSlot.OFFHAND, new ItemStack(BSItemRegistry.ESOTERIC_CODEX.get()));
        m_8061_(EquipmentSlot.HEAD, new ItemStack(BSItemRegistry.ESOTERIC_MAGE_HELMET.get()));
        m_8061_(EquipmentSlot.CHEST, new ItemStack(BSItemRegistry.ESOTERIC_MAGE_CHESTPLATE_BASE.get()));
        m_8061_(EquipmentSlot.LEGS, new ItemStack(BSItemRegistry.ESOTERIC_MAGE_LEGGINGS.get()));
        m_8061_(EquipmentSlot.FEET, new ItemStack(BSItemRegistry.ESOTERIC_MAGE_BOOTS.get()));

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.HAND || slot == EquipmentSlot.HEAD
                    || slot == EquipmentSlot.CHEST || slot == EquipmentSlot.LEGS || slot == EquipmentSlot.FEET) {
                m_21409_(slot, 0.0F);
            }
        }

        if (BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_RING.get()) {
            this.f_19804_.m_135381_(RING_MODE, 2);
            getPersistentData().m_128359_("EsotericRing", "origin");
            RisingInoliaRingHelper.setHiddenRing(this, new ItemStack(BSItemRegistry.RISING_ZEROING_RING.get()));
        } else if (BSCommonConfig.ESOTERIC_SORCERER_INOLIA_RING.get()) {
            this.f_19804_.m_135381_(RING_MODE, 1);
            getPersistentData().m_128359_("EsotericRing", "inolia");
            RisingInoliaRingHelper.setHiddenRing(this, new ItemStack(BSItemRegistry.RISING_INOLIA_RING.get()));
        } else {
            this.f_19804_.m_135381_(RING_MODE, 0);
        }

        getPersistentData().m_128379_(EQUIPPED_TAG, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        // Equipment is applied after super, so nothing set during spawn setup replaces it.
        equipDefaultItems();
        return result;
    }

    @Override
    protected void m_8024_() {
        // An entrance left running without an active trial is ended. While an entrance runs, the
        // entity stops, drops its target and has its motion zeroed before super is reached.
        if (!m_9236_().f_46443_ && isEntranceActive() && !EsotericTrialManager.isActive(this)) {
            endTrial();
        }
        if (!m_9236_().f_46443_ && isEntranceActive()) {
            m_21573_().m_26573_();
            m_6710_(null);
            m_20334_(0, 0, 0);
            return;
        }
        super.m_8024_();
        if (m_9236_().f_46443_) return;
        if (!getPersistentData().m_128471_(EQUIPPED_TAG)) equipDefaultItems();
        // A persistent trial flag that outlives the manager's record means the trial ended
        // elsewhere; a trial started by command also discards the entity.
        if (getPersistentData().m_128471_("EsotericTrialActive")
                && !EsotericTrialManager.isActive(this)) {
            endTrial();
            if (getPersistentData().m_128471_("EsotericCommandTrial")) {
                discardAfterTrial();
                return;
            }
        }
        ServerPlayer dialoguePartner = EsotericTrialManager.getDialoguePartner(this);
        // During dialogue the entity stops, keeps only vertical motion and looks at the partner,
        // skipping all combat logic.
        if (dialoguePartner != null) {
            m_21573_().m_26573_();
            Vec3 motion = m_20184_();
            m_20334_(0, motion.f_82480_, 0);
            m_21563_().m_24960_(dialoguePartner, 30f, 30f);
            m_5618_(m_146908_());
            return;
        }
        syncConfiguredRing();
        if (f_19804_.m_135370_(CAST_POSE_TICKS) > 0) {
            f_19804_.m_135381_(CAST_POSE_TICKS, f_19804_.m_135370_(CAST_POSE_TICKS) - 1);
        }
        // Mana is reset to the MAX_MANA attribute every tick, so casting never runs short.
        getMagicData().setMana((float) m_21133_(AttributeRegistry.MAX_MANA.get()));
        maintainVitalState();
        boolean trialActive = EsotericTrialManager.isActive(this);
        if (trialActive) {
            // At most one phase spell fires per tick, and it is cast at once with companions
            // instead of through the normal cast.
            AbstractSpell phaseSpell = getTrialPhaseSpell();
            if (phaseSpell != null) executeInstantTrialPhaseSpell(phaseSpell, getCombatSpellInterval(phaseSpell));
        }
        if (BSCommonConfig.ESOTERIC_SORCERER_CLEANSE_EFFECTS.get()) cleanseEffects();

        reacquireVisibleHostileTarget();
        LivingEntity target = this.m_5448_();
        if (EsotericTrialManager.isActive(this)) {
            LivingEntity priority = EsotericTrialManager.findPrioritySummonTarget(this);
            // In trials a priority summon chosen by EsotericTrialManager replaces the current
            // target.
            if (priority != null && priority != target) {
                this.m_6710_(priority);
                target = priority;
            }
        }
        // Barrier allies are dropped as targets unless the trial marks them as an opponent.
        if (target != null && BSSpellUtils.isBarrierAlly(this, target, true) && !EsotericTrialManager.isTrialOpponent(this, target)) {
            this.m_6710_(null);
            target = null;
        }
        if (target != null && target.m_6084_()) {
            if (f_19804_.m_135370_(COMBAT_TARGET_ID) != target.m_19879_()) f_19804_.m_135381_(COMBAT_TARGET_ID, target.m_19879_());
            combatQuietTicks = 0;

            // Support activation and deadline resets run on first engagement and whenever the
            // target changes; the device mode is reset only when devices were inactive.
            if (!devicesActive || lastTargetId != target.m_19879_()) {
                activateCombatSupport(target);
                if (!devicesActive) resetDeviceCombatMode();
                devicesActive = true;
                lastTargetId = target.m_19879_();
            }

            faceCombatTarget(target);
            // While the trial forbids attacking this opponent, pending casts, warnings and laser
            // bursts are cleared and the tick ends.
            if (trialActive && !EsotericTrialManager.canAttackTrialOpponent(this, target)) {
                if (isCasting()) cancelCast();
                selectedSpell = null;
                trialPendingSpell = null;
                trialWarningTicks = 0;
                laserBurstRemaining = 0;
                laserBurstTimer = 0;
                laserBurstAiming = false;
                f_19804_.m_135381_(CAST_POSE_TICKS, 0);
                m_21573_().m_26573_();
                return;
            }
            if (trialActive && isCasting() && selectedSpell != null) {
                EsotericTrialManager.tickCastIndicator(this, target, selectedSpell);
            }
            // A pending warning blocks everything else. The pose is held for at least 2 ticks,
            // except during the last 15 warning ticks of a laser, and the spell is cast when the
            // counter reaches 0.
            if (trialPendingSpell != null) {
                boolean laserPreAim = trialWarningTicks <= 15
                        && "laser_magic".equals(trialPendingSpell.getSpellResource().m_135815_());
                if (laserPreAim) f_19804_.m_135381_(CAST_POSE_TICKS, 0);
                else f_19804_.m_135381_(CAST_POSE_TICKS, Math.max(f_19804_.m_135370_(CAST_POSE_TICKS), 2));
                EsotericTrialManager.tickSpellWarning(this, target, trialPendingSpell, trialWarningTicks);
                if (--trialWarningTicks <= 0) {
                    AbstractSpell pending = trialPendingSpell;
                    trialPendingSpell = null;
                    initiateCombatCast(pending, getSpellInterval());
                }
                return;
            }
            // Outside trials, device modes, forced-spell deadlines and support upkeep advance;
            // aura upkeep waits until the opening queue is done.
            if (!trialActive) {
                tickDeviceCombatMode(target);
                tickCombatDeadlines(target);
                if (!combatOpeningActive && auraRefreshTimer > 0) auraRefreshTimer--;
                if (!combatOpeningActive && auraRefreshTimer <= 0) {
                    maintainPersistentSupport();
                    auraRefreshTimer = 40;
                }
            }
            // Outside trials, one shot fires each time the timer expires. In trials each shot
            // first spends 15 ticks aiming with the locked target refreshed, then fires when the
            // timer expires again. Nothing else runs on a burst tick.
            if (laserBurstRemaining > 0) {
                keepCombatDistance(target);
                if (laserBurstAiming && EsotericTrialManager.isActive(this)) {
                    EsotericTrialManager.tickLaserPreAim(this, target);
                }
                if (laserBurstTimer > 0) laserBurstTimer--;
                if (laserBurstTimer <= 0 && EsotericTrialManager.isActive(this) && !laserBurstAiming) {
                    laserBurstAiming = true;
                    laserBurstTimer = 15;
                    EsotericTrialManager.refreshLockedTrialTarget(this, target);
                } else if (laserBurstTimer <= 0) {
                    if (selectedSpell instanceof LaserMagicSpell laser) {
                        laser.fireSingleShotForMob(m_9236_(), laserBurstLevel, this, target);
                    }
                    laserBurstRemaining--;
                    laserBurstAiming = false;
                    laserBurstTimer = getLaserBurstInterval();
                }
                return;
            }
            if (spellTimer > 0) spellTimer--;
            if (meleeTimer > 0) meleeTimer--;
            keepCombatDistance(target);
            if (combatOpeningActive) {
                tickCombatOpening(target);
                return;
            }
            // m_20280_ is compared with 16, on the same squared scale as rangeSqr in
            // reacquireVisibleHostileTarget, so melee triggers within about 4 blocks, with 20
            // ticks between swings.
            if (!isCasting() && meleeTimer <= 0 && m_20280_(target) <= 16D) {
                m_6674_(InteractionHand.MAIN_HAND);
                m_7327_(target);
                meleeTimer = 20;
            }
            if (!isCasting() && spellTimer <= 0) {
                // Forced deadline spells take priority outside trials. In trials a pending support
                // is cast with a 1-tick interval and its duration doubled; otherwise a random
                // spell is tried.
                AbstractSpell forced = trialActive ? null : getForcedCombatSpell(target);
                if (forced != null) startCombatCast(forced, getCombatSpellInterval(forced));
                else if (trialActive && trialSupportPending) {
                    AbstractSpell support = nextMissingTrialSupport();
                    trialSupportPending = false;
                    if (support != null) {
                        trialDoubleSupportDuration = true;
                        startCombatCast(support, 1);
                    }
                } else tryCastAgainst(target);
            }
        } else {
            if (f_19804_.m_135370_(COMBAT_TARGET_ID) != -1) f_19804_.m_135381_(COMBAT_TARGET_ID, -1);
            // After more than 180 quiet ticks the target, devices, bursts, opening queue and owned
            // auras and barriers are cleared. The count keeps rising, so this cleanup repeats on
            // every later idle tick.
            combatQuietTicks++;
            if (combatQuietTicks > 180) {
                m_6710_(null);
                if (devicesActive) {
                    AutoDeviceHelper.recallAll(m_9236_(), this);
                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        AutoDeviceHelper.findOwnedOriginDevices(serverLevel, this).forEach(Entity::m_146870_);
                    }
                    devicesActive = false;
                    lastTargetId = -1;
                    resetDeviceCombatMode();
                }
                laserBurstRemaining = 0;
                laserBurstTimer = 0;
                laserBurstAiming = false;
                combatOpeningSpells = Collections.emptyList();
                combatOpeningIndex = 0;
                combatOpeningActive = false;
                clearCombatSupport();
            }
            if (healTimer > 0) healTimer--;
            // Healing needs HEAL_PLAYERS, an expired cooldown and no hostile within 16 blocks;
            // each living player in range receives 4F through m_5634_.
            if (BSCommonConfig.ESOTERIC_SORCERER_HEAL_PLAYERS.get() && healTimer <= 0 && noNearbyHostile()) {
                healNearbyPlayers();
                healTimer = BSCommonConfig.ESOTERIC_SORCERER_HEAL_COOLDOWN.get();
            }
        }
    }

    private void reacquireVisibleHostileTarget() {
        // Runs only outside trials, only with hostility on and only when there is no target. It
        // picks the nearest living non-ally within the f_22277_ attribute range (at least 1),
        // skipping entities for which m_20145_ is true.
        if (!BSCommonConfig.ESOTERIC_SORCERER_HOSTILE.get()
                || EsotericTrialManager.isActive(this)
                || m_5448_() != null) {
            return;
        }
        double range = Math.max(1D, m_21133_(Attributes.f_22277_));
        double rangeSqr = range * range;
        LivingEntity nearest = m_9236_().m_6443_(LivingEntity.class,
                        m_20191_().m_82400_(range),
                        entity -> entity != this && entity.m_6084_() && !entity.m_20145_()
                                && m_20280_(entity) <= rangeSqr
                                && !BSSpellUtils.isBarrierAlly(this, entity, true)).stream()
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(null);
        if (nearest != null) m_6710_(nearest);
    }

    private void activateCombatSupport(LivingEntity target) {
        // Brings owned devices up to AutoDeviceSpell.getDeviceCount(10), syncs origin devices,
        // casts ring supports outside trials and builds the opening queue.
        AutoDeviceHelper.syncDevices(m_9236_(), this, AutoDeviceSpell.getDeviceCount(10), 18000);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            AutoDeviceHelper.syncOriginDevices(serverLevel, this);
        }
        if (!EsotericTrialManager.isActive(this) && RisingInoliaRingHelper.hasEquippedRing(this)) {
            activateRingSupport();
        }
        prepareCombatOpening();

        // Starts at 0 if the target is already bound and at 1 otherwise; the three deadlines
        // restart at 400, 600 and 1000.
        missingShackleTicks = EsotericShackleEntity.getBindingChainCount(target) > 0 ? 0 : 1;
        namesisAfterShackleTicks = -1;
        finaleDeadlineTicks = 400;
        majorAttackDeadlineTicks = 600;
        cannonDeadlineTicks = 1000;
    }

    private void activateRingSupport() {
        // Casts every esoteric support spell whose entity or buff is not yet present, each one
        // followed by up to two companions.
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (!isEsotericSpell(spell) || !isSupportSpell(spell)) continue;
            if (hasActiveSupport(spell) || hasProvidedBuff(spell)) continue;
            castSupportWithCompanions(spell);
        }
    }

    private void prepareCombatOpening() {
        // In trials the three opening spells are cast at once and no queue is built.
        if (EsotericTrialManager.isActive(this)) {
            castTrialOpeningSpell(BSSpellRegistry.GUARD_BARRIER.get());
            castTrialOpeningSpell(BSSpellRegistry.FINALE_GUIDE.get());
            castTrialOpeningSpell(BSSpellRegistry.FAMILIA_CAT_SUMMON.get());
            combatOpeningSpells = Collections.emptyList();
            combatOpeningIndex = 0;
            combatOpeningActive = false;
            spellTimer = 0;
            return;
        }
        // The queue order is GUARD_BARRIER, FINALE_GUIDE, FAMILIA_CAT_SUMMON, then spells with a
        // provided buff, then auras and persistent barriers, then ESOTERIC_SHACKLE.
        // addOpeningSpell drops duplicates, but the shackle is appended without that check.
        List<AbstractSpell> buffs = new ArrayList<>();
        List<AbstractSpell> supports = new ArrayList<>();
        addOpeningSpell(buffs, BSSpellRegistry.GUARD_BARRIER.get());
        addOpeningSpell(buffs, BSSpellRegistry.FINALE_GUIDE.get());
        addOpeningSpell(buffs, BSSpellRegistry.FAMILIA_CAT_SUMMON.get());
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (!isEsotericSpell(spell) || isDeviceCommandSpell(spell) || hasProvidedBuff(spell)) continue;
            if (EsotericTrialManager.isActive(this) && isTrialPhaseSupport(spell)
                    && spell != BSSpellRegistry.GUARD_BARRIER.get()) continue;
            if (spell instanceof AbstractAuraSpell || spell instanceof AbstractPersistentBarrierSpell) {
                supports.add(spell);
            } else if (providedBuff(spell) != null) {
                buffs.add(spell);
            }
        }
        for (AbstractSpell support : supports) addOpeningSpell(buffs, support);
        if (!EsotericTrialManager.isActive(this)) buffs.add(BSSpellRegistry.ESOTERIC_SHACKLE.get());
        combatOpeningSpells = buffs;
        combatOpeningIndex = 0;
        combatOpeningActive = !buffs.isEmpty();
        spellTimer = 0;
    }

    private void castTrialOpeningSpell(AbstractSpell spell) {
        // Skips null spells and spells whose buff or entity is already present, and casts at max
        // level with no cast time.
        if (spell == null || hasProvidedBuff(spell) || hasActiveSupport(spell)) return;
        spell.onCast(m_9236_(), spell.getMaxLevel(), this, CastSource.MOB, getMagicData());
    }

    private static void addOpeningSpell(List<AbstractSpell> spells, AbstractSpell spell) {
        if (spell != null && !spells.contains(spell)) spells.add(spell);
    }

    private void tickCombatOpening(LivingEntity target) {
        // Waits for the current cast and the timer, then casts the next entry still needed with a
        // 1-tick interval; skipped entries are used up in the same tick. When the queue runs out,
        // aura upkeep starts 40 ticks later.
        if (isCasting() || spellTimer > 0) return;
        while (combatOpeningIndex < combatOpeningSpells.size()) {
            AbstractSpell spell = combatOpeningSpells.get(combatOpeningIndex++);
            if (spell == null || hasProvidedBuff(spell) || (isSupportSpell(spell) && hasActiveSupport(spell))) continue;
            startCombatCast(spell, 1);
            return;
        }
        combatOpeningActive = false;
        combatOpeningSpells = Collections.emptyList();
        combatOpeningIndex = 0;
        auraRefreshTimer = 40;
    }

    private void tickCombatDeadlines(LivingEntity target) {
        // Deadlines stop at 0 and stay there until castComplete resets them for the matching
        // spell. namesisAfterShackleTicks counts down only while positive, so -1 stays idle.
        if (finaleDeadlineTicks > 0) finaleDeadlineTicks--;
        if (majorAttackDeadlineTicks > 0) majorAttackDeadlineTicks--;
        if (cannonDeadlineTicks > 0) cannonDeadlineTicks--;
        if (namesisAfterShackleTicks > 0) namesisAfterShackleTicks--;
        if (EsotericShackleEntity.getBindingChainCount(target) > 0) missingShackleTicks = 0;
        else if (missingShackleTicks < 200) missingShackleTicks++;
    }

    @Nullable private AbstractSpell getForcedCombatSpell(LivingEntity target) {
        // When several are due, the priority is Namesis after a shackle, a missing shackle outside
        // trials, Finale, a coin flip between Laser and Namesis, then Cannon.
        if (namesisAfterShackleTicks == 0) return BSSpellRegistry.NAMESIS_MAGIC.get();
        if (!EsotericTrialManager.isActive(this)
                && missingShackleTicks >= 200
                && EsotericShackleEntity.getBindingChainCount(target) == 0) {
            return BSSpellRegistry.ESOTERIC_SHACKLE.get();
        }
        if (finaleDeadlineTicks <= 0) return BSSpellRegistry.FINALE_MAGIC.get();
        if (majorAttackDeadlineTicks <= 0) return m_217043_().m_188499_()
                ? BSSpellRegistry.LASER_MAGIC.get() : BSSpellRegistry.NAMESIS_MAGIC.get();
        if (cannonDeadlineTicks <= 0) return BSSpellRegistry.CANNON_MAGIC.get();
        return null;
    }

    private void resetDeviceCombatMode() {
        deviceCombatMode = null;
        deviceModeTimer = 0;
        devicePostActionTimer = -1;
    }

    private void tickDeviceCombatMode(LivingEntity target) {
        // Permanent modes switch every 200 ticks. Temporary modes wait until no owned device is
        // deployed or carries a volley effect, then wait 40 more ticks; any busy tick restarts
        // that wait.
        if (deviceCombatMode == null) {
            switchDeviceCombatMode(target);
            return;
        }
        if (deviceCombatMode.temporary) {
            List<AutoDeviceEntity> devices = AutoDeviceHelper.findOwnedDevices(m_9236_(), this);
            boolean busy = devices.stream().anyMatch(device -> device.isDeployed()
                    || device.getEffect(BSMobEffectRegistry.VULCAN_DEVICE.get()) != null
                    || device.getEffect(BSMobEffectRegistry.SUPPRESS_DEVICE.get()) != null);
            if (busy) {
                devicePostActionTimer = -1;
                return;
            }
            if (devicePostActionTimer < 0) devicePostActionTimer = 40;
            if (--devicePostActionTimer <= 0) switchDeviceCombatMode(target);
            return;
        }
        if (--deviceModeTimer <= 0) switchDeviceCombatMode(target);
    }

    private void switchDeviceCombatMode(LivingEntity target) {
        DeviceCombatMode previous = deviceCombatMode;
        DeviceCombatMode[] modes = DeviceCombatMode.values();
        // Rerolls until the mode differs from the previous one; with six modes the loop always
        // ends.
        do {
            deviceCombatMode = modes[m_217043_().m_188503_(modes.length)];
        } while (deviceCombatMode == previous && modes.length > 1);
        int spellLevel = deviceCombatMode.maxSpellLevel();
        devicePostActionTimer = -1;

        // Volley modes clear standing commands and start a volley through BarrierEventHandler. The
        // others set a command with Integer.MAX_VALUE as its last argument and run on the 200-tick
        // timer.
        if (deviceCombatMode == DeviceCombatMode.VULCAN) {
            AutoDeviceHelper.clearCommands(m_9236_(), this);
            BarrierEventHandler.startVulcanDeviceVolley(this, target, spellLevel);
        } else if (deviceCombatMode == DeviceCombatMode.SUPPRESS) {
            AutoDeviceHelper.clearCommands(m_9236_(), this);
            BarrierEventHandler.startSuppressDeviceVolley(this, target, spellLevel);
        } else {
            AutoDeviceHelper.setCommand(m_9236_(), this, deviceCombatMode.effect(), spellLevel, Integer.MAX_VALUE);
            deviceModeTimer = 200;
        }
    }

    private void clearCombatSupport() {
        // Selects auras and barriers owned by this entity within 40 blocks and passes each one to
        // m_146870_.
        m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(40D), entity -> {
            if (entity instanceof AuraEntity aura) {
                return aura.getOwnerUUID().map(m_20148_()::equals).orElse(false);
            }
            if (entity instanceof BarrierEntity barrier) {
                return barrier.getOwnerUUID().map(m_20148_()::equals).orElse(false);
            }
            return false;
        }).forEach(Entity::m_146870_);
    }

    private void maintainPersistentSupport() {
        // Only esoteric aura and persistent barrier spells are maintained.
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (!isEsotericSpell(spell) || (!(spell instanceof AbstractAuraSpell)
                    && !(spell instanceof AbstractPersistentBarrierSpell))) continue;

            String key = spell.getSpellResource().m_135815_();
            List<Entity> activeEntities = m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(32D), entity -> {
                if (entity instanceof AuraEntity auraEntity) {
                    return auraEntity.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                            && auraEntity.getSpellId().equals(key);
                }
                if (entity instanceof BarrierEntity barrierEntity) {
                    return barrierEntity.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                            && barrierEntity.getSpellId().equals(key);
                }
                return false;
            });
            // A spell with no owned entity within 32 blocks and no buff is recast with companions.
            // The search then runs again, so freshly cast entities also get the render visibility
            // below.
            if (activeEntities.isEmpty() && !hasProvidedBuff(spell)) {
                castSupportWithCompanions(spell);
                activeEntities = m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(32D), entity -> {
                    if (entity instanceof AuraEntity auraEntity) {
                        return auraEntity.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                                && auraEntity.getSpellId().equals(key);
                    }
                    if (entity instanceof BarrierEntity barrierEntity) {
                        return barrierEntity.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                                && barrierEntity.getSpellId().equals(key);
                    }
                    return false;
                });
            }
            // Buff-only supports are hidden unless SHOW_BUFF_SUPPORT_AURAS is on; the other
            // barriers are always visible.
            boolean visible = BSCommonConfig.ESOTERIC_SORCERER_SHOW_BUFF_SUPPORT_AURAS.get()
                    || !isBuffOnlySupportSpell(spell);
            for (Entity active : activeEntities) {
                if (active instanceof AuraEntity aura) {
                    aura.setRenderVisible(visible);
                } else if (active instanceof BarrierEntity barrier) {
                    barrier.setRenderVisible(visible);
                }
            }
        }
    }

    private void castSupportWithCompanions(AbstractSpell primary) {
        if (primary == null) return;
        // Casts the primary at max level with no cast time, then its companions in the same way.
        primary.onCast(m_9236_(), primary.getMaxLevel(), this, CastSource.MOB, getMagicData());
        castSupportCompanions(primary);
    }

    private void castSupportCompanions(AbstractSpell primary) {
        for (AbstractSpell companion : selectSupportCompanions(primary)) {
            companion.onCast(m_9236_(), companion.getMaxLevel(), this, CastSource.MOB, getMagicData());
        }
    }

    private void executeInstantTrialPhaseSpell(AbstractSpell spell, int interval) {
        if (spell == null) return;
        // Server only. Holds the cast pose for at least 2 ticks and delays the next cast by at
        // least the interval, without shortening a longer timer.
        if (m_9236_().f_46443_) return;
        castSupportWithCompanions(spell);
        f_19804_.m_135381_(CAST_POSE_TICKS, Math.max(f_19804_.m_135370_(CAST_POSE_TICKS), 2));
        spellTimer = Math.max(spellTimer, Math.max(1, interval));
    }

    private List<AbstractSpell> selectSupportCompanions(AbstractSpell primary) {
        // Picks up to two other esoteric support spells in registry order, skipping the primary
        // and any already active. In trials an unreached phase support passes only on a 1 in 20
        // roll.
        List<AbstractSpell> selected = new ArrayList<>(2);
        for (AbstractSpell candidate : SpellRegistry.getEnabledSpells()) {
            if (candidate == primary || !isEsotericSpell(candidate) || !isSupportSpell(candidate)
                    || hasActiveSupport(candidate) || hasProvidedBuff(candidate)
                    || !allowEarlyTrialPhaseSupport(candidate)) continue;
            selected.add(candidate);
            if (selected.size() >= 2) break;
        }
        return selected;
    }

    private static boolean isBuffOnlySupportSpell(AbstractSpell spell) {
        // Aura spells always count as buff-only; among barriers only these four names do.
        if (spell instanceof AbstractAuraSpell) return true;
        return switch (spell.getSpellResource().m_135815_()) {
            case "gloria_barrier", "ether_barrier", "prayer_barrier", "aspis_soul_barrier" -> true;
            default -> false;
        };
    }

    private void tryCastAgainst(LivingEntity target) {
        // The pool is every esoteric spell that is not a device command and whose buff is not on;
        // trials also drop the shackle and all supports.
        List<AbstractSpell> spells = new ArrayList<>();
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (!isEsotericSpell(spell) || isDeviceCommandSpell(spell) || hasProvidedBuff(spell)) continue;
            spells.add(spell);
        }
        if (EsotericTrialManager.isActive(this)) {
            spells.removeIf(candidate -> candidate instanceof EsotericShackleSpell
                    || isSupportSpell(candidate));
        }
        if (spells.isEmpty()) return;
        // Within 5 of the target, a coin flip narrows the pool to names containing blade, impact
        // or blast. An empty pool casts nothing and leaves spellTimer at 0, so the next tick tries
        // again.
        if (m_20270_(target) <= 5F && m_217043_().m_188499_()) {
            spells.removeIf(candidate -> !candidate.getSpellResource().m_135815_().contains("blade")
                    && !candidate.getSpellResource().m_135815_().contains("impact")
                    && !candidate.getSpellResource().m_135815_().contains("blast"));
        }
        if (spells.isEmpty()) return;
        AbstractSpell spell = spells.get(m_217043_().m_188503_(spells.size()));
        startCombatCast(spell, getCombatSpellInterval(spell));
    }

    private void startCombatCast(AbstractSpell spell, int interval) {
        // Ignored while already casting. In trials a positive warning length from
        // EsotericTrialManager defers the cast and holds the pose for that many ticks.
        if (spell == null || isCasting()) return;
        if (EsotericTrialManager.isActive(this)) {
            int warning = EsotericTrialManager.beginSpellWarning(this, spell);
            if (warning > 0) {
                trialPendingSpell = spell;
                trialWarningTicks = warning;
                f_19804_.m_135381_(CAST_POSE_TICKS, warning);
                return;
            }
        }
        initiateCombatCast(spell, interval);
    }

    private void initiateCombatCast(AbstractSpell spell, int interval) {
        selectedSpell = spell;
        // Companions for support spells are chosen now and cast in castComplete. The cast uses the
        // higher of min and max level, and the stored interval is at least 1.
        pendingSupportCompanions = isSupportSpell(spell)
                ? selectSupportCompanions(spell)
                : Collections.emptyList();
        int level = Math.max(spell.getMinLevel(), spell.getMaxLevel());
        if (!this.f_20911_) m_6674_(InteractionHand.MAIN_HAND);
        pendingSpellInterval = Math.max(1, interval);
        initiateCastSpell(spell, level);
    }

    private static boolean isEsotericSpell(AbstractSpell spell) {
        // Matches either the esoteric_spell namespace or the barrier school id.
        return spell != null
                && ("esoteric_spell".equals(spell.getSpellResource().m_135827_())
                || spell.getSchoolType() != null
                && BSSchoolRegistry.BARRIER_RESOURCE.equals(spell.getSchoolType().getId()));
    }

    private static boolean isDeviceCommandSpell(AbstractSpell spell) {
        return switch (spell.getSpellResource().m_135815_()) {
            case "auto_device", "missile_device", "chase_device", "counter_device", "vulcan_device",
                 "suppress_device", "array_device" -> true;
            default -> false;
        };
    }

    private static boolean isSupportSpell(AbstractSpell spell) {
        // Any aura, persistent barrier or spell listed in providedBuff counts as support.
        return spell instanceof AbstractAuraSpell
                || spell instanceof AbstractPersistentBarrierSpell
                || providedBuff(spell) != null;
    }

    private boolean hasActiveSupport(AbstractSpell spell) {
        // A support counts as active if its buff is on or if an owned aura or barrier with the
        // same spell id is within 40 blocks.
        if (hasProvidedBuff(spell)) return true;
        String key = spell.getSpellResource().m_135815_();
        return !m_9236_().m_6443_(Entity.class, m_20191_().m_82400_(40D), entity -> {
            if (entity instanceof AuraEntity aura) {
                return aura.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                        && aura.getSpellId().equals(key);
            }
            if (entity instanceof BarrierEntity barrier) {
                return barrier.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                        && barrier.getSpellId().equals(key);
            }
            return false;
        }).isEmpty();
    }

    @Nullable private AbstractSpell nextMissingTrialSupport() {
        // Returns the first missing esoteric support in registry order that passes
        // allowEarlyTrialPhaseSupport, or null when none does.
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (isEsotericSpell(spell) && isSupportSpell(spell) && !hasActiveSupport(spell)) {
                if (!allowEarlyTrialPhaseSupport(spell)) continue;
                return spell;
            }
        }
        return null;
    }

    private boolean allowEarlyTrialPhaseSupport(AbstractSpell spell) {
        // Supports outside trials and non-phase supports always pass. A phase support whose phase
        // has fired passes; otherwise it needs a 1 in 20 roll.
        if (!EsotericTrialManager.isActive(this) || !isTrialPhaseSupport(spell)) return true;
        if (phaseTriggeredForSpell(spell)) return true;
        return m_217043_().m_188503_(20) == 0;
    }

    private static boolean isTrialPhaseSupport(AbstractSpell spell) {
        return switch (spell.getSpellResource().m_135815_()) {
            case "bless_barrier", "guard_barrier", "finale_stone_barrier", "resurrection" -> true;
            default -> false;
        };
    }

    private boolean phaseTriggeredForSpell(AbstractSpell spell) {
        // The bits match those set by getTrialPhaseSpell; spells with no bit always count as
        // triggered.
        int mask = switch (spell.getSpellResource().m_135815_()) {
            case "bless_barrier" -> 1;
            case "guard_barrier" -> 2;
            case "finale_stone_barrier" -> 4;
            case "resurrection" -> 8;
            default -> 0;
        };
        return mask == 0 || (trialPhaseMask & mask) != 0;
    }

    @Nullable private AbstractSpell getTrialPhaseSpell() {
        // Thresholds are checked in order and at most one spell is returned per call, so health
        // crossing several thresholds at once releases them on successive ticks. At ratio 0.35
        // with no bits set, Bless, Guard and Finale Stone come out on three ticks. The divisor is
        // at least 1.
        float ratio = m_21223_() / Math.max(1F, m_21233_());
        if (ratio <= 0.80F && (trialPhaseMask & 1) == 0) {
            trialPhaseMask |= 1;
            return BSSpellRegistry.BLESS_BARRIER.get();
        }
        if (ratio <= 0.60F && (trialPhaseMask & 2) == 0) {
            trialPhaseMask |= 2;
            return BSSpellRegistry.GUARD_BARRIER.get();
        }
        if (ratio <= 0.40F && (trialPhaseMask & 4) == 0) {
            trialPhaseMask |= 4;
            return BSSpellRegistry.FINALE_STONE_BARRIER.get();
        }
        if (ratio <= 0.20F && (trialPhaseMask & 8) == 0) {
            trialPhaseMask |= 8;
            return BSSpellRegistry.RESURRECTION.get();
        }
        return null;
    }

    private boolean hasProvidedBuff(AbstractSpell spell) {
        MobEffect effect = providedBuff(spell);
        return effect != null && m_21023_(effect);
    }

    @Nullable private static MobEffect providedBuff(AbstractSpell spell) {
        // Maps spell paths to the effect each gives its caster; unmapped spells return null and
        // count as not giving a buff. health_aura and mana_aura share ENERGY_AURA, so either
        // effect marks both spells as present.
        return switch (spell.getSpellResource().m_135815_()) {
            case "cast_barrier" -> MobEffectRegistry.HASTENED.get();
            case "maximizer_change_barrier" -> BSMobEffectRegistry.FULL_MANA.get();
            case "gloria_barrier" -> BSMobEffectRegistry.GLORIA.get();
            case "ether_barrier" -> BSMobEffectRegistry.ETHER.get();
            case "prayer_barrier" -> BSMobEffectRegistry.PRAYER.get();
            case "aspis_soul_barrier" -> BSMobEffectRegistry.ASPIS_SOUL.get();
            case "brave_aura" -> BSMobEffectRegistry.BRAVE.get();
            case "cycle_aura" -> BSMobEffectRegistry.CYCLE.get();
            case "quick_motion_aura" -> BSMobEffectRegistry.QUICK_MOTION.get();
            case "barrier_aura" -> BSMobEffectRegistry.PROTECTION.get();
            case "health_aura", "mana_aura" -> BSMobEffectRegistry.ENERGY_AURA.get();
            case "familia_research" -> BSMobEffectRegistry.MAGIC_CIRCUIT.get();
            case "familia_symphony" -> BSMobEffectRegistry.FAMILIA_SYMPHONY.get();
            case "finale_guide" -> BSMobEffectRegistry.GUIDE.get();
            case "finale_mana_regan" -> BSMobEffectRegistry.MANA_FEEDBACK.get();
            case "finale_stone_barrier" -> BSMobEffectRegistry.STONE_SKIN.get();
            case "limit_break" -> BSMobEffectRegistry.LIMIT_BREAK.get();
            case "spell_calibration" -> BSMobEffectRegistry.SPELL_CALIBRATION.get();
            case "flowing_barrier" -> BSMobEffectRegistry.FLOWING_BARRIER.get();
            case "magic_blade_conversion" -> BSMobEffectRegistry.MAGIC_BLADE_CONVERSION.get();
            case "magic_blade_enchanting" -> BSMobEffectRegistry.MAGIC_BLADE_ENCHANTING.get();
            case "magic_blade_absorb" -> BSMobEffectRegistry.MAGIC_BLADE_ABSORB.get();
            case "echanted_spell" -> BSMobEffectRegistry.ECHANTED_SPELL.get();
            case "magic_skin" -> BSMobEffectRegistry.MAGIC_SKIN.get();
            case "dual_bringer" -> BSMobEffectRegistry.DUAL_BRINGER.get();
            case "mana_resonance" -> BSMobEffectRegistry.MANA_RESONANCE.get();
            case "qadal_magic" -> BSMobEffectRegistry.QADAL.get();
            case "resurrection" -> BSMobEffectRegistry.RESURRECTION.get();
            default -> null;
        };
    }

    /**
     * Four permanent command modes and two temporary volley modes; temporary modes end when their
     * volley finishes instead of on a timer.
     */
    private enum DeviceCombatMode {
        MISSILE(false), CHASE(false), COUNTER(false), ARRAY(false),
        VULCAN(true), SUPPRESS(true);

        private final boolean temporary;

        DeviceCombatMode(boolean temporary) {
            this.temporary = temporary;
        }

        private MobEffect effect() {
            return switch (this) {
                case MISSILE -> BSMobEffectRegistry.MISSILE_DEVICE.get();
                case CHASE -> BSMobEffectRegistry.CHASE_DEVICE.get();
                case COUNTER -> BSMobEffectRegistry.COUNTER_DEVICE.get();
                case ARRAY -> BSMobEffectRegistry.ARRAY_DEVICE.get();
                case VULCAN -> BSMobEffectRegistry.VULCAN_DEVICE.get();
                case SUPPRESS -> BSMobEffectRegistry.SUPPRESS_DEVICE.get();
            };
        }

        private int maxSpellLevel() {
            // Each mode runs at the max level of its matching device spell.
            return switch (this) {
                case MISSILE -> BSSpellRegistry.MISSILE_DEVICE.get().getMaxLevel();
                case CHASE -> BSSpellRegistry.CHASE_DEVICE.get().getMaxLevel();
                case COUNTER -> BSSpellRegistry.COUNTER_DEVICE.get().getMaxLevel();
                case ARRAY -> BSSpellRegistry.ARRAY_DEVICE.get().getMaxLevel();
                case VULCAN -> BSSpellRegistry.VULCAN_DEVICE.get().getMaxLevel();
                case SUPPRESS -> BSSpellRegistry.SUPPRESS_DEVICE.get().getMaxLevel();
            };
        }
    }

    private void keepCombatDistance(LivingEntity target) {
        // In trials the entity backs away from the nearest living entity within 8 blocks, or from
        // the target when there is none.
        LivingEntity retreatFrom = target;
        if (EsotericTrialManager.isActive(this)) {
            retreatFrom = m_9236_()
                    .m_6443_(LivingEntity.class, m_20191_().m_82400_(8.0),
                            entity -> entity != this && entity.m_6084_())
                    .stream()
                    .min(Comparator.comparingDouble(this::m_20280_))
                    .orElse(target);
        }
        double distance = m_20270_(retreatFrom);
        // At 8 or more it only stops. Under 4, a 1 in 10 roll tries a teleport up to 8 behind the
        // target. Otherwise it is pushed horizontally away at the higher of 0.08 and 0.9 times
        // f_22279_.
        if (distance >= 8D) {
            m_21573_().m_26573_();
            return;
        }
        if (distance < 4D && m_217043_().m_188503_(10) == 0
                && setTeleportLocationBehindTarget(8)) {
            return;
        }
        m_21573_().m_26573_();
        Vec3 away = m_20182_().m_82546_(retreatFrom.m_20182_());
        // When both positions coincide, the push goes along +X instead of normalizing a zero
        // vector.
        if (away.m_82556_() < 0.001D) away = new Vec3(1D, 0D, 0D);
        away = new Vec3(away.f_82479_, 0D, away.f_82481_).m_82541_();
        Vec3 movement = m_20184_();
        double speed = Math.max(0.08D, m_21133_(Attributes.f_22279_) * 0.9D);
        m_20334_(away.f_82479_ * speed, movement.f_82480_, away.f_82481_ * speed);
        f_19812_ = true;
        // Yaw turns 35 percent of the way toward the target each tick, even when the retreat is
        // from another entity.
        float targetYaw = (float) (Mth.m_14136_(
                target.m_20189_() - m_20189_(),
                target.m_20185_() - m_20185_()) * 57.295776) - 90F;
        float yaw = Mth.m_14189_(0.35F, m_146908_(), targetYaw);
        m_146922_(yaw);
        m_5618_(yaw);
    }

    private void faceCombatTarget(LivingEntity target) {
        m_21563_().m_24960_(target, 30f, 30f);
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        // Body yaw is skipped when the squared horizontal distance is at most 1.0E-4, where no
        // direction exists. It moves 20 percent toward the target per tick.
        if (dx * dx + dz * dz > 1.0E-4D) {
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.295776) - 90F;
            m_5616_(yaw);
            m_5618_(Mth.m_14189_(0.2F, f_20883_, yaw));
        }
    }

    public boolean isShowingCastPose() {
        return f_19804_.m_135370_(CAST_POSE_TICKS) > 0 || isCasting();
    }

    @Override
    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        AttributeInstance castReduction = m_21051_(AttributeRegistry.CAST_TIME_REDUCTION.get());
        // In trials, support casts have their remaining cast time halved by a modifier present
        // only during super.initiateCastSpell. With reduction 0.4, 0.6 of the time is left; 1 -
        // 0.6 × 0.5 = 0.7, so the modifier adds 0.3. The current value is clamped to 0.999 first.
        boolean acceleratedSupport = EsotericTrialManager.isActive(this)
                && isSupportSpell(spell)
                && castReduction != null;
        if (acceleratedSupport) {
            castReduction.m_22120_(TRIAL_SUPPORT_CAST_MODIFIER);
            double current = Mth.m_14008_(castReduction.m_22135_(), 0D, 0.999D);
            double doubledSpeedReduction = 1D - (1D - current) * 0.5D;
            castReduction.m_22118_(new AttributeModifier(TRIAL_SUPPORT_CAST_MODIFIER,
                    "Esoteric trial support cast speed",
                    doubledSpeedReduction - current,
                    AttributeModifier.Operation.ADDITION));
        }
        super.initiateCastSpell(spell, spellLevel);
        if (acceleratedSupport) castReduction.m_22120_(TRIAL_SUPPORT_CAST_MODIFIER);
        // Server-side casts that started hold the pose for at least 10 ticks.
        if (!m_9236_().f_46443_ && isCasting()) {
            f_19804_.m_135381_(CAST_POSE_TICKS, Math.max(f_19804_.m_135370_(CAST_POSE_TICKS), 10));
        }
    }

    @Override
    public void cancelCast() {
        super.cancelCast();
        pendingSupportCompanions = Collections.emptyList();
        if (!m_9236_().f_46443_) f_19804_.m_135381_(CAST_POSE_TICKS, 0);
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Melee is refused while casting. With ZERO_IFRAMES, the target's f_19802_ is set to 0
        // both before and after the hit.
        if (isCasting()) return false;
        LivingEntity meleeTarget = target instanceof LivingEntity living ? living : null;
        boolean zeroTargetInvulnerability = BSCommonConfig.ESOTERIC_SORCERER_ZERO_IFRAMES.get() && meleeTarget != null;
        if (zeroTargetInvulnerability) meleeTarget.f_19802_ = 0;
        boolean result = super.m_7327_(target);
        if (zeroTargetInvulnerability) meleeTarget.f_19802_ = 0;
        return result;
    }

    @Override
    public void castComplete() {
        // selectedSpell and the companions are read before super.castComplete runs. The next cast
        // then waits pendingSpellInterval ticks.
        AbstractSpell completed = selectedSpell;
        List<AbstractSpell> companions = pendingSupportCompanions;
        pendingSupportCompanions = Collections.emptyList();
        super.castComplete();
        spellTimer = Math.max(1, pendingSpellInterval);
        boolean doubleSupportBatch = EsotericTrialManager.isActive(this)
                && completed != null
                && trialDoubleSupportDuration
                && isSupportSpell(completed);
        if (EsotericTrialManager.isActive(this) && completed != null) {
            if (doubleSupportBatch) {
                doubleTrialSupportDuration(completed);
                trialDoubleSupportDuration = false;
            } else if (!isSupportSpell(completed)) {
                trialSupportPending = nextMissingTrialSupport() != null;
                if (trialSupportPending) spellTimer = 0;
            }
        }
        // Companions are cast only after the support finishes, and they share the doubled duration
        // when the batch is flagged.
        if (completed != null && isSupportSpell(completed)) {
            for (AbstractSpell companion : companions) {
                companion.onCast(m_9236_(), companion.getMaxLevel(), this, CastSource.MOB, getMagicData());
                if (doubleSupportBatch) doubleTrialSupportDuration(companion);
            }
        }
        // Cannon fires its beam with 100F when it completes. Laser starts a burst of 9 more shots
        // in trials, or shot count minus one outside trials.
        if (completed instanceof CannonMagicSpell) {
            CannonMagicSpell.fireBeam(m_9236_(), this, completed.getMaxLevel(), 100F, false);
            cannonDeadlineTicks = 1000;
        } else if (completed instanceof LaserMagicSpell laser) {
            laserBurstLevel = completed.getMaxLevel();
            laserBurstRemaining = EsotericTrialManager.isActive(this) ? 9 : Math.max(0, LaserMagicSpell.getShotCount(laserBurstLevel) - 1);
            laserBurstAiming = false;
            laserBurstTimer = getLaserBurstInterval();
            majorAttackDeadlineTicks = 600;
        } else if (completed instanceof NamesisMagicSpell) {
            if (NamesisMagicSpell.isActive(this)) NamesisMagicSpell.addStateLevels(this, 100);
            majorAttackDeadlineTicks = 600;
            namesisAfterShackleTicks = -1;
        } else if (completed instanceof EsotericShackleSpell) {
            missingShackleTicks = 0;
            namesisAfterShackleTicks = 100;
            if (EsotericTrialManager.isActive(this)) spellTimer += 40;
        } else if (completed instanceof FinaleMagicSpell) {
            finaleDeadlineTicks = 400;
        }
    }

    private void doubleTrialSupportDuration(AbstractSpell spell) {
        // Re-applies the provided effect with its duration doubled (at least 1) and its other
        // settings copied. It then doubles owned auras and barriers of the same spell within 40
        // blocks.
        MobEffect effect = providedBuff(spell);
        MobEffectInstance current = effect == null ? null : m_21124_(effect);
        if (current != null) {
            m_7292_(new MobEffectInstance(effect,
                    Math.max(1, current.m_19557_() * 2), current.m_19564_(),
                    current.m_19571_(), current.m_19572_(), current.m_19575_()));
        }
        String key = spell.getSpellResource().m_135815_();
        for (Entity entity : m_9236_().m_45976_(Entity.class, m_20191_().m_82400_(40D))) {
            if (entity instanceof AuraEntity aura
                    && aura.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                    && aura.getSpellId().equals(key)) {
                aura.multiplyDuration(2);
            } else if (entity instanceof BarrierEntity barrier
                    && barrier.getOwnerUUID().map(m_20148_()::equals).orElse(false)
                    && barrier.getSpellId().equals(key)) {
                barrier.multiplyDuration(2);
            }
        }
    }

    private int getSpellInterval() {
        // Trials use the manager's interval. Otherwise the origin interval applies, chosen by tag
        // or an equipped zeroing ring, then the inolia interval, then the default.
        if (EsotericTrialManager.isActive(this)) return EsotericTrialManager.trialInterval(this);
        if (getPersistentData().m_128461_("EsotericRing").equals("origin")
                || RisingInoliaRingHelper.isZeroingEquipped(this)) {
            return BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_INTERVAL.get();
        }
        if (getPersistentData().m_128461_("EsotericRing").equals("inolia")) {
            return BSCommonConfig.ESOTERIC_SORCERER_INOLIA_INTERVAL.get();
        }
        return BSCommonConfig.ESOTERIC_SORCERER_SPELL_INTERVAL.get();
    }

    private int getCombatSpellInterval(AbstractSpell spell) {
        // Outside trials any spell whose path contains laser halves the interval, so 40 becomes
        // 20, never below 1.
        int interval = getSpellInterval();
        if (!EsotericTrialManager.isActive(this) && spell != null
                && spell.getSpellResource().m_135815_().contains("laser")) {
            interval = Math.max(1, interval / 2);
        }
        return interval;
    }

    private int getLaserBurstInterval() {
        // Trials use two thirds of the interval, so 30 becomes 20; otherwise half, so 30 becomes
        // 15; never below 1.
        if (EsotericTrialManager.isActive(this)) {
            return Math.max(1, getSpellInterval() * 2 / 3);
        }
        return Math.max(1, getSpellInterval() / 2);
    }

    private boolean noNearbyHostile() {
        // A hostile is a living non-ally within 16 that is an Enemy or a Mob with a target.
        return m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(16D),
                entity -> entity != this && entity.m_6084_()
                        && !BSSpellUtils.isBarrierAlly(this, entity, true)
                        && (entity instanceof Enemy || entity instanceof Mob mob && mob.m_5448_() != null))
                .isEmpty();
    }

    private void healNearbyPlayers() {
        for (Player player : m_9236_().m_45976_(Player.class, m_20191_().m_82400_(16D))) {
            if (player.m_6084_()) player.m_5634_(4F);
        }
    }

    private void cleanseEffects() {
        // Keeps beneficial minecraft and irons_spellbooks effects and every esoteric_spell effect
        // whatever its category. All others, including effects without a registry id, are removed
        // after iteration.
        List<MobEffect> remove = new ArrayList<>();
        for (MobEffectInstance effect : m_21220_()) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
            boolean allowed = effect.m_19544_().m_19483_() == MobEffectCategory.BENEFICIAL
                    && id != null
                    && ("minecraft".equals(id.m_135827_()) || "irons_spellbooks".equals(id.m_135827_()));
            if (!allowed && (id == null || !"esoteric_spell".equals(id.m_135827_()))) {
                remove.add(effect.m_19544_());
            }
        }
        for (MobEffect effect : remove) m_21195_(effect);
    }

    private void maintainVitalState() {
        // Outside trials, with a valid seal, raises base health, the vital value and the dying
        // value to m_21233_ on each AI tick. super.m_21153_ skips the override's filter.
        if (EsotericTrialManager.isActive(this)) return;
        if (!hasVitalProtection()) return;
        ensureVitalSeal();
        if (!validateVitalSeal()) return;
        float max = this.m_21233_();
        if (m_21223_() < max) super.m_21153_(max);
        if (getCustomHealth() < max) setCustomHealth(max);
        if (getDeadOrDyingData() < max) setDeadOrDyingData(max);
    }

    private boolean validateVitalSeal() {
        // Valid only when the stored array has SEAL_WORDS longs, equals the in-memory seal, and
        // its stored check matches. With no in-memory seal it is always invalid.
        long[] saved = getPersistentData().m_128467_(SEAL_TAG);
        if (saved.length != SEAL_WORDS) return false;
        if (vitalSeal == null || !Arrays.equals(vitalSeal, saved)) return false;
        return getPersistentData().m_128454_(SEAL_CHECK_TAG) == calculateVitalSealCheck(saved);
    }

    // Mixes the entity UUID with the seal words so a copied seal fails on another entity
    private long calculateVitalSealCheck(long[] words) {
        long check = m_20148_().getMostSignificantBits()
                ^ m_20148_().getLeastSignificantBits();
        for (int i = 0; i < words.length; i++) {
            check = Long.rotateLeft(check
                    ^ words[i]
                    ^ (0x9E3779B97F4A7C15L * (i + 1L)), 11);
        }
        return check;
    }

    private boolean hasVitalProtection() {
        // Any one of these five config flags turns on the seal.
        return BSCommonConfig.ESOTERIC_SORCERER_INVULNERABLE.get()
                || BSCommonConfig.ESOTERIC_SORCERER_INOLIA_RING.get()
                || BSCommonConfig.ESOTERIC_SORCERER_ORIGIN_RING.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_INOLIA.get()
                || BSCommonConfig.ESOTERIC_SORCERER_STRONG_ORIGIN.get();
    }

    private boolean isVitalSealed() {
        // Same as a valid configured seal, except that a raised allowKillHealthWrite switches it
        // off.
        return !allowKillHealthWrite
                && hasVitalProtection()
                && validateVitalSeal();
    }

    private void logSealBlocked(String layer, String detail) {
        // The first blocked attempt logs up to 12 stack frames outside java., jdk. and the mod's
        // own packages; later attempts log a single line.
        if (!BSCommonConfig.ESOTERIC_SORCERER_DEFENSE_LOGGING.get()) return;
        if (sealBypassStackLogged) {
            logDefense(layer, "始源封印拦截直杀: " + detail, null, 0);
            return;
        }
        sealBypassStackLogged = true;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder chain = new StringBuilder();
        int kept = 0;
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (className.startsWith("java.") || className.startsWith("jdk.") || className.startsWith("com.zaldator")) {
                continue;
            }
            chain.append("\n    at ").append(element);
            if (++kept >= 12) break;
        }
        LOGGER.info("[EsotericSorcerer] {} | 始源封印拦截直杀: {} | 调用链:{}", layer, detail, chain);
    }

    public float filterProtectedHealthWrite(float requestedHealth) {
        // Returns the health that may actually be written. Requests pass unchanged during
        // construction, while loading, during permitted kills and on the client. Outside trials a
        // valid seal refuses any decrease.
        if (!fullyConstructed || loadingFromSave || allowKillHealthWrite || m_9236_().f_46443_) return requestedHealth;
        float current = getCustomHealth();
        if (!EsotericTrialManager.isActive(this) && hasVitalProtection() && validateVitalSeal()
                && requestedHealth < current) {
            logDefense("filterProtectedHealthWrite", "始源封印拦截扣血写入: " + requestedHealth + " -> 保持 " + current, null, current - requestedHealth);
            return current;
        }
        // A decrease is first limited by the cap and then stopped at the first gate it crosses.
        // With max 1000, current 850, request 500 and cap 400, the cap gives 500, which crosses
        // the 80 percent gate at 800, so 800 is returned. In trials each gate holds once and
        // results never fall below 2.
        if (!(requestedHealth >= current) && BSCommonConfig.ESOTERIC_SORCERER_DAMAGE_CAP_ENABLED.get()) {
            float maxLoss = getConfiguredDamageCap();
            float filtered = Math.max(requestedHealth, current - Math.max(0F, maxLoss));
            float[] gates = new float[]{0.80F, 0.60F, 0.40F, 0.20F};
            boolean trial = EsotericTrialManager.isActive(this);
            // Damage crossing a health gate stops at the gate; in trials each gate only holds once
            for (int i = 0; i < gates.length; i++) {
                float gate = m_21233_() * gates[i];
                if (current > gate && filtered < gate
                        && (!trial || (consumedTrialGates & (1 << i)) == 0)) {
                    if (trial) consumedTrialGates |= 1 << i;
                    filtered = gate;
                    break;
                }
            }
            if (filtered < requestedHealth) {
                logDefense("filterProtectedHealthWrite", "限伤/阶段门过滤: " + requestedHealth + " -> " + filtered, null, requestedHealth - filtered);
            }
            if (EsotericTrialManager.isActive(this)) {
                filtered = Math.max(2F, filtered);
            }
            return filtered;
        }
        if (EsotericTrialManager.isActive(this)) {
            return Math.max(2F, requestedHealth);
        }
        return requestedHealth;
    }

    @Override
    public void m_21153_(float health) {
        // Before construction finishes the value is parked for the constructor, and while loading
        // it goes to super unchanged.
        if (!fullyConstructed && !loadingFromSave) {
            pendingConstructionHealth = health;
            hasPendingConstructionHealth = true;
            return;
        }
        if (loadingFromSave) {
            super.m_21153_(health);
            return;
        }
        // Only increases are written, clamped to getConfiguredMaxHealth, to both vaults; decreases
        // are logged and dropped, since damage reaches the vaults through m_6475_ and
        // applyUnsafeHealthDamage.
        float filtered = filterProtectedHealthWrite(health);
        float current = getCustomHealth();
        if (health < current) {
            logDefense("setHealth", "收到扣血写入: " + current + " -> 请求 " + health + " -> 过滤后 " + filtered, null, current - health);
        }
        if (filtered > current) {
            filtered = Math.min(filtered, getConfiguredMaxHealth());
            setCustomHealth(filtered);
            setDeadOrDyingData(filtered);
        }
    }

    public boolean applyUnsafeHealthDamage(DamageSource source, float amount) {
        // Server only and positive amounts only. Health comes straight out of both vaults,
        // skipping cap, gates and seal, but the independent window is still honored.
        if (m_9236_().f_46443_ || amount <= 0F) return false;
        if (isProtectedByIndependentInvulnerability(source)) {
            logDefense("applyUnsafeHealthDamage", "拦截: 独立无敌帧", source, amount);
            return false;
        }
        float current = getCustomHealth();
        if (current <= 0F) return false;
        float next = Math.max(0F, current - amount);
        writeVital(next);
        writeDying(next);
        logDefense("applyUnsafeHealthDamage", "始源强制伤害: " + current + " -> " + next, source, amount);
        // Zeroes f_19802_, restarts the window and passes the living source entity to m_6703_. At
        // zero, m_6667_ runs with allowKillHealthWrite raised so the seal lets the death through;
        // the previous flag is restored even if that throws.
        this.f_19802_ = 0;
        startIndependentInvulnerability();
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (next <= 0F && !m_213877_()) {
            boolean old = allowKillHealthWrite;
            allowKillHealthWrite = true;
            try {
                m_6667_(source);
            } finally {
                allowKillHealthWrite = old;
            }
        }
        return true;
    }

    @Override
    public boolean m_21224_() {
        resetFinaleDelta();
        // A valid seal reports not dead unless a kill is permitted; otherwise death means the
        // dying value is 0 or less. The first-time log uses f_20919_ == 0.
        if (!allowKillHealthWrite && hasVitalProtection()
                && validateVitalSeal()) {
            return false;
        }
        boolean dead = getDeadOrDyingData() <= 0F;
        if (dead && this.f_20919_ == 0) {
            logDefense("isDeadOrDying", "死亡判定首次触发: deadOrDying=" + getDeadOrDyingData(), null, 0);
        }
        return dead;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isEntranceActive()) return false;
        // Kill damage removes the entity unless it is sealed; the client runs no seal check and
        // relies on config alone.
        if (isKillDamage(source)) {
            boolean sealed = m_9236_().f_46443_
                    ? !allowKillHealthWrite && hasVitalProtection()
                    : isVitalSealed();
            if (sealed) {
                logSealBlocked("hurt", "kill 伤害 src=" + source.m_19385_());
                return false;
            }
            logDefense("hurt", "kill 伤害 -> 移除", source, amount);
            removeByKillCommand();
            return true;
        }
        if (isProtectedByIndependentInvulnerability(source)) {
            logDefense("hurt", "拦截: 独立无敌帧", source, amount);
            return false;
        }
        Entity attacker = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        if (EsotericTrialManager.isActive(this)) {
            if (BSCommonConfig.ESOTERIC_SORCERER_TRIAL_GUARANTEED_COUNTERATTACK.get()
                    && EsotericTrialManager.isTrialDamageAllowed(this, attacker)) {
                ServerPlayer trialPlayer = EsotericTrialManager.getTrialPlayer(this);
                if (trialPlayer != null) m_6710_(trialPlayer);
            }
            if (!EsotericTrialManager.isTrialDamageAllowed(this, attacker)) {
                logDefense("hurt", "拦截: 试炼伤害不允许", source, amount);
                return false;
            }
            // Trial damage shrinks to what the filter allows: with current 850 and amount 400 the
            // filter returns 800, so only 50 reaches super, and a result of 0 is refused.
            float filteredHealth = filterProtectedHealthWrite(getCustomHealth() - amount);
            amount = Math.min(amount, Math.max(0F, getCustomHealth() - filteredHealth));
            if (amount <= 0F) {
                logDefense("hurt", "拦截: 试炼限伤后为0", source, amount);
                return false;
            }
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) startIndependentInvulnerability();
            logDefense("hurt", "试炼放行: " + (hurt ? "扣血" : "未扣血"), source, amount);
            return hurt;
        }
        // Outside trials any living damage source becomes the target, and player-aligned ones only
        // with COUNTERATTACK_ALLIES. Retargeting comes before the seal check, so a sealed entity
        // still turns on it.
        if (BSCommonConfig.ESOTERIC_SORCERER_COUNTERATTACK.get()
                && attacker instanceof LivingEntity living
                && (BSCommonConfig.ESOTERIC_SORCERER_COUNTERATTACK_ALLIES.get()
                || !isPlayerAligned(attacker))) {
            m_6710_(living);
        }
        if (hasVitalProtection() && validateVitalSeal()) {
            logDefense("hurt", "拦截: 始源封印(完全无敌)", source, amount);
            return false;
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt) startIndependentInvulnerability();
        logDefense("hurt", "放行: " + (hurt ? "扣血" : "未扣血"), source, amount);
        return hurt;
    }

    private static boolean isPlayerAligned(Entity entity) {
        // Players count, as do owned entities with a player owner and magic summons with a player
        // summoner.
        if (entity instanceof Player) return true;
        if (entity instanceof OwnableEntity ownable && ownable.m_269323_() instanceof Player) return true;
        return entity instanceof IMagicSummon summon && summon.getSummoner() instanceof Player;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_6667_(DamageSource source) {
        // Kill damage becomes removal through removeByKillCommand unless sealed; other deaths are
        // refused while the seal is valid and no kill is permitted.
        if (isKillDamage(source)) {
            if (isVitalSealed()) {
                logSealBlocked("die", "kill 伤害 src=" + source.m_19385_());
                return;
            }
            logDefense("die", "kill 伤害 -> 移除", source, 0);
            removeByKillCommand();
            return;
        }
        if (!allowKillHealthWrite && hasVitalProtection()
                && validateVitalSeal()) {
            logDefense("die", "始源封印拦截死亡", source, 0);
            return;
        }
        logDefense("die", "放行死亡", source, 0);
        super.m_6667_(source);
    }

    @Override
    public void m_6074_() {
        // Uses the same seal test as kill damage in m_6469_; an unsealed entity is removed through
        // removeByKillCommand instead of going through normal death.
        boolean sealed = m_9236_().f_46443_
                ? !allowKillHealthWrite && hasVitalProtection()
                : isVitalSealed();
        if (sealed) {
            logSealBlocked("kill", "kill() 直杀调用");
            return;
        }
        removeByKillCommand();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        boolean sealed = m_9236_().f_46443_
                ? !allowKillHealthWrite && hasVitalProtection()
                : isVitalSealed();
        // Sealed entities refuse KILLED and DISCARDED removal; every other removal reason passes.
        if (sealed
                && (reason == Entity.RemovalReason.KILLED
                || reason == Entity.RemovalReason.DISCARDED)) {
            logSealBlocked("remove", "reason=" + reason);
            return;
        }
        super.m_142687_(reason);
    }

    private void removeByKillCommand() {
        // Raises allowKillHealthWrite so that the seal checks in the removal overrides pass. On
        // the server it first recalls devices, clears owned support and clears the trading player.
        // The flag ends at false, not at its earlier value.
        if (m_213877_()) return;
        allowKillHealthWrite = true;
        try {
            if (!m_9236_().f_46443_) {
                AutoDeviceHelper.recallAll(m_9236_(), this);
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    AutoDeviceHelper.findOwnedOriginDevices(serverLevel, this).forEach(Entity::m_146870_);
                }
                clearCombatSupport();
                m_7189_(null);
            }
            m_146870_();
        } finally {
            allowKillHealthWrite = false;
        }
    }

    public void discardAfterTrial() {
        // Removes without the cleanup done by removeByKillCommand and puts the flag back to its
        // previous value.
        if (m_213877_()) return;
        boolean previous = allowKillHealthWrite;
        allowKillHealthWrite = true;
        try {
            m_146870_();
        } finally {
            allowKillHealthWrite = previous;
        }
    }

    private static boolean isKillDamage(DamageSource source) {
        // Matches the kill damage type or the genericKill or kill message ids.
        if (source.m_276093_(DamageTypes.f_286979_)) return true;
        String messageId = source.m_19385_();
        return "genericKill".equals(messageId) || "kill".equals(messageId);
    }

    @Override
    public boolean m_7341_(Entity vehicle) {
        // Refuses boats and minecarts; other vehicles follow super.
        if (vehicle instanceof Boat || vehicle instanceof AbstractMinecart) return false;
        return super.m_7341_(vehicle);
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // An orphaned entrance is ended first, and during a running entrance interaction passes.
        if (!m_9236_().f_46443_ && isEntranceActive() && !EsotericTrialManager.isActive(this)) {
            endTrial();
        }
        if (isEntranceActive()) return InteractionResult.PASS;
        if (!m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
                && EsotericTrialManager.tryInteract(serverPlayer, this, player.m_21120_(hand))) {
            return InteractionResult.CONSUME;
        }
        // When the trial manager does not consume the interaction, the main hand opens trading if
        // it is enabled and no trial or dialogue is active. The result comes from m_19078_ with
        // the client flag.
        if (hand == InteractionHand.MAIN_HAND && BSCommonConfig.ESOTERIC_SORCERER_TRADING_ENABLED.get()
                && !EsotericTrialManager.isActive(this)
                && (!(player instanceof ServerPlayer dialoguePlayer)
                || !EsotericTrialManager.isDialogueActive(dialoguePlayer))) {
            if (!m_9236_().f_46443_ && player instanceof ServerPlayer tradingServerPlayer) {
                m_7189_(tradingServerPlayer);
                m_45301_(tradingServerPlayer, m_5446_(), 0);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    public void beginTrial(ServerPlayer player, boolean originTrial) {
        // Aligns health first, then records the trial player and trial kind in persistent data.
        alignHealthToConfiguredBaseline();
        getPersistentData().m_128362_("EsotericTrialPlayer", player.m_20148_());
        getPersistentData().m_128379_("EsotericTrialActive", true);
        getPersistentData().m_128379_("EsotericOriginTrial", originTrial);
        AttributeInstance power = m_21051_(AttributeRegistry.SPELL_POWER.get());
        if (power != null) {
            // The old modifier is removed before the new one is added. MULTIPLY_TOTAL with
            // multiplier minus 1 means 1.5 adds 0.5, scaling the total by 1.5.
            power.m_22120_(TRIAL_POWER_MODIFIER);
            double multiplier = originTrial
                    ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SPELL_POWER_MULTIPLIER.get()
                    : BSCommonConfig.ESOTERIC_TRIAL_SPELL_POWER_MULTIPLIER.get();
            power.m_22118_(new AttributeModifier(TRIAL_POWER_MODIFIER,
                    "Esoteric trial power", multiplier - 1D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // The first trial cast waits 20 ticks, and phase bits, consumed gates and support flags
        // start clear.
        spellTimer = 20;
        combatOpeningActive = false;
        combatOpeningSpells = Collections.emptyList();
        trialPhaseMask = 0;
        consumedTrialGates = 0;
        trialSupportPending = false;
        trialDoubleSupportDuration = false;
    }

    public boolean isEntranceActive() {
        return f_19804_.m_135370_(ENTRANCE_ACTIVE);
    }

    public int getEntranceTick() {
        return f_19804_.m_135370_(ENTRANCE_TICK);
    }

    public void startTrialEntrance() {
        // Sets every entrance value, drops the target and zeroes motion; m_8024_ then keeps the
        // entity frozen.
        f_19804_.m_135381_(ENTRANCE_ACTIVE, true);
        f_19804_.m_135381_(ENTRANCE_TICK, 0);
        f_19804_.m_135381_(ENTRANCE_RING_ACTIVE, true);
        f_19804_.m_135381_(ENTRANCE_RING_ALPHA, 1F);
        m_6710_(null);
        m_20334_(0, 0, 0);
    }

    public void ensureDefaultEquipment() {
        if (!m_9236_().f_46443_
                && !getPersistentData().m_128471_(EQUIPPED_TAG)) {
            equipDefaultItems();
        }
    }

    public void tickTrialEntrance(int tick) {
        if (!m_9236_().f_46443_) f_19804_.m_135381_(ENTRANCE_TICK, Math.max(0, tick));
    }

    public void prepareTrialEntranceDevices() {
        // Server only. Syncs devices as activateCombatSupport does, then staggers hidden ticks
        // across both lists: 10 for the first device, 9 for the next and so on, and a device
        // already hidden for longer keeps its value.
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AutoDeviceHelper.syncDevices(m_9236_(), this,
                    AutoDeviceSpell.getDeviceCount(10), 18000);
            AutoDeviceHelper.syncOriginDevices(serverLevel, this);
            int hidden = 10;
            for (AutoDeviceEntity device : AutoDeviceHelper.findOwnedDevices(m_9236_(), this)) {
                device.setHiddenTicks(Math.max(device.getHiddenTicks(), hidden--));
            }
            for (AutoDeviceEntity device : AutoDeviceHelper.findOwnedOriginDevices(m_9236_(), this)) {
                device.setHiddenTicks(Math.max(device.getHiddenTicks(), hidden--));
            }
        }
    }

    public void finishTrialEntrance() {
        f_19804_.m_135381_(ENTRANCE_ACTIVE, false);
        f_19804_.m_135381_(ENTRANCE_TICK, 65);
    }

    public boolean isTrialEntranceRingActive() {
        return f_19804_.m_135370_(ENTRANCE_RING_ACTIVE);
    }

    public float getTrialEntranceRingAlpha() {
        return f_19804_.m_135370_(ENTRANCE_RING_ALPHA);
    }

    @SuppressWarnings("deprecation")
    public void tickTrialEntranceRing(int tick) {
        if (!m_9236_().f_46443_) {
            f_19804_.m_135381_(ENTRANCE_RING_ALPHA,
                    Math.max(0F, 1F - Math.min(20F, tick) / 20F));
        }
    }

    public void finishTrialEntranceRing() {
        f_19804_.m_135381_(ENTRANCE_RING_ACTIVE, false);
        f_19804_.m_135381_(ENTRANCE_RING_ALPHA, 0F);
    }

    public void endTrial() {
        // Undoes trial state: visibility, tags, the power modifier, casts, owned support,
        // familiars, the black-cat effect, devices, phase flags and entrance data.
        if (m_20145_()) m_6842_(false);
        getPersistentData().m_128473_("EsotericTrialPlayer");
        getPersistentData().m_128473_("EsotericTrialActive");
        getPersistentData().m_128473_("EsotericOriginTrial");
        AttributeInstance power = m_21051_(AttributeRegistry.SPELL_POWER.get());
        if (power != null) power.m_22120_(TRIAL_POWER_MODIFIER);
        cancelCast();
        selectedSpell = null;
        trialPendingSpell = null;
        trialWarningTicks = 0;
        laserBurstRemaining = 0;
        laserBurstAiming = false;
        clearCombatSupport();
        BSSpellUtils.findOwnedFamiliars(m_9236_(), this, "familia_cat_summon", true).forEach(Entity::m_146870_);
        m_21195_(BSMobEffectRegistry.FAMILIA_BLACK_CAT.get());
        if (m_9236_() instanceof ServerLevel serverLevel) {
            AutoDeviceHelper.recallAll(serverLevel, this);
            AutoDeviceHelper.findOwnedOriginDevices(serverLevel, this).forEach(Entity::m_146870_);
        }
        devicesActive = false;
        trialPhaseMask = 0;
        trialSupportPending = false;
        trialDoubleSupportDuration = false;
        f_19804_.m_135381_(ENTRANCE_ACTIVE, false);
        f_19804_.m_135381_(ENTRANCE_TICK, 0);
        f_19804_.m_135381_(ENTRANCE_RING_ACTIVE, false);
        f_19804_.m_135381_(ENTRANCE_RING_ALPHA, 0F);
        CompoundTag data = getPersistentData();
        // A stored EsotericTrialPreMode from 0 to 2 restores that ring mode and full health; the
        // tag is removed even when its value is out of range.
        if (data.m_128441_("EsotericTrialPreMode")) {
            int preMode = data.m_128451_("EsotericTrialPreMode");
            data.m_128473_("EsotericTrialPreMode");
            if (preMode >= 0 && preMode <= 2) {
                setCurrentRingModeIndex(preMode);
                restoreAfterTrial();
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void pauseTrialCombat() {
        if (isCasting()) cancelCast();
        selectedSpell = null;
        trialPendingSpell = null;
        trialWarningTicks = 0;
        laserBurstRemaining = 0;
        laserBurstTimer = 0;
        laserBurstAiming = false;
        f_19804_.m_135381_(CAST_POSE_TICKS, 0);
        m_21573_().m_26573_();
        m_6710_(null);
    }

    @Override
    public void m_7189_(@Nullable Player player) {
        tradingPlayer = player;
    }

    @Nullable @Override
    public Player m_7962_() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers m_6616_() {
        // With trading disabled, returns a new empty list without caching it, so enabling trading
        // later still builds offers. Otherwise offers are created once through
        // EsotericTradeFactory.
        if (!BSCommonConfig.ESOTERIC_SORCERER_TRADING_ENABLED.get()) return new MerchantOffers();
        if (offers == null) offers = createOffers();
        return offers;
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // Only calls m_45374_ on the offer; no further trade handling runs.
        offer.m_45374_();
    }

    @Override
    public void m_7713_(ItemStack stack) {}

    @Override
    public SoundEvent m_7596_() {
        return SoundEvents.f_12509_;
    }

    protected SoundEvent getTradeUpdatedSound(boolean notify) {
        return notify ? SoundEvents.f_12509_ : SoundEvents.f_12507_;
    }

    @Override public int getRestocksToday() { return restocksToday; }
    @Override public void setRestocksToday(int value) { restocksToday = value; }
    @Override public long getLastRestockGameTime() { return lastRestockGameTime; }
    @Override public void setLastRestockGameTime(long value) { lastRestockGameTime = value; }
    @Override public long getLastRestockCheckDayTime() { return lastRestockCheckDayTime; }
    @Override public void setLastRestockCheckDayTime(long value) { lastRestockCheckDayTime = value; }

    private MerchantOffers createOffers() {
        return EsotericTradeFactory.createOffers();
    }

    private void addSpellTrades(MerchantOffers result) {
        // Adds up to SPELL_TRADE_COUNT scrolls of esoteric spells at max level whose rarity is at
        // most MAX_TRADE_RARITY. The price is 8 + 8 × rarity, so rarity 2 costs 24; a count of 0
        // or less adds nothing.
        int remaining = BSCommonConfig.ESOTERIC_SORCERER_SPELL_TRADE_COUNT.get();
        if (remaining <= 0) return;
        for (AbstractSpell spell : SpellRegistry.getEnabledSpells()) {
            if (!isEsotericSpell(spell)
                    || spell.getRarity(spell.getMaxLevel()).getValue()
                    > BSCommonConfig.ESOTERIC_SORCERER_MAX_TRADE_RARITY.get()) {
                continue;
            }
            ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
            ISpellContainer.createScrollContainer(spell, spell.getMaxLevel(), scroll).save(scroll);
            result.add(new MerchantOffer(new ItemStack(Items.f_42616_,
                    8 + spell.getRarity(spell.getMaxLevel()).getValue() * 8),
                    ItemStack.f_41583_, scroll, 8, 1, 0.05F));
            if (--remaining == 0) break;
        }
    }

    private static void addTrade(MerchantOffers offers, ItemStack cost, ItemStack result) {
        // Empty results are skipped, so an unknown id passed through item() adds no trade.
        if (!result.m_41619_()) {
            offers.add(new MerchantOffer(cost, ItemStack.f_41583_, result, 12, 1, 0.05F));
        }
    }

    private static ItemStack item(String id, int count) {
        // An unknown id gives the empty stack rather than null.
        Item value = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        return value == null ? ItemStack.f_41583_ : new ItemStack(value, count);
    }

    private static ItemStack findTaggedItem(String id, int count) {
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(id));
        // Uses the first item the tag yields, or the empty stack when the tag has none.
        return ForgeRegistries.ITEMS.tags().getTag(tag).stream()
                .findFirst()
                .map(value -> new ItemStack(value, count))
                .orElse(ItemStack.f_41583_);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The saved Health is the configured maximum, not current health; the real values live in
        // the two vault snapshots. Offers are written only once created, and the version marks
        // which saves can keep them.
        tag.m_128350_("Health", getConfiguredMaxHealth());
        tag.m_128385_(VITAL_BLOB_TAG, vitalVault().snapshot());
        tag.m_128385_(DYING_BLOB_TAG, dyingVault().snapshot());
        tag.m_128405_("SpellTimer", spellTimer);
        tag.m_128405_("HealTimer", healTimer);
        tag.m_128405_("RestocksToday", restocksToday);
        tag.m_128356_("LastRestockGameTime", lastRestockGameTime);
        tag.m_128356_("LastRestockCheckDayTime", lastRestockCheckDayTime);
        if (vitalSeal != null) tag.m_128388_(SEAL_TAG, vitalSeal);
        tag.m_128405_("EsotericOffersVersion", OFFERS_VERSION);
        if (offers != null) {
            serializeMerchant(tag, offers, lastRestockGameTime, restocksToday);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // loadingFromSave lets super restore base health unfiltered, and the finally block clears
        // the flag even if loading throws.
        loadingFromSave = true;
        try {
            super.m_7378_(tag);
        } finally {
            loadingFromSave = false;
        }
        // The vaults are restored after super, overriding anything set during it. A saved seal of
        // the wrong length is ignored and the in-memory one kept.
        vitalVault().restore(tag.m_128465_(VITAL_BLOB_TAG));
        dyingVault().restore(tag.m_128465_(DYING_BLOB_TAG));
        spellTimer = tag.m_128451_("SpellTimer");
        healTimer = tag.m_128451_("HealTimer");
        restocksToday = tag.m_128451_("RestocksToday");
        lastRestockGameTime = tag.m_128454_("LastRestockGameTime");
        lastRestockCheckDayTime = tag.m_128454_("LastRestockCheckDayTime");
        long[] saved = tag.m_128467_(SEAL_TAG);
        if (saved.length == SEAL_WORDS) vitalSeal = saved;
        // Older offer versions reset trades and restock state, so m_6616_ builds fresh offers.
        if (tag.m_128451_("EsotericOffersVersion") >= OFFERS_VERSION) {
            deserializeMerchant(tag, value -> offers = value);
        } else {
            offers = null;
            restocksToday = 0;
            lastRestockGameTime = 0L;
            lastRestockCheckDayTime = 0L;
        }
    }

    @Override
    public boolean m_6785_(double distanceToEntity) {
        // Returns false for every distance.
        return false;
    }
}
