package net.minecraft.world.item;
// Stand-in for Minecraft 1.20.1's RecordItem (Forge's supplier constructor): a music disc; no jukebox here.

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    public RecordItem(int comparatorValue, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties);
    }
}
