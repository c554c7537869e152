/*
 * A short-lived beam marker placed at a start point and turned toward an end point, keeping the
 * distance between them as a synced range. It does no damage or hit checks itself; the server
 * removes it after LIFETIME_TICKS, and its culling box is widened by the range so the beam stays
 * drawn wherever it points.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.registries.BSEntityRegistry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class LaserMagicEntity extends Entity {
    private static final EntityDataAccessor<Float> RANGE =
            SynchedEntityData.m_135353_(LaserMagicEntity.class, EntityDataSerializers.f_135029_);

    public static final int LIFETIME_TICKS = 8;

    public LaserMagicEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public LaserMagicEntity(Level level, Vec3 start, Vec3 end, LivingEntity owner) {
        super(BSEntityRegistry.LASER_MAGIC.get(), level);
        this.f_19811_ = true;
        this.m_146884_(start);
        // Range is the straight-line distance, e.g. 10 for start (0,0,0) and end (0,0,10).
        this.f_19804_.m_135381_(RANGE, (float) start.m_82554_(end));

        Vec3 direction = end.m_82546_(start);
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // Yaw 0 faces +Z and grows toward -X: direction (0,0,10) gives 0 and (-10,0,0) gives 90
        // degrees; pitch is negative when the end lies above, reaching -90 straight up.
        float yaw = (float) Math.toDegrees(Math.atan2(-direction.f_82479_, direction.f_82481_));
        float pitch = (float) Math.toDegrees(-Math.atan2(direction.f_82480_, horizontal));
        this.m_19915_(yaw, pitch);
    }

    public float getRange() {
        return this.f_19804_.m_135370_(RANGE);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Removal happens on the server once age exceeds 8, so the beam lasts about nine ticks.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        // Default range when the entity is built from its type alone, before load or sync.
        this.f_19804_.m_135372_(RANGE, 30.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(RANGE, tag.m_128457_("range"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("range", this.getRange());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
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

    @Override
    public AABB m_6921_() {
        // A cube reaching range in every direction from the start contains the whole beam whatever
        // its yaw and pitch.
        return new AABB(
                this.m_20185_() - this.getRange(),
                this.m_20186_() - this.getRange(),
                this.m_20189_() - this.getRange(),
                this.m_20185_() + this.getRange(),
                this.m_20186_() + this.getRange(),
                this.m_20189_() + this.getRange()
        );
    }
}
