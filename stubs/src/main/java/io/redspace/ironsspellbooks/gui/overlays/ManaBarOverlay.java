package io.redspace.ironsspellbooks.gui.overlays;
// Stand-in for Iron's Spells 'n Spellbooks' ManaBarOverlay: only its Display and Anchor settings, which the mod reads.

public class ManaBarOverlay {
    /**
     * These enums are all this class holds, and nothing here draws a bar, unlike the mod's
     * overlay.
     */
    public enum Display {
        Never,
        Always,
        Contextual
    }

    public enum Anchor {
        Hunger,
        XP,
        Center,
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }
}
