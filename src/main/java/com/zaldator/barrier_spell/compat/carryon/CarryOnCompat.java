package com.zaldator.barrier_spell.compat.carryon;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import tschipp.carryon.events.EntityPickupEvent;

/**
 * Carry On compatibility bridge. Carry On 側の EntityPickupEvent を購読して
 * Esoteric Sorcerer の掴み上げを BSCommonConfig で制御する。
 */
public final class CarryOnCompat {

    private CarryOnCompat() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(CarryOnCompat.class);
    }

    // 設定で許可されていなければ Esoteric Sorcerer の掴み上げをキャンセルする。
    @SubscribeEvent
    public static void onEntityPickup(EntityPickupEvent event) {
        // Only Esoteric Sorcerer targets are affected. Every other pickup passes through, and when
        // the config allows it the sorcerer can be picked up too.
        if (!BSCommonConfig.ESOTERIC_SORCERER_CARRYON_PICKUP_ALLOWED.get()
                && event.target instanceof EsotericSorcererEntity) {
            event.setCanceled(true);
        }
    }
}
