package io.redspace.ironsspellbooks.config;
// Stand-in for Iron's Spells 'n Spellbooks' ServerConfigs: the server settings the mod reads.

import net.minecraftforge.common.ForgeConfigSpec;

public class ServerConfigs {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.BooleanValue DISABLE_ADVENTURE_MODE_CASTING = BUILDER.define("disableAdventureModeCasting", false);
    public static final ForgeConfigSpec.BooleanValue CREATIVE_COOLDOWN = BUILDER.define("creativeCooldown", false);
    public static final ForgeConfigSpec SPEC = BUILDER.build();
}
