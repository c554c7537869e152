/*
 * Stops trial music at once, with no fade, through TrialMusicManager.stopNow when the player logs
 * out or a level unloads.
 */
package com.zaldator.barrier_spell.client.sound;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "esoteric_spell", value = Dist.CLIENT)
public final class TrialMusicClientEvents {
    private TrialMusicClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        TrialMusicManager.stopNow();
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Only unloads of levels that pass m_5776_ stop the music; any other unload is ignored.
        if (event.getLevel().m_5776_()) {
            TrialMusicManager.stopNow();
        }
    }
}
