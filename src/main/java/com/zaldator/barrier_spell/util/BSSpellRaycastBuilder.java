/*
 * Fluent builder for a spell ray. The setters record optional start, end, range, block checking,
 * box inflation and an entity filter, and performRaycast, also reached through build, turns them
 * into one HitResult. The ray starts at start or at the source's m_146892_, and ends at end or at
 * range along the normalised m_20154_. It is optionally cut short at the first block collision.
 * Each filtered entity in the ray's box is then tested, and the nearest intersection wins; failing
 * that, the block hit or a BlockHitResult.m_82426_ at the ray end is returned.
 */
package com.zaldator.barrier_spell.util;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

public final class BSSpellRaycastBuilder {

    private final Level level;
    private final Entity source;

    private Vec3 start;
    private Vec3 end;
    /**
     * Used only when no end is set.
     */
    private float range = 32.0F;
    private boolean checkForBlocks;
    private float bbInflation;
    /**
     * The default filter is replaced outright by filter(), not combined with the new one.
     */
    private Predicate<? super Entity> filter = e -> e.m_6087_() && e.m_6084_() && !e.m_5833_();

    private BSSpellRaycastBuilder(Level level, Entity source) {
        this.level = level;
        this.source = source;
    }

    public static BSSpellRaycastBuilder begin(Level level, Entity source) {
        return new BSSpellRaycastBuilder(level, source);
    }

    public BSSpellRaycastBuilder start(Vec3 start) {
        this.start = start;
        return this;
    }

    public BSSpellRaycastBuilder end(Vec3 end) {
        this.end = end;
        return this;
    }

    public BSSpellRaycastBuilder range(float range) {
        // Negative values clamp to 0, which gives a zero-length ray ending at the start point.
        this.range = Math.max(0.0F, range);
        return this;
    }

    public BSSpellRaycastBuilder checkForBlocks(boolean checkForBlocks) {
        this.checkForBlocks = checkForBlocks;
        return this;
    }

    public BSSpellRaycastBuilder bbInflation(float bbInflation) {
        // The same inflation grows both the search box and every entity box tested.
        this.bbInflation = Math.max(0.0F, bbInflation);
        return this;
    }

    public BSSpellRaycastBuilder filter(Predicate<? super Entity> filter) {
        this.filter = filter;
        return this;
    }

    public HitResult build() {
        return performRaycast();
    }

    public HitResult performRaycast() {
        // An explicit end ignores range completely.
        Vec3 sourcePos = start == null ? source.m_146892_() : start;
        Vec3 endPos = end == null
                ? sourcePos.m_82549_(source.m_20154_().m_82541_().m_82490_(range))
                : end;

        BlockHitResult blockHitResult = null;
        if (checkForBlocks) {
            // Fluid.NONE means fluids never stop the ray; only collider shapes count.
            blockHitResult = level.m_45547_(new ClipContext(
                    sourcePos,
                    endPos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    source));
            // Shortening endPos here keeps entities behind the blocking surface out of the entity
            // search.
            endPos = blockHitResult.m_82450_();
        }

        // Entity hits take priority over the block hit; any entity hit lies before the clipped end
        // anyway.
        HitResult entityHitResult = findClosestEntity(sourcePos, endPos);
        if (entityHitResult != null) {
            return entityHitResult;
        }
        if (blockHitResult != null) {
            return blockHitResult;
        }
        return BlockHitResult.m_82426_(endPos, Direction.UP, BlockPos.m_274446_(endPos));
    }

    private HitResult findClosestEntity(Vec3 sourcePos, Vec3 endPos) {
        HitResult closest = null;
        double closestDistance = Double.MAX_VALUE;
        // The search box spans the ray from start to end, grown by bbInflation, so a long
        // diagonal ray scans a large volume.
        AABB searchBox = new AABB(sourcePos, endPos).m_82400_(bbInflation);

        for (Entity entity : level.m_6249_(source, searchBox, filter)) {
            HitResult hitResult = checkEntityIntersecting(entity, sourcePos, endPos);
            if (hitResult.m_6662_() == HitResult.Type.MISS) {
                continue;
            }

            // Only a strictly smaller m_82557_ value replaces closest, so on a tie the entity
            // found first is kept.
            double distance = sourcePos.m_82557_(hitResult.m_82450_());
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = hitResult;
            }
        }
        return closest;
    }

    private HitResult checkEntityIntersecting(Entity entity, Vec3 sourcePos, Vec3 endPos) {
        // For multipart entities only the parts are tested, not the parent box. The first part in
        // getParts order that the ray crosses is returned, which is not necessarily the nearest,
        // and the hit names the part.
        if (entity.isMultipartEntity()) {
            for (PartEntity<?> part : entity.getParts()) {
                Optional<Vec3> hit = part.m_20191_().m_82400_(bbInflation).m_82371_(sourcePos, endPos);
                if (hit.isPresent()) {
                    return new EntityHitResult(part, hit.get());
                }
            }
        } else {
            Optional<Vec3> hit = entity.m_20191_().m_82400_(bbInflation).m_82371_(sourcePos, endPos);
            if (hit.isPresent()) {
                return new EntityHitResult(entity, hit.get());
            }
        }

        // Returned when nothing intersects; findClosestEntity skips it when its type is MISS.
        return BlockHitResult.m_82426_(endPos, Direction.UP, BlockPos.m_274446_(endPos));
    }
}
