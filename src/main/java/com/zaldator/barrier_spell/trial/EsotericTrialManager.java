/*
 * Runs a one-on-one duel between a player and an EsotericSorcererEntity. Right-clicking the
 * sorcerer with a configured item opens a clickable chat dialogue. A delayed start moves both into
 * an arena, and a per-tick loop then plays an entrance sequence, pushes outsiders and banned
 * summons out, and detects win or loss. Cleanup restores the sorcerer, returns the player and
 * grants a reward. All state lives in static collections keyed by UUID: the damage hook
 * clampDamage fills the pending defeat and victory sets, and tickTrial drains them on the next
 * tick. tick must run once per server tick for dialogues to expire and trials to advance, and the
 * sorcerer calls the public queries to learn its opponent, spell timing and where to draw
 * warnings.
 */
package com.zaldator.barrier_spell.trial;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.common.spells.barrier.BlastMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.FinaleMagicSpell;
import com.zaldator.barrier_spell.common.spells.barrier.NamesisMagicSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.barrier.EsotericShackleEntity;
import com.zaldator.barrier_spell.entity.barrier.EsotericTrialLockEntity;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.world.EsotericTrialDimensionManager;
import com.zaldator.barrier_spell.world.OriginRealmManager;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * 寄灵試練の会話、開始、終了、勝利報酬、禁止事項を管理します。
 */
public final class EsotericTrialManager {
    /**
     * Completion flags stored as booleans in the player's "PlayerPersisted" tag. Normal and origin
     * trials use separate keys, so finishing one does not mark the other as done.
     */
    private static final String COMPLETED = "EsotericTrialCompleted";
    private static final String ORIGIN_COMPLETED = "EsotericOriginTrialCompleted";
    /**
     * Biome keys checked by inTrialArea. A player standing on a block whose biome is not the
     * matching one counts as having left the arena, which loses the trial.
     */
    private static final ResourceKey<Biome> ORIGIN_LAND_BIOME =
            ResourceKey.m_135785_(Registries.f_256952_, BarrierSpell.prefix("origin_land"));
    private static final ResourceKey<Biome> TRIAL_LAND_BIOME =
            ResourceKey.m_135785_(Registries.f_256952_, BarrierSpell.prefix("esoteric_trial_land"));
    /**
     * Gold dust (red 1, green 1, blue 0, scale 1.2) shared by warning circles, aim lines, laser
     * pre-aim lines and teleport bursts.
     */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new org.joml.Vector3f(1.0F, 1.0F, 0.0F), 1.2F);
    /**
     * At most one open dialogue per player, keyed by player UUID. Entries leave on decline, on the
     * READY "start" choice, or when tick finds them past expiresAt.
     */
    private static final Map<UUID, Dialogue> DIALOGUES = new HashMap<>();
    /**
     * At most one trial per player, keyed by player UUID. Every lookup by sorcerer is a linear
     * scan of the values, and start refuses a sorcerer that already appears in any entry.
     */
    private static final Map<UUID, Trial> TRIALS = new HashMap<>();
    /**
     * Game time before which a player's interactions are swallowed. tick prunes entries once they
     * are more than 1200 ticks in the past.
     */
    private static final Map<UUID, Long> INTERACT_COOLDOWN = new HashMap<>();
    /**
     * clampDamage adds to these two sets when a hit would take a participant down to the 2.0
     * floor. Defeats are keyed by player UUID and victories by sorcerer UUID, and tickTrial
     * removes each entry when it acts on it.
     */
    private static final Set<UUID> PENDING_DEFEATS = new HashSet<>();
    private static final Set<UUID> PENDING_VICTORIES = new HashSet<>();
    /**
     * Persistent-data key under which activateTrial stores the sorcerer's ring mode index from
     * before the trial. It is public so code outside this class can read it back.
     */
    public static final String PRE_TRIAL_MODE = "EsotericTrialPreMode";

    private EsotericTrialManager() {
    }

    /**
     * Returns false only when the click is not a trial trigger: the trial kind is disabled, the
     * held item is wrong, or the sorcerer is outside the realm while outside trials are off. The
     * caller can then handle the click some other way. Every other path returns true, including
     * throttled or refused clicks. Wearing the Inolia ring selects the origin trial.
     */
    public static boolean tryInteract(ServerPlayer player, EsotericSorcererEntity sorcerer, ItemStack held) {
        boolean originTrial = RisingInoliaRingHelper.hasInoliaRingEquipped(player);
        boolean inRealm = sorcerer.m_9236_().m_46472_().equals(OriginRealmManager.ORIGIN_REALM);
        boolean outsideEligible = BSCommonConfig.ESOTERIC_TRIAL_OUTSIDE_REALM_ENABLED.get() && !inRealm;
        // outsideEligible already excludes the realm, so the last clause reduces to: a sorcerer in
        // the realm is always eligible, and one elsewhere only when the outside-realm config is
        // on.
        if (!(originTrial ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_ENABLED.get() : BSCommonConfig.ESOTERIC_TRIAL_ENABLED.get()) || !isTriggerItem(held) || !(inRealm || outsideEligible)) return false;
        long now = player.m_284548_().m_46467_();
        // A repeated click during the 20-tick cooldown, or while a dialogue is open, is consumed
        // without effect. This keeps an open dialogue's token and stage from being replaced
        // mid-conversation.
        if (INTERACT_COOLDOWN.getOrDefault(player.m_20148_(), 0L) > now || DIALOGUES.containsKey(player.m_20148_())) return true;
        INTERACT_COOLDOWN.put(player.m_20148_(), now + 20L);
        String completedKey = originTrial ? ORIGIN_COMPLETED : COMPLETED;
        boolean completed = persistent(player).m_128471_(completedKey);
        boolean repeatAllowed = originTrial ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_REPEAT_ALLOWED.get() : BSCommonConfig.ESOTERIC_TRIAL_REPEAT_ALLOWED.get();
        // A player who has finished this trial kind is refused when repeats are disabled. No
        // dialogue is created, so nothing needs cleaning up.
        if (completed && !repeatAllowed) {
            say(player, "message.esoteric_spell.trial.already_complete");
            return true;
        }
        // The random token goes into every clickable choice, so buttons from an older dialogue
        // stop working. The dialogue expires 600 ticks after now. Players who have finished the
        // trial enter at REPEAT and skip the rules; others start at INVITE.
        Dialogue dialogue = new Dialogue(player.m_20148_(), sorcerer.m_20148_(), UUID.randomUUID().toString(), now + 600L, completed ? Stage.REPEAT : Stage.INVITE, originTrial);
        DIALOGUES.put(player.m_20148_(), dialogue);
        // The choice buttons appear 10 ticks after the spoken line, and only if the dialogue is
        // still valid at that moment.
        if (completed) { say(player, originTrial ? "message.esoteric_spell.trial.origin_repeat_offer" : "message.esoteric_spell.trial.repeat_offer"); scheduleChoices(player, dialogue, "yes", "no", 10); }
        else { say(player, originTrial ? "message.esoteric_spell.trial.origin_invite" : "message.esoteric_spell.trial.invite"); scheduleChoices(player, dialogue, "join", "no", 10); }
        return true;
    }

    /**
     * Handles the "/esoteric_spell trial choose <token> <choice>" command that the chat buttons
     * run. Stages move INVITE --join--> explain, which later sets READY; REPEAT --yes--> READY;
     * READY --start--> start. "no" or "wait" declines at any stage. Returns 1 when a choice took
     * effect and 0 for an invalid dialogue or a choice that does not fit the current stage.
     */
    public static int choose(ServerPlayer player, String token, String choice) {
        Dialogue dialogue = DIALOGUES.get(player.m_20148_());
        // Fails on a token mismatch, on expiry, or when the sorcerer is gone, in another level, or
        // outside the distance limit in validDialogue.
        if (!validDialogue(player, dialogue, token)) return 0;
        if ("no".equals(choice) || "wait".equals(choice)) { decline(player); return 1; }
        if (dialogue.stage == Stage.INVITE && "join".equals(choice)) { explain(player, dialogue); return 1; }
        // A repeat goes straight to READY after one rules line. Expiry is reset to 600 ticks from
        // now, giving the player a fresh window to press start.
        if (dialogue.stage == Stage.REPEAT && "yes".equals(choice)) { say(player, dialogue.originTrial ? "message.esoteric_spell.trial.origin_repeat_rules" : "message.esoteric_spell.trial.repeat_rules"); dialogue.stage = Stage.READY; dialogue.expiresAt = player.m_284548_().m_46467_() + 600L; scheduleChoices(player, dialogue, "start", "wait", 10); return 1; }
        if (dialogue.stage == Stage.READY && "start".equals(choice)) {
            // The dialogue is removed before start runs, so it closes even when start returns
            // false. The player must interact again to retry.
            DIALOGUES.remove(player.m_20148_());
            return start(player, findSorcerer(player.f_8924_, dialogue.sorcererUuid), dialogue.originTrial) ? 1 : 0;
        }
        return 0;
    }

    /**
     * Sends rules.0 (origin or normal variant) at once, then the shared rules.1 to rules.3 at
     * 20-tick steps. Those three are sent without checking the dialogue. Only the 80-tick step
     * checks validity before setting READY.
     */
    private static void explain(ServerPlayer player, Dialogue dialogue) {
        say(player, dialogue.originTrial ? "message.esoteric_spell.trial.origin_rules.0" : "message.esoteric_spell.trial.rules.0");
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + 20, () -> say(player, "message.esoteric_spell.trial.rules.1")));
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + 40, () -> say(player, "message.esoteric_spell.trial.rules.2")));
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + 60, () -> say(player, "message.esoteric_spell.trial.rules.3")));
        // At 80 ticks the stage becomes READY and expiry is pushed to 600 ticks past this moment.
        // The original expiry was counted from the first click and may already be partly used.
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + 80, () -> {
            if (!validDialogue(player, dialogue, dialogue.token)) return;
            say(player, "message.esoteric_spell.trial.rules.4");
            dialogue.stage = Stage.READY;
            dialogue.expiresAt = player.m_284548_().m_46467_() + 600L;
            scheduleChoices(player, dialogue, "start", "wait", 10);
        }));
    }

    /**
     * Starts a normal (non-origin) trial with no dialogue, trigger item or enable checks. It takes
     * the first sorcerer found in a box from -1024 to 1024 on X and Z and -128 to 320 on Y in the
     * origin realm. Returns false if the realm is not loaded, no sorcerer is found, or start
     * rejects the pair, for example when the player is in another level.
     */
    public static boolean forceStart(ServerPlayer player) {
        ServerLevel level = player.f_8924_.m_129880_(OriginRealmManager.ORIGIN_REALM);
        if (level == null) return false;
        OriginRealmManager.initialize(level);
        EsotericSorcererEntity sorcerer = level.m_45976_(EsotericSorcererEntity.class, new AABB(-1024, -128, -1024, 1024, 320, 1024)).stream().findFirst().orElse(null);
        return start(player, sorcerer, false);
    }

    /**
     * Spawns a new sorcerer at position in the player's current level and activates the trial at
     * once, with no 20-tick delay and no teleport. The sorcerer faces the player's yaw plus 180.
     * Refuses when the player already has a trial, that trial kind is disabled, or any trial
     * already runs in this level.
     */
    public static boolean summonAndStartCommandTrial(ServerPlayer player, Vec3 position, boolean originTrial) {
        if (player == null || position == null || TRIALS.containsKey(player.m_20148_())) return false;
        if (originTrial ? !BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_ENABLED.get() : !BSCommonConfig.ESOTERIC_TRIAL_ENABLED.get()) return false;
        ServerLevel level = player.m_284548_();
        for (Trial existing : TRIALS.values()) if (existing.levelKey.equals(level.m_46472_())) return false;
        EsotericSorcererEntity sorcerer = BSEntityRegistry.ESOTERIC_SORCERER.get().m_20615_(level);
        if (sorcerer == null) return false;
        sorcerer.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        // The persistent tag marks the entity as command-spawned; the commandSummoned flag below
        // makes finish remove it instead of returning it.
        sorcerer.getPersistentData().m_128379_("EsotericCommandTrial", true);
        level.m_7967_(sorcerer);
        // Arguments run cx, cz, cy, so Z comes before Y. The arena is a cylinder of radius 96
        // around position, from 24 below to 96 above it.
        Trial trial = new Trial(player.m_20148_(), sorcerer.m_20148_(), originTrial, level.m_46472_(), position.f_82479_, position.f_82481_, position.f_82480_, position.f_82480_ - 24.0, position.f_82480_ + 96.0, 96.0, true);
        trial.commandSummoned = true;
        TRIALS.put(player.m_20148_(), trial);
        activateTrial(player, sorcerer, trial);
        return true;
    }

    /**
     * Validates the pair, announces the start and plays particles, then defers the real setup by
     * 20 ticks. It returns true once that task is scheduled. If the task later bails out (a
     * participant died, the player left the realm, a level is missing), no trial is recorded and
     * nothing is said. The task picks one of three modes: trial dimension, in place outside the
     * realm, or the realm arena.
     */
    private static boolean start(ServerPlayer player, EsotericSorcererEntity sorcerer, boolean originTrial) {
        if (sorcerer == null || TRIALS.containsKey(player.m_20148_())) return false;
        // A sorcerer may take part in only one trial at a time.
        for (Trial trial : TRIALS.values()) {
            if (trial.sorcererUuid.equals(sorcerer.m_20148_())) return false;
        }
        if (!(sorcerer.m_9236_() instanceof ServerLevel sorcererLevel)) return false;
        boolean inRealm = sorcererLevel.m_46472_().equals(OriginRealmManager.ORIGIN_REALM);
        boolean outsideRealmTrial = !inRealm && BSCommonConfig.ESOTERIC_TRIAL_OUTSIDE_REALM_ENABLED.get();
        if (inRealm) {
            if (player.f_8924_.m_129880_(OriginRealmManager.ORIGIN_REALM) == null) return false;
        } else if (!outsideRealmTrial) {
            return false;
        }
        // The comparison is by level instance, so player and sorcerer must share the exact level
        // the sorcerer is in.
        if (player.m_9236_() != sorcererLevel) return false;
        say(player, "message.esoteric_spell.trial.starting");
        spawnTeleportParticles(player.m_284548_(), player);
        spawnTeleportParticles(sorcererLevel, sorcerer);
        // center is used only for outside-realm trials; the in-realm modes place everything
        // relative to arenaPos or the dimension's fixed positions.
        Vec3 center = outsideRealmTrial ? sorcerer.m_20182_() : Vec3.m_82539_(arenaPos());
        boolean outside = outsideRealmTrial;
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + 20, () -> {
            if (!player.m_6084_() || !sorcerer.m_6084_()) return;
            // An in-realm start is dropped if the player left the realm during the 20-tick delay.
            // Outside trials skip this check.
            if (!outside && !player.m_9236_().m_46472_().equals(OriginRealmManager.ORIGIN_REALM)) return;
            Trial trial;
            EsotericSorcererEntity active = sorcerer;
            // The separate trial dimension is used only for in-realm trials with the dimension
            // config on. Outside trials always stay where they are.
            if (!outside && BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_ENABLED.get()) {
                ServerLevel trialLevel = player.f_8924_.m_129880_(EsotericTrialDimensionManager.TRIAL_GROUND);
                ServerLevel originLevel = player.f_8924_.m_129880_(OriginRealmManager.ORIGIN_REALM);
                if (trialLevel == null || originLevel == null) return;
                EsotericTrialDimensionManager.initialize(trialLevel);
                // The sorcerer's realm position is saved before the teleport so finish can put it
                // back in the same spot.
                Vec3 originalSorcererPosition = sorcerer.m_20182_();
                BlockPos destination = EsotericTrialDimensionManager.playerPos();
                BlockPos sorcererDestination = EsotericTrialDimensionManager.sorcererPos();
                // This flag is set before both teleports. activateTrial then sets it from
                // trialDimension, and tickTrial clears it when the delayed entrance begins.
                sorcerer.m_6842_(true);
                player.m_264318_(trialLevel, destination.m_123341_() + 0.5, destination.m_123342_(), destination.m_123343_() + 0.5, Set.of(), player.m_146908_(), player.m_146909_());
                sorcerer.m_264318_(trialLevel, sorcererDestination.m_123341_() + 0.5, sorcererDestination.m_123342_(), sorcererDestination.m_123343_() + 0.5, Set.of(), 180.0F, 0.0F);
                // Across levels the teleport makes a new instance with the same UUID.
                if (trialLevel.m_8791_(sorcerer.m_20148_()) instanceof EsotericSorcererEntity moved) active = moved;
                // Dimension arena: centred on the sorcerer's destination, Y from 64 below the
                // player's destination up to 16 above the barrier top, with radius twice the
                // configured barrier radius. A barrier radius of 40 gives an arena radius of 80.
                trial = new Trial(player.m_20148_(), sorcerer.m_20148_(), originTrial, EsotericTrialDimensionManager.TRIAL_GROUND, sorcererDestination.m_123341_(), sorcererDestination.m_123343_(), sorcererDestination.m_123342_(), destination.m_123342_() - 64.0, EsotericTrialDimensionManager.barrierTopY() + 16.0, BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_RADIUS.get() * 2.0, false);
                trial.trialDimension = true;
                trial.returnLevel = OriginRealmManager.ORIGIN_REALM;
                trial.returnPosition = originalSorcererPosition;
            } else if (outside) {
                // Outside trial: the arena is centred where the sorcerer stands, with the same
                // 96-block radius and -24/+96 band as command trials. Neither participant is
                // moved.
                trial = new Trial(player.m_20148_(), sorcerer.m_20148_(), originTrial, sorcererLevel.m_46472_(), center.f_82479_, center.f_82481_, center.f_82480_, center.f_82480_ - 24.0, center.f_82480_ + 96.0, 96.0, true);
            } else {
                ServerLevel realm = player.f_8924_.m_129880_(OriginRealmManager.ORIGIN_REALM);
                sorcerer.m_6842_(true);
                // Realm arena: the player goes to arenaPos and the sorcerer to 6 blocks further
                // along X (plus the 0.5 block centring), turned to yaw 180.
                OriginRealmManager.teleport(player, realm, arenaPos());
                sorcerer.m_264318_(realm, arenaPos().m_123341_() + 6.5, arenaPos().m_123342_(), arenaPos().m_123343_() + 0.5, Set.of(), 180.0F, 0.0F);
                // The 1,000,000 radius makes the horizontal check almost meaningless. The area is
                // the fixed Y band -100.5 to -89.5 together with the origin_land biome test in
                // inTrialArea.
                trial = new Trial(player.m_20148_(), sorcerer.m_20148_(), originTrial, OriginRealmManager.ORIGIN_REALM, arenaPos().m_123341_(), arenaPos().m_123343_(), arenaPos().m_123342_(), -100.5, -89.5, 1_000_000.0, false);
            }
            // The trial enters TRIALS only here, after the moves, so it is ticked from the next
            // server tick on.
            TRIALS.put(player.m_20148_(), trial);
            activateTrial(player, active, trial);
        }));
        return true;
    }

    /**
     * Shared setup for every start path. Both participants face each other, the sorcerer's prior
     * ring mode is saved, and the sorcerer is configured. In non-dimension trials the entrance
     * begins at once with entranceTick 0. Dimension trials start the counter at -40, so the
     * entrance waits 40 ticks for both teleports to settle, and tickTrial then starts it.
     */
    private static void activateTrial(ServerPlayer player, EsotericSorcererEntity sorcerer, Trial trial) {
        facePlayerToSorcerer(player, sorcerer);
        faceSorcererToPlayer(player, sorcerer);
        // The ring mode index is recorded before beginTrial and the state-refresh calls run, so
        // the stored value is the one from before the trial.
        sorcerer.getPersistentData().m_128405_(PRE_TRIAL_MODE, sorcerer.getCurrentRingModeIndex());
        sorcerer.ensureDefaultEquipment();
        sorcerer.beginTrial(player, trial.originTrial);
        sorcerer.refreshConfiguredState();
        sorcerer.restoreAfterTrial();
        player.m_21153_(player.m_21233_());
        trial.entranceActive = true;
        trial.entranceStarted = !trial.trialDimension;
        trial.entranceTick = trial.trialDimension ? -40 : 0;
        sorcerer.m_6842_(trial.trialDimension);
        if (trial.entranceStarted) sorcerer.startTrialEntrance();
    }

    /**
     * Call once per server tick. Expired dialogues are removed and their players get the decline
     * line; each trial advances one step; stale cooldown entries are dropped.
     */
    public static void tick(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        List<UUID> expired = DIALOGUES.entrySet().stream().filter(entry -> entry.getValue().expiresAt < now).map(Map.Entry::getKey).toList();
        for (UUID uuid : expired) {
            DIALOGUES.remove(uuid);
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            if (player != null) say(player, "message.esoteric_spell.trial.decline");
        }
        // The values are copied because tickTrial can call finish, which removes the trial from
        // TRIALS during the loop.
        for (Trial trial : List.copyOf(TRIALS.values())) tickTrial(server, trial);
        INTERACT_COOLDOWN.entrySet().removeIf(entry -> entry.getValue() < now - 1200L);
    }

    /**
     * One step of a trial, with each early return ending it: player present and alive, then
     * sorcerer present (with a grace period during the entrance), then entrance animation, then
     * ring fade, then the finishing countdown, then loss and win checks, then target upkeep and
     * the arena sweep.
     */
    private static void tickTrial(MinecraftServer server, Trial trial) {
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        EsotericSorcererEntity sorcerer = findSorcerer(server, trial.sorcererUuid);
        if (player == null || !player.m_6084_()) { finish(server, trial, false); return; }
        if (sorcerer == null) {
            // During the entrance the sorcerer may briefly be unfindable after a cross-level
            // teleport. entranceMissingTicks is post-incremented, so values 0 to 99 return and the
            // next missing tick finishes the trial as a loss: 100 consecutive missing ticks are
            // tolerated. Outside the entrance, a missing sorcerer ends the trial at once.
            if (trial.entranceActive && trial.entranceMissingTicks++ < 100) return;
            finish(server, trial, false);
            return;
        }
        // Resetting here makes the grace period count only consecutive missing ticks.
        trial.entranceMissingTicks = 0;
        if (!sorcerer.m_6084_()) { finish(server, trial, false); return; }
        if (trial.entranceActive) {
            // For a dimension trial the counter goes -40, -39 ... 0. The tick it reaches 0 clears
            // the sorcerer flag, starts the entrance and returns, so tickTrialEntrance first sees
            // 1 on the following tick. Non-dimension trials start the entrance in activateTrial
            // and see 1 on their first tick here.
            trial.entranceTick++;
            if (trial.entranceTick < 0) return;
            if (!trial.entranceStarted) {
                trial.entranceStarted = true;
                sorcerer.m_6842_(false);
                sorcerer.startTrialEntrance();
                return;
            }
            sorcerer.tickTrialEntrance(trial.entranceTick);
            // Devices are prepared at entrance tick 55. At 65 the entrance ends, the ring fade
            // begins, the boss bar appears, music starts and the sorcerer targets the player.
            // Until then the return below skips every win and loss check.
            if (trial.entranceTick == 55) sorcerer.prepareTrialEntranceDevices();
            if (trial.entranceTick >= 65) {
                trial.entranceActive = false;
                trial.ringFadeActive = true;
                trial.ringFadeTick = 0;
                sorcerer.finishTrialEntrance();
                showTrialBossBar(trial, player);
                BSNetwork.sendTrialMusic(player, sorcerer.m_19879_(), trial.originTrial, true);
                trial.musicStarted = true;
                sorcerer.m_6710_(player);
            }
            return;
        }
        // The ring fade lasts 20 ticks and does not return, so combat, checks and the sweep run
        // during it.
        if (trial.ringFadeActive) {
            trial.ringFadeTick++;
            sorcerer.tickTrialEntranceRing(trial.ringFadeTick);
            if (trial.ringFadeTick >= 20) {
                trial.ringFadeActive = false;
                sorcerer.finishTrialEntranceRing();
            }
        }
        // During the 20-tick wind-up from beginFinish, combat is paused every tick and the boss
        // bar keeps tracking health. Once the server tick reaches finishAtTick, finish runs with
        // the stored outcome.
        if (trial.finishing) {
            sorcerer.pauseTrialCombat();
            tickTrialBossBar(trial, sorcerer);
            if (server.m_129921_() >= trial.finishAtTick) finish(server, trial, trial.victory);
            return;
        }
        // Loss is checked before victory, so if both happen on the same tick the player loses.
        // Loss comes from a pending defeat, leaving the arena (see inTrialArea), or health at 2.0
        // or below. The remove call both tests and clears the pending flag.
        if (PENDING_DEFEATS.remove(player.m_20148_()) || !inTrialArea(trial, player) || player.m_21223_() <= 2.0F) { beginFinish(server, trial, false, sorcerer); return; }
        // Victory comes from a pending victory keyed by the sorcerer's UUID, or from the
        // sorcerer's health at 2.0 or below.
        if (PENDING_VICTORIES.remove(sorcerer.m_20148_()) || sorcerer.m_21223_() <= 2.0F) { beginFinish(server, trial, true, sorcerer); return; }
        // Re-targeting every tick keeps the sorcerer on the trial player if anything else pulled
        // its target away.
        if (sorcerer.m_5448_() != player) sorcerer.m_6710_(player);
        tickTrialBossBar(trial, sorcerer);
        ServerLevel level = (ServerLevel) sorcerer.m_9236_();
        for (Entity entity : level.m_8583_()) {
            // Skipped: non-living entities, the two participants, anything outside the arena,
            // shackles, and the sorcerer's own summons and projectiles. In outside-realm trials,
            // any entity that is neither a player nor owned by the trial player is also skipped,
            // so wild mobs near the fight are left alone.
            if (!(entity instanceof LivingEntity living) || living == player || living == sorcerer || !trial.inArena(living) || living instanceof EsotericShackleEntity || trial.outsideRealm && !(living instanceof Player) && !isOwnedBy(living, player)) continue;
            boolean ownSummon = isOwnedBy(living, player);
            if (!ownSummon && isOwnedBy(living, sorcerer)) continue;
            // Notices are rate-limited by nextIntrusionNoticeTick, which starts at 0, so the first
            // intrusion is always reported. Another player gets the "private" line. The trial
            // player gets "no_summons" for a banned own summon or "private" for a stranger. An
            // allowed own summon sends nothing and does not advance the cooldown.
            if (level.m_46467_() >= trial.nextIntrusionNoticeTick) {
                boolean noticed = true;
                if (living instanceof Player other) other.m_213846_(Component.m_237110_("message.esoteric_spell.trial.private", player.m_7755_()));
                else if (ownSummon) {
                    if (banTrialPlayerSummon(living, player, trial.originTrial)) player.m_213846_(Component.m_237115_("message.esoteric_spell.trial.no_summons"));
                    else noticed = false;
                } else player.m_213846_(Component.m_237110_("message.esoteric_spell.trial.private", player.m_7755_()));
                // With a notice cooldown of 0, an intruder found on every tick produces a message
                // on every tick.
                if (noticed) trial.nextIntrusionNoticeTick = level.m_46467_() + noticeCooldownTicks();
            }
            // The trial player's allowed summons stay and fight. Banned magic summons are removed
            // when the clear config is on. Other banned summons are pushed out of the arena, then
            // seated and chained.
            boolean playerMinion = ownSummon;
            if (playerMinion) {
                if (!banTrialPlayerSummon(living, player, trial.originTrial)) continue;
                // When the clear config is on, the same m_146870_ call that releaseTrialLocks uses
                // on locks is made on the summon, and the entity is skipped.
                if (living instanceof IMagicSummon && clearTrialMagicSummons(trial)) {
                    living.m_146870_();
                    continue;
                }
                if (trial.outsideRealm || trial.trialDimension) {
                    // Relocation picks a random angle and places the entity radiusXZ + 32 from the
                    // centre, just past the arena edge. Height is the barrier top + 1 in the
                    // dimension, otherwise cy + 48. With radiusXZ 96 it lands 128 blocks out.
                    double angle = living.m_217043_().m_188500_() * Math.PI * 2.0;
                    living.m_264318_(level, trial.cx + Math.cos(angle) * (trial.radiusXZ + 32.0), trial.trialDimension ? EsotericTrialDimensionManager.barrierTopY() + 1.0 : trial.cy + 48.0, trial.cz + Math.sin(angle) * (trial.radiusXZ + 32.0), Set.of(), living.m_146908_(), living.m_146909_());
                } else {
                    // In the realm, summons go to the configured realm key position. They are
                    // moved only when m_20275_ to it exceeds 16.0, so one already parked there is
                    // not moved again each tick.
                    BlockPos entry = realmEntryPos();
                    double ex = entry.m_123341_() + 0.5;
                    double ez = entry.m_123343_() + 0.5;
                    if (living.m_20275_(ex, entry.m_123342_(), ez) > 16.0) living.m_6021_(ex, entry.m_123342_(), ez);
                }
                forceSummonSit(trial, living);
                imprisonThrownSummon(trial, living);
            } else {
                // Realm intruders are sent to the ESOTERIC_TRIAL_RETURN coordinates, centred on
                // the block, in their current level. In outside and dimension trials they are
                // pushed past the arena edge like summons.
                if (!trial.outsideRealm && !trial.trialDimension) living.m_6021_(BSCommonConfig.ESOTERIC_TRIAL_RETURN_X.get() + 0.5, BSCommonConfig.ESOTERIC_TRIAL_RETURN_Y.get(), BSCommonConfig.ESOTERIC_TRIAL_RETURN_Z.get() + 0.5);
                else {
                    double angle = living.m_217043_().m_188500_() * Math.PI * 2.0;
                    living.m_264318_(level, trial.cx + Math.cos(angle) * (trial.radiusXZ + 32.0), trial.trialDimension ? EsotericTrialDimensionManager.barrierTopY() + 1.0 : trial.cy + 48.0, trial.cz + Math.sin(angle) * (trial.radiusXZ + 32.0), Set.of(), living.m_146908_(), living.m_146909_());
                }
                // forceSummonSit only acts on tamables owned by the trial player, so for other
                // intruders it has no effect.
                forceSummonSit(trial, living);
            }
        }
    }

    /**
     * Damage hook that returns the amount to apply. A ServerPlayer target uses its own trial
     * whatever the source. Other targets match only when they are the sorcerer and the source is
     * the trial player or something that player owns. Hits outside any trial go to the summon
     * grace rule. Inside a trial, damage is capped to leave 2.0 health, and a hit that reaches the
     * cap is recorded as pending.
     */
    public static float clampDamage(LivingEntity target, Entity source, float amount) {
        Trial trial = target instanceof ServerPlayer player
                ? trialForPlayer(player.m_20148_())
                : trialFor(target, source);
        if (trial == null) return clampTrialSummonDamage(target, source, amount);
        if (target instanceof EsotericSorcererEntity sorcerer) {
            // The sorcerer reports what health the write would really produce, and the amount is
            // cut to that drop, never below zero. With health 50, amount 20 and a filter result of
            // 40, the amount becomes min(20, 10) = 10.
            float filteredHealth = sorcerer.filterProtectedHealthWrite(target.m_21223_() - amount);
            amount = Math.min(amount, Math.max(0.0F, target.m_21223_() - filteredHealth));
        }
        float maxDamage = Math.max(0.0F, target.m_21223_() - 2.0F);
        // Example: health 10, amount 15 gives maxDamage 8, so the hit is flagged and returns 8,
        // leaving 2. At health 2 or less maxDamage is 0, nothing is flagged, and tickTrial's 2.0
        // health check ends the trial instead.
        if (amount >= maxDamage && maxDamage > 0.0F) {
            if (target.m_20148_().equals(trial.playerUuid)) PENDING_DEFEATS.add(target.m_20148_());
            if (target.m_20148_().equals(trial.sorcererUuid)) PENDING_VICTORIES.add(target.m_20148_());
        }
        return Math.min(amount, maxDamage);
    }

    /**
     * Grace rule for a trial player's OwnableEntity pets hit by the sorcerer or anything the
     * sorcerer owns. The first trial whose player owns the target decides. Banned summons take
     * full damage. With graceful exit on, damage is capped to leave 2.0, and a capped hit
     * teleports the pet out of the arena.
     */
    private static float clampTrialSummonDamage(LivingEntity target, Entity source, float amount) {
        if (target instanceof EsotericShackleEntity) return amount;
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return amount;
        for (Trial trial : TRIALS.values()) {
            ServerPlayer owner = server.m_6846_().m_11259_(trial.playerUuid);
            if (owner == null || !(target instanceof OwnableEntity ownable) || ownable.m_269323_() != owner) continue;
            EsotericSorcererEntity sorcerer = findSorcerer(server, trial.sorcererUuid);
            boolean fromSorcerer = source == sorcerer || sorcerer != null && isOwnedBy(source, sorcerer);
            if (!fromSorcerer) continue;
            if (banTrialPlayerSummon(target, owner, trial.originTrial)) return amount;
            boolean enabled = trial.originTrial
                    ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_GRACEFUL_EXIT.get()
                    : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_GRACEFUL_EXIT.get();
            if (!enabled) return amount;
            float maxDamage = Math.max(0.0F, target.m_21223_() - 2.0F);
            float clamped = Math.min(amount, maxDamage);
            // clamped >= maxDamage also holds when the pet is already at 2.0 or less (maxDamage
            // 0), so every later hit from the sorcerer moves it out again.
            if (clamped >= maxDamage) teleportTrialSummonBack(trial, target);
            return clamped;
        }
        return amount;
    }

    /**
     * Uses the same relocation as the tick sweep: past the arena edge in outside and dimension
     * trials, the realm key position otherwise. The pet is then seated and chained.
     */
    private static void teleportTrialSummonBack(Trial trial, LivingEntity summon) {
        if (trial.outsideRealm || trial.trialDimension) {
            double angle = summon.m_217043_().m_188500_() * Math.PI * 2.0;
            summon.m_264318_((ServerLevel) summon.m_9236_(), trial.cx + Math.cos(angle) * (trial.radiusXZ + 32.0), trial.trialDimension ? EsotericTrialDimensionManager.barrierTopY() + 1.0 : trial.cy + 48.0, trial.cz + Math.sin(angle) * (trial.radiusXZ + 32.0), Set.of(), summon.m_146908_(), summon.m_146909_());
        } else {
            BlockPos entry = realmEntryPos();
            summon.m_6021_(entry.m_123341_() + 0.5, entry.m_123342_(), entry.m_123343_() + 0.5);
        }
        forceSummonSit(trial, summon);
        imprisonThrownSummon(trial, summon);
    }

    /**
     * Only for tamables owned by the trial player, and only while the force-sit config is on. The
     * UUID is recorded so releaseSatSummons can undo both flags after the trial.
     */
    private static void forceSummonSit(Trial trial, LivingEntity entity) {
        if (!(entity instanceof net.minecraft.world.entity.TamableAnimal tamable)) return;
        MinecraftServer server = entity.m_9236_().m_7654_();
        if (server == null) return;
        ServerPlayer owner = server.m_6846_().m_11259_(trial.playerUuid);
        if (owner == null || tamable.m_269323_() != owner) return;
        boolean enabled = trial.originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_FORCE_SIT_SUMMONS.get()
                : BSCommonConfig.ESOTERIC_TRIAL_FORCE_SIT_SUMMONS.get();
        if (!enabled) return;
        // Both flags set here are cleared in the reverse order by releaseSatSummons when the trial
        // ends.
        tamable.m_21839_(true);
        tamable.m_21837_(true);
        trial.satSummons.add(entity.m_20148_());
    }

    /**
     * Each recorded UUID is looked up in every level, because a seated pet may have been
     * teleported. UUIDs that cannot be found are ignored, and the set is emptied either way.
     */
    private static void releaseSatSummons(MinecraftServer server, Trial trial) {
        if (trial.satSummons.isEmpty()) return;
        for (UUID id : trial.satSummons) {
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_8791_(id) instanceof net.minecraft.world.entity.TamableAnimal tamable) {
                    tamable.m_21837_(false);
                    tamable.m_21839_(false);
                }
            }
        }
        trial.satSummons.clear();
    }

    /**
     * True only when the attacker is the trial player, matched first by UUID, or an entity owned
     * by that player through isOwnedBy. False when the sorcerer is in no trial or the attacker is
     * null.
     */
    public static boolean isTrialDamageAllowed(EsotericSorcererEntity sorcerer, Entity attacker) {
        Trial trial = TRIALS.values().stream().filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_())).findFirst().orElse(null);
        if (trial == null || attacker == null) return false;
        if (attacker.m_20148_().equals(trial.playerUuid)) return true;
        MinecraftServer server = sorcerer.m_9236_().m_7654_();
        if (server == null) return false;
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        return player != null && (attacker == player || isOwnedBy(attacker, player));
    }

    @Nullable
    public static ServerPlayer getTrialPlayer(EsotericSorcererEntity sorcerer) {
        if (sorcerer == null || sorcerer.m_9236_().m_7654_() == null) return null;
        Trial trial = TRIALS.values().stream().filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_())).findFirst().orElse(null);
        return trial == null ? null : sorcerer.m_9236_().m_7654_().m_6846_().m_11259_(trial.playerUuid);
    }

    public static boolean isActive(EsotericSorcererEntity sorcerer) {
        return TRIALS.values().stream().anyMatch(trial -> trial.sorcererUuid.equals(sorcerer.m_20148_()));
    }

    /**
     * Reports false when the sorcerer is in no trial, so callers fall back to the normal-trial
     * settings.
     */
    public static boolean isOriginTrial(EsotericSorcererEntity sorcerer) {
        return TRIALS.values().stream()
                .filter(trial -> trial.sorcererUuid.equals(sorcerer.m_20148_()))
                .map(trial -> trial.originTrial)
                .findFirst()
                .orElse(false);
    }

    /** 試練が強制終了された時にプレイヤーとエンティティを復帰させます。 */
    public static void cancelTrialForSorcerer(EsotericSorcererEntity sorcerer) {
        // Ends the sorcerer's trial as a loss; finish handles returning the player and the
        // sorcerer. Does nothing if no trial involves this sorcerer.
        if (sorcerer == null || sorcerer.m_9236_().m_7654_() == null) return;
        Trial trial = TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst().orElse(null);
        if (trial != null) finish(sorcerer.m_9236_().m_7654_(), trial, false);
    }

    /**
     * Also true for a dialogue that has passed expiresAt but has not yet been swept by tick.
     */
    public static boolean isDialogueActive(ServerPlayer player) {
        return DIALOGUES.containsKey(player.m_20148_());
    }

    @Nullable
    public static ServerPlayer getDialoguePartner(EsotericSorcererEntity sorcerer) {
        // Returns the first dialogue player for this sorcerer who is online, alive and in the
        // sorcerer's level. The dialogue's expiry is not checked.
        MinecraftServer server = sorcerer.m_9236_().m_7654_();
        if (server == null) return null;
        for (Dialogue dialogue : DIALOGUES.values()) {
            if (!dialogue.sorcererUuid.equals(sorcerer.m_20148_())) continue;
            ServerPlayer player = server.m_6846_().m_11259_(dialogue.playerUuid);
            if (player != null && player.m_6084_() && player.m_9236_() == sorcerer.m_9236_()) return player;
        }
        return null;
    }

    /**
     * True only for the player whose UUID is recorded as this sorcerer's opponent, and only if
     * that entity is a Player.
     */
    public static boolean isTrialOpponent(EsotericSorcererEntity sorcerer, net.minecraft.world.entity.Entity target) {
        Trial trial = TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst()
                .orElse(null);
        if (trial == null) return false;
        if (!target.m_20148_().equals(trial.playerUuid)) return false;
        return target instanceof net.minecraft.world.entity.player.Player;
    }

    /**
     * On top of isTrialOpponent, both m_7500_ and m_5833_ must be false for the player.
     */
    public static boolean canAttackTrialOpponent(EsotericSorcererEntity sorcerer, net.minecraft.world.entity.Entity target) {
        return isTrialOpponent(sorcerer, target) && target instanceof net.minecraft.world.entity.player.Player player
                && !player.m_7500_() && !player.m_5833_();
    }

    @Nullable
    public static LivingEntity getTrialTarget(LivingEntity caster) {
        if (!(caster instanceof EsotericSorcererEntity sorcerer)) return null;
        Trial trial = TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst()
                .orElse(null);
        if (trial == null || trial.finishing) return null;
        LivingEntity target = sorcerer.m_5448_();
        return target != null && target.m_20148_().equals(trial.playerUuid) && target.m_6084_() ? target : null;
    }

    /**
     * Spell interval in ticks. Cooldown reduction is clamped to 0..0.95. Base 40 with 0.25
     * reduction gives round(30) = 30. If the summon config is on, its multiplier lies strictly
     * between 0 and 1, and summons take part, 0.5 gives 15. The result is always at least 1, and
     * this multiplier can only shorten the interval.
     */
    public static int trialInterval(EsotericSorcererEntity sorcerer) {
        double reduction = Mth.m_14008_(sorcerer.m_21133_(AttributeRegistry.COOLDOWN_REDUCTION.get()), 0.0, 0.95);
        boolean originTrial = isOriginTrial(sorcerer);
        double base = originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SPELL_INTERVAL.get()
                : BSCommonConfig.ESOTERIC_TRIAL_SPELL_INTERVAL.get();
        int ticks = Math.max(1, (int) Math.round(base * (1.0 - reduction)));
        boolean fastEnabled = originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_SLOW_ENABLED.get()
                : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_SLOW_ENABLED.get();
        if (fastEnabled) {
            double intervalMultiplier = originTrial
                    ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_SLOW_MULTIPLIER.get()
                    : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_SLOW_MULTIPLIER.get();
            if (intervalMultiplier > 0.0 && intervalMultiplier < 1.0 && hasParticipatingSummons(sorcerer))
                ticks = Math.max(1, (int) Math.round(ticks * intervalMultiplier));
        }
        return ticks;
    }

    /**
     * True when any living entity in the arena, other than the participants, is owned by the trial
     * player and not banned. Unlike findPrioritySummonTarget, it does not check whether that
     * entity is alive.
     */
    public static boolean hasParticipatingSummons(EsotericSorcererEntity sorcerer) {
        Trial trial = trialForSorcerer(sorcerer);
        if (trial == null || !(sorcerer.m_9236_() instanceof ServerLevel level)) return false;
        MinecraftServer server = level.m_7654_();
        if (server == null) return false;
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        if (player == null) return false;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity living) || !trial.inArena(living) || living == player
                    || living == sorcerer || !isOwnedBy(living, player)
                    || banTrialPlayerSummon(living, player, trial.originTrial)) continue;
            return true;
        }
        return false;
    }

    /**
     * Called when the sorcerer begins a spell. It locks the player's position and bounding-box
     * centre for later indicators and aiming, and returns the warning length in ticks. The result
     * is 0 for spells not listed or when no trial exists. The chat warning is sent even when the
     * tick count is 0, as long as the spell has a warning group.
     */
    public static int beginSpellWarning(EsotericSorcererEntity sorcerer, AbstractSpell spell) {
        Trial trial = TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst()
                .orElse(null);
        if (trial == null) return 0;
        ServerPlayer player = sorcerer.m_9236_().m_7654_().m_6846_().m_11259_(trial.playerUuid);
        if (player == null) return 0;
        String path = spell.getSpellResource().m_135815_();
        trial.lockedSpellPath = path;
        trial.lockedGroundPosition = player.m_20182_();
        trial.lockedAimPosition = player.m_20191_().m_82399_();
        // Warning length per spell. The paths not listed get 0.
        int ticks = switch (path) {
            case "impact_magic", "wall_barrier", "guard_barrier" -> 10;
            case "blast_magic", "storm_magic", "familia_blizzard" -> 20;
            case "laser_magic" -> 25;
            case "namesis_magic", "cannon_magic", "union_sword" -> 40;
            case "finale_magic" -> 80;
            case "familia_cat_summon" -> 20;
            case "esoteric_shackle" -> 10;
            default -> 0;
        };
        // 起源試練では予告時間に設定倍率を掛けます。
        if (ticks > 0 && isOriginTrial(sorcerer))
            ticks = Math.max(1, (int) Math.round(ticks * BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_INDICATOR_MULTIPLIER.get()));
        String warning = warningGroup(path);
        int variants = warningVariants(warning);
        // The suffix is a random index below the variant count, so "finale" uses keys ending .0 to
        // .3.
        if (variants > 0) say(player, "message.esoteric_spell.trial.warning."
                + warning + "." + sorcerer.m_217043_().m_188503_(variants));
        return ticks;
    }

    /**
     * Moves the locked positions to the target's current spot while keeping the locked spell, so
     * the lock follows a re-aimed cast.
     */
    public static void refreshLockedTrialTarget(EsotericSorcererEntity sorcerer, LivingEntity target) {
        Trial trial = trialForCaster(sorcerer);
        if (trial == null || target == null) return;
        trial.lockedGroundPosition = target.m_20182_();
        trial.lockedAimPosition = target.m_20191_().m_82399_();
    }

    /**
     * Once ticks is 15 or less, the laser pre-aim line is drawn on every call. The ground
     * indicator is drawn only when ticks is a multiple of 3.
     */
    public static void tickSpellWarning(EsotericSorcererEntity sorcerer, LivingEntity target,
            AbstractSpell spell, int ticks) {
        if (spell != null && "laser_magic".equals(spell.getSpellResource().m_135815_()) && ticks <= 15) {
            tickLaserPreAim(sorcerer, target);
        }
        if (!(sorcerer.m_9236_() instanceof ServerLevel level) || ticks % 3 != 0) return;
        drawSpellIndicator(level, sorcerer, target, spell);
    }

    /**
     * Draws the indicator while the spell is being cast, on game ticks divisible by 3.
     */
    public static void tickCastIndicator(EsotericSorcererEntity sorcerer, LivingEntity target, AbstractSpell spell) {
        if (!(sorcerer.m_9236_() instanceof ServerLevel level) || spell == null
                || level.m_46467_() % 3L != 0L) return;
        drawSpellIndicator(level, sorcerer, target, spell);
    }

    /**
     * The four locked-ground spells are centred on the spot locked at warning start; the others
     * follow the target's current position. Finale, namesis and blast take their radius from their
     * spell classes; everything else uses 1.2. Finale adds rings at a half and a quarter of its
     * radius, and cannon also draws an aim line to its locked aim point.
     */
    private static void drawSpellIndicator(ServerLevel level, EsotericSorcererEntity sorcerer,
            LivingEntity target, AbstractSpell spell) {
        String path = spell.getSpellResource().m_135815_();
        Vec3 center = usesLockedGroundPosition(path)
                ? getLockedTrialGroundPosition(sorcerer, path)
                : target.m_20182_();
        // The locked position is null when the lock belongs to a different spell or the sorcerer
        // is in no trial, so the target's position is used.
        if (center == null) center = target.m_20182_();
        float radius = switch (path) {
            case "finale_magic" -> FinaleMagicSpell.getIndicatorRadius(spell.getMaxLevel(), sorcerer);
            case "namesis_magic" -> NamesisMagicSpell.getIndicatorRadius(spell.getMaxLevel(), sorcerer);
            case "blast_magic" -> BlastMagicSpell.getIndicatorRadius(spell.getMaxLevel(), sorcerer);
            default -> 1.2F;
        };
        drawWarningCircle(level, center, radius);
        if ("finale_magic".equals(path)) {
            drawWarningCircle(level, center, radius * 0.5F);
            drawWarningCircle(level, center, radius * 0.25F);
        }
        // A small particle burst spread over 40% of the radius on X and Z, at least 0.3, marks the
        // centre.
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.1,
                center.f_82481_, 3, Math.max(0.3, radius * 0.4), 0.05, Math.max(0.3, radius * 0.4), 0.01);
        if ("cannon_magic".equals(path)) {
            Vec3 aim = getLockedTrialAimPosition(sorcerer, path);
            if (aim != null) drawAimLine(level, sorcerer.m_146892_().m_82492_(0.0, 0.75, 0.0), aim);
        }
    }

    private static void drawWarningCircle(ServerLevel level, Vec3 center, float radius) {
        // Twelve points per block of radius with a floor of 24. A radius of 5 gives 60 points; any
        // radius up to 2 gives 24, because radii below 0.5 are counted as 0.5.
        int points = Math.max(24, (int) Math.ceil(Math.max(0.5F, radius) * 12.0F));
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            level.m_8767_(GOLD, center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + 0.08, center.f_82481_ + Math.sin(angle) * radius,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private static void drawAimLine(ServerLevel level, Vec3 start, Vec3 end) {
        Vec3 delta = end.m_82546_(start);
        // Two points per block of segment length. A 10-block segment gives 20 steps and 21 points,
        // since both ends are included.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 2.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) i / steps));
            level.m_8767_(GOLD, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * The spells whose indicator stays on the ground spot locked by beginSpellWarning rather than
     * following the target.
     */
    private static boolean usesLockedGroundPosition(String path) {
        return "finale_magic".equals(path) || "namesis_magic".equals(path)
                || "cannon_magic".equals(path) || "blast_magic".equals(path);
    }

    @Nullable
    public static Vec3 getLockedTrialGroundPosition(LivingEntity caster, String spellPath) {
        Trial trial = trialForCaster(caster);
        return trial != null && spellPath.equals(trial.lockedSpellPath)
                ? trial.lockedGroundPosition : null;
    }

    @Nullable
    public static Vec3 getLockedTrialAimPosition(LivingEntity caster, String spellPath) {
        Trial trial = trialForCaster(caster);
        return trial != null && spellPath.equals(trial.lockedSpellPath)
                ? trial.lockedAimPosition : null;
    }

    @Nullable
    private static Trial trialForCaster(LivingEntity caster) {
        if (!(caster instanceof EsotericSorcererEntity sorcerer)) return null;
        return TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Draws the same dotted line as drawAimLine, from 0.75 below the position m_146892_ gives. It
     * ends at the locked laser aim point if laser is the locked spell, otherwise at the target's
     * current bounding-box centre.
     */
    public static void tickLaserPreAim(EsotericSorcererEntity sorcerer, LivingEntity target) {
        if (!(sorcerer.m_9236_() instanceof ServerLevel level)) return;
        Vec3 start = sorcerer.m_146892_().m_82492_(0.0, 0.75, 0.0);
        Vec3 lockedAim = getLockedTrialAimPosition(sorcerer, "laser_magic");
        Vec3 delta = (lockedAim != null ? lockedAim : target.m_20191_().m_82399_()).m_82546_(start);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 2.0));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(delta.m_82490_((double) i / steps));
            level.m_8767_(GOLD, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    /**
     * Groups spells that share chat lines. Unknown paths return null, so beginSpellWarning sends
     * no warning for them.
     */
    private static String warningGroup(String path) {
        return switch (path) {
            case "impact_magic", "wall_barrier" -> "repel";
            case "guard_barrier" -> "guard";
            case "blast_magic" -> "blast";
            case "namesis_magic" -> "namesis";
            case "finale_magic" -> "finale";
            case "cannon_magic" -> "cannon";
            case "familia_cat_summon" -> "familiar";
            case "familia_blizzard", "storm_magic" -> "storm";
            case "laser_magic" -> "laser";
            case "union_sword" -> "union_sword";
            case "esoteric_shackle" -> "shackle";
            default -> null;
        };
    }

    /**
     * Number of numbered chat keys per warning group. Groups not listed (guard, blast, familiar,
     * union_sword) have 1, and null has 0.
     */
    private static int warningVariants(String warning) {
        if (warning == null) return 0;
        return switch (warning) {
            case "repel", "storm", "namesis" -> 2;
            case "cannon", "laser", "shackle" -> 3;
            case "finale" -> 4;
            default -> 1;
        };
    }

    /**
     * Finds the trial in which target is a participant and the source is the opposing side, either
     * the opponent itself or something it owns per isOwnedBy. It returns null in all other cases,
     * including hits from third parties.
     */
    private static Trial trialFor(LivingEntity target, Entity source) {
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return null;
        for (Trial trial : TRIALS.values()) {
            if (target.m_20148_().equals(trial.playerUuid)) {
                EsotericSorcererEntity sorcerer = findSorcerer(server, trial.sorcererUuid);
                if (source == sorcerer || sorcerer != null && isOwnedBy(source, sorcerer)) return trial;
            } else if (target.m_20148_().equals(trial.sorcererUuid)) {
                ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
                if (source == player || player != null && isOwnedBy(source, player)) return trial;
            }
        }
        return null;
    }

    @Nullable
    private static Trial trialForPlayer(UUID playerUuid) {
        if (playerUuid == null) return null;
        return TRIALS.get(playerUuid);
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90: a sorcerer straight along +Z gives atan2(1, 0) =
     * 90 and yaw 0. Pitch is negated so looking up is negative, then clamped to ±90. Nothing
     * changes if the two points coincide.
     */
    private static void facePlayerToSorcerer(ServerPlayer player, EsotericSorcererEntity sorcerer) {
        if (player == null || sorcerer == null) return;
        Vec3 delta = sorcerer.m_20191_().m_82399_().m_82546_(player.m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        if (horizontal < 0.00001 && Math.abs(delta.f_82480_) < 0.00001) return;
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(delta.f_82480_, horizontal) * 180.0 / Math.PI);
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch));
        player.m_146922_(yaw);
        player.m_5616_(yaw);
        player.m_146926_(pitch);
    }

    /**
     * Horizontal turn only, with the same yaw formula as facePlayerToSorcerer. The value is also
     * written into f_19859_ and f_20886_, so those fields agree with the new yaw.
     */
    private static void faceSorcererToPlayer(ServerPlayer player, EsotericSorcererEntity sorcerer) {
        Vec3 delta = player.m_20191_().m_82399_().m_82546_(sorcerer.m_20191_().m_82399_());
        if (Math.abs(delta.f_82479_) < 0.00001 && Math.abs(delta.f_82481_) < 0.00001) return;
        float yaw = (float) (Math.atan2(delta.f_82481_, delta.f_82479_) * 180.0 / Math.PI) - 90.0F;
        sorcerer.m_146922_(yaw);
        sorcerer.m_5616_(yaw);
        sorcerer.f_19859_ = yaw;
        sorcerer.f_20886_ = yaw;
    }

    /**
     * Idempotent: only the first call fixes the outcome. finish runs 20 server ticks later from
     * tickTrial.
     */
    private static void beginFinish(MinecraftServer server, Trial trial, boolean victory, EsotericSorcererEntity sorcerer) {
        if (trial.finishing) return;
        trial.finishing = true;
        trial.victory = victory;
        trial.finishAtTick = server.m_129921_() + 20;
        sorcerer.pauseTrialCombat();
    }

    /**
     * Removes the trial and both pending flags first, so hooks running later see no active trial.
     * Then it releases seated pets and locks, drops the boss bar and music, and resets the
     * sorcerer. Command and outside sorcerers are discarded; dimension ones go back to their saved
     * realm spot; realm ones go to the configured sorcerer coordinates. A player who is still
     * online is restored, returned and told the outcome.
     */
    private static void finish(MinecraftServer server, Trial trial, boolean victory) {
        TRIALS.remove(trial.playerUuid);
        PENDING_DEFEATS.remove(trial.playerUuid);
        PENDING_VICTORIES.remove(trial.sorcererUuid);
        releaseSatSummons(server, trial);
        releaseTrialLocks(server, trial);
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        EsotericSorcererEntity sorcerer = findSorcerer(server, trial.sorcererUuid);
        ServerLevel realm = server.m_129880_(OriginRealmManager.ORIGIN_REALM);
        removeTrialBossBar(trial);
        stopTrialMusic(player, trial);
        if (sorcerer != null) {
            sorcerer.endTrial();
            sorcerer.m_6710_(null);
            // Clears every mob's hostility toward the sorcerer in its own level, so nothing keeps
            // fighting it after the trial.
            if (sorcerer.m_9236_() instanceof ServerLevel aggroLevel) {
                clearAggroToward(aggroLevel, sorcerer);
            }
            sorcerer.refreshConfiguredState();
            sorcerer.restoreAfterTrial();
            if (trial.commandSummoned) sorcerer.discardAfterTrial();
            else if (trial.outsideRealm) sorcerer.discardAfterTrial();
            else if (trial.trialDimension && realm != null && trial.returnPosition != null) {
                sorcerer.m_264318_(realm, trial.returnPosition.f_82479_, trial.returnPosition.f_82480_, trial.returnPosition.f_82481_, Set.of(), sorcerer.m_146908_(), sorcerer.m_146909_());
            }
            else if (realm != null) sorcerer.m_6021_(BSCommonConfig.ORIGIN_REALM_SORCERER_X.get() + 0.5, BSCommonConfig.ORIGIN_REALM_SORCERER_Y.get(), BSCommonConfig.ORIGIN_REALM_SORCERER_Z.get() + 0.5);
        }
        // If the player is offline, no completion flag is saved and no reward is given.
        if (player == null) return;
        player.m_21153_(player.m_21233_());
        clearHarmfulEffects(player);
        // Dimension trials wait 20 ticks before returning the player and giving the result. The
        // teleport happens only if the player was in the trial dimension at finish and still is.
        // If the player is dead when the task runs, nothing is saved or given.
        if (trial.trialDimension) {
            boolean wasInTrialDimension = player.m_9236_().m_46472_().equals(EsotericTrialDimensionManager.TRIAL_GROUND);
            server.m_6937_(new TickTask(server.m_129921_() + 20, () -> {
                if (!player.m_6084_() || realm == null) return;
                if (wasInTrialDimension && player.m_9236_().m_46472_().equals(EsotericTrialDimensionManager.TRIAL_GROUND)) {
                    OriginRealmManager.teleport(player, realm, returnPos());
                }
                if (victory) {
                    persistent(player).m_128379_(trial.originTrial ? ORIGIN_COMPLETED : COMPLETED, true);
                    giveReward(player, trial.originTrial);
                    say(player, trial.originTrial ? "message.esoteric_spell.trial.origin_victory" : "message.esoteric_spell.trial.victory");
                } else say(player, "message.esoteric_spell.trial.failure." + player.m_217043_().m_188503_(4));
            }));
            return;
        }
        boolean stillInRealm = player.m_9236_().m_46472_().equals(OriginRealmManager.ORIGIN_REALM);
        // In realm trials the player is sent back to returnPos only if alive and still in the
        // realm. Outside-realm players stay where they are.
        if (player.m_6084_() && !trial.outsideRealm && realm != null && stillInRealm) {
            OriginRealmManager.teleport(player, realm, returnPos());
        }
        if (victory) {
            persistent(player).m_128379_(trial.originTrial ? ORIGIN_COMPLETED : COMPLETED, true);
            giveReward(player, trial.originTrial);
            say(player, trial.originTrial ? "message.esoteric_spell.trial.origin_victory" : "message.esoteric_spell.trial.victory");
        }
        else say(player, "message.esoteric_spell.trial.failure." + player.m_217043_().m_188503_(4));
    }

    private static void clearHarmfulEffects(LivingEntity entity) {
        // Iterates over a copy, because removing an effect changes the collection being read.
        for (net.minecraft.world.effect.MobEffectInstance effect : List.copyOf(entity.m_21220_())) {
            if (effect.m_19544_().m_19483_() == net.minecraft.world.effect.MobEffectCategory.HARMFUL) entity.m_21195_(effect.m_19544_());
        }
    }

    /**
     * Gives one item named by the config id. A null registry lookup gives nothing. If inserting
     * into the inventory with m_36356_ fails, the stack is passed to m_36176_ instead.
     */
    private static void giveReward(ServerPlayer player, boolean originTrial) {
        String rewardId = originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_REWARD_ITEM.get()
                : BSCommonConfig.ESOTERIC_TRIAL_REWARD_ITEM.get();
        var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(rewardId));
        if (item == null) return;
        ItemStack reward = new ItemStack(item);
        if (!player.m_36356_(reward)) player.m_36176_(reward, false);
    }

    private static boolean validDialogue(ServerPlayer player, Dialogue dialogue, String token) {
        // A dialogue is valid only with the matching token, before its expiry, and with its
        // sorcerer in the player's level within the 64.0 limit of m_20280_.
        if (dialogue == null || !dialogue.token.equals(token) || dialogue.expiresAt < player.m_284548_().m_46467_()) return false;
        EsotericSorcererEntity sorcerer = findSorcerer(player.f_8924_, dialogue.sorcererUuid);
        return sorcerer != null && sorcerer.m_9236_() == player.m_9236_() && sorcerer.m_20280_(player) <= 64.0;
    }

    /**
     * Positive choice in green, negative in red, four spaces apart on one chat line.
     */
    private static void choices(ServerPlayer player, Dialogue dialogue, String positive, String negative) {
        MutableComponent left = choice("message.esoteric_spell.trial.choice." + positive, dialogue, positive, ChatFormatting.GREEN);
        MutableComponent right = choice("message.esoteric_spell.trial.choice." + negative, dialogue, negative, ChatFormatting.RED);
        player.m_213846_(left.m_7220_(Component.m_237113_("    ")).m_7220_(right));
    }

    /** 選択肢を指定ティック後に別のチャットとして表示します。 */
    private static void scheduleChoices(ServerPlayer player, Dialogue dialogue,
                                        String positive, String negative, int delayTicks) {
        // The check inside the task keeps buttons from appearing after a decline, an expiry or the
        // player walking away during the delay.
        player.f_8924_.m_6937_(new TickTask(player.f_8924_.m_129921_() + delayTicks,
                () -> { if (validDialogue(player, dialogue, dialogue.token)) choices(player, dialogue, positive, negative); }));
    }

    /**
     * The click runs the choose command with this dialogue's token and choice word, which is
     * exactly what choose compares against.
     */
    private static MutableComponent choice(String key, Dialogue dialogue, String choice, ChatFormatting color) {
        return Component.m_237113_("[").m_7220_(Component.m_237115_(key)).m_130946_("]")
                .m_130948_(Style.f_131099_.m_131140_(color).m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/esoteric_spell trial choose " + dialogue.token + " " + choice)));
    }

    private static void decline(ServerPlayer player) {
        DIALOGUES.remove(player.m_20148_());
        say(player, "message.esoteric_spell.trial.decline");
    }

    /**
     * Every sorcerer line goes through here, and the dialogue config silences them all:
     * invitations, rules, spell warnings and results. Choice buttons and intrusion notices are
     * sent directly and are not affected.
     */
    public static void say(ServerPlayer player, String key) {
        if (!BSCommonConfig.ESOTERIC_TRIAL_DIALOGUE_ENABLED.get()) return;
        player.m_213846_(Component.m_237115_("entity.esoteric_spell.esoteric_sorcerer")
                .m_130940_(ChatFormatting.GOLD).m_7220_(Component.m_237113_(" : ").m_130940_(ChatFormatting.GRAY))
                .m_7220_(Component.m_237115_(key).m_130940_(ChatFormatting.WHITE)));
    }

    private static void spawnTeleportParticles(ServerLevel level, LivingEntity entity) {
        // Two particle bursts centred one block above the entity's position: 80 gold dust and 40
        // of a second type.
        level.m_8767_(GOLD, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 80, 0.5, 1.0, 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123760_, entity.m_20185_(), entity.m_20186_() + 1.0, entity.m_20189_(), 40, 0.5, 1.0, 0.5, 0.2);
    }

    /**
     * Ownership is checked as projectile owner, then magic summoner, then OwnableEntity owner,
     * comparing by identity. A null entity fails every instanceof test and returns false.
     */
    private static boolean isOwnedBy(Entity entity, LivingEntity owner) {
        if (entity instanceof Projectile projectile) return projectile.m_19749_() == owner;
        if (entity instanceof IMagicSummon summon) return summon.getSummoner() == owner;
        return entity instanceof OwnableEntity ownable && ownable.m_269323_() == owner;
    }

    /**
     * Clears the target of any mob aiming at the entity. It also clears the values of m_21188_ and
     * m_21214_ on any living entity where they point at it.
     */
    private static void clearAggroToward(ServerLevel level, LivingEntity entity) {
        if (level == null || entity == null) return;
        for (Entity other : level.m_8583_()) {
            if (other instanceof Mob mob && mob.m_5448_() == entity) mob.m_6710_(null);
            if (other instanceof LivingEntity living) {
                if (living.m_21188_() == entity) living.m_6703_(null);
                if (living.m_21214_() == entity) living.m_21335_(null);
            }
        }
    }

    @Nullable
    private static Trial trialForSorcerer(EsotericSorcererEntity sorcerer) {
        return TRIALS.values().stream()
                .filter(value -> value.sorcererUuid.equals(sorcerer.m_20148_()))
                .findFirst().orElse(null);
    }

    @Nullable
    public static LivingEntity findPrioritySummonTarget(EsotericSorcererEntity sorcerer) {
        Trial trial = trialForSorcerer(sorcerer);
        if (trial == null || !(sorcerer.m_9236_() instanceof ServerLevel level)) return null;
        boolean enabled = trial.originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_PRIORITY_TARGET.get()
                : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_PRIORITY_TARGET.get();
        if (!enabled) return null;
        MinecraftServer server = level.m_7654_();
        if (server == null) return null;
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        if (player == null) return null;
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof LivingEntity living) || !trial.inArena(living)
                    || living == player || living == sorcerer || !living.m_6084_()
                    || !isOwnedBy(living, player)
                    || banTrialPlayerSummon(living, player, trial.originTrial)) continue;
            double distance = living.m_20280_(sorcerer);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = living;
            }
        }
        return best;
    }

    private static boolean clearTrialMagicSummons(Trial trial) {
        return trial.originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_CLEAR_MAGIC_SUMMONS.get()
                : BSCommonConfig.ESOTERIC_TRIAL_CLEAR_MAGIC_SUMMONS.get();
    }

    /* ── 試練場外へ戻した召喚物の拘束 ── */

    private static boolean imprisonThrown(Trial trial) {
        // Whether summons pushed out of the arena also get a trial lock spawned on them, read per
        // trial kind.
        return trial.originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_IMPRISON_THROWN.get()
                : BSCommonConfig.ESOTERIC_TRIAL_IMPRISON_THROWN.get();
    }

    /**
     * Applies only to OwnableEntity or IMagicSummon entities. An existing lock is reused if it is
     * in any level, still present and bound to this summon. Otherwise the stale entry is dropped
     * and a new lock is spawned, and it is recorded only if the spawn succeeds.
     */
    private static void imprisonThrownSummon(Trial trial, LivingEntity summon) {
        if (!imprisonThrown(trial)) return;
        if (!(summon instanceof OwnableEntity)
                && !(summon instanceof IMagicSummon)) return;
        if (!(summon.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        // 既存の縛鎖が残っており、対象に繋がれていれば再生成しません。
        UUID lockId = trial.imprisonedLocks.get(summon.m_20148_());
        if (lockId != null) {
            for (ServerLevel any : server.m_129785_()) {
                if (any.m_8791_(lockId) instanceof EsotericTrialLockEntity lock
                        && !lock.m_213877_() && lock.isBoundTo(summon)) return;
            }
            trial.imprisonedLocks.remove(summon.m_20148_());
        }
        EsotericTrialLockEntity lock = new EsotericTrialLockEntity(level, summon);
        if (level.m_7967_(lock)) trial.imprisonedLocks.put(summon.m_20148_(), lock.m_20148_());
    }

    /**
     * Locks are looked up in every level by UUID and ended. The map is cleared even for locks that
     * could not be found.
     */
    private static void releaseTrialLocks(MinecraftServer server, Trial trial) {
        if (trial.imprisonedLocks.isEmpty()) return;
        for (UUID lockId : trial.imprisonedLocks.values()) {
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_8791_(lockId) instanceof EsotericTrialLockEntity lock) lock.m_146870_();
            }
        }
        trial.imprisonedLocks.clear();
    }

    /** 寄灵術者の攻撃に召喚物向けの特殊ダメージを使うかどうかを返します。 */
    public static boolean shouldUseSummonSpecialDamage(@Nullable Entity attacker, Entity target) {
        // True only when every condition holds: the attacker is a sorcerer in a trial with special
        // summon damage on, and the target is a living entity in the arena owned by the trial
        // player and not banned.
        if (!(attacker instanceof EsotericSorcererEntity sorcerer)) return false;
        if (!(target instanceof LivingEntity living)) return false;
        Trial trial = trialForSorcerer(sorcerer);
        if (trial == null) return false;
        boolean enabled = trial.originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_SPECIAL_DAMAGE.get()
                : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_SPECIAL_DAMAGE.get();
        if (!enabled) return false;
        if (!trial.inArena(living)) return false;
        MinecraftServer server = living.m_9236_().m_7654_();
        if (server == null) return false;
        ServerPlayer player = server.m_6846_().m_11259_(trial.playerUuid);
        if (player == null) return false;
        if (!isOwnedBy(living, player)) return false;
        if (banTrialPlayerSummon(living, player, trial.originTrial)) return false;
        return true;
    }

    /** 試練プレイヤーの召喚物がグレースフル退去の対象かどうかを返します。 */
    public static boolean isGracefulExitSummon(LivingEntity target) {
        // Only OwnableEntity pets count. The first trial whose player owns the target decides:
        // banned pets are not eligible, and otherwise the graceful-exit config decides.
        if (TRIALS.isEmpty() || target instanceof EsotericShackleEntity) return false;
        MinecraftServer server = target.m_9236_().m_7654_();
        if (server == null) return false;
        for (Trial trial : TRIALS.values()) {
            ServerPlayer owner = server.m_6846_().m_11259_(trial.playerUuid);
            if (owner == null || !(target instanceof OwnableEntity ownable)
                    || ownable.m_269323_() != owner) continue;
            if (banTrialPlayerSummon(target, owner, trial.originTrial)) return false;
            return trial.originTrial
                    ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_SUMMON_GRACEFUL_EXIT.get()
                    : BSCommonConfig.ESOTERIC_TRIAL_SUMMON_GRACEFUL_EXIT.get();
        }
        return false;
    }

    /** 対象が試練中のプレイヤーかを返します。 */
    public static boolean isTrialPlayer(LivingEntity target) {
        return target instanceof ServerPlayer player && TRIALS.containsKey(player.m_20148_());
    }

    /** 強制killから保護すべき対象かを返します。 */
    public static boolean isProtectedFromForceKill(LivingEntity target) {
        // Pets under graceful exit and players in a trial are both kept from forced kills, so the
        // trial's own exit and defeat handling deals with them.
        return isGracefulExitSummon(target) || isTrialPlayer(target);
    }

    /** プレイヤーの試練を失敗として終了させます。 */
    public static void cancelTrialForPlayer(ServerPlayer player) {
        // Ends the trial as a loss through finish; does nothing when the player has no trial.
        if (player == null || player.f_8924_ == null) return;
        Trial trial = TRIALS.get(player.m_20148_());
        if (trial == null) return;
        finish(player.f_8924_, trial, false);
    }

    /**
     * A respawn during a trial ends it as a loss first. The player is then reset: the three
     * counters are zeroed, the two stored entity references cleared, harmful effects removed and
     * the player restored. A respawn inside the origin realm moves the player to the
     * ESOTERIC_TRIAL_RETURN coordinates in the level given by m_129783_.
     */
    public static void onPlayerRespawn(ServerPlayer player) {
        if (TRIALS.containsKey(player.m_20148_())) {
            finish(player.f_8924_, TRIALS.get(player.m_20148_()), false);
        }
        player.f_20916_ = 0;
        player.f_20917_ = 0;
        player.f_20919_ = 0;
        player.m_6703_(null);
        player.m_21335_(null);
        clearHarmfulEffects(player);
        player.m_21153_(player.m_21233_());
        if (player.m_9236_().m_46472_().equals(OriginRealmManager.ORIGIN_REALM)) {
            OriginRealmManager.teleport(player, player.f_8924_.m_129783_(), new BlockPos(
                    BSCommonConfig.ESOTERIC_TRIAL_RETURN_X.get(),
                    BSCommonConfig.ESOTERIC_TRIAL_RETURN_Y.get(),
                    BSCommonConfig.ESOTERIC_TRIAL_RETURN_Z.get()));
        }
    }

    private static long noticeCooldownTicks() {
        // A negative configured cooldown is clamped to 0, which reports an intrusion on every tick
        // it is seen.
        return Math.max(0, BSCommonConfig.ESOTERIC_TRIAL_NOTICE_COOLDOWN_TICKS.get());
    }

    private static BlockPos realmEntryPos() {
        return new BlockPos(BSCommonConfig.ORIGIN_REALM_KEY_X.get(),
                BSCommonConfig.ORIGIN_REALM_KEY_Y.get(), BSCommonConfig.ORIGIN_REALM_KEY_Z.get());
    }

    /**
     * The magic-summon rule is checked first, so an entity that is both a magic summon and an
     * ownable pet of the player follows the magic ban setting. Entities the player does not own
     * return false.
     */
    private static boolean banTrialPlayerSummon(LivingEntity entity, ServerPlayer player, boolean originTrial) {
        boolean magic = entity instanceof IMagicSummon summon && summon.getSummoner() == player;
        if (magic) return originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_BAN_MAGIC_SUMMONS.get()
                : BSCommonConfig.ESOTERIC_TRIAL_BAN_MAGIC_SUMMONS.get();
        boolean vanilla = entity instanceof OwnableEntity ownable && ownable.m_269323_() == player;
        if (vanilla) return originTrial
                ? BSCommonConfig.ESOTERIC_ORIGIN_TRIAL_BAN_VANILLA_SUMMONS.get()
                : BSCommonConfig.ESOTERIC_TRIAL_BAN_VANILLA_SUMMONS.get();
        return false;
    }

    /**
     * Exact string match of the held item's full namespace:path registry id against the configured
     * trigger item.
     */
    private static boolean isTriggerItem(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.toString().equals(BSCommonConfig.ESOTERIC_TRIAL_TRIGGER_ITEM.get());
    }

    /**
     * Searches every loaded level, so it finds the current instance even after a cross-level
     * teleport replaced it. Returns null when the entity is not loaded anywhere.
     */
    private static EsotericSorcererEntity findSorcerer(MinecraftServer server, UUID uuid) {
        if (server == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(uuid) instanceof EsotericSorcererEntity sorcerer) return sorcerer;
        }
        return null;
    }

    private static CompoundTag persistent(ServerPlayer player) {
        CompoundTag all = player.getPersistentData();
        // Creates the "PlayerPersisted" compound (NBT type 10) if it is missing, so completion
        // flags always have a tag to live in.
        if (!all.m_128425_("PlayerPersisted", 10)) all.m_128365_("PlayerPersisted", new CompoundTag());
        return all.m_128469_("PlayerPersisted");
    }

    private static BlockPos arenaPos() {
        return new BlockPos(BSCommonConfig.ESOTERIC_TRIAL_ARENA_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_ARENA_Y.get(), BSCommonConfig.ESOTERIC_TRIAL_ARENA_Z.get());
    }

    private static BlockPos returnPos() {
        return new BlockPos(BSCommonConfig.ESOTERIC_TRIAL_RETURN_X.get(),
                BSCommonConfig.ESOTERIC_TRIAL_RETURN_Y.get(), BSCommonConfig.ESOTERIC_TRIAL_RETURN_Z.get());
    }

    private static void showTrialBossBar(Trial trial, ServerPlayer viewer) {
        // Named by trial kind and coloured yellow for origin trials and white for normal ones. The
        // boss bar is shown only to the trial player.
        trial.bossBar = new ServerBossEvent(Component.m_237115_("boss.esoteric_spell"
                + (trial.originTrial ? ".origin_trial" : ".trial")),
                trial.originTrial ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.WHITE,
                BossEvent.BossBarOverlay.PROGRESS);
        trial.bossBar.m_8321_(true);
        trial.bossBar.m_6543_(viewer);
    }

    private static void tickTrialBossBar(Trial trial, EsotericSorcererEntity sorcerer) {
        if (trial.bossBar == null) return;
        float max = sorcerer.getConfiguredMaxHealth();
        // Progress is current health over the configured maximum, clamped to 0..1: 300 of 600
        // shows 0.5. A maximum of zero or less shows 0.
        trial.bossBar.m_142711_(max <= 0.0F ? 0.0F : Mth.m_14036_(sorcerer.m_21223_() / max, 0.0F, 1.0F));
    }

    private static void removeTrialBossBar(Trial trial) {
        // Setting the field to null makes a second call a no-op, so finish can call this whether
        // or not the bar was ever shown.
        if (trial.bossBar == null) return;
        trial.bossBar.m_8321_(false);
        trial.bossBar.m_7706_();
        trial.bossBar = null;
    }

    private static void stopTrialMusic(@Nullable ServerPlayer player, Trial trial) {
        if (player == null) return;
        // Entity id -1 with the stop flag tells the client to end the trial music.
        BSNetwork.sendTrialMusic(player, -1, trial.originTrial, false);
    }

    /**
     * The cylinder check comes first. Outside trials use only the cylinder. Dimension trials also
     * need the trial dimension and the trial biome at the player's block, and realm trials need
     * the origin_land biome there.
     */
    private static boolean inTrialArea(Trial trial, ServerPlayer player) {
        if (!trial.inArena(player)) return false;
        if (trial.outsideRealm) return true;
        if (!(player.m_9236_() instanceof ServerLevel level)) return true;
        if (trial.trialDimension) {
            return level.m_46472_().equals(EsotericTrialDimensionManager.TRIAL_GROUND)
                    && level.m_204166_(player.m_20183_()).m_203565_(TRIAL_LAND_BIOME);
        }
        return level.m_204166_(player.m_20183_()).m_203565_(ORIGIN_LAND_BIOME);
    }

    /**
     * INVITE comes before the rules, REPEAT is the entry point for players who already completed,
     * and READY waits for start or wait.
     */
    private enum Stage { INVITE, READY, REPEAT }

    /**
     * Open conversation with one sorcerer. Stage and expiry change as choices advance; the token
     * ties chat buttons to this exact dialogue.
     */
    private static final class Dialogue {
        private final UUID playerUuid;
        private final UUID sorcererUuid;
        private final String token;
        private final boolean originTrial;
        private long expiresAt;
        private Stage stage;

        private Dialogue(UUID playerUuid, UUID sorcererUuid, String token, long expiresAt, Stage stage, boolean originTrial) {
            this.playerUuid = playerUuid; this.sorcererUuid = sorcererUuid; this.token = token; this.expiresAt = expiresAt; this.stage = stage; this.originTrial = originTrial;
        }
    }

    /**
     * Live state of one duel. The arena is a vertical cylinder in levelKey. The remaining fields
     * drive the entrance timer, ring fade, finishing wind-up, spell locks, and the pets and locks
     * to release at the end.
     */
    private static final class Trial {
        private final UUID playerUuid;
        private final UUID sorcererUuid;
        private final boolean originTrial;
        private final ResourceKey<Level> levelKey;
        /**
         * cx and cz centre the cylinder; cy is the reference height used when pushing entities
         * out; yLo and yHi bound the allowed height inclusively.
         */
        private final double cx, cz, cy, yLo, yHi;
        private final double radiusXZ;
        private final boolean outsideRealm;
        private boolean trialDimension;
        private ResourceKey<Level> returnLevel;
        private Vec3 returnPosition;
        private boolean commandSummoned;
        /**
         * entranceActive blocks combat checks until entrance tick 65. entranceStarted is false
         * only during the dimension pre-delay. entranceMissingTicks counts consecutive ticks the
         * sorcerer was not found.
         */
        private boolean entranceActive;
        private int entranceTick;
        private boolean entranceStarted;
        private int entranceMissingTicks;
        private boolean musicStarted;
        /**
         * Runs for 20 ticks after the entrance and overlaps combat.
         */
        private boolean ringFadeActive;
        private int ringFadeTick;
        /**
         * Game time before which no intrusion notice is sent; 0 at creation, so the first
         * intrusion is reported.
         */
        private long nextIntrusionNoticeTick;
        @Nullable
        private ServerBossEvent bossBar;
        /**
         * Set once by beginFinish. finishAtTick is a server tick count, not level game time.
         */
        private boolean finishing;
        private boolean victory;
        private int finishAtTick;
        private String lockedSpellPath = "";
        private Vec3 lockedGroundPosition;
        private Vec3 lockedAimPosition;
        /**
         * UUIDs of pets seated by forceSummonSit, released by releaseSatSummons.
         */
        private final Set<UUID> satSummons = new HashSet<>();
        /**
         * Maps each chained summon's UUID to its lock entity's UUID, so a live lock can be reused
         * and every lock can be ended in finish.
         */
        private final Map<UUID, UUID> imprisonedLocks = new HashMap<>();

        private Trial(UUID playerUuid, UUID sorcererUuid, boolean originTrial, ResourceKey<Level> levelKey,
                      double cx, double cz, double cy, double yLo, double yHi, double radiusXZ, boolean outsideRealm) {
            this.playerUuid = playerUuid; this.sorcererUuid = sorcererUuid; this.originTrial = originTrial; this.levelKey = levelKey;
            this.cx = cx; this.cz = cz; this.cy = cy;
            this.yLo = yLo; this.yHi = yHi; this.radiusXZ = radiusXZ; this.outsideRealm = outsideRealm;
        }

        /**
         * The level key must match, the horizontal squared distance must be within radius squared,
         * and the height must lie within yLo..yHi inclusive. With radius 96, offsets dx 60 and dz
         * 80 give 10000 > 9216, so the entity is outside.
         */
        private boolean inArena(Entity entity) {
            if (!entity.m_9236_().m_46472_().equals(levelKey)) return false;
            double dx = entity.m_20185_() - cx;
            double dz = entity.m_20189_() - cz;
            if (dx * dx + dz * dz > radiusXZ * radiusXZ) return false;
            double y = entity.m_20186_();
            return y >= yLo && y <= yHi;
        }
    }
}
