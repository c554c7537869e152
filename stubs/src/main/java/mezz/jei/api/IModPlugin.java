package mezz.jei.api;
// Stand-in for JEI's IModPlugin: a mod's plugin; JEI calls registerRecipes once.

import mezz.jei.api.registration.IRecipeRegistration;

/**
 * JEI's interface also requires getPluginUid(); this stub omits it.
 */
public interface IModPlugin {
    default void registerRecipes(IRecipeRegistration registration) {
    }
}
