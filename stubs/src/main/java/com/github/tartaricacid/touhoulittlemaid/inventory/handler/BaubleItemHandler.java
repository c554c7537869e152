package com.github.tartaricacid.touhoulittlemaid.inventory.handler;
// Stand-in for Touhou Little Maid's BaubleItemHandler: a maid's bauble slots.

import java.util.Arrays;
import java.util.function.BiPredicate;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;
import com.github.tartaricacid.touhoulittlemaid.item.bauble.BaubleManager;

import net.minecraft.world.item.ItemStack;

public class BaubleItemHandler {
    private final ItemStack[] stacks;

    public BaubleItemHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    public int getSlots() {
        return stacks.length;
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
    }

    /** Calls the callback for each slot holding a bound bauble, in slot order; true (and stops) once it answers true. */
    public boolean fireEvent(BiPredicate<IMaidBauble, ItemStack> callback) {
        for (ItemStack stack : stacks) {
            IMaidBauble bauble = BaubleManager.getInstance().getBauble(stack);
            if (bauble != null && callback.test(bauble, stack)) {
                return true;
            }
        }
        return false;
    }
}
