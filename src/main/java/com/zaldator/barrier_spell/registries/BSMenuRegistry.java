/*
 * Registers one menu type in the esoteric_spell namespace, whose factory builds a
 * RisingInoliaRingMenu.
 */
package com.zaldator.barrier_spell.registries;

import com.zaldator.barrier_spell.menu.RisingInoliaRingMenu;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BSMenuRegistry {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "esoteric_spell");

    /**
     * The factory runs on the receiving side with the extra data sent when the menu was opened.
     * Its third argument comes from data.m_130066_(InteractionHand.class), so the opening code
     * must write that value into the buffer in matching order.
     */
    public static final RegistryObject<MenuType<RisingInoliaRingMenu>> RISING_INOLIA_RING_INSCRIPTION =
            MENUS.register("rising_inolia_ring_inscription", () ->
                    IForgeMenuType.create((windowId, inv, data) ->
                            new RisingInoliaRingMenu(windowId, inv, data.m_130066_(InteractionHand.class))));


}
