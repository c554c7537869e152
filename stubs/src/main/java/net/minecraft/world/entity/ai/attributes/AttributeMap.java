package net.minecraft.world.entity.ai.attributes;
// Stand-in for Minecraft 1.20.1's AttributeMap: the attribute instances an entity has, from its supplier.

import java.util.Collection;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final java.util.Map<Attribute, AttributeInstance> instances = new java.util.LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** getInstance: null when the entity's supplier lacks the attribute. */
    public AttributeInstance m_22146_(Attribute attribute) {
        AttributeInstance instance = instances.get(attribute);
        if (instance == null && supplier.m_22258_(attribute)) {
            instance = new AttributeInstance(attribute);
            instance.m_22100_(supplier.m_22245_(attribute));
            instances.put(attribute, instance);
        }
        return instance;
    }

    public boolean m_22171_(Attribute attribute) {
        return supplier.m_22258_(attribute);
    }

    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = m_22146_(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        }
        return instance.m_22135_();
    }

    /** getSyncableAttributes */
    public Collection<AttributeInstance> m_22170_() {
        // This creates an instance for every syncable attribute the supplier has. Minecraft's
        // getSyncableAttributes lists only instances that already exist.
        return supplier.attributes().stream().filter(Attribute::m_22086_).map(this::m_22146_).toList();
    }
}
