package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's Entity (with Forge's additions): only the members this mod calls, plain behaviour.

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible, noGravity, invisible, onGround, shiftKeyDown;
    private Entity vehicle;
    private boolean addedToWorld;

    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    // A version-4 UUID from the entity's own random, as Minecraft makes it.
    protected UUID f_19820_ = new UUID(f_19796_.m_188505_() & ~0xF000L | 0x4000L, f_19796_.m_188505_() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public boolean f_19794_, f_19811_, f_19812_, f_19864_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    /** tick: the level raises tickCount first. */
    public void m_8119_() {
        // Only the previous position and rotation are recorded and the invulnerability timer
        // counts down, whereas vanilla's base tick also handles fire, water, lava and portals.
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        if (this.f_19802_ > 0) {
            this.f_19802_--;
        }
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return f_19820_;
    }

    public void m_20084_(UUID uuid) {
        this.f_19820_ = uuid;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    /** level: on the client side (the stand-in client ticking or drawing) the client level viewing it */
    public Level m_9236_() {
        return net.minecraft.client.Minecraft.sideLevel(level);
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public DamageSources m_269291_() {
        return level.m_269111_();
    }

    // --- position, rotation, motion

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20188_() {
        return y + dimensions.f_20378_ * 0.85F;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.m_20393_(x, y, z);
    }

    public void m_146884_(Vec3 pos) {
        m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        // Only the old position is reset, so the old yaw and pitch keep their earlier values,
        // whereas vanilla's moveTo sets them to the new rotation.
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
        m_19915_(yRot, xRot);
    }

    public void m_20219_(Vec3 pos) {
        m_146884_(pos);
        this.f_19790_ = x;
        this.f_19791_ = y;
        this.f_19792_ = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** teleportTo(level, ...): within a level it moves; across levels a copy with the same UUID joins the other level and this one is removed. */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        // Pitch is used as given here, whereas vanilla first clamps it to between -90 and 90.
        if (target == this.level) {
            m_7678_(x, y, z, yRot, xRot);
            return true;
        }
        Entity copy = this.type.m_20615_(target);
        if (copy == null) {
            return false;
        }
        copy.m_20361_(this);
        copy.m_7678_(x, y, z, yRot, xRot);
        this.m_142467_(RemovalReason.CHANGED_DIMENSION);
        target.m_7967_(copy);
        return true;
    }

    /** restoreFrom: takes over the saved state, including the UUID. */
    public void m_20361_(Entity from) {
        CompoundTag tag = from.m_20240_(new CompoundTag());
        this.m_20258_(tag);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    protected void m_19915_(float yRot, float xRot) {
        this.yRot = yRot % 360.0F;
        this.xRot = xRot % 360.0F;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    /** getDirection: the horizontal side the entity faces (yaw 0 faces +z). */
    public net.minecraft.core.Direction m_6350_() {
        double yaw = Math.toRadians(yRot);
        return net.minecraft.core.Direction.getNearest(new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)));
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public Vec3 m_20156_() {
        return Vec3.m_82498_(0.0F, yRot);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        this.f_19812_ = true;
    }

    /** move: no collision, the position just shifts. */
    public void m_6478_(MoverType type, Vec3 by) {
        // Plain block collision for a fall only: a solid block at the new position stops it on that block's top.
        double ny = y + by.f_82480_;
        // Only the destination point is tested, and only on a downward move, so sideways moves
        // pass through blocks and no fall distance builds up. For example, from y 70.5 a fall of 1
        // onto solid ground at y 69 ends at y 70.
        onGround = by.f_82480_ < 0 && !level.m_8055_(BlockPos.m_274561_(x + by.f_82479_, ny, z + by.f_82481_)).m_60795_();
        m_6034_(x + by.f_82479_, onGround ? Math.floor(ny) + 1 : ny, z + by.f_82481_);
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_183634_() {
        this.f_19789_ = 0.0F;
    }

    // --- size and box

    public AABB m_20191_() {
        return bb;
    }

    public void m_20011_(AABB bb) {
        this.bb = bb;
    }

    public AABB m_6921_() {
        return bb;
    }

    public float m_20205_() {
        return dimensions.f_20377_;
    }

    public float m_20206_() {
        return dimensions.f_20378_;
    }

    public void m_6210_() {
        this.dimensions = type.m_20680_();
        m_6034_(x, y, z);
    }

    public double m_20270_(Entity other) {
        return Math.sqrt(m_20280_(other));
    }

    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) {
        return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    // --- state

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        m_142467_(reason);
    }

    public void m_142467_(RemovalReason reason) {
        // The first reason sticks, as in vanilla, but here riders are not dismounted and the level
        // is not told.
        if (this.removalReason == null) {
            this.removalReason = reason;
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public void m_6074_() {
        m_142467_(RemovalReason.KILLED);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6673_(DamageSource source) {
        // Only removal gives immunity here, whereas vanilla also honours the invulnerable flag and
        // fire immunity.
        return removalReason != null;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown (the host's /sneak). */
    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_7341_(Entity vehicle) {
        // Always true here, whereas vanilla refuses while sneaking or during the boarding
        // cooldown.
        return true;
    }

    public void m_8127_() {
        this.vehicle = null;
    }

    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_142391_() {
        // Any removal stops saving here, whereas vanilla still saves an entity unloaded to its
        // chunk and never saves a passenger.
        return removalReason == null;
    }

    /** getAddEntityPacket */
    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    /** shouldRender (client) */
    public boolean m_6000_(double x, double y, double z) {
        return m_6783_(m_20275_(x, y, z));
    }

    /** shouldRenderAtSqrDistance (client) */
    public boolean m_6783_(double distanceSqr) {
        // The size is floored at 1 and the view-scale option is ignored, so a 0.25 by 0.25 item
        // renders out to 64 blocks here but 16 in vanilla.
        double size = Math.max(1.0, (dimensions.f_20377_ * 2 + dimensions.f_20378_) / 3.0) * 64.0;
        return distanceSqr < size * size;
    }

    public net.minecraft.sounds.SoundSource m_5720_() {
        return net.minecraft.sounds.SoundSource.NEUTRAL;
    }

    // --- names

    public Component m_7755_() {
        return customName != null ? customName : type.m_20676_();
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    // --- saving, Forge data

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        // The flat X, Y, Z and MotionX keys and the plain-text name differ from vanilla's Pos,
        // Motion and Rotation lists and JSON name, so vanilla-written tags don't load here.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", f_19820_);
        if (customName != null) {
            tag.m_128359_("CustomName", customName.getString());
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData);
        }
        m_7380_(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_19915_(tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        if (tag.m_128403_("UUID")) {
            this.f_19820_ = tag.m_128342_("UUID");
        }
        if (tag.m_128441_("CustomName")) {
            this.customName = Component.m_237113_(tag.m_128461_("CustomName"));
        }
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    // --- Forge level hooks

    public void onAddedToWorld() {
        this.addedToWorld = true;
    }

    public void onRemovedFromWorld() {
        this.addedToWorld = false;
    }

    public boolean isAddedToWorld() {
        return addedToWorld;
    }

    /** canBeHitByProjectile */
    public boolean m_271807_() {
        return m_6084_() && m_6087_();
    }

    public boolean isMultipartEntity() {
        return false;
    }

    public net.minecraftforge.entity.PartEntity<?>[] getParts() {
        return null;
    }

    /** Forge: the capability instance attached to this entity (Capability.attach), or empty. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) {
        return cap.getFrom(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + (int) Math.floor(x)
                + ", y=" + (int) Math.floor(y) + ", z=" + (int) Math.floor(z) + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
