package net.minecraftforge.event.entity;
// Stand-in for Forge 1.20.1's EntityAttributeModificationEvent: adds attributes to existing entity types' sets.

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityAttributeModificationEvent extends Event {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers;
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();

    /** The given map's suppliers are replaced by the modified ones by {@link #apply()}. */
    public EntityAttributeModificationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers) {
        this.suppliers = suppliers;
    }

    private AttributeSupplier.Builder builder(EntityType<? extends LivingEntity> type) {
        return builders.computeIfAbsent(type, t -> new AttributeSupplier.Builder(suppliers.get(t)));
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        builder(entityType).m_22268_(attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        builder(entityType).m_22266_(attribute);
    }

    public boolean has(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        AttributeSupplier.Builder builder = builders.get(entityType);
        return builder != null ? builder.hasAttribute(attribute) : suppliers.get(entityType).m_22258_(attribute);
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return List.copyOf(suppliers.keySet());
    }

    /** The host's part: writes the modified sets back into the map. */
    public void apply() {
        builders.forEach((type, builder) -> suppliers.put(type, builder.m_22265_()));
    }
}
