/*
 * Post-processes the array returned by SpellContainer.getAllSpells so callers never see null
 * entries while IronsRestrictions is loaded.
 */
package com.zaldator.barrier_spell.mixin.compat;

import com.zaldator.barrier_spell.compat.ironsrestrictions.IronsRestrictionsCompat;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.capabilities.magic.SpellContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * IronsRestrictions 導入時、{@code SpellContainer.getAllSpells()} の戻り値に含まれる
 * null スロットを {@link SpellData#EMPTY} を持つ非 null の {@link SpellSlot} で埋める。
 * 元の配列は変更せず、必要なときだけ複製して返す。IR 非導入時は何もしない。
 */
@Mixin(value = SpellContainer.class, remap = false)
public abstract class SpellContainerEmptySlotCompatMixin {

    @ModifyReturnValue(method = "getAllSpells", at = @At("RETURN"))
    private SpellSlot[] esotericSpell$fillNullSpellSlots(SpellSlot[] original) {
        if (!IronsRestrictionsCompat.isLoaded()) {
            return original;
        }
        // A null or zero-length array has no entries to fill, so it passes through as is.
        if (original == null || original.length == 0) {
            return original;
        }
        // The copy is made lazily at the first null. An array with no gaps is therefore returned
        // as the very same instance, with no allocation.
        SpellSlot[] repaired = null;
        for (int i = 0; i < original.length; i++) {
            if (original[i] == null) {
                if (repaired == null) {
                    repaired = original.clone();
                }
                // The new slot takes the array index as its slot index. For example, [a, null, b]
                // becomes a copy holding a, an empty slot with index 1, and b.
                repaired[i] = new SpellSlot(SpellData.EMPTY, i);
            }
        }
        return repaired != null ? repaired : original;
    }
}
