/*
 * Client-side Forge event handlers for the hidden ring. After a living entity renders, it draws
 * the ring only when the entity has a hidden ring and no curio-slot ring, and when no other check
 * rules it out. Sorcerer entities, the YSM marker, maids, an active YSM model and Epic Fight
 * battle mode each stop the draw. At the end of each client tick, it advances cast particles and
 * instant-targeting state and turns toggle-key activity into server packets.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.client.BSClientSetup;
import com.zaldator.barrier_spell.client.InstantTargetingClientState;
import com.zaldator.barrier_spell.compat.epicfight.RingEpicFightCompatClient;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;
import com.zaldator.barrier_spell.network.BSNetwork;
import com.zaldator.barrier_spell.network.ServerboundToggleHiddenRingPacket;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", value = Dist.CLIENT)
public final class RisingRingHiddenRenderer {
    private RisingRingHiddenRenderer() {
    }

    /**
     * 为持有隐藏戒指（非饰品槽）的实体在其本体渲染后绘制光环。
     */
    @SubscribeEvent
    public static <T extends LivingEntity, M extends EntityModel<T>> void onRenderLiving(RenderLivingEvent.Post<T, M> event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof EsotericSorcererEntity) {
            return;
        }
        // This check runs before all the later ones, so for every non-sorcerer entity it is called
        // on each event, whatever the later checks decide.
        if (RisingRingCurioRenderer.consumeYsmRenderedMarker(entity)) {
            return;
        }
        if (RisingInoliaRingHelper.isMaidWithRing(entity)) {
            // 女仆的光环由 RisingRingMaidLayer 渲染，这里跳过
            return;
        }
        if (RisingRingCurioRenderer.hasActiveYesSteveModel(entity)) {
            return;
        }
        // The mod-loaded test comes first, so the compat class is only called when epicfight is
        // loaded.
        if (ModList.get().isLoaded("epicfight") && RingEpicFightCompatClient.isEpicFightBattleMode(entity)) {
            return;
        }
        // A curio-slot ring or a missing hidden ring each end the draw here.
        if (RisingInoliaRingHelper.findCurioRing(entity).isPresent()
                || RisingInoliaRingHelper.getHiddenRing(entity).isEmpty()) {
            return;
        }
        RisingRingCurioRenderer.renderAfterLiving(
                entity,
                event.getPoseStack(),
                event.getMultiBufferSource(),
                event.getPackedLight(),
                event.getPartialTick());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs this work, so it happens once per tick.
        if (event.phase == TickEvent.Phase.END) {
            RisingRingCurioRenderer.tickCastParticles();
            InstantTargetingClientState.tick();
            // Sends one packet for each true result and stops at the first false one, so several
            // results in one tick each send a toggle.
            while (BSClientSetup.TOGGLE_HIDDEN_RING_KEY.m_90859_()) {
                BSNetwork.CHANNEL.sendToServer(new ServerboundToggleHiddenRingPacket());
            }
        }
    }
}
