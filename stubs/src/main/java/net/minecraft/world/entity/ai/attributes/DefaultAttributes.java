package net.minecraft.world.entity.ai.attributes;
// Stand-in for Minecraft 1.20.1's DefaultAttributes: the attribute supplier of each living entity type.
// The start puts the suppliers from Forge's EntityAttributeCreationEvent/ModificationEvent here.

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public class DefaultAttributes {
    private static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.f_20532_, Player.m_36340_().m_22265_());
        SUPPLIERS.put(EntityType.f_20501_, Zombie.m_34328_().m_22265_());
        SUPPLIERS.put(EntityType.f_20499_, Wolf.m_30425_().m_22265_());
    }

    /** getSupplier: a type nobody registered gets the plain living attributes. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        // For a type with no supplier, Minecraft gives null rather than a fallback. Its map also
        // covers every vanilla living type, while this one starts with three.
        AttributeSupplier supplier = SUPPLIERS.get(type);
        return supplier != null ? supplier : LivingEntity.m_21183_().m_22265_();
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    /** The map the start hands to EntityAttributeCreationEvent and EntityAttributeModificationEvent. */
    public static Map<EntityType<? extends LivingEntity>, AttributeSupplier> all() {
        return SUPPLIERS;
    }
}
