/*
 * Moves players between their current location and the origin realm dimension, and keeps one
 * tagged sorcerer as that realm's guardian. Per-level saved Data holds the protected radius, a
 * structure version and the guardian's UUID, while each player's return point lives in their
 * persisted NBT. Realm checks (ORIGIN_REALM) gate the tick, block protection, spawn denial, biome
 * rewriting and the surface-clear queue. Queued chunks sit in a static in-memory map and are
 * cleared one per realm tick. The realm's day time follows the Overworld through one static field
 * shared by every call.
 */
package com.zaldator.barrier_spell.world;

import com.zaldator.barrier_spell.BarrierSpell;
import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.registries.BSEntityRegistry;
import com.zaldator.barrier_spell.trial.EsotericTrialManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

public final class OriginRealmManager {
    public static final ResourceKey<Level> ORIGIN_REALM = ResourceKey.m_135785_(Registries.f_256858_,
            BarrierSpell.prefix("origin_realm"));
    /**
     * Boolean flag in the entity's persistent data. Tagged sorcerers are the guardian; untagged
     * living ones count as extra sorcerers for rejectAdditionalSorcerer and summonSorcererAt.
     */
    public static final String GUARDIAN_TAG = "EsotericOriginRealmGuardian";
    /**
     * Key inside the player's persisted compound: saveReturn writes it, and teleportBack reads it
     * and removes it only after a successful return.
     */
    private static final String RETURN_TAG = "EsotericOriginRealmReturn";
    private static final String DATA_NAME = "esoteric_spell_origin_realm";
    /**
     * initialize rebuilds when the stored version is lower, so raising this constant makes
     * existing worlds rebuild once on their next initialize or tick.
     */
    private static final int STRUCTURE_VERSION = 4;
    // WeakHashMap avoids retaining levels after server/world teardown.
    private static final Map<ServerLevel, LinkedHashSet<Long>> PENDING_SURFACE_CLEARS = new WeakHashMap<>();
    // Last Overworld day time copied into the realm.
    private static long lastSyncedTime = Long.MIN_VALUE;

    private OriginRealmManager() {}

    /**
     * Acts as a toggle: inside the realm the player goes back, and anywhere else the player goes
     * in. No return point is saved on the way out.
     */
    public static void useKey(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        if (player.m_9236_().m_46472_().equals(ORIGIN_REALM)) {
            teleportBack(player, server);
            // Leaving the realm also ends any running trial of this player.
            EsotericTrialManager.cancelTrialForPlayer(player);
            return;
        }
        ServerLevel level = server.m_129880_(ORIGIN_REALM);
        if (level == null) {
            // Sent with the overlay flag set, and the player stays where they are.
            player.m_5661_(
                    Component.m_237115_("message.esoteric_spell.origin_realm_missing"),
                    true
            );
            return;
        }

        // Must run before the teleport, because it records the player's current dimension and
        // position.
        saveReturn(player);
        // Runs before the arrival search so the saved data and guardian exist once the player
        // lands.
        initialize(level);
        BlockPos configured = new BlockPos(
                BSCommonConfig.ORIGIN_REALM_KEY_X.get(),
                BSCommonConfig.ORIGIN_REALM_KEY_Y.get(),
                BSCommonConfig.ORIGIN_REALM_KEY_Z.get()
        );
        teleport(player, level, findSafeKeyArrival(level, configured));
    }

    /**
     * Looks for a guardian in this order: the recorded UUID, a tagged sorcerer loaded in the
     * realm, ensureGuardian, then any living sorcerer in the trial ground. The first one found is
     * healed, calmed and moved to the configured spot.
     */
    public static void recallGuardian(ServerPlayer requester) {
        ServerLevel origin = requester.f_8924_.m_129880_(ORIGIN_REALM);
        if (origin == null) {
            requester.m_5661_(Component.m_237115_(
                    "message.esoteric_spell.origin_realm_missing"), true);
            return;
        }
        initialize(origin);
        Data data = data(origin);
        // A UUID lookup finds only an entity currently loaded in this level, so an unloaded
        // guardian yields null here.
        EsotericSorcererEntity guardian = data.guardianUuid == null ? null
                : origin.m_8791_(data.guardianUuid) instanceof EsotericSorcererEntity sorcerer ? sorcerer : null;
        // Fall back to scanning the realm for a tagged guardian.
        if (guardian == null) {
            guardian = origin.m_143280_(BSEntityRegistry.ESOTERIC_SORCERER.get(),
                    candidate -> candidate.getPersistentData().m_128471_(GUARDIAN_TAG)).stream().findFirst().orElse(null);
        }
        if (guardian == null) {
            // ensureGuardian returns at once when a UUID is already recorded, so this step only
            // adopts or creates a guardian when none is stored.
            ensureGuardian(origin, data);
            guardian = data.guardianUuid == null ? null
                    : origin.m_8791_(data.guardianUuid) instanceof EsotericSorcererEntity sorcerer ? sorcerer : null;
        }
        // Otherwise take any living sorcerer from the trial dimension.
        if (guardian == null) {
            ServerLevel trial = requester.f_8924_.m_129880_(EsotericTrialDimensionManager.TRIAL_GROUND);
            if (trial != null) {
                // A sorcerer taken from here is moved without gaining GUARDIAN_TAG or being
                // written into data.
                guardian = trial.m_143280_(BSEntityRegistry.ESOTERIC_SORCERER.get(),
                        candidate -> candidate.m_6084_()).stream().findFirst().orElse(null);
            }
        }
        if (guardian == null) return;
        // Clear trial state and target before moving it home.
        EsotericTrialManager.cancelTrialForSorcerer(guardian);
        guardian.m_6710_(null);
        guardian.m_21153_(guardian.m_21233_());
        // An empty relative-flag set makes the coordinates absolute; the +0.5 puts it in the
        // centre of the configured block.
        guardian.m_264318_(origin,
                BSCommonConfig.ORIGIN_REALM_SORCERER_X.get() + 0.5,
                BSCommonConfig.ORIGIN_REALM_SORCERER_Y.get(),
                BSCommonConfig.ORIGIN_REALM_SORCERER_Z.get() + 0.5,
                Set.of(), guardian.m_146908_(), guardian.m_146909_()
        );
    }

    /**
     * Tries the configured block, then up to 16 blocks straight above it, then the heightmap
     * surface of that column. If none of these is safe it still returns the configured block.
     * Example: configured Y 64 inside solid ground that ends at 70 gives Y 71 (offset 7).
     */
    private static BlockPos findSafeKeyArrival(ServerLevel level, BlockPos configured) {
        // Block coordinates shifted right by 4 give chunk coordinates; the chunk is fetched first
        // so the block checks below read that chunk's blocks.
        level.m_6325_(configured.m_123341_() >> 4, configured.m_123343_() >> 4);
        if (isSafeStandingPosition(level, configured)) return configured;
        for (int offset = 1; offset <= 16; ++offset) {
            BlockPos above = configured.m_6630_(offset);
            if (isSafeStandingPosition(level, above)) return above;
        }
        int surfaceY = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                configured.m_123341_(),
                configured.m_123343_()
        );
        BlockPos surface = new BlockPos(configured.m_123341_(), surfaceY, configured.m_123343_());
        return isSafeStandingPosition(level, surface) ? surface : configured;
    }

    private static boolean isSafeStandingPosition(ServerLevel level, BlockPos pos) {
        // Keeps both the feet block and the head block above it inside the build range. With a top
        // of 320, Y 318 is the highest that passes.
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_() - 1) {
            return false;
        }
        BlockPos floor = pos.m_7495_();
        // Needs a floor whose top face is sturdy, and feet and head blocks with empty collision
        // shapes and no fluid.
        return level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_6425_(pos).m_76178_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && level.m_6425_(pos.m_7494_()).m_76178_();
    }

    /**
     * Safe to call repeatedly. The radius is read from config only on the first call, so a later
     * config change does not resize an existing realm. On a fresh world both branches run
     * together, so the single setDirty also saves the initialized flag and radius.
     */
    public static void initialize(ServerLevel level) {
        Data data = data(level);
        if (!data.initialized) {
            data.initialized = true;
            data.radius = BSCommonConfig.ORIGIN_REALM_PROTECTED_RADIUS.get();
        }
        if (data.structureVersion < STRUCTURE_VERSION) {
            buildProtectedSpaces(level, data.radius);
            data.structureVersion = STRUCTURE_VERSION;
            data.m_77762_();
        }
        if (BSCommonConfig.ORIGIN_REALM_SPAWN_SORCERER.get()) {
            ensureGuardian(level, data);
        }
    }

    private static void buildProtectedSpaces(ServerLevel level, int radius) {
        // Intentionally a no-op.
    }

    /**
     * Does nothing when a UUID is stored. Otherwise it adopts the first loaded tagged sorcerer, or
     * creates, tags and places a new one at the configured block centre.
     */
    private static void ensureGuardian(ServerLevel level, Data data) {
        if (data.guardianUuid != null) return;
        for (EsotericSorcererEntity existing : level.m_143280_(BSEntityRegistry.ESOTERIC_SORCERER.get(),
                candidate -> candidate.getPersistentData().m_128471_(GUARDIAN_TAG))) {
            data.guardianUuid = existing.m_20148_();
            data.m_77762_();
            return;
        }
        EsotericSorcererEntity guardian = BSEntityRegistry.ESOTERIC_SORCERER.get().m_20615_(level);
        // Entity creation may return null; the data is then left unchanged and a later call tries
        // again.
        if (guardian == null) return;
        guardian.getPersistentData().m_128379_(GUARDIAN_TAG, true);
        guardian.m_7678_(
                BSCommonConfig.ORIGIN_REALM_SORCERER_X.get() + 0.5,
                BSCommonConfig.ORIGIN_REALM_SORCERER_Y.get(),
                BSCommonConfig.ORIGIN_REALM_SORCERER_Z.get() + 0.5,
                0.0F,
                0.0F
        );
        level.m_7967_(guardian);
        data.guardianUuid = guardian.m_20148_();
        data.m_77762_();
    }

    /**
     * Nothing happens until initialize has run once for this realm. Each tick also clears at most
     * one queued chunk.
     */
    public static void tick(ServerLevel level) {
        if (!level.m_46472_().equals(ORIGIN_REALM)) return;
        Data data = data(level);
        if (!data.initialized) return;
        if (data.structureVersion < STRUCTURE_VERSION) initialize(level);
        processPendingSurfaceClear(level);

        // Mirror the Overworld's day time in the realm.
        long overworldTime = level.m_7654_().m_129783_().m_46468_();
        if (lastSyncedTime != overworldTime) {
            level.m_8615_(overworldTime);
            lastSyncedTime = overworldTime;
        }

        if (data.guardianUuid != null
                && level.m_8791_(data.guardianUuid) instanceof EsotericSorcererEntity guardian
                && guardian.getPersistentData().m_128471_(GUARDIAN_TAG)) {
            int radius = data.radius;
            // Holds the guardian between the centres of the edge blocks. With radius 22, X stays
            // in -21.5..22.5, so a guardian at X 30 moves to 22.5 with its Y unchanged.
            double x = Mth.m_14008_(guardian.m_20185_(), -radius + 0.5D, radius + 0.5D);
            double z = Mth.m_14008_(guardian.m_20189_(), -radius + 0.5D, radius + 0.5D);
            // Moves only when a coordinate was actually clamped, which avoids a teleport every
            // tick.
            if (x != guardian.m_20185_() || z != guardian.m_20189_()) {
                guardian.m_6021_(x, guardian.m_20186_(), z);
            }
        }
    }

    /**
     * The trial ground uses a box around the trial player position, for example centre Y 100 gives
     * a minimum Y of 36. The realm uses the fixed band Y -100..-90 at any X and Z, plus Y 0 and up
     * within the square. With radius 22, (22, 5, -22) is protected but (23, 5, 0) and (0, -1, 0)
     * are not.
     */
    public static boolean isProtected(ServerLevel level, BlockPos pos) {
        if (EsotericTrialDimensionManager.isTrialGround(level)) {
            BlockPos center = EsotericTrialDimensionManager.playerPos();
            int radius = BSCommonConfig.ESOTERIC_TRIAL_DIMENSION_BARRIER_RADIUS.get();
            int minY = center.m_123342_() - 64;
            int maxY = EsotericTrialDimensionManager.barrierTopY() + 16;
            return pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                    && Math.abs(pos.m_123341_() - center.m_123341_()) <= radius
                    && Math.abs(pos.m_123343_() - center.m_123343_()) <= radius;
        }
        // Returns before reading data, so levels other than the realm never create origin realm
        // data here.
        if (!level.m_46472_().equals(ORIGIN_REALM) || BSCommonConfig.ORIGIN_REALM_ALLOW_BUILDING.get()) return false;
        int radius = data(level).radius;
        boolean inTrialProtection = pos.m_123342_() >= -100 && pos.m_123342_() <= -90;
        if (inTrialProtection) return true;

        boolean insideBarrier = pos.m_123342_() >= 0 && Math.abs(pos.m_123341_()) <= radius && Math.abs(pos.m_123343_()) <= radius;
        return insideBarrier;
    }

    public static boolean denyNaturalSpawn(Mob mob, MobSpawnType type) {
        // Sorcerers are never denied.
        if (mob instanceof EsotericSorcererEntity) return false;
        if (!mob.m_9236_().m_46472_().equals(ORIGIN_REALM)) return false;
        // Because && binds tighter than ||, the config option gates only the creature case;
        // monsters and bats are always in the banned set.
        boolean bannedCategory = mob.m_6095_().m_20674_() == MobCategory.MONSTER
                || mob instanceof Bat
                || BSCommonConfig.ORIGIN_REALM_DENY_CREATURES.get() && mob.m_6095_().m_20674_() == MobCategory.CREATURE;
        if (!bannedCategory) return false;
        // Only natural-style spawn types are denied.
        return type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION
                || type == MobSpawnType.PATROL || type == MobSpawnType.REINFORCEMENT;
    }

    /**
     * Returns true when a living untagged sorcerer other than the joining entity is in the realm.
     * The scan stops at that sorcerer, and any living guardians met earlier have already been
     * discarded by then.
     */
    public static boolean rejectAdditionalSorcerer(ServerLevel level, Entity joining) {
        if (!level.m_46472_().equals(ORIGIN_REALM)) return false;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof EsotericSorcererEntity sorcerer) || sorcerer == joining || !sorcerer.m_6084_()) continue;
            if (sorcerer.getPersistentData().m_128471_(GUARDIAN_TAG)) {
                // A living guardian gives way to the joining sorcerer.
                sorcerer.discardAfterTrial();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * No dimension check is made, so this works on any level passed in. Tagged guardians are left
     * in place. The new sorcerer is untagged and placed at the exact coordinates with no block
     * centring.
     */
    public static EsotericSorcererEntity summonSorcererAt(ServerLevel level, double x, double y, double z) {
        // Discard any living non-guardian Esoteric Sorcerers first.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof EsotericSorcererEntity old && old.m_6084_()
                    && !old.getPersistentData().m_128471_(GUARDIAN_TAG)) {
                old.discardAfterTrial();
            }
        }
        EsotericSorcererEntity sorcerer = BSEntityRegistry.ESOTERIC_SORCERER.get().m_20615_(level);
        // Returns null when entity creation fails, after the old sorcerers have already been
        // discarded.
        if (sorcerer == null) return null;
        sorcerer.m_7678_(x, y, z, 0.0F, 0.0F);
        level.m_7967_(sorcerer);
        return sorcerer;
    }

    public static int initializedRadius(ServerLevel level) {
        // Gives the default of 22 when initialize has never run on this level.
        return data(level).radius;
    }

    /**
     * Sets each biome cell from its start block. Cells in the protected square or the Y -100..-90
     * band get the origin biome; every other cell gets the one held in cherry.
     */
    public static void applyOriginBiomes(ServerLevel level, ChunkAccess chunk) {
        if (!level.m_46472_().equals(ORIGIN_REALM)) return;
        Data realmData = data(level);
        // Chunks generated before the first initialize use the configured radius, which is the
        // value initialize will later store.
        int radius = realmData.initialized ? realmData.radius : BSCommonConfig.ORIGIN_REALM_PROTECTED_RADIUS.get();
        Holder<Biome> origin = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_256952_, BarrierSpell.prefix("origin_land")));
        Holder<Biome> cherry = level.m_9598_().m_175515_(Registries.f_256952_)
                .m_246971_(Biomes.f_271432_);
        // Biome entries cover 4x4x4 blocks (quarts).
        int quartStartX = QuartPos.m_175400_(chunk.m_7697_().m_45604_());
        int quartStartZ = QuartPos.m_175400_(chunk.m_7697_().m_45605_());
        for (int sectionIndex = 0; sectionIndex < chunk.m_151559_(); ++sectionIndex) {
            LevelChunkSection section = chunk.m_183278_(sectionIndex);
            int sectionY = chunk.m_151568_(sectionIndex);
            int quartStartY = QuartPos.m_175404_(sectionY);
            section.m_280631_((quartX, quartY, quartZ, sampler) -> {
                // Quart coordinates become the cell's lowest block. With radius 22, quart 5
                // (blocks 20..23) passes and quart 6 (from 24) does not, while quart -6 (blocks
                // -24..-21) fails. So on the negative side the edge blocks -22 and -21 get the
                // other biome.
                int blockX = QuartPos.m_175402_(quartX);
                int blockY = QuartPos.m_175402_(quartY);
                int blockZ = QuartPos.m_175402_(quartZ);
                // The protected square and the trial layer (Y -100..-90) get the origin biome.
                if ((Math.abs(blockX) <= radius && Math.abs(blockZ) <= radius)
                        || (blockY >= -100 && blockY <= -90)) {
                    return origin;
                }
                return cherry;
            }, level.m_7726_().m_214994_().m_224579_(), quartStartX, quartStartY, quartStartZ);
        }
        chunk.m_8040_(Map.of());
        chunk.m_62737_(Map.of());
        // Mark the chunk for saving.
        chunk.m_8092_(true);
    }

    /**
     * The queue exists only in memory, so entries not processed before shutdown are dropped.
     */
    public static void queueProtectedSurfaceClear(ServerLevel level, ChunkAccess chunk) {
        if (!level.m_46472_().equals(ORIGIN_REALM)) return;
        // Cleared on a later server tick, one chunk per tick.
        PENDING_SURFACE_CLEARS.computeIfAbsent(level, ignored -> new LinkedHashSet<>())
                .add(chunk.m_7697_().m_45588_());
    }

    private static void processPendingSurfaceClear(ServerLevel level) {
        LinkedHashSet<Long> pending = PENDING_SURFACE_CLEARS.get(level);
        if (pending == null || pending.isEmpty()) return;
        // Takes the oldest entry. The entry is removed before the chunk lookup, so a chunk that
        // returns null is not retried.
        long packed = pending.iterator().next();
        pending.remove(packed);
        // Empty sets are removed so the map holds no entry for a level with nothing left to clear.
        if (pending.isEmpty()) PENDING_SURFACE_CLEARS.remove(level);
        LevelChunk chunk = level.m_7726_().m_7131_(ChunkPos.m_45592_(packed), ChunkPos.m_45602_(packed));
        if (chunk != null) clearProtectedChunkSurface(level, chunk);
    }

    /**
     * Writes straight into the chunk sections and bypasses the level's block-setting path. It then
     * redoes that path's follow-up work by hand: heightmaps, saving, lighting and client updates,
     * but only when something changed.
     */
    private static void clearProtectedChunkSurface(ServerLevel level, LevelChunk chunk) {
        int minX = chunk.m_7697_().m_45604_();
        int maxX = chunk.m_7697_().m_45608_();
        int minZ = chunk.m_7697_().m_45605_();
        int maxZ = chunk.m_7697_().m_45609_();
        int radius = data(level).radius;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        ArrayList<BlockPos> changed = new ArrayList<>();

        for (int sectionIndex = 0; sectionIndex < chunk.m_151559_(); ++sectionIndex) {
            LevelChunkSection section = chunk.m_183278_(sectionIndex);
            // Sections that hold only air cannot contain growth and are skipped.
            if (section.m_188008_()) continue;
            int sectionY = chunk.m_151568_(sectionIndex);
            int sectionMinY = SectionPos.m_123223_(sectionY);
            // Clamp the section to the build height.
            int minY = Math.max(level.m_141937_(), sectionMinY);
            int maxY = Math.min(level.m_151558_() - 1, sectionMinY + 15);
            if (minY > maxY) continue;

            for (int x = minX; x <= maxX; ++x) {
                for (int z = minZ; z <= maxZ; ++z) {
                    // Only clear inside the protected square.
                    if (Math.abs(x) > radius || Math.abs(z) > radius) continue;
                    for (int y = minY; y <= maxY; ++y) {
                        pos.m_122178_(x, y, z);
                        // Masking with 15 gives section-local coordinates for negative blocks too,
                        // for example X -5 becomes 11. Y stays within this section because the
                        // loop bounds lie inside its 16 blocks.
                        if (!isProtectedSurfaceGrowth(section.m_62982_(x & 15, y & 15, z & 15), y)) continue;
                        section.m_62991_(x & 15, y & 15, z & 15, Blocks.f_50016_.m_49966_(), false);
                        chunk.m_8114_(pos);
                        // Stored as an immutable copy, because pos is a single mutable object
                        // reused on every pass.
                        changed.add(pos.m_7949_());
                    }
                }
            }
        }
        if (changed.isEmpty()) return;

        // Heightmaps are rebuilt because the direct section writes did not update them.
        Heightmap.m_64256_(chunk, EnumSet.allOf(Heightmap.Types.class));
        chunk.m_8092_(true);
        for (BlockPos changedPos : changed) {
            // Each changed block gets a lighting check and a block-change notice so clients see
            // the removal.
            level.m_7726_().m_7827_().m_7174_(changedPos);
            level.m_7726_().m_8450_(changedPos);
        }
    }

    private static boolean isProtectedSurfaceGrowth(BlockState state, int y) {
        // This first block type is cleared at any height, including the Y -100..-90 band and below
        // zero.
        if (state.m_60713_(Blocks.f_50717_)) return true;
        if (y < 0) return false;

        // The remaining blocks are only cleared from Y 0 upwards.
        return state.m_60713_(Blocks.f_271170_)
                || state.m_60713_(Blocks.f_271348_)
                || state.m_60713_(Blocks.f_271326_)
                || state.m_60713_(Blocks.f_271145_)
                || state.m_60713_(Blocks.f_271115_)
                || state.m_60713_(Blocks.f_271334_)
                || state.m_60713_(Blocks.f_271445_);
    }

    /**
     * Overwrites any earlier return point. Position is stored as doubles, rotation as floats, and
     * the dimension as its ID string.
     */
    private static void saveReturn(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dimension", player.m_9236_().m_46472_().m_135782_().toString());
        tag.m_128347_("x", player.m_20185_());
        tag.m_128347_("y", player.m_20186_());
        tag.m_128347_("z", player.m_20189_());
        tag.m_128350_("yaw", player.m_146908_());
        tag.m_128350_("pitch", player.m_146909_());
        persistent(player).m_128365_(RETURN_TAG, tag);
    }

    /**
     * Tries, in order, the saved return point, the player's respawn point, and the Overworld
     * shared spawn. When the saved dimension no longer exists, the tag is kept and the next option
     * is tried.
     */
    private static void teleportBack(ServerPlayer player, MinecraftServer server) {
        CompoundTag root = persistent(player);
        CompoundTag tag = root.m_128469_(RETURN_TAG);
        // When the key is absent, the read gives an empty compound, and the code skips straight to
        // the respawn fallback.
        if (!tag.m_128456_()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimension")));
            ServerLevel level = server.m_129880_(key);
            if (level != null) {
                // Relative flags are absent, so the saved absolute position and rotation are used exactly.
                player.m_264318_(level, tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"),
                        Set.of(), tag.m_128457_("yaw"), tag.m_128457_("pitch"));
                root.m_128473_(RETURN_TAG);
                return;
            }
        }
        BlockPos respawn = player.m_8961_();
        ServerLevel respawnLevel = server.m_129880_(player.m_8963_());
        if (respawn != null && respawnLevel != null) {
            Optional<Vec3> spot = Player.m_36130_(
                    respawnLevel, respawn, player.m_8962_(), player.m_8964_(), true
            );
            if (spot.isPresent()) {
                Vec3 p = spot.get();
                // Uses the respawn angle as yaw and sets pitch to 0.
                player.m_264318_(respawnLevel, p.f_82479_, p.f_82480_, p.f_82481_, Set.of(),
                        player.m_8962_(), 0.0F);
                return;
            }
        }
        ServerLevel overworld = server.m_129783_();
        teleport(player, overworld, overworld.m_220360_());
    }

    /**
     * Centres the player on the block in X and Z and keeps the current view direction.
     */
    public static void teleport(ServerPlayer player, ServerLevel level, BlockPos pos) {
        player.m_264318_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                Set.of(), player.m_146908_(), player.m_146909_());
    }

    private static CompoundTag persistent(ServerPlayer player) {
        CompoundTag all = player.getPersistentData();
        // Creates the persisted sub-compound when it is missing, so writes made through the
        // returned tag are kept in the player's data.
        if (!all.m_128425_(Player.PERSISTED_NBT_TAG, 10)) all.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return all.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    private static Data data(ServerLevel level) {
        // Loads or creates Data under DATA_NAME in this level's own storage, so each dimension has
        // a separate instance.
        return level.m_8895_().m_164861_(Data::load, Data::new, DATA_NAME);
    }

    /**
     * The fields change only through the manager, which calls setDirty after changing them so they
     * get written.
     */
    public static final class Data extends SavedData {
        private boolean initialized;
        /**
         * Default used until initialize replaces it with the configured radius.
         */
        private int radius = 22;
        /**
         * A value of 0 means nothing has been built yet, which makes the first initialize run the
         * build step.
         */
        private int structureVersion;
        private UUID guardianUuid;

        private static Data load(CompoundTag tag) {
            Data data = new Data();
            data.initialized = tag.m_128471_("Initialized");
            // An absent Radius reads as 0, and the floor of 1 keeps the protected square from
            // collapsing to a single column.
            data.radius = Math.max(1, tag.m_128451_("Radius"));
            data.structureVersion = tag.m_128451_("StructureVersion");
            if (tag.m_128403_("Guardian")) data.guardianUuid = tag.m_128342_("Guardian");
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Initialized", initialized);
            tag.m_128405_("Radius", radius);
            tag.m_128405_("StructureVersion", structureVersion);
            // Guardian is left out when null, so load keeps the UUID null for such saves.
            if (guardianUuid != null) tag.m_128362_("Guardian", guardianUuid);
            return tag;
        }
    }
}
