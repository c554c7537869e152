package io.redspace.ironsspellbooks.player;
// Stand-in for Iron's Spells 'n Spellbooks' client tooltip lines: an imbuable item (a spell container other than a
// scroll or spell book) gets the imbue hint while empty, else a blank line, the imbued heading and one line per spell.

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.UniqueSpellBook;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public class ClientPlayerEvents {
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (!ISpellContainer.isSpellContainer(stack) || stack.m_41720_() instanceof Scroll || stack.m_41720_() instanceof UniqueSpellBook) {
            return;
        }
        List<Component> lines = event.getToolTip();
        List<SpellSlot> spells = ISpellContainer.get(stack).getActiveSpells();
        if (spells.isEmpty()) {
            lines.add(Component.m_237115_("tooltip.irons_spellbooks.can_be_imbued_frame"));
            return;
        }
        lines.add(Component.m_237119_());
        lines.add(Component.m_237115_(spells.size() == 1 ? "tooltip.irons_spellbooks.imbued_tooltip" : "tooltip.irons_spellbooks.imbued_tooltip_plural"));
        for (SpellSlot slot : spells) {
            lines.add(slot.getSpell().getDisplayName(event.getEntity()).m_130946_(" " + slot.getLevel()));
        }
    }
}
