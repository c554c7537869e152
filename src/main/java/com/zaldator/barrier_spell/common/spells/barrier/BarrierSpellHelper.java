/*
 * Shared casting steps used by several barrier spells, all static on a non-instantiable class. The
 * replace methods search the level for entities the caster owns for a given id and remove them.
 * Barriers and magic circles are removed only when their replacement source UUID matches the
 * current cast source, while auras and familiars are removed whenever they match the id. The other
 * methods handle target selection: they reject allied targets, send the locked target to the
 * casting player, show an action-bar message, and spawn a short target ring.
 */
package com.zaldator.barrier_spell.common.spells.barrier;

import com.zaldator.barrier_spell.entity.barrier.AbstractFamiliarEntity;
import com.zaldator.barrier_spell.entity.barrier.AbstractMagicCircleEntity;
import com.zaldator.barrier_spell.entity.barrier.AuraEntity;
import com.zaldator.barrier_spell.entity.barrier.BarrierEntity;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.util.BSSpellUtils;
import com.zaldator.barrier_spell.util.SpellEntitySourceContext;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.spells.target_area.TargetedAreaEntity;
import io.redspace.ironsspellbooks.network.casting.SyncTargetingDataPacket;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.setup.PacketDistributor;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/**
 * Barrier 法术共用的施法流程工具。
 *
 * <p>这里集中放跨具体法术仍然通用的逻辑，例如召唤替换、光环替换、
 * 目标提示和目标锁定声明，避免各个法术类重复拼装同一套样板代码。</p>
 */
public final class BarrierSpellHelper {

    private BarrierSpellHelper() {
    }

    /**
     * 护盾类技能引导开始和结束时共用的音效。
     */
    public static Optional<SoundEvent> fortifyCastStartSound() {
        return Optional.of(SoundRegistry.CLOUD_OF_REGEN_LOOP.get());
    }

    public static Optional<SoundEvent> fortifyCastFinishSound() {
        return Optional.of(SoundRegistry.HOLY_CAST.get());
    }

    /**
     * 只替换本次施法来源创建的旧 Barrier。
     */
    public static void replaceOwnedBarrier(Level level, LivingEntity caster, String spellId) {
        // Uses the source UUID from the current spell-entity context and falls back to the
        // caster's own UUID. Barriers created by a different source for the same caster and spell
        // stay in place.
        UUID sourceId = SpellEntitySourceContext.currentOr(caster.m_20148_());
        for (BarrierEntity entity : BSSpellUtils.findOwnedBarriers(level, caster, spellId, true)) {
            if (entity.getReplacementSourceUUID().equals(sourceId)) {
                entity.m_146870_();
            }
        }
    }

    /**
     * 替换同一施法者已有的同名领域实例。
     */
    public static void replaceOwnedAura(Level level, LivingEntity caster, String spellId) {
        // Unlike barriers and circles, this has no source check, so every matching aura the caster
        // owns is removed.
        for (AuraEntity entity : BSSpellUtils.findOwnedAuras(level, caster, spellId, true)) {
            entity.m_146870_();
        }
    }

    /**
     * 术式实体按施法来源区分替换。
     */
    public static void replaceOwnedMagicCircle(Level level, LivingEntity caster, String spellId) {
        // Uses the same source-matching rule as replaceOwnedBarrier.
        UUID sourceId = SpellEntitySourceContext.currentOr(caster.m_20148_());
        for (AbstractMagicCircleEntity entity : BSSpellUtils.findOwnedMagicCircles(level, caster, spellId, true)) {
            if (entity.getReplacementSourceUUID().equals(sourceId)) {
                entity.m_146870_();
            }
        }
    }

    /**
     * 从者按 ID 去重，移除同一位施法者已有的同名从者。
     */
    public static void replaceOwnedFamiliar(Level level, LivingEntity caster, String familiarId) {
        for (AbstractFamiliarEntity familiar : BSSpellUtils.findOwnedFamiliars(level, caster, familiarId, true)) {
            // Familiars are removed through removeWithSmoke rather than being discarded directly.
            familiar.removeWithSmoke();
        }
    }

    /**
     * 向施法玩家同步锁定目标，并在动作栏提示目标已被选定。
     */
    public static void notifyTargetLocked(LivingEntity caster, LivingEntity target, AbstractSpell spell) {
        // Only server-side players receive the sync and the message. A null target is a silent
        // no-op.
        if (!(caster instanceof ServerPlayer serverPlayer) || target == null) {
            return;
        }

        // Instant spells go through the mod's own network channel with a count of 1. All other
        // cast types use the library's SyncTargetingDataPacket.
        if (spell.getCastType() == CastType.INSTANT) {
            BSNetwork.sendInstantTargeting(serverPlayer, target, spell, 1);
        } else {
            PacketDistributor.sendToPlayer(serverPlayer, new SyncTargetingDataPacket(target, spell));
        }

        // Builds the message as target name + " 被 " + spell display name + " 选定". The true flag
        // sends it to the action bar rather than the chat.
        serverPlayer.m_5661_(Component.m_237119_()
                .m_7220_(target.m_5446_())
                .m_7220_(Component.m_237113_(" 被 "))
                .m_7220_(spell.getDisplayName(serverPlayer))
                .m_7220_(Component.m_237113_(" 选定")), true);
    }

    /**
     * 目标为己方时拒绝施法，并在服务端向玩家提示。
     */
    public static boolean rejectAllyTarget(LivingEntity caster, LivingEntity target) {
        // A return value of true means the cast should be rejected. A null target is never treated
        // as an ally, so it returns false.
        if (target != null && BSSpellUtils.isBarrierAlly(caster, target, true)) {
            // The message is sent only when the level is not client side, so it is not shown
            // twice.
            if (!caster.m_9236_().f_46443_ && caster instanceof Player player) {
                player.m_5661_(Component.m_237115_("ui.esoteric_spell.cannot_target_ally"), true);
            }
            return true;
        }
        return false;
    }

    /**
     * 在目标位置生成一个持续 2 tick 的短时目标环。
     *
     * @param outlineRgb 0xRRGGBB 颜色
     */
    public static void createInstantTargetRing(Level level, LivingEntity target, float displayRadius, int outlineRgb) {
        // Splits 0xRRGGBB into 0–1 channels before repacking. For example, 0xDF0000 becomes r =
        // 223/255 ≈ 0.875, g = 0 and b = 0.
        int c = outlineRgb;
        Vector3f rgb = new Vector3f(
                ((c >> 16) & 0xFF) / 255.0F,
                ((c >> 8) & 0xFF) / 255.0F,
                (c & 0xFF) / 255.0F
        );
        // The radius is clamped to at least 0.1, so a zero or negative display radius still
        // produces a visible ring.
        TargetedAreaEntity ring = TargetedAreaEntity.createTargetAreaEntity(
                level,
                target.m_20182_(),
                Math.max(0.1F, displayRadius),
                Utils.packRGB(rgb),
                target
        );
        // A duration of 2 ticks makes the ring a brief flash rather than a lasting marker.
        ring.setDuration(2);
    }
}
