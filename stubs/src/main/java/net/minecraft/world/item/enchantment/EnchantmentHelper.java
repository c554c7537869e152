package net.minecraft.world.item.enchantment;
// Stand-in for Minecraft 1.20.1's EnchantmentHelper: the stand-in has no enchantments, so nothing happens.

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EnchantmentHelper {
    /** doPostDamageEffects */
    public static void m_44896_(LivingEntity attacker, Entity target) {
    }
}
