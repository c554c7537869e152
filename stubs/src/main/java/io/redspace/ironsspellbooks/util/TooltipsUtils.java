package io.redspace.ironsspellbooks.util;
// Stand-in for Iron's Spells 'n Spellbooks' TooltipsUtils: spell tooltip lines.

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

public class TooltipsUtils {
    /** "Cast Time: <time>", or the instant-cast line. */
    public static MutableComponent getCastTimeComponent(CastType castType, String castTime) {
        return castType == CastType.INSTANT
                ? Component.m_237115_("ui.irons_spellbooks.cast_type_instant")
                : Component.m_237110_("ui.irons_spellbooks.cast_time", castTime);
    }

    /** The spell's name and description, wrapped to 180 pixels. */
    public static List<FormattedCharSequence> createSpellDescriptionTooltip(AbstractSpell spell, Font font) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.addAll(font.m_92923_(spell.getDisplayName(null).m_130940_(ChatFormatting.UNDERLINE), 180));
        lines.addAll(font.m_92923_(Component.m_237115_(spell.getComponentId() + ".guide").m_130940_(ChatFormatting.GRAY), 180));
        return lines;
    }
}
