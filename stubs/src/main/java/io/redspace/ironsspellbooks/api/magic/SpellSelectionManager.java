package io.redspace.ironsspellbooks.api.magic;
// Stand-in for Iron's Spells 'n Spellbooks' SpellSelectionManager: the spells a player can pick from (made by posting
// SpellSelectionEvent, whose listeners add the options), each castable as a spell book cast.

import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class SpellSelectionManager {
    private final List<SelectionOption> options = new ArrayList<>();

    public SpellSelectionManager(Player player) {
        MinecraftForge.EVENT_BUS.post(new SpellSelectionEvent(player, this));
    }

    public List<SelectionOption> getAllSpells() {
        return List.copyOf(options);
    }

    public CastResult castOption(ServerPlayer player, int index) {
        SpellData data = options.get(index).spellData();
        return MagicManager.castSpell(player, data.getSpell(), data.getLevel(), CastSource.SPELLBOOK);
    }

    /** One castable choice: the spell data and where it comes from (item slot id and index there). */
    public record SelectionOption(SpellData spellData, String slot, int slotIndex) {
    }

    public static class SpellSelectionEvent extends PlayerEvent {
        private final SpellSelectionManager manager;

        public SpellSelectionEvent(Player player, SpellSelectionManager manager) {
            super(player);
            this.manager = manager;
        }

        public void addSelectionOption(SpellData spellData, String slot, int slotIndex) {
            manager.options.add(new SelectionOption(spellData, slot, slotIndex));
        }
    }
}
