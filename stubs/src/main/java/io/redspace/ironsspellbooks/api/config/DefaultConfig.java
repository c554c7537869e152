package io.redspace.ironsspellbooks.api.config;
// Stand-in for Iron's Spells 'n Spellbooks' DefaultConfig: a spell's default settings, filled by a fluent builder.

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public ResourceLocation schoolResource;
    public SpellRarity minRarity = SpellRarity.COMMON;
    public int maxLevel = 10;
    public double cooldownInSeconds;
    public boolean enabled = true;
    public boolean allowCrafting = true;
    public double manaMultiplier = 1;
    public double powerMultiplier = 1;

    public DefaultConfig setSchoolResource(ResourceLocation schoolResource) {
        this.schoolResource = schoolResource;
        return this;
    }

    public DefaultConfig setMinRarity(SpellRarity minRarity) {
        this.minRarity = minRarity;
        return this;
    }

    public DefaultConfig setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        return this;
    }

    public DefaultConfig setCooldownSeconds(double cooldownInSeconds) {
        this.cooldownInSeconds = cooldownInSeconds;
        return this;
    }

    public DefaultConfig build() {
        return this;
    }
}
