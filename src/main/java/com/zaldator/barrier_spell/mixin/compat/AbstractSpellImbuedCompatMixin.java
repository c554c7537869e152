/*
 * Guards a method that IronsRestrictions adds to AbstractSpell against null spell slots by
 * wrapping each getSpell call inside it. The target is named by string with @Pseudo and require =
 * 0, so the game still loads when that method is absent.
 */
package com.zaldator.barrier_spell.mixin.compat;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * IronsRestrictions が追加する {@code irons_Restrictions$isSpellImbued} 内の
 * {@code spellSlot.getSpell()} 呼び出しを null 安全にする。
 */
@Pseudo
@Mixin(
        targets = "io.redspace.ironsspellbooks.api.spells.AbstractSpell",
        remap = false,
        priority = 500
)
public abstract class AbstractSpellImbuedCompatMixin {

    @WrapOperation(
            method = "irons_Restrictions$isSpellImbued",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/redspace/ironsspellbooks/api/spells/SpellSlot;getSpell()Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;",
                    remap = false
            ),
            require = 0   // 対象メソッドが無い環境でも失敗させない
    )
    private static AbstractSpell esotericSpell$nullSafeGetSpell(
            SpellSlot instance,
            Operation<AbstractSpell> original
    ) {
        // A null slot yields a null spell instead of calling getSpell on null. Any other slot goes
        // through the original call unchanged, so non-null behaviour is identical to the unwrapped
        // method.
        if (instance == null) {
            return null;   // スロット空と同じ扱い
        }
        return original.call(instance);
    }
}
