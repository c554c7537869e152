/*
 * Item whose use hands the player to OriginRealmManager.useKey on the server side, which handles
 * the trip to or from the realm. On the client the call is skipped and the same result is
 * returned.
 */
package com.zaldator.barrier_spell.item;

import com.zaldator.barrier_spell.world.OriginRealmManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * 本源之钥：使用时与 /esoteric_spell origin_key 相同，往返本源领域。
 */
public class OriginKeyItem extends Item {
    public OriginKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This held stack is returned as it is and never shrunk.
        ItemStack stack = player.m_21120_(hand);
        // The travel runs only on the server; the key is not used up.
        if (player instanceof ServerPlayer serverPlayer) {
            OriginRealmManager.useKey(serverPlayer);
        }
        return InteractionResultHolder.m_19090_(stack);
    }
}
