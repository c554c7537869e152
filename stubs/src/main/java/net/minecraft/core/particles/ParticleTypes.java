package net.minecraft.core.particles;
// Stand-in for Minecraft 1.20.1's ParticleTypes: the vanilla particles this mod names.

public class ParticleTypes {
    /** DUST */
    public static final ParticleType<DustParticleOptions> f_123805_ = new ParticleType<>("minecraft:dust");
    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("minecraft:block");
    /** FLAME */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("minecraft:flame");
    /** LAVA */
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("minecraft:lava");
    /** PORTAL */
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("minecraft:portal");
    /** SMOKE */
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("minecraft:smoke");
    /** TOTEM_OF_UNDYING */
    public static final SimpleParticleType f_123767_ = new SimpleParticleType("minecraft:totem_of_undying");
    /** ANGRY_VILLAGER */
    public static final SimpleParticleType f_123792_ = new SimpleParticleType("minecraft:angry_villager");
    /** CLOUD */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:cloud");
    /** ENCHANT */
    public static final SimpleParticleType f_123809_ = new SimpleParticleType("minecraft:enchant");
    /** END_ROD */
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");
    /** SNOWFLAKE */
    public static final SimpleParticleType f_175821_ = new SimpleParticleType("minecraft:snowflake");
}
