package io.redspace.ironsspellbooks.capabilities.magic;
// Stand-in for Iron's Spells 'n Spellbooks' PlayerCooldowns: ticks left per spell id.

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;

public class PlayerCooldowns {
    private final Map<String, int[]> cooldowns = new HashMap<>();

    public void addCooldown(AbstractSpell spell, int ticks) {
        addCooldown(spell.getSpellId(), ticks);
    }

    public void addCooldown(String spellId, int ticks) {
        if (ticks > 0) {
            cooldowns.put(spellId, new int[]{ticks, ticks});
        } else {
            cooldowns.remove(spellId);
        }
    }

    public boolean isOnCooldown(AbstractSpell spell) {
        return cooldowns.containsKey(spell.getSpellId());
    }

    public void tick(int ticks) {
        cooldowns.values().removeIf(entry -> (entry[1] -= ticks) <= 0);
    }
}
