package io.redspace.ironsspellbooks.api.util;
// Stand-in for Iron's Spells 'n Spellbooks' AnimationHolder: a named cast animation.

public class AnimationHolder {
    public static final AnimationHolder NONE = new AnimationHolder("none", true);

    private final String name;
    private final boolean playOnce;

    public AnimationHolder(String name, boolean playOnce) {
        this.name = name;
        this.playOnce = playOnce;
    }

    public String getName() {
        return name;
    }

    public boolean isPlayOnce() {
        return playOnce;
    }
}
