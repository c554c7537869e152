/*
 * Spawns a brief, flat square entity in front of a caster, turned to the caster's angles, whose
 * only synced value is its visual size. On every m_8119_ call its box is rebuilt from that size
 * around the current position. The server discards it once f_19797_ passes LIFETIME_TICKS.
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

public class UnionSwordEntity extends Entity {
    /**
     * The server discards the entity on the first call where f_19797_ exceeds 4.
     */
    public static final int LIFETIME_TICKS = 4;

    /**
     * 1/16 = 0.0625. It is both the smallest allowed size and the full height of the box.
     */
    private static final float MIN_THICKNESS = 1f / 16f;
    private static final EntityDataAccessor<Float> VISUAL_SIZE = SynchedEntityData.m_135353_(UnionSwordEntity.class, EntityDataSerializers.f_135029_);

    public UnionSwordEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    public UnionSwordEntity(Level level, LivingEntity caster, float visualSize) {
        this(BSEntityRegistry.UNION_SWORD.get(), level);
        // Placed 0.3 × m_20206_ + 0.5 above the caster and 2.4 along m_20154_. For example, a
        // value of 1.8 puts it 1.04 up.
        this.m_146884_(caster.m_20182_()
                .m_82520_(0.0D, caster.m_20206_() * 0.3D + 0.5D, 0.0D)
                .m_82549_(caster.m_20154_().m_82490_(2.4D)));
        // Copies the caster's m_146908_ and m_146909_. The renderer reads these back to aim the
        // quad.
        this.m_19915_(caster.m_146908_(), caster.m_146909_());
        this.setVisualSize(visualSize);
    }

    public float getVisualSize() {
        return this.f_19804_.m_135370_(VISUAL_SIZE);
    }

    private void setVisualSize(float visualSize) {
        // Clamped to at least 1/16, so the box and the drawn quad never reach zero size.
        this.f_19804_.m_135381_(VISUAL_SIZE, Math.max(MIN_THICKNESS, visualSize));
        this.refreshVisualBoundingBox();
    }

    private void refreshVisualBoundingBox() {
        // The box is visualSize across x and z but only 1/16 tall. The default 13 gives 13 by
        // 0.0625 by 13 centred on the position.
        double radius = this.getVisualSize() * 0.5D;
        double thickness = MIN_THICKNESS * 0.5D;
        this.m_20011_(new AABB(
                this.m_20185_() - radius, this.m_20186_() - thickness, this.m_20189_() - radius,
                this.m_20185_() + radius, this.m_20186_() + thickness, this.m_20189_() + radius));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Rebuilt on every call, so the box stays centred on the current position.
        this.refreshVisualBoundingBox();
        if (!this.m_9236_().f_46443_ && this.f_19797_ > LIFETIME_TICKS) {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
        // A size of 13 applies until setVisualSize runs.
        this.f_19804_.m_135372_(VISUAL_SIZE, 13.0f);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Loading goes through the setter, so the saved size is clamped and the box is rebuilt.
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
