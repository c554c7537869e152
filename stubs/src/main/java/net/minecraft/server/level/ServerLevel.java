package net.minecraft.server.level;
// Stand-in for Minecraft 1.20.1's ServerLevel: a level of the server; ticks its entities, posts Forge's
// EntityJoinLevelEvent on addFreshEntity and ChunkEvent.Load for new chunks; SavedData per level.
// Only the members this mod calls, plain behaviour.

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.ChunkEvent;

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

    /** tick: a day passes with the game time; each entity's tickCount rises, then it ticks; removed ones leave. */
    public void m_8793_(BooleanSupplier hasTime) {
        dayTime++;
        for (Entity entity : entityList()) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.f_19797_++;
                entity.m_8119_();
            }
        }
        purgeRemoved();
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
        return m_6907_().size();
    }
}
