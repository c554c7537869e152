package net.minecraft.network.chat;
// Stand-in for Minecraft 1.20.1's Style: colour, formats and click event of a component; immutable.
// Only the members this mod calls.

import net.minecraft.ChatFormatting;

/**
 * Lacks Minecraft's equals, so styles with equal fields compare unequal.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null);
    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;

    private Style(Integer color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
            ClickEvent clickEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
    }

    /** The RGB colour, or null when unset. */
    public Integer color() {
        return color;
    }

    /** getClickEvent */
    public ClickEvent m_131182_() {
        return clickEvent;
    }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) {
        return new Style(rgb, bold, italic, underlined, strikethrough, obfuscated, clickEvent);
    }

    /** withColor(format) */
    public Style m_131140_(ChatFormatting format) {
        // A null or non-colour format keeps the colour here; Minecraft's withColor(format) sets it
        // to null.
        return format == null || format.m_126665_() == null ? this : m_178520_(format.m_126665_());
    }

    /** withUnderlined */
    public Style m_131162_(Boolean value) {
        return new Style(color, bold, italic, value, strikethrough, obfuscated, clickEvent);
    }

    /** withClickEvent */
    public Style m_131142_(ClickEvent event) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, event);
    }

    /** applyFormat */
    public Style m_131157_(ChatFormatting format) {
        return switch (format) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent);
            case RESET -> f_131099_;
            default -> m_131140_(format);
        };
    }

    /** applyTo: this style's set fields over the other's. */
    public Style m_131146_(Style other) {
        return new Style(color != null ? color : other.color, bold != null ? bold : other.bold, italic != null ? italic : other.italic,
                underlined != null ? underlined : other.underlined, strikethrough != null ? strikethrough : other.strikethrough,
                obfuscated != null ? obfuscated : other.obfuscated, clickEvent != null ? clickEvent : other.clickEvent);
    }
}
