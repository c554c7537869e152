package io.redspace.ironsspellbooks.spells.ender;
// Stand-in for Iron's Spells 'n Spellbooks' TeleportSpell: only findTeleportLocation, which the mod calls.

import io.redspace.ironsspellbooks.api.util.Utils;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class TeleportSpell {
    /** Where the caster looks, up to maxDistance blocks, stopping in front of the first block hit, set down on the ground. */
    public static Vec3 findTeleportLocation(Level level, LivingEntity entity, float maxDistance) {
        Vec3 eye = entity.m_146892_();
        Vec3 look = entity.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(maxDistance));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        Vec3 target = hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_().m_82546_(look.m_82490_(0.5));
        return Utils.moveToRelativeGroundLevel(level, new Vec3(target.f_82479_, target.f_82480_ - (eye.f_82480_ - entity.m_20186_()), target.f_82481_), 8);
    }
}
