/*
 * Picks the ring's render configuration for an entity from BSCommonConfig based on its type and
 * the items it wears, and copies it into immutable records. The checks run in a fixed order:
 * EsotericSorcererEntity first, then a maid with the ring for full settings, then a halo of the
 * end, then a dream cat crystal, and finally a default group. The maid variants look in the maid's
 * bauble inventory as well as the Curios slots. The simple variants return config SimpleSettings
 * directly, and every call builds new records.
 */
package com.zaldator.barrier_spell.client.ring;

import com.zaldator.barrier_spell.config.BSCommonConfig;
import com.zaldator.barrier_spell.config.RisingRingRenderConfig;
import com.zaldator.barrier_spell.entity.mobs.EsotericSorcererEntity;
import com.zaldator.barrier_spell.item.RisingInoliaRingHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;

public final class RisingRingRenderSettings {
    /**
     * An array, so that hasAnyCurio and hasAnyMaidBauble accept any number of ids. It currently
     * holds one.
     */
    private static final String[] HALO_OF_THE_END_IDS = {"goety_revelation:halo_of_the_end"};
    private RisingRingRenderSettings() {
    }

    /**
     * The first matching branch wins. For example, an EsotericSorcererEntity wearing a halo of the
     * end still gets the sorcerer values.
     */
    public static Settings forEntity(LivingEntity entity) {
        if (entity instanceof EsotericSorcererEntity) {
            return convert(BSCommonConfig.RISING_RING_RENDER_ESOTERIC_SORCERER.toSettings());
        }
        if (RisingInoliaRingHelper.isMaidWithRing(entity)) {
            return forMaid(entity);
        }
        RisingRingRenderConfig.Values values = hasAnyCurio(entity, HALO_OF_THE_END_IDS)
                ? BSCommonConfig.RISING_RING_RENDER_HALO_OF_THE_END
                : hasCurio(entity, "touhou_little_maid_spell:dream_cat_crystal")
                ? BSCommonConfig.RISING_RING_RENDER_DREAM_CAT_CRYSTAL
                : BSCommonConfig.RISING_RING_RENDER_NORMAL;
        return convert(values.toSettings());
    }

    /**
     * Unlike forEntity there is no maid branch. A ring-wearing maid passed here is checked by
     * Curios only and falls back to the NORMAL simple values.
     */
    public static RisingRingRenderConfig.SimpleSettings simpleForEntity(LivingEntity entity) {
        if (entity instanceof EsotericSorcererEntity) {
            return BSCommonConfig.RISING_RING_SIMPLE_ESOTERIC_SORCERER.toSettings();
        }
        RisingRingRenderConfig.SimpleValues values = hasAnyCurio(entity, HALO_OF_THE_END_IDS)
                ? BSCommonConfig.RISING_RING_SIMPLE_HALO_OF_THE_END
                : hasCurio(entity, "touhou_little_maid_spell:dream_cat_crystal")
                ? BSCommonConfig.RISING_RING_SIMPLE_DREAM_CAT_CRYSTAL
                : BSCommonConfig.RISING_RING_SIMPLE_NORMAL;
        return values.toSettings();
    }

    /**
     * Same order as forMaid, but with simple values and RISING_RING_SIMPLE_MAID as the fallback.
     */
    public static RisingRingRenderConfig.SimpleSettings simpleForMaid(LivingEntity maid) {
        RisingRingRenderConfig.SimpleValues values = hasAnyMaidBauble(maid, HALO_OF_THE_END_IDS)
                ? BSCommonConfig.RISING_RING_SIMPLE_HALO_OF_THE_END
                : hasMaidBauble(maid, "touhou_little_maid_spell:dream_cat_crystal")
                ? BSCommonConfig.RISING_RING_SIMPLE_DREAM_CAT_CRYSTAL
                : BSCommonConfig.RISING_RING_SIMPLE_MAID;
        return values.toSettings();
    }

    public static Settings forMaid(LivingEntity maid) {
        // A halo of the end outranks a dream cat crystal when a maid has both.
        RisingRingRenderConfig.Values values = hasAnyMaidBauble(maid, HALO_OF_THE_END_IDS)
                ? BSCommonConfig.RISING_RING_RENDER_HALO_OF_THE_END
                : hasMaidBauble(maid, "touhou_little_maid_spell:dream_cat_crystal")
                ? BSCommonConfig.RISING_RING_RENDER_DREAM_CAT_CRYSTAL
                : BSCommonConfig.RISING_RING_RENDER_MAID;
        return convert(values.toSettings());
    }

    private static boolean hasCurio(LivingEntity entity, String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        // Returns false without querying Curios when either the id or the registry lookup is null.
        if (id == null || ForgeRegistries.ITEMS.getValue(id) == null) {
            return false;
        }
        // An entity with no Curios inventory gives an empty result, which becomes false.
        return CuriosApi.getCuriosInventory(entity)
                .resolve()
                .map(inventory -> inventory.findFirstCurio(
                        stack -> stack.m_150930_(ForgeRegistries.ITEMS.getValue(id))
                ).isPresent())
                .orElse(false);
    }

    private static boolean hasAnyCurio(LivingEntity entity, String... itemIds) {
        // Stops at the first id that matches. An empty id list gives false.
        for (String itemId : itemIds) {
            if (hasCurio(entity, itemId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAnyMaidBauble(LivingEntity entity, String... itemIds) {
        for (String itemId : itemIds) {
            if (hasMaidBauble(entity, itemId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMaidBauble(LivingEntity entity, String itemId) {
        ResourceLocation id = ResourceLocation.m_135820_(itemId);
        if (id == null) {
            return false;
        }
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return false;
        }
        // Checks both the maid's bauble inventory and the Curios slots.
        return RisingInoliaRingHelper.hasMaidBaubleItem(entity, item) || hasCurio(entity, itemId);
    }

    /**
     * Copies fields in the Settings component order. The arguments are positional, so swapping two
     * of the same type, such as the tick ints, would compile and silently mix values.
     */
    private static Settings convert(RisingRingRenderConfig.RisingRingRenderSettingsData values) {
        return new Settings(
                convert(values.global()),
                convert(values.rune()),
                convert(values.core()),
                convert(values.silver()),
                convert(values.gold()),
                values.opacity(),
                values.zeroManaSpeedMultiplier(),
                convert(values.coreCast()),
                convert(values.silverCast()),
                convert(values.goldCast()),
                values.colorFadeInTicks(),
                values.colorHoldTicks(),
                values.colorFadeOutTicks(),
                values.runeSchoolColorEnabled(),
                values.runeColorFadeInTicks(),
                values.runeColorHoldTicks(),
                values.runeColorFadeOutTicks(),
                values.runeEmissiveBrightness(),
                values.coreEmissiveBrightness(),
                values.silverEmissiveBrightness(),
                values.goldEmissiveBrightness(),
                values.runeParticlesEnabled(),
                values.runeParticleMode(),
                values.runeParticleRadius(),
                values.runeParticleHeight(),
                values.runeParticleScale(),
                values.runeParticleMoveSpeed(),
                values.runeParticleMinimumCount(),
                values.runeParticleMaximumCount()
        );
    }

    private static Part convert(RisingRingRenderConfig.Part part) {
        // Copies all nine fields straight across, with no clamping. Negative scale is handled
        // later by the renderer.
        return new Part(part.x(), part.y(), part.z(), part.tiltX(), part.tiltY(), part.tiltZ(),
                part.scale(), part.speed(), part.clockwise());
    }

    private static CastSettings convert(RisingRingRenderConfig.CastSettings cast) {
        return new CastSettings(cast.speed(), cast.accelerationTicks(), cast.rotationTicks());
    }

    /**
     * Holds one immutable set of ring values. The five Part values place each ring piece, and the
     * tick counts time the colour fades.
     */
    public record Settings(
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
            RisingRingRenderConfig.RuneParticleMode runeParticleMode,
            double runeParticleRadius,
            double runeParticleHeight,
            double runeParticleScale,
            double runeParticleMoveSpeed,
            int runeParticleMinimumCount,
            int runeParticleMaximumCount
    ) {
    }

    public record Part(
            double x,
            double y,
            double z,
            double tiltX,
            double tiltY,
            double tiltZ,
            double scale,
            double speed,
            boolean clockwise
    ) {
        /**
         * Maps clockwise to +1 and anything else to -1, so the sign can multiply a speed.
         */
        public double direction() {
            return clockwise ? 1.0D : -1.0D;
        }
    }

    /**
     * Holds the per-piece cast values: a speed and two tick counts, copied unchanged from config.
     */
    public record CastSettings(
            double speed,
            int accelerationTicks,
            int rotationTicks
    ) {
    }
}
