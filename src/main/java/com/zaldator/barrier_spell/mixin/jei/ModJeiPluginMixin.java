/*
 * Extends Iron's Spellbooks' JEI plugin so that, after its recipe registration finishes, JEI also
 * shows information pages for two of this mod's items.
 */
package com.zaldator.barrier_spell.mixin.jei;

import com.zaldator.barrier_spell.registries.BSItemRegistry;

import io.redspace.ironsspellbooks.jei.JeiPlugin;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(JeiPlugin.class)
public class ModJeiPluginMixin {
    /**
     * Iron's Spellbooks の JeiPlugin へ本 mod のアイテム情報ページを追記する。
     */
    @Inject(method = "registerRecipes", at = @At(value = "RETURN"), remap = false)
    public void registerRecipes(IRecipeRegistration registration, CallbackInfo ci) {
        // Each info page is attached to a fresh single-item stack, and its text comes from a
        // translation key. The wording therefore lives in the language files, and a missing key
        // shows up as raw key text.
        registration.addItemStackInfo(new ItemStack(BSItemRegistry.RISING_INOLIA_RING.get()),
                Component.m_237115_("item.esoteric_spell.rising_inolia_ring.info"));
        registration.addItemStackInfo(new ItemStack(BSItemRegistry.ESOTERIC_SPELL_SLOT_UPGRADE.get()),
                Component.m_237115_("item.esoteric_spell.esoteric_spell_slot_upgrade.info"));
    }
}
