package com.zaldator.barrier_spell.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.fml.loading.MixinLoading;

import org.junit.jupiter.api.Test;

/**
 * The mod's mixins as the stand-in loader applies them: game and mod classes come from
 * MixinLoading's class loader, so the test reaches them by name rather than through its own imports.
 */
class MixinRuntimeTest {
    private final ClassLoader loader = MixinLoading.createClassLoader();

    private Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, loader);
    }

    private Object make(String name, List<Class<?>> params, Object... args) throws Exception {
        return type(name).getConstructor(params.toArray(Class<?>[]::new)).newInstance(args);
    }

    private Object player() throws Exception {
        Class<?> key = type("net.minecraft.resources.ResourceKey");
        Object server = make("net.minecraft.server.MinecraftServer", List.of(key.arrayType()), Array.newInstance(key, 0));
        Object level = server.getClass().getMethod("m_129783_").invoke(server);
        return make("net.minecraft.server.level.ServerPlayer", List.of(server.getClass(), level.getClass(), String.class),
                server, level, "tester");
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void wornRingMakesLongCastUninterruptible() throws Exception {
        Object player = player();
        Object spell = make("com.zaldator.barrier_spell.common.spells.barrier.EchantedBurstSpell", List.of());
        Method canBeInterrupted = type("io.redspace.ironsspellbooks.api.spells.AbstractSpell")
                .getMethod("canBeInterrupted", type("net.minecraft.world.entity.player.Player"));
        assertEquals(true, canBeInterrupted.invoke(spell, player));

        // The ring is registered under its id, so the hidden-ring copy in the player's data reads back as a ring.
        Class<?> mode = type("com.zaldator.barrier_spell.item.RisingInoliaRingItem$Mode");
        Class<?> properties = type("net.minecraft.world.item.Item$Properties");
        Object ring = make("com.zaldator.barrier_spell.item.RisingInoliaRingItem", List.of(properties, mode),
                properties.getConstructor().newInstance(), Enum.valueOf((Class) mode, "INOLIA"));
        Class<?> id = type("net.minecraft.resources.ResourceLocation");
        type("net.minecraftforge.registries.IForgeRegistry").getMethod("register", id, Object.class).invoke(
                type("net.minecraftforge.registries.ForgeRegistries").getField("ITEMS").get(null),
                make(id.getName(), List.of(String.class, String.class), "esoteric_spell", "rising_inolia_ring"), ring);
        Object stack = make("net.minecraft.world.item.ItemStack", List.of(type("net.minecraft.world.level.ItemLike")), ring);
        type("com.zaldator.barrier_spell.item.RisingInoliaRingHelper").getMethod("setHiddenRing",
                type("net.minecraft.world.entity.LivingEntity"), stack.getClass()).invoke(null, player, stack);

        assertEquals(false, canBeInterrupted.invoke(spell, player));
    }

    @Test
    void weaponHitReachesMagicBladeHandler() throws Exception {
        Object player = player();
        Class<?> stackType = type("net.minecraft.world.item.ItemStack");
        Object sword = make(stackType.getName(), List.of(type("net.minecraft.world.level.ItemLike")),
                type("net.minecraft.world.item.Items").getField("f_42388_").get(null));
        Method hurtEnemy = stackType.getMethod("m_41640_", type("net.minecraft.world.entity.LivingEntity"),
                type("net.minecraft.world.entity.player.Player"));
        // No target: the injected call fails at the handler's first use of the target, so the stack shows the
        // path from hurtEnemy into BarrierEventHandler.applyMagicBladeWeaponHit.
        Throwable failure = assertThrows(InvocationTargetException.class, () -> hurtEnemy.invoke(sword, null, player)).getCause();
        assertInstanceOf(NullPointerException.class, failure);
        List<String> frames = Arrays.stream(failure.getStackTrace())
                .map(frame -> frame.getClassName() + "." + frame.getMethodName()).toList();
        assertEquals("com.zaldator.barrier_spell.event.BarrierEventHandler.applyMagicBladeWeaponHit", frames.get(0));
        assertEquals("net.minecraft.world.item.ItemStack.m_41640_",
                frames.stream().filter(frame -> frame.endsWith(".m_41640_")).findFirst().orElse(null));
    }
}
