/*
 * A brief, physics-free slash marker spawned in front of a caster and facing where the caster
 * looks. Its synced size is clamped to a minimum and sets a flat bounding box, square on the
 * horizontal and MIN_THICKNESS tall, which is recentred every tick; the server removes it after
 * LIFETIME_TICKS.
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
import net.minecraftforge.network.NetworkHooks;

public class MagicBladeSlashEntity extends Entity {
    public static final int LIFETIME_TICKS = 4;
    private static final float MIN_THICKNESS = 0.0625F;
    private static final EntityDataAccessor<Float> VISUAL_SIZE = SynchedEntityData.m_135353_(MagicBladeSlashEntity.class, EntityDataSerializers.f_135029_);

    public MagicBladeSlashEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public MagicBladeSlashEntity(Level level, LivingEntity caster, float visualSize) {
        this((EntityType<?>) BSEntityRegistry.MAGIC_BLADE_SLASH.get(), level);
        // Spawn point is the caster's feet raised by 0.3 of its height plus 0.5, then moved 1.9
        // blocks along its look vector; a caster 1.8 tall gives a rise of 1.04.
        this.m_146884_(caster.m_20182_()
                .m_82520_(0.0D, caster.m_20206_() * 0.3D + 0.5D, 0.0D)
                .m_82549_(caster.m_20154_().m_82490_(1.9D)));
        this.m_19915_(caster.m_146908_(), caster.m_146909_());
        this.setVisualSize(visualSize);
    }

    public float getVisualSize() {
        return this.f_19804_.m_135370_(VISUAL_SIZE);
    }

    private void setVisualSize(float size) {
        // Sizes below 0.0625, including zero or negative ones, are raised to it.
        this.f_19804_.m_135381_(VISUAL_SIZE, Math.max(MIN_THICKNESS, size));
        this.refreshVisualBoundingBox();
    }

    private void refreshVisualBoundingBox() {
        // Size 6.5 gives a box 6.5 wide in x and z around the current position.
        double half = this.getVisualSize() * 0.5D;
        double halfThickness = MIN_THICKNESS * 0.5D;
        this.m_20011_(new AABB(
                this.m_20185_() - half,
                this.m_20186_() - halfThickness,
                this.m_20189_() - half,
                this.m_20185_() + half,
                this.m_20186_() + halfThickness,
                this.m_20189_() + half
        ));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The box holds absolute coordinates, so it is rebuilt each tick to stay on the entity's
        // position.
        this.refreshVisualBoundingBox();
        // Removed on the server once age passes 4.
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(VISUAL_SIZE, 6.5F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Loading goes through setVisualSize so saved values get the same clamp and box.
        this.setVisualSize(tag.m_128457_("VisualSize"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("VisualSize", this.getVisualSize());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
