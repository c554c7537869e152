/*
 * Declares the client-side Forge config for the cannon and namesis magic bars and the trial music,
 * building one spec in a static initializer. Entries sit under a UI section with three
 * subsections, each opened with push and closed with pop on the shared BUILDER. SPEC is built only
 * after the last pop, so every value handle and the spec exist once the class is initialized.
 */
package com.zaldator.barrier_spell.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class BSClientConfig {
    /**
     * Both enums are stored through defineEnum by constant name, so renaming a constant changes
     * the text an existing config file must hold for that setting.
     */
    public enum Anchor { Hunger, XP, Center, TopLeft, TopRight, BottomLeft, BottomRight }
    public enum Display { Never, Always, Contextual }

    /**
     * This initializer runs before the static block below because static initializers execute in
     * textual order; moving it after the block would leave the builder null when push is called.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    public static final ForgeConfigSpec.ConfigValue<Boolean> CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR;
    public static final ForgeConfigSpec.ConfigValue<Display> CANNON_MAGIC_BAR_DISPLAY;
    public static final ForgeConfigSpec.ConfigValue<Integer> CANNON_MAGIC_BAR_Y_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Integer> CANNON_MAGIC_BAR_X_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Boolean> CANNON_MAGIC_BAR_TEXT_VISIBLE;
    public static final ForgeConfigSpec.ConfigValue<Anchor> CANNON_MAGIC_BAR_ANCHOR;
    public static final ForgeConfigSpec.ConfigValue<Integer> CANNON_MAGIC_TEXT_X_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Integer> CANNON_MAGIC_TEXT_Y_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Integer> NAMESIS_MAGIC_BAR_X_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Integer> NAMESIS_MAGIC_BAR_Y_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Integer> NAMESIS_MAGIC_BAR_Z_OFFSET;
    public static final ForgeConfigSpec.ConfigValue<Boolean> TRIAL_MUSIC_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<Double> TRIAL_MUSIC_FADE_IN_SECONDS;
    public static final ForgeConfigSpec.ConfigValue<Double> TRIAL_MUSIC_FADE_OUT_SECONDS;

    static {
        // Each push opens a nested section, and pushes and pops must stay balanced before build,
        // or later entries land under the wrong section path.
        BUILDER.push("UI");

        BUILDER.push("CannonMagicBar");
        // define infers the stored type from the default, so this entry is a boolean defaulting to
        // true.
        CANNON_MAGIC_BAR_OPPOSITE_IRON_MANA_BAR = BUILDER
                .comment("[法术·魔法炮] 是否读取铁魔法法力条的锚点，并自动把魔法炮充能条放到相对的内置位置，以减少两个界面相互遮挡。")
                .define("cannonMagicBarOppositeIronManaBar", true);
        CANNON_MAGIC_BAR_DISPLAY = BUILDER
                .comment("[法术·魔法炮] 充能条显示模式：Never 为从不显示，Always 为始终显示，Contextual 为仅在存在魔法炮充能时显示。")
                .defineEnum("cannonMagicBarDisplay", Display.Contextual);
        // Pixel offsets are plain integers with no range check, so any int, negative included, is
        // accepted.
        CANNON_MAGIC_BAR_Y_OFFSET = BUILDER
                .comment("[法术·魔法炮] 充能条相对默认位置的纵向像素偏移；正数向下移动，负数向上移动。")
                .define("cannonMagicBarYOffset", 0);
        CANNON_MAGIC_BAR_X_OFFSET = BUILDER
                .comment("[法术·魔法炮] 充能条相对默认位置的横向像素偏移；正数向右移动，负数向左移动。")
                .define("cannonMagicBarXOffset", 0);
        CANNON_MAGIC_BAR_TEXT_VISIBLE = BUILDER
                .comment("[法术·魔法炮] 是否在充能条上显示当前充能百分比文字。")
                .define("cannonMagicBarTextVisible", true);
        CANNON_MAGIC_BAR_ANCHOR = BUILDER
                .comment("[法术·魔法炮] 不使用铁魔法法力条相对位置时的界面锚点：Hunger 饥饿值、XP 经验条、Center 屏幕中央，其余为屏幕四角。")
                .defineEnum("cannonMagicBarAnchor", Anchor.XP);
        CANNON_MAGIC_TEXT_X_OFFSET = BUILDER
                .comment("[法术·魔法炮] 充能百分比文字相对充能条的横向像素偏移；正数向右，负数向左。")
                .define("cannonMagicTextXOffset", 0);
        CANNON_MAGIC_TEXT_Y_OFFSET = BUILDER
                .comment("[法术·魔法炮] 充能百分比文字相对充能条的纵向像素偏移；正数向下，负数向上。")
                .define("cannonMagicTextYOffset", 0);
        BUILDER.pop();

        BUILDER.push("NamesisMagicBar");
        NAMESIS_MAGIC_BAR_X_OFFSET = BUILDER
                .comment("[法术·神罚] 神罚进度条相对护甲值上方默认位置的横向像素偏移；正数向右移动，负数向左移动。")
                .define("namesisMagicBarXOffset", 0);
        NAMESIS_MAGIC_BAR_Y_OFFSET = BUILDER
                .comment("[法术·神罚] 神罚进度条相对护甲值上方默认位置的纵向像素偏移；正数向下移动，负数向上移动。")
                .define("namesisMagicBarYOffset", 0);
        NAMESIS_MAGIC_BAR_Z_OFFSET = BUILDER
                .comment("[法术·神罚] 神罚进度条的界面渲染层级偏移；数值越大越靠前，可用于解决与其他模组界面重叠时的遮挡顺序。")
                .define("namesisMagicBarZOffset", 0);
        BUILDER.pop();

        BUILDER.push("TrialMusic");
        TRIAL_MUSIC_ENABLED = BUILDER
                .comment("[试炼·背景音乐] 是否播放秘法术士试炼 BGM（仅试炼期间、仅试炼玩家可听到）。默认开启。")
                .define("trialMusicEnabled", true);
        // defineInRange limits the value to 0.0 through 60.0 seconds; the default 2.0 lies inside
        // that range.
        TRIAL_MUSIC_FADE_IN_SECONDS = BUILDER
                .comment("[试炼·背景音乐] 淡入时长，单位为秒：音乐从无声升到正常音量的时间。默认 2.0。")
                .defineInRange("trialMusicFadeInSeconds", 2.0, 0.0, 60.0);
        TRIAL_MUSIC_FADE_OUT_SECONDS = BUILDER
                .comment("[试炼·背景音乐] 淡出时长，单位为秒：试炼结束时音乐从当前音量降到无声（随后停止）的时间。默认 5.0。")
                .defineInRange("trialMusicFadeOutSeconds", 5.0, 0.0, 60.0);
        BUILDER.pop();

        BUILDER.pop();

        // Built only after the final pop closes UI; assigning SPEC here, before its textual
        // declaration, is legal because a blank static final may be set by simple name in an
        // initializer.
        SPEC = BUILDER.build();
    }

    public static final ForgeConfigSpec SPEC;
}
