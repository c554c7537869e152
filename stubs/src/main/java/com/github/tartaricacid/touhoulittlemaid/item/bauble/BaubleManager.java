package com.github.tartaricacid.touhoulittlemaid.item.bauble;
// Stand-in for Touhou Little Maid's BaubleManager: which items work as maid baubles.

import java.util.HashMap;
import java.util.Map;

import com.github.tartaricacid.touhoulittlemaid.api.bauble.IMaidBauble;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class BaubleManager {
    private static final BaubleManager INSTANCE = new BaubleManager();
    private final Map<Item, IMaidBauble> baubles = new HashMap<>();

    public static BaubleManager getInstance() {
        return INSTANCE;
    }

    public void bind(Item item, IMaidBauble bauble) {
        baubles.put(item, bauble);
    }

    /** The bauble bound to the stack's item, or null. */
    public IMaidBauble getBauble(ItemStack stack) {
        return stack.m_41619_() ? null : baubles.get(stack.m_41720_());
    }
}
