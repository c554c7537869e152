package io.redspace.ironsspellbooks.entity.mobs;
// Stand-in for Iron's Spells 'n Spellbooks' IMagicSummon: a summoned creature and its summoner.

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    Entity getSummoner();
}
