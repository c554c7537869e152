package net.minecraft.util;
// Stand-in for Minecraft 1.20.1's FormattedCharSequence: a piece of text ready to draw; here it just holds its text.

public interface FormattedCharSequence {
    /** The plain text of this sequence. */
    String text();
}
