package top.theillusivec4.curios.api.type.capability;
// Stand-in for Curios 5's ICurio (1.20.1): only the nested types this mod uses.

import net.minecraft.sounds.SoundEvent;

public interface ICurio {
    enum DropRule {
        DEFAULT,
        ALWAYS_DROP,
        ALWAYS_KEEP,
        DESTROY
    }

    record SoundInfo(SoundEvent soundEvent, float volume, float pitch) {
        public SoundEvent getSoundEvent() {
            return soundEvent;
        }

        public float getVolume() {
            return volume;
        }
    }
}
