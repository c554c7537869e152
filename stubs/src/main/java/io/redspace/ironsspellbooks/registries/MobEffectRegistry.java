package io.redspace.ironsspellbooks.registries;
// Stand-in for Iron's Spells 'n Spellbooks' MobEffectRegistry: REND (armour down), SLOWED and HASTENED (speed down/up).

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MobEffectRegistry {
    public static final DeferredRegister<MobEffect> MOB_EFFECT_DEFERRED_REGISTER = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "irons_spellbooks");

    public static final RegistryObject<MobEffect> REND = MOB_EFFECT_DEFERRED_REGISTER.register("rend", () -> new MagicEffect(MobEffectCategory.HARMFUL, 0x4D0000)
            .m_19472_(Attributes.f_22284_, "01efb4c6-7d2c-4bd6-a0e0-6c1f0ad73f2e", -0.05, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final RegistryObject<MobEffect> SLOWED = MOB_EFFECT_DEFERRED_REGISTER.register("slowed", () -> new MagicEffect(MobEffectCategory.HARMFUL, 0x6B7280)
            .m_19472_(Attributes.f_22279_, "2a6a4b4e-5b7c-4f37-9d42-0c1d6f1f5a11", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));
    public static final RegistryObject<MobEffect> HASTENED = MOB_EFFECT_DEFERRED_REGISTER.register("hastened", () -> new MagicEffect(MobEffectCategory.BENEFICIAL, 0xD9C36B)
            .m_19472_(Attributes.f_22279_, "9c6f3f0e-30b6-4b8e-8a1c-7c2a5d0b6e22", 0.15, AttributeModifier.Operation.MULTIPLY_TOTAL));

    private static class MagicEffect extends MobEffect {
        MagicEffect(MobEffectCategory category, int color) {
            super(category, color);
        }
    }

    public static void register(IEventBus modBus) {
        MOB_EFFECT_DEFERRED_REGISTER.register(modBus);
    }
}
