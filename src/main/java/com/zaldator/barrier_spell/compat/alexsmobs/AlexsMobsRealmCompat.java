/*
 * Keeps entities whose type key is alexsmobs:fly or alexsmobs:cockroach out of the level keyed by
 * OriginRealmManager.ORIGIN_REALM once register() puts the static handlers on the Forge event bus.
 * onEntityJoin runs at highest priority, cancels the join of a matching entity in that level and
 * discards it. onServerTick counts END-phase server ticks and, on every twentieth, scans the realm
 * and discards matches that got in anyway. Both handlers share isBanned and isOriginRealm, and the
 * tick counter is the only mutable state.
 */
package com.zaldator.barrier_spell.compat.alexsmobs;

import com.zaldator.barrier_spell.world.OriginRealmManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 白銀の境界（origin_realm）で Alex's Mobs の指定モブ（fly / cockroach）を出現禁止にするセーフティネット。
 * EntityJoinLevelEvent での除去と、定期的な清掃の二段構え。
 */
public final class AlexsMobsRealmCompat {

    private static final String FLY_ID = "alexsmobs:fly";
    private static final String COCKROACH_ID = "alexsmobs:cockroach";

    private AlexsMobsRealmCompat() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.register(AlexsMobsRealmCompat.class);
    }

    private static boolean isBanned(Entity entity) {
        if (entity == null) {
            return false;
        }
        // The match is exact on the string form of the key, so other entities from the same
        // namespace are left alone.
        String key = EntityType.m_20613_(entity.m_6095_()).toString();
        return FLY_ID.equals(key) || COCKROACH_ID.equals(key);
    }

    private static boolean isOriginRealm(Level level) {
        return level != null && level.m_46472_().equals(OriginRealmManager.ORIGIN_REALM);
    }

    /**
     * origin_realm に入ってくる EntityJoinLevelEvent を購読し、禁止対象を即座に cancel+discard する。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!isOriginRealm(event.getLevel())) {
            return;
        }
        Entity entity = event.getEntity();
        if (!isBanned(entity)) {
            return;
        }
        event.setCanceled(true);
        if (!entity.m_213877_()) {
            entity.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * 禁止 Mob を 1 秒（20 tick）ごとに清掃するセーフティネット。
     */
    private static int sweepTickCounter = 0;
    private static final int SWEEP_INTERVAL = 20;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        sweepTickCounter++;
        // With SWEEP_INTERVAL at 20, the sweep runs when the counter reaches 20, 40, 60 and so on:
        // once per 20 END-phase ticks.
        if (sweepTickCounter % SWEEP_INTERVAL != 0) {
            return;
        }
        var server = event.getServer();
        ServerLevel realm = server.m_129880_(OriginRealmManager.ORIGIN_REALM);
        if (realm == null) {
            return;
        }
        // Matches are gathered first and discarded after the scan, so nothing is discarded while
        // the loop still walks the realm's entity collection. The list is created only on the
        // first match, so a sweep that finds nothing allocates nothing.
        List<Entity> toRemove = null;
        for (Entity entity : realm.m_142646_().m_142273_()) {
            if (entity == null || entity.m_213877_()) {
                continue;
            }
            if (isBanned(entity)) {
                if (toRemove == null) {
                    toRemove = new ArrayList<>();
                }
                toRemove.add(entity);
            }
        }
        if (toRemove != null) {
            for (Entity entity : toRemove) {
                if (!entity.m_213877_()) {
                    entity.m_142687_(Entity.RemovalReason.DISCARDED);
                }
            }
        }
    }
}
