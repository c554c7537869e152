/*
 * Hooks ItemStack.hurtEnemy so that every call hands the stack, the attacking player and the
 * target to BarrierEventHandler for magic blade processing.
 */
package com.zaldator.barrier_spell.mixin;

import com.zaldator.barrier_spell.event.BarrierEventHandler;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Passes each weapon hit on an enemy to the magic blade handling.
 */
@Mixin(ItemStack.class)
public abstract class ItemStackHurtEnemyMixin {

    @Inject(method = "hurtEnemy", at = @At("HEAD"))
    private void esotericSpell$afterSuccessfulWeaponHit(LivingEntity target, Player attacker, CallbackInfo ci) {
        // This runs at the head of hurtEnemy, before the rest of its body, and does not cancel it.
        // The cast through Object is how the mixin reaches the ItemStack it is applied to.
        BarrierEventHandler.applyMagicBladeWeaponHit((ItemStack) (Object) this, attacker, target);
    }
}
