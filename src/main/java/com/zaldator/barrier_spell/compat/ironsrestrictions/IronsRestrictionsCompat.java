/*
 * Reports whether the Forge mod list has a mod loaded under the id irons_restrictions.
 */
package com.zaldator.barrier_spell.compat.ironsrestrictions;

import net.minecraftforge.fml.ModList;

public final class IronsRestrictionsCompat {

    public static final String MOD_ID = "irons_restrictions";

    private IronsRestrictionsCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
