package io.redspace.ironsspellbooks.jei;
// Stand-in for Iron's Spells 'n Spellbooks' JEI plugin: registers nothing of its own; this mod's mixin adds its pages.

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

public class JeiPlugin implements IModPlugin {
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
    }
}
