package io.redspace.ironsspellbooks.api.events;
// Stand-in for Iron's Spells 'n Spellbooks' SpellPreCastEvent: posted before a player's cast starts; cancelling stops it.

import io.redspace.ironsspellbooks.api.spells.CastSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class SpellPreCastEvent extends PlayerEvent {
    private final String spellId;
    private final int spellLevel;
    private final CastSource castSource;

    public SpellPreCastEvent(Player player, String spellId, int spellLevel, CastSource castSource) {
        super(player);
        this.spellId = spellId;
        this.spellLevel = spellLevel;
        this.castSource = castSource;
    }

    public String getSpellId() {
        return spellId;
    }

    public int getSpellLevel() {
        return spellLevel;
    }

    public CastSource getCastSource() {
        return castSource;
    }
}
