package mezz.jei.library.load.registration;
// Stand-in for JEI's recipe registration: keeps the info pages plugins add; run() is JEI calling registerRecipes.

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RecipeRegistration implements IRecipeRegistration {
    public final List<Info> infos = new ArrayList<>();

    @Override
    public void addItemStackInfo(ItemStack stack, Component... descriptionComponents) {
        infos.add(new Info(stack, List.of(descriptionComponents)));
    }

    /** The host's part (JEI starting): calls registerRecipes on each plugin with one registration and returns it. */
    public static RecipeRegistration run(IModPlugin... plugins) {
        RecipeRegistration registration = new RecipeRegistration();
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(registration);
        }
        return registration;
    }

    public record Info(ItemStack stack, List<Component> description) {
    }
}
