/*
 * Base class for a sword-slash entity that flies in a straight line and deals magic-blade damage
 * to living targets it crosses. Subclasses construct it, then call initialize to store the owner,
 * damage inputs, width and start delay in synced data and to set position, motion and facing. Each
 * tick waits out the delay, then traces blocks from the current position to position plus motion.
 * On the server it damages targets in the swept box and moves to the end point, which is the block
 * hit point if a block was hit. The slash ends on a block hit, once its accumulated distance
 * reaches MAX_DISTANCE, or when the owner is gone.
 */
package com.zaldator.barrier_spell.entity.barrier;

import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.registries.BSDamageTypeRegistry;
import com.zaldator.barrier_spell.util.BSDamageSources;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.MagicBladeCombatHelper;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * エンティティとして飛翔する剣技斬撃の基底クラス。
 */
public abstract class AbstractFlyingSlashEntity extends Entity
{
    /** 斬撃が消滅するまでの最大飛翔距離。 */
    public static final float MAX_DISTANCE = 12.0F;

    /**
     * Synced values are written by initialize or the tag reader and read on both sides. The owner
     * is stored as an optional UUID so getOwner can look the entity up again later.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER_UUID = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<Float> BASE_DAMAGE = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> ATTACK_RATIO = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> WIDTH = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> ALLOW_ENHANCEMENT = SynchedEntityData.m_135353_(AbstractFlyingSlashEntity.class, EntityDataSerializers.f_135035_);

    /** 1本の斬撃が同じ対象へ複数tick連続ダメージを出さないための命中済み集合。 */
    private final Set<UUID> hitTargets = new HashSet<>();
    /**
     * Sum of per-tick distances actually moved, compared against MAX_DISTANCE. It is a plain field
     * rather than synced data, so only the tag reader and writer carry it over.
     */
    private float traveled;
    /** 小さい幅でも当たり判定が潰れないよう維持する最小の厚み。 */
    private static final double MIN_VISUAL_THICKNESS = 0.0625D;

    /**
     * Leaves the synced values at the defaults registered in m_8097_ until a subclass calls
     * initialize.
     */
    protected AbstractFlyingSlashEntity(final EntityType<?> entityType, final Level level)
    {
        super(entityType, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
    }

    protected void initialize(final LivingEntity owner, final Vec3 direction, final float speed,
                              final float baseDamage, final float attackRatio, final float power,
                              final float width, final int delayTicks, final boolean allowEnhancement)
    {
        // A direction whose squared length is below 1.0E-4 cannot be normalized meaningfully, so
        // the owner's own vector is used instead.
        final Vec3 normalized = direction.m_82556_() < 1.0E-4D ? owner.m_20154_() : direction.m_82541_();
        this.f_19804_.m_135381_(OWNER_UUID, Optional.of(owner.m_20148_()));
        this.f_19804_.m_135381_(BASE_DAMAGE, baseDamage);
        this.f_19804_.m_135381_(ATTACK_RATIO, attackRatio);
        this.f_19804_.m_135381_(POWER, power);
        // Width is clamped to at least 0.1 and the delay to at least 0, so width 0.05 becomes 0.1
        // and delay -3 becomes 0.
        this.f_19804_.m_135381_(WIDTH, Math.max(0.1F, width));
        this.f_19804_.m_135381_(DELAY, Math.max(0, delayTicks));
        this.f_19804_.m_135381_(ALLOW_ENHANCEMENT, allowEnhancement);

        // The slash starts 0.5 blocks ahead of the owner's point along the normalized direction.
        // Its motion is that unit vector times speed, so speed is the distance covered per tick.
        final Vec3 spawn = owner.m_146892_().m_82549_(normalized.m_82490_(0.5D));
        this.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        this.m_20256_(normalized.m_82490_(speed));
        this.updateRotation(normalized);
        // The box is built after the motion is set because its orientation is taken from the
        // motion vector.
        this.refreshVerticalSlashBoundingBox();
    }

    @Override
    protected void m_8097_()
    {
        // Defaults are empty owner, zero base damage and ratio, power and width 1, no delay and
        // enhancement off, which gives a freshly constructed slash a neutral multiplier.
        this.f_19804_.m_135372_(OWNER_UUID, Optional.empty());
        this.f_19804_.m_135372_(BASE_DAMAGE, 0.0F);
        this.f_19804_.m_135372_(ATTACK_RATIO, 0.0F);
        this.f_19804_.m_135372_(POWER, 1.0F);
        this.f_19804_.m_135372_(WIDTH, 1.0F);
        this.f_19804_.m_135372_(DELAY, 0);
        this.f_19804_.m_135372_(ALLOW_ENHANCEMENT, false);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();

        /* 当たり判定と画面上の剣身は同じ角度の面を使う。 */
        this.refreshVerticalSlashBoundingBox();

        // While DELAY is positive the tick returns early with no movement or hits. With delay 3,
        // the server counts 3→2→1→0 over three ticks and moves on the fourth.
        final int delay = this.f_19804_.m_135370_(DELAY);
        if (delay > 0)
        {
            if (!this.m_9236_().f_46443_)
            {
                /* 遅延はサーバー側でのみ減らし、同期データでクライアントへ伝える。 */
                this.f_19804_.m_135381_(DELAY, delay - 1);
            }
            return;
        }

        final Vec3 start = this.m_20182_();
        final Vec3 delta = this.m_20184_();
        // A motion this small would never add to traveled, so the slash would never reach
        // MAX_DISTANCE. The server ends it instead.
        if (delta.m_82556_() < 1.0E-4D)
        {
            if (!this.m_9236_().f_46443_)
            {
                this.m_146870_();
            }
            return;
        }

        /* ブロックに当たった場合はその地点で移動を止める。 */
        final Vec3 intendedEnd = start.m_82549_(delta);
        // The block trace uses collider shapes and ignores fluids, so a slash passes through water
        // and stops at solid collision.
        final BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(start, intendedEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        final Vec3 end = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEnd : blockHit.m_82450_();

        if (!this.m_9236_().f_46443_)
        {
            // Hits run before the position update so that the sweep starts at this tick's starting
            // box.
            this.hitEntities(start, end);
        }

        /* 命中判定は移動前の位置から終了点までで行い、その後にEntity座標を進める。 */
        this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
        this.refreshVerticalSlashBoundingBox();
        // Example: at speed 1.5 with no block in the way, traveled reaches 12.0 after eight ticks
        // and the slash ends on that tick.
        this.traveled += (float) start.m_82554_(end);

        if (!this.m_9236_().f_46443_ && (blockHit.m_6662_() != HitResult.Type.MISS || this.traveled >= MAX_DISTANCE))
        {
            this.m_146870_();
        }
    }

    /**
     * 1本の斬撃線に交差する敵へ一度だけ魔法剣ダメージを通す。
     *
     * @param start 開始地点
     * @param end 終了地点
     */
    private void hitEntities(final Vec3 start, final Vec3 end)
    {
        // On the client getOwner always returns null, but this method runs only on the server.
        final LivingEntity owner = this.getOwner();
        if (owner == null || !owner.m_6084_())
        {
            this.m_146870_();
            return;
        }

        /* Raycastではなく現在のBoundingBoxを線分方向へ広げた範囲で対象を探す。 */
        final AABB sweepBox = this.m_20191_().m_82369_(end.m_82546_(start));
        // Targets listed inside the swept box are filtered in this order: the owner, dead
        // entities, entities already hit, and barrier allies.
        for (final LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, sweepBox))
        {
            if (target == owner || !target.m_6084_() || this.hitTargets.contains(target.m_20148_()))
            {
                continue;
            }
            if (BSSpellUtils.isBarrierAlly(owner, target, false))
            {
                continue;
            }
            // This recheck against the whole sweep box keeps only targets whose own box actually
            // intersects it.
            if (!target.m_20191_().m_82381_(sweepBox))
            {
                continue;
            }

            // The UUID is recorded before damage, so a target whose damage fails is still never
            // hit again by this slash.
            this.hitTargets.add(target.m_20148_());

            /* 基礎ダメージに武器攻撃力の割合分を加え、威力倍率を掛ける。 */
            final float weaponBaseDamage = MagicBladeCombatHelper.getEnchantedWeaponDamage(owner, target);
            // Example: base 4, weapon damage 6, ratio 0.5 and power 1.5 give (4 + 6 × 0.5) × 1.5 =
            // 10.5.
            final float powerBasedDamage = (
                    this.f_19804_.m_135370_(BASE_DAMAGE)
                    + weaponBaseDamage * this.f_19804_.m_135370_(ATTACK_RATIO)
            ) * this.f_19804_.m_135370_(POWER);
            // A union slash gets enhancement only while the owner has zeroing equipped. Other
            // slashes need only the ALLOW_ENHANCEMENT flag.
            final boolean enhanceAllowedNow = this.f_19804_.m_135370_(ALLOW_ENHANCEMENT)
                    && (!this.isUnionDamage() || RisingInoliaRingHelper.isZeroingEquipped(owner));
            final float finalDamage = enhanceAllowedNow
                    ? MagicBladeCombatHelper.applyEnhancement(owner, powerBasedDamage)
                    : powerBasedDamage;
            target.f_19802_ = 0;
            if (BSDamageSources.applyDamage(
                    target,
                    finalDamage,
                    BSDamageTypeRegistry.BARRIER_MAGIC,
                    this,
                    owner))
            {
                // Weapon enchantment effects follow only when applyDamage reports that the damage
                // landed.
                MagicBladeCombatHelper.applyWeaponEnchantmentEffects(owner, target);
            }
        }
    }

    /**
     * 合体ダメージの斬撃かどうか。trueの場合、強化はゼロ装備時のみ適用する。
     *
     * @return 合体ダメージの斬撃ならtrue
     */
    protected boolean isUnionDamage()
    {
        // Subclasses override this to mark themselves as union slashes, which adds the zeroing
        // requirement to enhancement in hitEntities.
        return false;
    }

    /**
     * The point is projected onto the segment, t is clamped to [0, 1], and the squared distance to
     * that nearest point is returned. Example: segment (0,0,0)–(2,0,0) and point (3,1,0) give t =
     * 6/4 = 1.5, clamped to 1, so the result is 2. A segment with squared length at most 1.0E-6 is
     * treated as its start point.
     */
    private static double distanceToSegmentSqr(final Vec3 point, final Vec3 start, final Vec3 end)
    {
        final Vec3 segment = end.m_82546_(start);
        final double lengthSqr = segment.m_82556_();
        if (lengthSqr <= 1.0E-6D)
        {
            return point.m_82557_(start);
        }
        final double t = Mth.m_14008_(point.m_82546_(start).m_82526_(segment) / lengthSqr, 0.0D, 1.0D);
        return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
    }

    private void updateRotation(final Vec3 direction)
    {
        // Yaw is derived from the z and x components with 90 degrees subtracted, and pitch from y
        // against the horizontal length, negated.
        final float yRot = (float) (Mth.m_14136_(direction.f_82481_, direction.f_82479_) * 57.2957763671875D) - 90.0F;
        final float xRot = (float) -(Mth.m_14136_(direction.f_82480_, direction.m_165924_()) * 57.2957763671875D);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        // The f_19859_ and f_19860_ pair receive the same angles as the current rotation.
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
    }

    /**
     * 生成時に保存した発動者UUIDから現在対応する術者を取得する。
     *
     * @return ServerLevel上に存在する術者。未取得または消滅時はnull
     */
    public LivingEntity getOwner()
    {
        if (this.m_9236_() instanceof ServerLevel serverLevel)
        {
            // The UUID is resolved on the server level, and an entity that is not a LivingEntity
            // is treated as no owner.
            return this.f_19804_.m_135370_(OWNER_UUID)
                    .map(serverLevel::m_8791_)
                    .filter(LivingEntity.class::isInstance)
                    .map(LivingEntity.class::cast)
                    .orElse(null);
        }
        return null;
    }

    /**
     * 斬撃の横幅を返す。
     *
     * @return 横幅
     */
    public float getSlashWidth()
    {
        return this.f_19804_.m_135370_(WIDTH);
    }

    /** 飛翔方向と縦方向に広がる剣身の面に、薄い厚みを加えたAABBへ更新する。 */
    private void refreshVerticalSlashBoundingBox()
    {
        // The width is floored at MIN_VISUAL_THICKNESS so that neither extent collapses.
        final float size = Math.max((float) MIN_VISUAL_THICKNESS, this.getSlashWidth());
        Vec3 forward = this.m_20184_();
        if (forward.m_82556_() < 1.0E-4D)
        {
            // When motion is near zero the axis is rebuilt from the entity's stored angles.
            forward = Vec3.m_82498_(this.m_146909_(), this.m_146908_());
        }
        forward = forward.m_82541_();

        // World up serves as reference unless forward points almost straight up (dot > 0.999). In
        // that case the X axis is used so the perpendicular axes below do not degenerate.
        final Vec3 referenceUp = forward.m_82526_(new Vec3(0.0D, 1.0D, 0.0D)) > 0.999D
                ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(0.0D, 1.0D, 0.0D);
        final Vec3 suppliedUp = referenceUp.m_82537_(forward).m_82541_();
        final Vec3 slashUp = forward.m_82537_(suppliedUp).m_82541_();
        final Vec3 normal = forward.m_82537_(slashUp).m_82541_();
        final double half = size * 0.5D;
        final double halfThickness = MIN_VISUAL_THICKNESS * 0.5D;
        // Each extent is the projection of a plate half as long as the width along forward and
        // along slashUp and half the thickness along normal. Example: forward (1,0,0) and width 2
        // give slashUp (0,1,0), normal (0,0,1) and a 2 × 2 × 0.0625 box.
        final double extentX = Math.abs(forward.f_82479_) * half + Math.abs(slashUp.f_82479_) * half + Math.abs(normal.f_82479_) * halfThickness;
        final double extentY = Math.abs(forward.f_82480_) * half + Math.abs(slashUp.f_82480_) * half + Math.abs(normal.f_82480_) * halfThickness;
        final double extentZ = Math.abs(forward.f_82481_) * half + Math.abs(slashUp.f_82481_) * half + Math.abs(normal.f_82481_) * halfThickness;
        this.m_20011_(new AABB(
                this.m_20185_() - extentX,
                this.m_20186_() - extentY,
                this.m_20189_() - extentZ,
                this.m_20185_() + extentX,
                this.m_20186_() + extentY,
                this.m_20189_() + extentZ
        ));
    }

    /**
     * 生成後のtick、描画、命中処理が遅延完了まで発動しないことを判断する。
     *
     * @return 発動待ちならtrue
     */
    public boolean isWaiting()
    {
        // The tick method returns before moving or hitting while this is true.
        return this.f_19804_.m_135370_(DELAY) > 0;
    }

    @Override
    protected void m_7378_(final CompoundTag compound)
    {
        // The owner is restored only when the tag holds an "Owner" UUID, so a slash saved without
        // one keeps the empty default.
        if (compound.m_128403_("Owner"))
        {
            this.f_19804_.m_135381_(OWNER_UUID, Optional.of(compound.m_128342_("Owner")));
        }
        this.f_19804_.m_135381_(BASE_DAMAGE, compound.m_128457_("BaseDamage"));
        this.f_19804_.m_135381_(ATTACK_RATIO, compound.m_128457_("AttackRatio"));
        this.f_19804_.m_135381_(POWER, compound.m_128457_("Power"));
        this.f_19804_.m_135381_(WIDTH, compound.m_128457_("Width"));
        this.f_19804_.m_135381_(DELAY, compound.m_128451_("Delay"));
        this.f_19804_.m_135381_(ALLOW_ENHANCEMENT, compound.m_128471_("AllowEnhancement"));
        this.traveled = compound.m_128457_("Traveled");
    }

    @Override
    protected void m_7380_(final CompoundTag compound)
    {
        // Writes the same keys the reader expects. The hit-target set is not part of the tag.
        this.f_19804_.m_135370_(OWNER_UUID).ifPresent(uuid -> compound.m_128362_("Owner", uuid));
        compound.m_128350_("BaseDamage", this.f_19804_.m_135370_(BASE_DAMAGE));
        compound.m_128350_("AttackRatio", this.f_19804_.m_135370_(ATTACK_RATIO));
        compound.m_128350_("Power", this.f_19804_.m_135370_(POWER));
        compound.m_128350_("Width", this.f_19804_.m_135370_(WIDTH));
        compound.m_128405_("Delay", this.f_19804_.m_135370_(DELAY));
        compound.m_128379_("AllowEnhancement", this.f_19804_.m_135370_(ALLOW_ENHANCEMENT));
        compound.m_128350_("Traveled", this.traveled);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        // Spawning goes through Forge's NetworkHooks packet.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
