/*
 * The seed is always 0 and the shared spawn stays at 0, 64, 0, where the real level reads both
 * from its saved world data.
 */
package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server; ticks its entities, posts Forge's
// EntityJoinLevelEvent on addFreshEntity and ChunkEvent.Load for new chunks; SavedData per level. Its tick skips the
// night once every player in it has slept (SleepFinishedTimeEvent) and runs a plain monster spawner.
// Only the members this mod calls, plain behaviour.

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.SleepFinishedTimeEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureTemplateManager structureManager = new StructureTemplateManager();
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.m_206579_());
        this.server = server;
    }

    @Override
    protected ChunkSource createChunkSource() {
        return new ServerChunkCache(this);
    }

    @Override
    public ServerChunkCache m_7726_() {
        return (ServerChunkCache) chunkSource;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** The server's one game time. */
    @Override
    public long m_46467_() {
        return server.gameTime();
    }

    /** setDayTime */
    public void m_8615_(long time) {
        this.dayTime = time;
    }

    /** getSeed */
    public long m_7328_() {
        return 0L;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        return sharedSpawnPos;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getStructureManager */
    public StructureTemplateManager m_215082_() {
        return structureManager;
    }

    /** tick: when every player here has slept long enough the night is skipped to the next morning (Forge's
     * SleepFinishedTimeEvent may change the new time) and they wake; a day passes with the game time; monsters may
     * spawn; each entity's tickCount rises, then it ticks; removed ones leave. */
    public void m_8793_(BooleanSupplier hasTime) {
        List<ServerPlayer> players = m_6907_();
        // Every player here must be sleeping long enough, spectators included; the real level
        // leaves spectators out and uses the playersSleepingPercentage game rule.
        if (!players.isEmpty() && players.stream().allMatch(Player::m_36317_)) {
            long morning = dayTime + 24000L - (dayTime + 24000L) % 24000L;
            SleepFinishedTimeEvent event = new SleepFinishedTimeEvent(this, morning, dayTime);
            MinecraftForge.EVENT_BUS.post(event);
            m_8615_(event.getNewTime());
            players.forEach(Player::m_5796_);
        }
        dayTime++;
        spawnMonsters(players);
        for (Entity entity : entityList()) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.f_19797_++;
                entity.m_8119_();
            }
        }
        purgeRemoved();
    }

    /** The plain natural spawner: at night, now and then (one tick in 20, by the level's random) for each player, a
     * surface spot 24 to 32 blocks away; a monster of the biome there (none when the biome lists none, at most 70 in
     * the level) asks Forge's MobSpawnEvent.PositionCheck (NATURAL) and spawns unless the result is DENY. */
    private void spawnMonsters(List<ServerPlayer> players) {
        if (!m_46462_()) {
            return;
        }
        // The cap of 70 counts every monster in the level; the real spawner scales 70 by the
        // chunks near players and also checks light, spawn rules and packs.
        long monsters = entityList().stream().filter(e -> e.m_6095_().m_20674_() == MobCategory.MONSTER).count();
        for (ServerPlayer player : players) {
            if (player.m_5833_() || monsters >= 70 || f_46441_.m_188503_(20) != 0) {
                continue;
            }
            double angle = f_46441_.m_188500_() * 2.0D * Math.PI;
            double distance = 24.0D + f_46441_.m_188500_() * 8.0D;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            BlockPos pos = new BlockPos(x, m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z), z);
            List<ResourceLocation> types = m_204166_(pos).m_203334_().monsters();
            if (types.isEmpty()
                    || !(ForgeRegistries.ENTITY_TYPES.getValue(types.get(f_46441_.m_188503_(types.size()))).m_20615_(this) instanceof Mob mob)) {
                continue;
            }
            mob.m_7678_(x + 0.5D, pos.m_123342_(), z + 0.5D, f_46441_.m_188501_() * 360.0F, 0.0F);
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, this, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() != Event.Result.DENY) {
                // Called directly, so no MobSpawnEvent.FinalizeSpawn is posted, unlike Forge's
                // natural spawner.
                mob.m_6518_(this, new DifficultyInstance(), MobSpawnType.NATURAL, null, null);
                if (m_7967_(mob)) {
                    monsters++;
                }
            }
        }
    }

    /** addFreshEntity: posts EntityJoinLevelEvent; cancelled = not added. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity.m_9236_() != this) {
            entity.setLevel(this);
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        return addEntity(entity);
    }

    @Override
    protected void onChunkCreated(ChunkAccess chunk) {
        // Every chunk is reported as new here; the real level passes false for chunks read back
        // from disk.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
    }

    /** getEntity(uuid) */
    public Entity m_8791_(UUID id) {
        return entityByUuid(id);
    }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() {
        return entityList();
    }

    /** getEntities(type, filter) */
    @SuppressWarnings("unchecked")
    public <T extends Entity> List<T> m_143280_(EntityType<T> type, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity.m_6095_() == type && filter.test((T) entity)) {
                list.add((T) entity);
            }
        }
        return list;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof ServerPlayer player) {
                list.add(player);
            }
        }
        return list;
    }

    /** sendParticles: recorded; returns how many players saw them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        record(String.format("particle %s %.1f %.1f %.1f x%d", particle.m_6012_(), x, y, z, count));
        // Counts every player in the level; the real method counts only those close enough to be
        // sent the packet.
        return m_6907_().size();
    }
}
