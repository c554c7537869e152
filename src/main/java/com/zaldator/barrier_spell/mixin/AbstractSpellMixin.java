/*
 * Forces Iron's Spellbooks spell casts to report that they cannot be interrupted while the player
 * has the Rising Inolia Ring equipped. It does this by rewriting the result of canBeInterrupted as
 * that method returns.
 */
package com.zaldator.barrier_spell.mixin;

import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prevents spell interruption while the Rising Inolia Ring is equipped.
 */
@Mixin(value = AbstractSpell.class, remap = false)
public abstract class AbstractSpellMixin {

    @Inject(method = "canBeInterrupted", at = @At("RETURN"), cancellable = true)
    private void esotericSpell$risingRingPreventsInterrupt(Player player, CallbackInfoReturnable<Boolean> cir) {
        // A result that is already false stays false. Only a true result is overridden, so a ring
        // holder casting a normally interruptible spell gets false.
        if (!cir.getReturnValue()) {
            return;
        }
        if (RisingInoliaRingHelper.hasEquippedRing(player)) {
            cir.setReturnValue(false);
        }
    }
}
