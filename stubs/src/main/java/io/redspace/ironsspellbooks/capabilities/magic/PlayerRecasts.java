package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' PlayerRecasts: the active recasts by spell id; each use spends one, and
// a recast whose time runs out is dropped.

import io.redspace.ironsspellbooks.api.magic.MagicData;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;

public class PlayerRecasts {
    private final Map<String, RecastInstance> recasts = new HashMap<>();

    /** Adds the recast unless one is already active for that spell; false then. */
    public boolean addRecast(RecastInstance recast, MagicData magicData) {
        if (hasRecastForSpell(recast.getSpellId())) {
            return false;
        }
        recasts.put(recast.getSpellId(), recast);
        return true;
    }

    public boolean hasRecastForSpell(String spellId) {
        return recasts.containsKey(spellId);
    }

    /** Spends one recast; the instance is removed after its last one. */
    public void decrementRecastCount(String spellId) {
        RecastInstance recast = recasts.get(spellId);
        if (recast != null && --recast.remainingRecasts <= 0) {
            removeRecast(spellId);
        }
    }

    public void removeRecast(String spellId) {
        RecastInstance recast = recasts.remove(spellId);
        if (recast != null && recast.castData != null) {
            recast.castData.reset();
        }
    }

    public void tick(LivingEntity entity, MagicData magicData) {
        for (String spellId : recasts.keySet().toArray(new String[0])) {
            RecastInstance recast = recasts.get(spellId);
            if (recast.ticksToLive > 0 && --recast.remainingTicks <= 0) {
                removeRecast(spellId);
            }
        }
    }
}
