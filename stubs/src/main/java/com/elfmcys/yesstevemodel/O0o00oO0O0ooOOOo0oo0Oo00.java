/*
 * Holds one static Capability, keyed yes_steve_model:model_info, of oOOOOOO0oo0O0O0o0OoOoOOO data.
 */
package com.elfmcys.yesstevemodel;
// Stand-in for Yes Steve Model's (obfuscated) capability holder: the capability of the per-entity model data.

import net.minecraftforge.common.capabilities.Capability;

public class O0o00oO0O0ooOOOo0oo0Oo00 {
    /** Attach an instance with {@code Oo0Oo0o00O00Oo0OOoOOoooo.attach(entity, data)}. */
    public static final Capability<oOOOOOO0oo0O0O0o0OoOoOOO> Oo0Oo0o00O00Oo0OOoOOoooo = new Capability<>("yes_steve_model:model_info");
}
