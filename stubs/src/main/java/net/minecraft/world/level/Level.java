package net.minecraft.world.level;
// Stand-in for Minecraft 1.20.1's Level: entities (by id, UUID, class and box), blocks on chunks created on first
// use (a flat stone floor below y = 64, air above unless set; build height and biome from the dimension's data),
// ray clips, time (night from the day time), Forge's block snapshot capture, particles and sounds recorded. Only the
// members this mod calls, plain behaviour; the server side is ServerLevel.

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final DamageSources damageSources;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final ChunkSource chunkSource;
    private final int minBuildHeight;
    private final int buildHeight;
    private final ResourceKey<Biome> defaultBiome;
    protected long gameTime;
    protected long dayTime;
    /** Forge: while true, setBlock records each changed cell's old block here (for the block place events). */
    public boolean captureBlockSnapshots;
    public final List<net.minecraftforge.common.util.BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    /** What was sent or played, as "particle <type> x y z count" / "sound <id> x y z", newest last (for the console). */
    public final List<String> effects = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.registryAccess = registryAccess;
        this.damageSources = new DamageSources(registryAccess);
        this.chunkSource = createChunkSource();
        // The dimension's build height and flat-generator biome, read from data/<ns>/dimension(_type)/<name>.json;
        // without them -64, 384 and plains.
        int minY = -64, height = 384;
        ResourceKey<Biome> biome = Biomes.f_48202_;
        try {
            ResourceLocation id = dimension.m_135782_();
            JsonObject json = json("data/" + id.m_135827_() + "/dimension/" + id.m_135815_() + ".json");
            if (json != null) {
                JsonObject settings = json.getAsJsonObject("generator").getAsJsonObject("settings");
                if (settings != null && settings.has("biome")) {
                    biome = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(settings.get("biome").getAsString()));
                }
                ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
                JsonObject dimensionType = json("data/" + type.m_135827_() + "/dimension_type/" + type.m_135815_() + ".json");
                if (dimensionType != null) {
                    minY = dimensionType.get("min_y").getAsInt();
                    height = dimensionType.get("height").getAsInt();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.minBuildHeight = minY;
        this.buildHeight = height;
        this.defaultBiome = biome;
    }

    private static JsonObject json(String file) throws IOException {
        try (InputStream in = Level.class.getClassLoader().getResourceAsStream(file)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    protected ChunkSource createChunkSource() {
        return new ChunkSource(this);
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    // --- time

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    /** isNight: the dark part of the day cycle, day time 13000 to 23000 (plain: no sky darkening or weather). */
    public boolean m_46462_() {
        long time = m_46468_() % 24000L;
        return time >= 13000L && time < 23000L;
    }

    // --- entities

    /** Adds the entity to this level's lists (no event); false when one with its UUID is already here. */
    public boolean addEntity(Entity entity) {
        Entity present = entitiesByUuid.get(entity.m_20148_());
        if (present != null && present != entity && !present.m_213877_()) {
            return false;
        }
        if (entity.m_9236_() != this) {
            entity.setLevel(this);
        }
        entities.put(entity.m_19879_(), entity);
        entitiesByUuid.put(entity.m_20148_(), entity);
        entity.onAddedToWorld();
        return true;
    }

    /** Drops the entity from the lists. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity.m_19879_(), entity)) {
            entitiesByUuid.remove(entity.m_20148_(), entity);
            entity.onRemovedFromWorld();
        }
    }

    /** Drops removed entities from the lists. */
    protected void purgeRemoved() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.m_213877_()) {
                removeEntity(entity);
            }
        }
    }

    /** The entities present (not removed), in the order they joined. */
    public List<Entity> entityList() {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.m_213877_()) {
                list.add(entity);
            }
        }
        return list;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        return addEntity(entity);
    }

    /** getEntity(id) */
    public Entity m_6815_(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** getEntities(): the level's entity getter. */
    public LevelEntityGetter<Entity> m_142646_() {
        return this::entityList;
    }

    /** getEntities(except, box, filter) */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity != except && entity.m_20191_().m_82381_(box) && filter.test(entity)) {
                list.add(entity);
            }
        }
        return list;
    }

    /** getEntitiesOfClass(class, box, filter) */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                list.add(type.cast(entity));
            }
        }
        return list;
    }

    /** getEntitiesOfClass(class, box) */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> list = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity instanceof Player player) {
                list.add(player);
            }
        }
        return list;
    }

    /** getPlayerByUUID */
    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    protected Entity entityByUuid(UUID id) {
        Entity entity = entitiesByUuid.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    // --- blocks, chunks, biomes

    /** The chunk at chunk x/z if it exists already, else null. */
    public LevelChunk loadedChunk(int x, int z) {
        return chunks.get(ChunkPos.m_45589_(x, z));
    }

    /** getChunk(x, z): created on first use (then onChunkCreated runs). */
    public LevelChunk m_6325_(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(x, z));
        if (chunk == null) {
            chunk = new LevelChunk(new ChunkPos(x, z), m_9598_().m_175515_(Registries.f_256952_).m_246971_(defaultBiome),
                    minBuildHeight, buildHeight);
            chunks.put(ChunkPos.m_45589_(x, z), chunk);
            onChunkCreated(chunk);
        }
        return chunk;
    }

    /** Called once for each new chunk. */
    protected void onChunkCreated(ChunkAccess chunk) {
    }

    /** getChunkAt(pos) */
    public LevelChunk m_46745_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getChunkSource */
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    public int m_141937_() {
        return minBuildHeight;
    }

    public int m_151558_() {
        return minBuildHeight + buildHeight;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the build height this gives plain air through the chunk, where Minecraft's Level
        // gives void air.
        return m_46745_(pos).m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        // Always empty here, whatever the block; Minecraft reads the fluid from the block state.
        return FluidState.EMPTY;
    }

    /** setBlock(pos, state, flags) */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Unlike Forge, the snapshot is taken on the client side too and before any build-height
        // check, so a position outside the height still records one; flags are ignored, so no
        // neighbour updates, block callbacks or client sync follow.
        if (captureBlockSnapshots) {
            capturedBlockSnapshots.add(net.minecraftforge.common.util.BlockSnapshot.create(this, pos));
        }
        return m_46745_(pos).m_6978_(pos, state, false) != null;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** getHeight(type, x, z): one above the highest non-air block. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, and every type counts any non-air block, while
        // Minecraft's types differ (MOTION_BLOCKING, for one, skips blocks that don't block
        // motion).
        return m_6325_(x >> 4, z >> 4).height(x, z);
    }

    /** getBiome */
    public Holder<Biome> m_204166_(BlockPos pos) {
        // Takes the 4x4x4 cell holding pos directly; Minecraft's biome manager instead picks among
        // neighbouring cells with a seeded jitter, so biome borders can fall elsewhere.
        return m_46745_(pos).m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    /** noCollision(box): no solid block inside the box. */
    public boolean m_45772_(AABB box) {
        // Only blocks are tested, each as a full cube or nothing; Minecraft's noCollision also
        // checks colliding entities and the world border.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** clip: the first solid block face on the ray, or a miss at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        // The context's block and fluid modes are ignored: every solid block stops the ray as a
        // full cube and no fluid ever does, unlike Minecraft, where the modes pick the shapes
        // tested.
        Vec3 from = context.m_45702_(), to = context.m_45693_();
        Vec3 d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int stepX = (int) Math.signum(d.f_82479_), stepY = (int) Math.signum(d.f_82480_), stepZ = (int) Math.signum(d.f_82481_);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.f_82479_);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.f_82480_);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / d.f_82481_);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        double t = 0.0D;
        Direction face = Direction.UP;
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!m_8055_(pos).m_60812_(this, pos).m_83281_()) {
                return new BlockHitResult(from.m_82549_(d.m_82490_(t)), face, pos, false);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, Direction.getNearest(d), BlockPos.m_274446_(to));
    }

    // --- particles and sounds

    protected void record(String line) {
        effects.add(line);
        if (effects.size() > 200) {
            effects.remove(0);
        }
    }

    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** addParticle(alwaysShow) */
    public void m_6493_(ParticleOptions particle, boolean alwaysShow, double x, double y, double z, double dx, double dy, double dz) {
        m_7106_(particle, x, y, z, dx, dy, dz);
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch) */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(String.format("sound %s %.1f %.1f %.1f", sound, x, y, z));
    }

    /** playSound(except, pos, ...) */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** playSound(except, entity, ...) */
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
