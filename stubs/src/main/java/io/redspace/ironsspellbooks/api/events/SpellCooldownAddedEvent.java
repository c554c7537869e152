package io.redspace.ironsspellbooks.api.events;
// Stand-in for Iron's Spells 'n Spellbooks' SpellCooldownAddedEvent: Pre is posted before a player's cooldown is set;
// the effective cooldown (ticks) is settable.

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellCooldownAddedEvent extends PlayerEvent {
    private final AbstractSpell spell;
    private final CastSource castSource;
    protected int effectiveCooldown;

    public SpellCooldownAddedEvent(Player player, AbstractSpell spell, int effectiveCooldown, CastSource castSource) {
        super(player);
        this.spell = spell;
        this.effectiveCooldown = effectiveCooldown;
        this.castSource = castSource;
    }

    public AbstractSpell getSpell() {
        return spell;
    }

    public CastSource getCastSource() {
        return castSource;
    }

    public int getEffectiveCooldown() {
        return effectiveCooldown;
    }

    public static class Pre extends SpellCooldownAddedEvent {
        public Pre(Player player, AbstractSpell spell, int effectiveCooldown, CastSource castSource) {
            super(player, spell, effectiveCooldown, castSource);
        }

        public void setEffectiveCooldown(int effectiveCooldown) {
            this.effectiveCooldown = effectiveCooldown;
        }
    }
}
