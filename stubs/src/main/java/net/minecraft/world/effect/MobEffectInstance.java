package net.minecraft.world.effect;
// Stand-in for Minecraft 1.20.1's MobEffectInstance: an effect with duration (counting down, -1 = infinite) and amplifier.

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19571_() {
        return ambient;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean m_19575_() {
        return showIcon;
    }

    public boolean m_267633_() {
        return duration == INFINITE_DURATION;
    }

    /** update: a stronger or longer instance of the same effect takes over. */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // A stronger but shorter effect just replaces this one here; the game keeps the weaker,
        // longer one hidden and restores it afterwards.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && !m_267633_() && (other.m_267633_() || other.duration > duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** tick: runs the effect's tick when due and counts down; false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onUpdate) {
        // onUpdate is never run here; the game runs it when a hidden effect takes over.
        if (duration == 0) {
            return false;
        }
        if (effect.m_6584_(duration, amplifier)) {
            effect.m_6742_(entity, amplifier);
        }
        if (!m_267633_()) {
            duration--;
        }
        return duration != 0;
    }

    public String m_19576_() {
        return effect.m_19481_();
    }

    @Override
    public String toString() {
        return m_19576_() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + (m_267633_() ? "infinite" : duration);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Orders by duration only; the game also weighs ambience, infinity and effect colour.
        return Integer.compare(duration, other.duration);
    }
}
