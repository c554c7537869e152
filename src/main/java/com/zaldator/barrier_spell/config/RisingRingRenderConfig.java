/*
 * Declares the Forge config entries for the Rising Ring model and turns their current values into
 * immutable snapshots for rendering. A caller builds a spec by calling define or defineSimple once
 * per rendering context. Each call pushes a section named after that context, then builds a Values
 * or SimpleValues whose constructor registers every entry with defaults chosen by that section
 * name, and then pops back out. Values splits the full model into five PartValues groups (global,
 * rune, core, silver, gold) plus colour, brightness and particle entries. Later, toSettings reads
 * every entry and packs the results into the RisingRingRenderSettingsData or SimpleSettings
 * records, clamping tick and count values along the way.
 */
package com.zaldator.barrier_spell.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Static-only holder: the private constructor blocks instantiation, and all use goes through the
 * static define methods and the nested types.
 */
public final class RisingRingRenderConfig {
    /**
     * Choice of how cast rune particles are placed and moved; defineEnum stores it in the config
     * by constant name, so renaming a constant changes the value users must write.
     */
    public enum RuneParticleMode {
        RANDOM_INSIDE_RADIUS,
        RING_EDGE,
        RING_EDGE_TO_CASTER,
        CASTER_TO_RING_EDGE
    }

    /**
     * Immutable transform for one model part, copied from a PartValues group: offset, fixed tilt
     * (configured within -360 to 360), scale, natural rotation speed and rotation sense.
     */
    public record Part(double x, double y, double z, double tiltX, double tiltY, double tiltZ, double scale, double speed, boolean clockwise) {
        /**
         * Turns the clockwise flag into a sign factor: true gives 1.0 and false gives -1.0, so a
         * speed of 0.1 times this factor becomes 0.1 or -0.1.
         */
        public double direction() {
            return clockwise ? 1.0D : -1.0D;
        }
    }

    /**
     * Cast-time rotation for one circle part, built by PartValues.toCastSettings, which keeps both
     * tick counts at 1 or more and uses speed 0 and 1 tick when a part has no cast entries.
     */
    public record CastSettings(double speed, int accelerationTicks, int rotationTicks) {
    }

    /**
     * Snapshot of the full Rising Ring render settings read from the config values.
     */
    public record RisingRingRenderSettingsData(
        Part global,
        Part rune,
        Part core,
        Part silver,
        Part gold,
        double opacity,
        double zeroManaSpeedMultiplier,
        CastSettings coreCast,
        CastSettings silverCast,
        CastSettings goldCast,
        int colorFadeInTicks,
        int colorHoldTicks,
        int colorFadeOutTicks,
        boolean runeSchoolColorEnabled,
        int runeColorFadeInTicks,
        int runeColorHoldTicks,
        int runeColorFadeOutTicks,
        double runeEmissiveBrightness,
        double coreEmissiveBrightness,
        double silverEmissiveBrightness,
        double goldEmissiveBrightness,
        boolean runeParticlesEnabled,
        RuneParticleMode runeParticleMode,
        double runeParticleRadius,
        double runeParticleHeight,
        double runeParticleScale,
        double runeParticleMoveSpeed,
        int runeParticleMinimumCount,
        int runeParticleMaximumCount
    ) {
    }

    private RisingRingRenderConfig() {
    }

    /**
     * Define one nested set of Rising Ring render options under a specific rendering context.
     */
    public static Values define(ForgeConfigSpec.Builder builder, String sectionName, String sectionComment) {
        // This push must be matched by the pop below; otherwise every entry defined afterwards
        // would land inside this section. Keys end up nested, for example
        // sectionName.global.offsetX.
        builder.push(sectionName);
        builder.comment(sectionComment);
        // The section name also serves as the context that picks per-context defaults inside
        // Values, so only the four names compared there get anything other than the fallback
        // defaults.
        Values values = new Values(builder, sectionName);
        builder.pop();
        return values;
    }

    /**
     * Define a straightforward Rising Ring model-part group for simplified custom models.
     */
    public static SimpleValues defineSimple(ForgeConfigSpec.Builder builder, String sectionName, String sectionComment) {
        // Same push, build, pop pattern as define; here the section name selects the defaults
        // inside SimpleValues.
        builder.push(sectionName);
        builder.comment(sectionComment);
        SimpleValues values = new SimpleValues(builder, sectionName);
        builder.pop();
        return values;
    }

    /**
     * Overall offset, scale, brightness and rotation options for the simplified model.
     */
    public static final class SimpleValues {
        public final ForgeConfigSpec.DoubleValue offsetX;
        public final ForgeConfigSpec.DoubleValue offsetY;
        public final ForgeConfigSpec.DoubleValue offsetZ;
        public final ForgeConfigSpec.DoubleValue scale;
        public final ForgeConfigSpec.DoubleValue brightness;
        public final ForgeConfigSpec.DoubleValue speed;
        public final ForgeConfigSpec.BooleanValue clockwise;

        /**
         * Registers seven flat entries directly in the section pushed by defineSimple; no nested
         * subsection is opened here.
         */
        private SimpleValues(ForgeConfigSpec.Builder builder, String sectionName) {
            offsetX = defineDouble(builder, "offsetX", 0.0D, -100.0D, 100.0D, "[伊始之环简化模型] 整体沿 X 轴的偏移，单位为格。");
            // For Y, only maid differs from the fallback: maid gets 0.75, while esotericSorcerer,
            // haloOfTheEnd, dreamCatCrystal and any unknown name get 1.35.
            double defaultOffsetY = switch (sectionName) {
                case "maid" -> 0.75D;
                case "esotericSorcerer" -> 1.35D;
                case "haloOfTheEnd" -> 1.05D;
                case "dreamCatCrystal" -> 1.35D;
                default -> 1.35D;
            };
            // For Z, maid gets 1.35, haloOfTheEnd gets 1.50, and every other name gets 1.0.
            double defaultOffsetZ = switch (sectionName) {
                case "maid" -> 1.35D;
                case "esotericSorcerer" -> 1.0D;
                case "haloOfTheEnd" -> 1.50D;
                case "dreamCatCrystal" -> 1.0D;
                default -> 1.0D;
            };
            offsetY = defineDouble(builder, "offsetY", defaultOffsetY, -100.0D, 100.0D, "[伊始之环简化模型] 整体沿 Y 轴的偏移，单位为格。女仆分节的默认值与常态（完整）模型保持一致。");
            offsetZ = defineDouble(builder, "offsetZ", defaultOffsetZ, -100.0D, 100.0D, "[伊始之环简化模型] 整体沿 Z 轴的偏移，单位为格。女仆分节的默认值与常态（完整）模型保持一致。");
            scale = defineDouble(builder, "scale", 0.75D, 0.0D, 100.0D, "[伊始之环简化模型] 整体缩放倍率。");
            // Brightness defaults: dreamCatCrystal and maid get 1.0, haloOfTheEnd gets 0.9, and
            // esotericSorcerer and unknown names get 0.75.
            double defaultBrightness = switch (sectionName) {
                case "dreamCatCrystal" -> 1.0D;
                case "esotericSorcerer" -> 0.75D;
                case "haloOfTheEnd" -> 0.9D;
                case "maid" -> 1.0D;
                default -> 0.75D;
            };
            brightness = defineDouble(builder, "brightness", defaultBrightness, 0.0D, 10.0D, "[伊始之环简化模型] 整体亮度倍率。");
            speed = defineDouble(builder, "speed", 0.1D, 0.0D, 100.0D, "[伊始之环简化模型] 整体旋转速度，单位为每 tick 弧度。");
            // The default is clockwise for every section except haloOfTheEnd, which starts
            // counter-clockwise.
            clockwise = defineBoolean(builder, "clockwise", !"haloOfTheEnd".equals(sectionName), "[伊始之环简化模型] 是否顺时针旋转；关闭后逆时针旋转。");
        }

        /**
         * Reads each entry at call time, so a config edit appears in the next snapshot; a record
         * already returned keeps the old values.
         */
        public SimpleSettings toSettings() {
            return new SimpleSettings(
                offsetX.get(),
                offsetY.get(),
                offsetZ.get(),
                scale.get(),
                brightness.get(),
                speed.get(),
                clockwise.get()
            );
        }
    }

    /**
     * Snapshot of the simplified model's overall settings.
     */
    public record SimpleSettings(double x, double y, double z, double scale, double brightness, double speed, boolean clockwise) {
        /**
         * Same sign factor as Part.direction: 1.0 for clockwise, -1.0 otherwise.
         */
        public double direction() {
            return clockwise ? 1.0D : -1.0D;
        }
    }

    /**
     * Full-model entry set for one context: five transform groups plus colour timing, emissive
     * brightness and rune particle entries, which toSettings combines into one snapshot.
     */
    public static final class Values {
        public final PartValues global;
        public final PartValues rune;
        public final PartValues core;
        public final PartValues silver;
        public final PartValues gold;
        /**
         * Core circle colour timeline in ticks; each entry accepts values from 1 upward, and
         * toSettings floors them at 1 again.
         */
        public final ForgeConfigSpec.IntValue colorFadeInTicks;
        public final ForgeConfigSpec.IntValue colorHoldTicks;
        public final ForgeConfigSpec.IntValue colorFadeOutTicks;
        public final ForgeConfigSpec.BooleanValue runeSchoolColorEnabled;
        public final ForgeConfigSpec.IntValue runeColorFadeInTicks;
        public final ForgeConfigSpec.IntValue runeColorHoldTicks;
        public final ForgeConfigSpec.IntValue runeColorFadeOutTicks;
        public final ForgeConfigSpec.DoubleValue runeEmissiveBrightness;
        public final ForgeConfigSpec.DoubleValue coreEmissiveBrightness;
        public final ForgeConfigSpec.DoubleValue silverEmissiveBrightness;
        public final ForgeConfigSpec.DoubleValue goldEmissiveBrightness;
        public final ForgeConfigSpec.BooleanValue runeParticlesEnabled;
        public final ForgeConfigSpec.EnumValue<RuneParticleMode> runeParticleMode;
        public final ForgeConfigSpec.DoubleValue runeParticleRadius;
        public final ForgeConfigSpec.DoubleValue runeParticleHeight;
        public final ForgeConfigSpec.DoubleValue runeParticleScale;
        public final ForgeConfigSpec.DoubleValue runeParticleMoveSpeed;
        public final ForgeConfigSpec.IntValue runeParticleMinimumCount;
        public final ForgeConfigSpec.IntValue runeParticleMaximumCount;

        /**
         * The context string is matched by equality against four known names; any other name
         * leaves all four flags false and falls through to the last default in every ternary
         * below.
         */
        private Values(ForgeConfigSpec.Builder builder, String context) {
            boolean dreamContext = "dreamCatCrystal".equals(context);
            boolean maidContext = "maid".equals(context);
            boolean esotericSorcererContext = "esotericSorcerer".equals(context);
            boolean haloOfTheEndContext = "haloOfTheEnd".equals(context);
            // Global defaults by context: dreamCatCrystal offsets to (0, 0.55, 1.75), maid to (0,
            // 0.75, 1.35), and every other context to (0, 1.35, 1.0). Scale is 0.75 with no
            // natural rotation. Because the key is global, this group also gets the opacity entry.
            global = PartValues.define(
                builder,
                "global",
                "整体模型",
                0.0D,
                dreamContext ? 0.55D : maidContext ? 0.75D : 1.35D,
                dreamContext ? 1.75D : maidContext ? 1.35D : 1.0D,
                0.75D,
                0.0D,
                false,
                false,
                2.0D
            );
            // Rune is the only group created with zeroManaSpeedMultiplier; it defaults to 1.0 for
            // maid and 2.0 otherwise. Scale is 1.8 in dreamCatCrystal and 1.35 elsewhere, and
            // natural speed is 0.75 for dreamCatCrystal or maid and 1.0 otherwise.
            rune = PartValues.define(builder, "rune", "法术符文（bone）", 0.0D, 0.0D, 0.0D, dreamContext ? 1.8D : 1.35D, dreamContext || maidContext ? 0.75D : 1.0D, true, true, maidContext ? 1.0D : 2.0D);
            // Core keeps scale 1 and rotates naturally only in dreamCatCrystal, at 0.075.
            core = PartValues.define(builder, "core", "核心魔法阵（bone3）", 0.0D, 0.0D, 0.0D, 1.0D, dreamContext ? 0.075D : 0.0D, false, false, 2.0D);
            silver = PartValues.define(builder, "silver", "银色魔法阵（bone5）", 0.0D, 0.0D, 0.0D, dreamContext ? 1.35D : 1.0D, dreamContext || maidContext ? 0.075D : 0.0D, true, false, 2.0D);
            // The gold speed checks haloOfTheEnd first: haloOfTheEnd gives 0.10, then
            // dreamCatCrystal or maid give 0.075, and anything else gives 0.
            gold = PartValues.define(builder, "gold", "金色魔法阵（bone4）", 0.0D, 0.0D, 0.0D, dreamContext ? 1.4D : 1.0D, haloOfTheEndContext ? 0.10D : dreamContext || maidContext ? 0.075D : 0.0D, false, false, 2.0D);

            colorFadeInTicks = defineInt(builder, "colorFadeInTicks", 4, 1, 1200, "[伊始之环模型] 核心魔法阵从原本颜色渐变到当前法术学派颜色的时间，单位为 tick；20 tick 等于 1 秒。");
            colorHoldTicks = defineInt(builder, "colorHoldTicks", 12, 1, 12000, "[伊始之环模型] 核心魔法阵保持当前法术学派颜色的时间，单位为 tick；该时间独立于法术吟唱时间。");
            colorFadeOutTicks = defineInt(builder, "colorFadeOutTicks", 4, 1, 1200, "[伊始之环模型] 核心魔法阵从当前法术学派颜色渐变回原本颜色的时间，单位为 tick；20 tick 等于 1 秒。");
            runeSchoolColorEnabled = defineBoolean(builder, "runeSchoolColorEnabled", true, "[伊始之环模型] 是否允许法术符文环在开始施法后由 E5E5E5 渐变为当前法术学派颜色；关闭后符文始终保持 E5E5E5。该开关只控制颜色，不影响符文环旋转。");
            runeColorFadeInTicks = defineInt(builder, "runeColorFadeInTicks", 4, 1, 1200, "[伊始之环模型] 法术符文环从 E5E5E5 渐变为当前法术学派颜色所需时间，单位为 tick；20 tick 等于 1 秒。");
            runeColorHoldTicks = defineInt(builder, "runeColorHoldTicks", 12, 1, 12000, "[伊始之环模型] 法术符文环保持当前法术学派颜色的基础时间，单位为 tick。该数值不影响符文环转速。");
            runeColorFadeOutTicks = defineInt(builder, "runeColorFadeOutTicks", 4, 1, 1200, "[伊始之环模型] 法术符文环从当前法术学派颜色渐变回 E5E5E5 所需时间，单位为 tick；20 tick 等于 1 秒。");
            // Nested ternary: haloOfTheEnd gives 0.90, dreamCatCrystal or maid give 0.45, and any
            // other context gives 1.0.
            double defaultRuneEmissiveBrightness = haloOfTheEndContext ? 0.90D : dreamContext || maidContext ? 0.45D : 1.0D;
            runeEmissiveBrightness = defineDouble(builder, "runeEmissiveBrightness", defaultRuneEmissiveBrightness, 0.0D, 10.0D, "[伊始之环模型] 法术符文环（bone）的自发光亮度倍率；1 表示上一版完整自发光亮度，默认 0.9，即上一版亮度的 90%。该数值只改变符文环的显示亮度，不影响学派染色、透明度、旋转速度或粒子。");
            coreEmissiveBrightness = defineDouble(builder, "coreEmissiveBrightness", 0.90D, 0.0D, 10.0D, "[伊始之环模型] 核心魔法阵（bone3）的自发光亮度倍率；1 表示上一版完整自发光亮度，默认 0.9，即上一版亮度的 90%。该数值只改变核心魔法阵的显示亮度，不影响学派染色、透明度或施法旋转。");
            // Silver brightness defaults to 1.0 for haloOfTheEnd, dreamCatCrystal and maid, and
            // 0.6 for esotericSorcerer or unknown contexts.
            silverEmissiveBrightness = defineDouble(builder, "silverEmissiveBrightness", haloOfTheEndContext || dreamContext || maidContext ? 1.0D : 0.6D, 0.0D, 10.0D, "[伊始之环模型] 银色魔法阵（bone5）的自发光亮度倍率；默认 1，表示保持上一版完整自发光亮度。该数值只改变银色魔法阵的显示亮度，不影响透明度或施法旋转。");
            goldEmissiveBrightness = defineDouble(builder, "goldEmissiveBrightness", 1.0D, 0.0D, 10.0D, "[伊始之环模型] 金色魔法阵（bone4）的自发光亮度倍率；默认 1，表示保持上一版完整自发光亮度。该数值只改变金色魔法阵的显示亮度，不影响透明度或施法旋转。");
            runeParticlesEnabled = defineBoolean(builder, "runeParticlesEnabled", true, "[伊始之环模型] 玩家佩戴环并开始施法时，是否在碰撞箱周围显示原版附魔台的字母符文粒子。关闭后完全不生成这些粒子。");
            // The enum goes through builder.defineEnum directly because the helpers cover only
            // double, int and boolean; the default is RANDOM_INSIDE_RADIUS in every context.
            runeParticleMode = builder
                .comment("[伊始之环模型] 施法字母符文粒子的生成与移动模式。RANDOM_INSIDE_RADIUS：随机出现在半径内（默认）；RING_EDGE：直接出现在半径环边缘；RING_EDGE_TO_CASTER：从环边缘向施法者收拢；CASTER_TO_RING_EDGE：从施法者位置向半径环移动。")
                .defineEnum("runeParticleMode", RuneParticleMode.RANDOM_INSIDE_RADIUS);
            // esotericSorcerer raises the radius to 2.0, the particle scale to 5.0 and the count
            // defaults to 20 and 50; all other contexts use 1.5, 1.0, 10 and 30.
            runeParticleRadius = defineDouble(builder, "runeParticleRadius", esotericSorcererContext ? 2.0D : 1.5D, 0.0D, 100.0D, "[伊始之环模型] 施法字母符文粒子的生成半径，单位为格。随机模式会在该半径内取点，其他模式将该数值作为环边缘半径。");
            runeParticleHeight = defineDouble(builder, "runeParticleHeight", 0.5D, -100.0D, 100.0D, "[伊始之环模型] 施法字母符文粒子的默认生成高度，以实体脚底为起点并按照实体碰撞箱高度计算；0.5 表示碰撞箱中心，1 表示碰撞箱顶部，允许使用负数或大于 1 的数值将粒子整体移动到碰撞箱外。随机高度偏移会继续以该高度为中心分布。");
            runeParticleScale = defineDouble(builder, "runeParticleScale", esotericSorcererContext ? 5.0D : 1.0D, 0.0D, 100.0D, "[伊始之环模型] 施法字母符文粒子的体积倍率；1 表示原版附魔台字母符文粒子的大小，0 会使粒子不可见，2 表示粒子宽度和高度均放大为原来的 2 倍。淡入淡出过程仍会在此倍率基础上改变粒子大小。");
            // The lower bound of 0.001 keeps the move speed strictly positive.
            runeParticleMoveSpeed = defineDouble(builder, "runeParticleMoveSpeed", 0.1D, 0.001D, 100.0D, "[伊始之环模型] 字母符文从半径环向施法者收拢、或从施法者向半径环移动时的速度，单位为格/tick。数值越大，移动完成得越快。");
            runeParticleMinimumCount = defineInt(builder, "runeParticleMinimumCount", esotericSorcererContext ? 20 : 10, 0, 10000, "[伊始之环模型] 单次施法至少生成的字母符文总数。最终数量还会根据法术吟唱时间和法力消耗在最少值与最多值之间提高。");
            // Minimum and maximum counts are defined independently, each within 0 to 10000.
            runeParticleMaximumCount = defineInt(builder, "runeParticleMaximumCount", esotericSorcererContext ? 50 : 30, 0, 10000, "[伊始之环模型] 单次施法最多生成的字母符文总数。若该值低于最少数量，实际计算时会自动按最少数量处理。");
        }

        /**
         * Builds one snapshot by reading every entry now. Opacity comes from global and
         * zeroManaSpeedMultiplier comes from rune, because those are the only groups that define
         * them. Tick durations are floored at 1 and particle counts at 0.
         */
        public RisingRingRenderSettingsData toSettings() {
            return new RisingRingRenderSettingsData(
                    global.toPart(),
                    rune.toPart(),
                    core.toPart(),
                    silver.toPart(),
                    gold.toPart(),
                    global.opacity.get(),
                    rune.zeroManaSpeedMultiplier.get(),
                    core.toCastSettings(),
                    silver.toCastSettings(),
                    gold.toCastSettings(),
                    Math.max(1, colorFadeInTicks.get()),
                    Math.max(1, colorHoldTicks.get()),
                    Math.max(1, colorFadeOutTicks.get()),
                    runeSchoolColorEnabled.get(),
                    Math.max(1, runeColorFadeInTicks.get()),
                    Math.max(1, runeColorHoldTicks.get()),
                    Math.max(1, runeColorFadeOutTicks.get()),
                    runeEmissiveBrightness.get(),
                    coreEmissiveBrightness.get(),
                    silverEmissiveBrightness.get(),
                    goldEmissiveBrightness.get(),
                    runeParticlesEnabled.get(),
                    runeParticleMode.get(),
                    runeParticleRadius.get(),
                    runeParticleHeight.get(),
                    runeParticleScale.get(),
                    runeParticleMoveSpeed.get(),
                    Math.max(0, runeParticleMinimumCount.get()),
                    Math.max(0, runeParticleMaximumCount.get())
            );
        }
    }

    /**
     * Entries for one model part. define fills the fields after construction, and the optional
     * ones depend on the key: opacity only for global, zeroManaSpeedMultiplier only when
     * requested, and cast entries only for core, silver and gold. The others stay null.
     */
    public static final class PartValues {
        private ForgeConfigSpec.DoubleValue offsetX;
        private ForgeConfigSpec.DoubleValue offsetY;
        private ForgeConfigSpec.DoubleValue offsetZ;
        private ForgeConfigSpec.DoubleValue tiltX;
        private ForgeConfigSpec.DoubleValue tiltY;
        private ForgeConfigSpec.DoubleValue tiltZ;
        private ForgeConfigSpec.DoubleValue scale;
        private ForgeConfigSpec.DoubleValue speed;
        private ForgeConfigSpec.BooleanValue clockwise;
        /**
         * The cast fields stay null for global and rune; toCastSettings substitutes defaults when
         * they are null.
         */
        private ForgeConfigSpec.DoubleValue castSpeed;
        private ForgeConfigSpec.IntValue castAccelerationTicks;
        private ForgeConfigSpec.IntValue castRotationTicks;
        private ForgeConfigSpec.DoubleValue opacity;
        private ForgeConfigSpec.DoubleValue zeroManaSpeedMultiplier;

        private PartValues() {
        }

        /**
         * The comment is set before push, so it belongs to the subsection named by key; every
         * entry below lives under that subsection until the pop.
         */
        private static PartValues define(ForgeConfigSpec.Builder builder, String key, String displayName, double defaultOffsetX, double defaultOffsetY, double defaultOffsetZ, double defaultScale, double defaultSpeed, boolean defaultClockwise, boolean includeZeroManaSpeedMultiplier, double defaultZeroManaSpeedMultiplier) {
            builder.comment("[伊始之环模型] " + displayName + "的独立位置、倾斜、缩放与旋转参数。");
            builder.push(key);

            PartValues values = new PartValues();
            values.offsetX = defineDouble(builder, "offsetX", defaultOffsetX, -100.0D, 100.0D, "[伊始之环模型] " + displayName + "沿 X 轴相对模型中心的偏移，单位为格。");
            values.offsetY = defineDouble(builder, "offsetY", defaultOffsetY, -100.0D, 100.0D, "[伊始之环模型] " + displayName + "沿 Y 轴相对模型中心的偏移，单位为格。");
            values.offsetZ = defineDouble(builder, "offsetZ", defaultOffsetZ, -100.0D, 100.0D, "[伊始之环模型] " + displayName + "沿 Z 轴相对模型中心的偏移，单位为格。");
            values.tiltX = defineDouble(builder, "tiltX", 0.0D, -360.0D, 360.0D, "[伊始之环模型] " + displayName + "绕 X 轴的固定倾斜角度，单位为角度。");
            values.tiltY = defineDouble(builder, "tiltY", 0.0D, -360.0D, 360.0D, "[伊始之环模型] " + displayName + "绕 Y 轴的固定倾斜角度，单位为角度。");
            values.tiltZ = defineDouble(builder, "tiltZ", 0.0D, -360.0D, 360.0D, "[伊始之环模型] " + displayName + "绕 Z 轴的固定倾斜角度，单位为角度。");
            values.scale = defineDouble(builder, "scale", defaultScale, 0.0D, 100.0D, "[伊始之环模型] " + displayName + "的缩放倍率；1 表示原始大小。");
            values.speed = defineDouble(builder, "speed", defaultSpeed, -100.0D, 100.0D, "[伊始之环模型] " + displayName + "的自然旋转速度，单位为每 tick 弧度；正负号只影响内部旋转方向。");
            values.clockwise = defineBoolean(builder, "clockwise", defaultClockwise, "[伊始之环模型] " + displayName + "是否按顺时针方向旋转；关闭即为逆时针。");

            // Optional entries are selected by the key string, so renaming the global key in
            // Values would drop the opacity entry that Values.toSettings reads.
            if ("global".equals(key)) {
                values.opacity = defineDouble(builder, "opacity", 1.0D, 0.0D, 1.0D, "[伊始之环模型] 整体模型透明度；0 为完全透明，1 为完全不透明。");
            }
            if (includeZeroManaSpeedMultiplier) {
                values.zeroManaSpeedMultiplier = defineDouble(
                    builder,
                    "zeroManaSpeedMultiplier",
                    defaultZeroManaSpeedMultiplier,
                    0.0D,
                    100.0D,
                    "[伊始之环模型] 法力值为 0% 时法术符文环的自然转速倍率；默认 2 表示空法力时转速为满法力时的 2 倍。满法力固定为 1 倍，中间法力值按照当前法力百分比线性变化。"
                );
            }
            // Core cast defaults are speed 0 with 1 acceleration tick and 1 rotation tick, so by
            // default it does not spin up when casting. Silver and gold default to 0.1 with 5
            // acceleration ticks and 20 rotation ticks.
            if ("core".equals(key) || "silver".equals(key) || "gold".equals(key)) {
                // Chooses the display name used in the three cast comments; any key that reaches
                // this point other than core or silver is treated as gold.
                String speedComment = "core".equals(key) ? "核心魔法阵" : "silver".equals(key) ? "银色魔法阵" : "金色魔法阵";
                double defaultCastSpeed = "core".equals(key) ? 0.0D : 0.1D;
                int defaultAccelerationTicks = "core".equals(key) ? 1 : 5;
                int defaultRotationTicks = "core".equals(key) ? 1 : 20;
                values.castSpeed = defineDouble(builder, "castSpeed", defaultCastSpeed, 0.0D, 100.0D, "[伊始之环模型] " + speedComment + "满足法术稀有度条件时的施法转速，单位为每 tick 弧度；该速度独立于自然转速 speed。");
                values.castAccelerationTicks = defineInt(builder, "castAccelerationTicks", defaultAccelerationTicks, 1, 1200, "[伊始之环模型] " + speedComment + "开始施法时，从静止加速到预设施法转速所需的时间，单位为 tick；20 tick 等于 1 秒。");
                values.castRotationTicks = defineInt(builder, "castRotationTicks", defaultRotationTicks, 1, 12000, "[伊始之环模型] " + speedComment + "达到预设转速后保持稳定旋转的基础时间，单位为 tick；如果法术吟唱时间更长，会优先保证覆盖整个吟唱过程。");
            }

            // Closes the subsection opened above and must stay balanced with that push.
            builder.pop();
            return values;
        }

        /**
         * Works for any group, because these nine transform entries are defined for every key.
         */
        private Part toPart() {
            return new Part(offsetX.get(), offsetY.get(), offsetZ.get(), tiltX.get(), tiltY.get(), tiltZ.get(), scale.get(), speed.get(), clockwise.get());
        }

        /**
         * The null checks cover parts without cast entries, which yield speed 0 and 1 tick for
         * both durations; tick values that are defined are floored at 1.
         */
        private CastSettings toCastSettings() {
            return new CastSettings(
                castSpeed == null ? 0.0D : castSpeed.get(),
                castAccelerationTicks == null ? 1 : Math.max(1, castAccelerationTicks.get()),
                castRotationTicks == null ? 1 : Math.max(1, castRotationTicks.get())
            );
        }
    }

    /**
     * Sets the comment immediately before defining, so it attaches to this key; minimum and
     * maximum become the entry's valid range.
     */
    static ForgeConfigSpec.DoubleValue defineDouble(ForgeConfigSpec.Builder builder, String key, double defaultValue, double minimum, double maximum, String comment) {
        return builder.comment(comment).defineInRange(key, defaultValue, minimum, maximum);
    }

    /**
     * Integer counterpart of defineDouble, with the same comment-then-define order.
     */
    static ForgeConfigSpec.IntValue defineInt(ForgeConfigSpec.Builder builder, String key, int defaultValue, int minimum, int maximum, String comment) {
        return builder.comment(comment).defineInRange(key, defaultValue, minimum, maximum);
    }

    /**
     * Boolean entries have no range; only the key, default and comment are registered.
     */
    static ForgeConfigSpec.BooleanValue defineBoolean(ForgeConfigSpec.Builder builder, String key, boolean defaultValue, String comment) {
        return builder.comment(comment).define(key, defaultValue);
    }
}
