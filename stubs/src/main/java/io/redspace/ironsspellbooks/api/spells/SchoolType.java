package io.redspace.ironsspellbooks.api.spells;
// Stand-in for Iron's Spells 'n Spellbooks' SchoolType: a spell school with its power/resist attributes, cast sound,
// damage type and colour (from its display name's style).

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.util.LazyOptional;
import org.joml.Vector3f;

public class SchoolType {
    private final ResourceLocation id;
    private final TagKey<Item> focus;
    private final Component displayName;
    private final LazyOptional<Attribute> powerAttribute;
    private final LazyOptional<Attribute> resistanceAttribute;
    private final LazyOptional<SoundEvent> defaultCastSound;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id, TagKey<Item> focus, Component displayName, LazyOptional<Attribute> powerAttribute,
                      LazyOptional<Attribute> resistanceAttribute, LazyOptional<SoundEvent> defaultCastSound, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.focus = focus;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.defaultCastSound = defaultCastSound;
        this.damageType = damageType;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ResourceKey<DamageType> getDamageType() {
        return damageType;
    }

    public Optional<SoundEvent> getCastSound() {
        return defaultCastSound.resolve();
    }

    /** The caster's school power attribute value (1 when it has none). */
    public float getPowerFor(LivingEntity entity) {
        return powerAttribute.isPresent() ? (float) MagicData.attribute(entity, powerAttribute.orElseThrow(), 1) : 1F;
    }

    /** The entity's overall spell resist times its resist to this school. */
    public float getResistanceFor(LivingEntity entity) {
        float school = resistanceAttribute.isPresent() ? (float) MagicData.attribute(entity, resistanceAttribute.orElseThrow(), 1) : 1F;
        return school * (float) MagicData.attribute(entity, AttributeRegistry.SPELL_RESIST.get(), 1);
    }

    public Vector3f getTargetingColor() {
        Integer rgb = displayName.m_7383_().color();
        int c = rgb == null ? 0xFFFFFF : rgb;
        return new Vector3f(((c >> 16) & 255) / 255F, ((c >> 8) & 255) / 255F, (c & 255) / 255F);
    }
}
