package io.redspace.ironsspellbooks.api.util;
// Stand-in for Iron's Spells 'n Spellbooks' AnimationHolder: a named cast animation.

public class AnimationHolder {
    public static final AnimationHolder NONE = new AnimationHolder("none", true);

    private final String name;

    /**
     * playOnce is dropped in this stub. In Iron's Spells it decides whether the animation plays
     * once or loops.
     */
    public AnimationHolder(String name, boolean playOnce) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
