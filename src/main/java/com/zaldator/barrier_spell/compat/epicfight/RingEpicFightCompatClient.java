/*
 * Adds a RingPatchedLayer to the PatchedEntityRenderer registered for EntityType.f_20532_.
 * register() adds onPatchedRenderers to the mod event bus and also looks up the renderer
 * ClientEngine already holds, so a renderer that exists at registration is covered too. Both
 * routes go through attach, which records each renderer by identity and adds the layer only the
 * first time. The layer calls renderRing, which anchors the ring to the root joint's pose.
 */
package com.zaldator.barrier_spell.compat.epicfight;

import com.zaldator.barrier_spell.client.ring.RisingRingCurioRenderer;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.MathUtils;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.patched.entity.PatchedEntityRenderer;
import yesman.epicfight.client.renderer.patched.entity.PatchedLivingEntityRenderer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Epic Fight のプレイヤー用 PatchedEntityRenderer にリングレイヤーを注入する。
 * 同じレンダラーへの二重注入は ATTACHED_RENDERERS で防ぐ。
 */
public final class RingEpicFightCompatClient {

    /**
     * Membership is by object identity rather than equals, and the set is never cleared, so one
     * renderer object gets at most one ring layer.
     */
    private static final Set<Object> ATTACHED_RENDERERS = Collections.newSetFromMap(new IdentityHashMap<>());

    private RingEpicFightCompatClient() {
    }

    public static void register() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(RingEpicFightCompatClient::onPatchedRenderers);
        tryAttachToExistingRenderer();
    }

    private static void onPatchedRenderers(PatchedRenderersEvent.Modify event) {
        PatchedEntityRenderer renderer = event.get(EntityType.f_20532_);
        if (renderer != null) {
            attach(renderer);
        }
    }

    private static void attach(PatchedEntityRenderer renderer) {
        // add returns false for a renderer already seen, for example when both the Modify event
        // and tryAttachToExistingRenderer hand over the same object. A renderer that is not a
        // PatchedLivingEntityRenderer is still recorded, so it is not checked again.
        if (!ATTACHED_RENDERERS.add(renderer)) {
            return;
        }
        if (renderer instanceof PatchedLivingEntityRenderer livingRenderer) {
            livingRenderer.addCustomLayer(new RingPatchedLayer());
        }
    }

    private static void tryAttachToExistingRenderer() {
        // Anything thrown during this lookup is swallowed, which leaves the Modify event as the
        // only route to attach.
        try {
            PatchedEntityRenderer renderer = ClientEngine.getInstance().renderEngine.getEntityRenderer(EntityType.f_20532_);
            if (renderer != null) {
                attach(renderer);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 実際の Epic Fight バトルモードに入っているかを runtime で判定する。
     * PlayerPatch を持たない entity（mob 等）は false。
     */
    public static boolean isEpicFightBattleMode(LivingEntity entity) {
        PlayerPatch<?> playerPatch =
                (PlayerPatch<?>) EpicFightCapabilities.getEntityPatch(entity, PlayerPatch.class);
        return playerPatch != null && playerPatch.isEpicFightMode();
    }

    /**
     * Curios プレイヤーレンダラー経由ではなく Epic Fight のレイヤー経由で直接リングを描画する。
     * 対象はスペクテイターでも透明でもないプレイヤーのみ。
     */
    public static void renderRing(net.minecraft.world.entity.LivingEntity entity,
                                  LivingEntityPatch<?> patch,
                                  OpenMatrix4f[] poses,
                                  com.mojang.blaze3d.vertex.PoseStack poseStack,
                                  net.minecraft.client.renderer.MultiBufferSource buffer,
                                  int light, float partialTicks) {
        if (!(entity instanceof Player player) || player.m_5833_() || player.m_20145_()) {
            return;
        }
        // Curios にも隠しスロットにもリングが無ければ描画しない
        if (RisingInoliaRingHelper.findCurioRing(entity).isEmpty()
                && RisingInoliaRingHelper.getHiddenRing(entity).isEmpty()) {
            return;
        }
        Armature armature = patch.getArmature();
        // No return occurs between m_85836_ and m_85849_, so every path that reaches the first
        // call also reaches the second.
        if (armature == null || poses == null || poses.length == 0) {
            return;
        }

        poseStack.m_85836_();

        // root joint の姿勢を基準にする
        OpenMatrix4f rootAnchor = new OpenMatrix4f()
                .scale(new Vec3f(-1.0F, -1.0F, 1.0F))
                .mulFront(poses[armature.rootJoint.getId()]);
        // The root joint pose, picked by the joint's id, is combined with a scale of (-1, -1, 1).
        // That scale negates X and Y, so a point (1, 2, 3) becomes (-1, -2, 3). The result is
        // applied to poseStack before the fixed offset below.
        MathUtils.mulStack(poseStack, rootAnchor);

        poseStack.m_85837_(0.0, -1.501, 0.0);

        RisingRingCurioRenderer.renderDirect(entity, poseStack, buffer, light, partialTicks);

        poseStack.m_85849_();
    }
}
