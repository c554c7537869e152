package net.minecraft.world.level.block;
// Stand-in for Minecraft 1.20.1's Blocks: the blocks the stand-in world uses, this mod names and the start's block
// items place.

public class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block("minecraft:air", false);
    /** STONE: the flat floor below y = 64. */
    public static final Block f_50069_ = new Block("minecraft:stone", true);
    /** RED_BED: both halves of a bed (its foot and head). */
    public static final Block f_50028_ = new Block("minecraft:red_bed", true);
    /** BOOKSHELF */
    public static final Block f_50078_ = new Block("minecraft:bookshelf", true);
    /** BARRIER */
    public static final Block f_50375_ = new Block("minecraft:barrier", true);
    /** BEE_NEST */
    public static final Block f_50717_ = new Block("minecraft:bee_nest", true);
    /** CHERRY_LEAVES */
    public static final Block f_271115_ = new Block("minecraft:cherry_leaves", true);
    /** STRIPPED_CHERRY_WOOD */
    public static final Block f_271145_ = new Block("minecraft:stripped_cherry_wood", true);
    /** CHERRY_LOG */
    public static final Block f_271170_ = new Block("minecraft:cherry_log", true);
    /** STRIPPED_CHERRY_LOG */
    public static final Block f_271326_ = new Block("minecraft:stripped_cherry_log", true);
    /** CHERRY_SAPLING */
    public static final Block f_271334_ = new Block("minecraft:cherry_sapling", false);
    /** CHERRY_WOOD */
    public static final Block f_271348_ = new Block("minecraft:cherry_wood", true);
    /** PINK_PETALS */
    public static final Block f_271445_ = new Block("minecraft:pink_petals", false);
}
