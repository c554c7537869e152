package io.redspace.ironsspellbooks.api.util;
// Stand-in for Iron's Spells 'n Spellbooks' Utils: the helpers the mod calls, plain behaviour.

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.network.casting.SyncTargetingDataPacket;
import io.redspace.ironsspellbooks.setup.PacketDistributor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

public class Utils {
    /** 0-1 floats to 0xRRGGBB. */
    public static int packRGB(Vector3f color) {
        int r = Math.round(Math.max(0, Math.min(1, color.x())) * 255);
        int g = Math.round(Math.max(0, Math.min(1, color.y())) * 255);
        int b = Math.round(Math.max(0, Math.min(1, color.z())) * 255);
        return r << 16 | g << 8 | b;
    }

    /** The number rounded half up to the given decimals, without trailing zeros ("2.5", "3"). */
    public static String stringTruncation(double value, int decimals) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
        return rounded.scale() < 0 ? rounded.setScale(0).toPlainString() : rounded.toPlainString();
    }

    /** Ticks as seconds, e.g. "2.5s". */
    public static String timeFromTicks(float ticks, int decimals) {
        return stringTruncation(ticks / 20F, decimals) + "s";
    }

    /** Equal to x up to 1.75, then rising ever more slowly towards 2. */
    public static double softCapFormula(double x) {
        return x <= 1.75 ? x : 2 - 0.0625 / (x - 1.5);
    }

    /** The entity's attack damage (0 when it has none). */
    public static float getWeaponDamage(LivingEntity entity) {
        return (float) MagicData.attribute(entity, Attributes.f_22281_, 0);
    }

    /**
     * targetType is ignored here. Iron's Spells adds the main-hand enchantment damage bonus
     * against that mob type.
     */
    public static float getWeaponDamage(LivingEntity entity, MobType targetType) {
        return getWeaponDamage(entity);
    }

    /** Moves the point down onto the ground, or up out of solid blocks, by at most maxSteps blocks. */
    public static Vec3 moveToRelativeGroundLevel(Level level, Vec3 start, int maxSteps) {
        BlockPos pos = BlockPos.m_274446_(start);
        if (!level.m_8055_(pos).m_60795_()) {
            for (int i = 0; i < maxSteps && !level.m_8055_(pos).m_60795_(); i++) {
                pos = pos.m_7494_();
            }
            return new Vec3(start.f_82479_, pos.m_123342_(), start.f_82481_);
        }
        for (int i = 0; i < maxSteps && level.m_8055_(pos.m_7495_()).m_60795_(); i++) {
            pos = pos.m_7495_();
        }
        return new Vec3(start.f_82479_, pos.m_123342_(), start.f_82481_);
    }

    /** Teleports the entity to the position, as a teleport spell does. */
    public static void handleSpellTeleport(AbstractSpell spell, Entity entity, Vec3 pos) {
        entity.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.f_19789_ = 0;
    }

    /**
     * Finds the living entity the caster looks at within range (hit boxes grown by aimAssist); on success stores it as
     * TargetEntityCastData and tells a player which target is locked, on failure tells the player no target was found.
     */
    public static boolean preCastTargetHelper(Level level, LivingEntity caster, MagicData magicData, AbstractSpell spell, int range, float aimAssist) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(range));
        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        AABB search = new AABB(eye, end).m_82400_(aimAssist + 1);
        for (Entity entity : level.m_6249_(caster, search, e -> e instanceof LivingEntity && e.m_6084_())) {
            // Blocks are never checked, so this stub can pick a target behind a wall. Iron's
            // Spells stops the ray at blocks.
            var hit = entity.m_20191_().m_82400_(aimAssist).m_82371_(eye, end);
            if (hit.isPresent() && eye.m_82557_(hit.get()) < best) {
                best = eye.m_82557_(hit.get());
                target = (LivingEntity) entity;
            }
        }
        if (target == null) {
            if (caster instanceof ServerPlayer player) {
                player.m_5661_(Component.m_237115_("ui.irons_spellbooks.cast_error_target").m_130940_(ChatFormatting.RED), true);
            }
            return false;
        }
        magicData.setAdditionalCastData(new TargetEntityCastData(target));
        if (caster instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new SyncTargetingDataPacket(target, spell));
        }
        return true;
    }
}
