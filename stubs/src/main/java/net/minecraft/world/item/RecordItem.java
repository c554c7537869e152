package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's RecordItem (Forge's supplier constructor): a music disc; no jukebox here. Its
// tooltip names the song (the "<item>.desc" lang key).

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

public class RecordItem extends Item {
    public RecordItem(int comparatorValue, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        // The comparator value, sound and length are dropped, while the game keeps them for
        // jukebox playback.
        super(properties);
    }

    /** appendHoverText: the song's name, grey. */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".desc").m_130940_(ChatFormatting.GRAY));
    }
}
