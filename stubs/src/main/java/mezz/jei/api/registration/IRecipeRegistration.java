package mezz.jei.api.registration;
// Stand-in for JEI's IRecipeRegistration: only the members this mod calls.

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IRecipeRegistration {
    void addItemStackInfo(ItemStack stack, Component... descriptionComponents);
}
