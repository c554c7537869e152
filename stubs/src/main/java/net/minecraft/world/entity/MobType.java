package net.minecraft.world.entity;
// Stand-in for Minecraft 1.20.1's MobType.

public class MobType {
    /**
     * Only this one instance exists in this stub, while Minecraft's MobType also defines undead,
     * arthropod, illager and water types.
     */
    public static final MobType f_21640_ = new MobType();
}
