package net.minecraft.client.gui;
// Stand-in for Minecraft 1.20.1's Font: only the members this mod calls; every character is 6 px wide, lines 9 px high.

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** split: word-wraps the text to the width */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Breaks only at spaces, never inside an over-long word or at a newline, and drops the
        // styles, unlike Minecraft's splitter, which does break there and keeps them.
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            line.append(line.length() == 0 ? "" : " ").append(word);
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }

    /** wordWrapHeight */
    public int m_239133_(Component text, int width) {
        return m_92923_(text, width).size() * f_92710_;
    }
}
