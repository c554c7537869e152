package net.minecraft.network.chat;
// Stand-in for Minecraft 1.20.1's Component: chat text (contents, style, siblings); getString() prints it with
// translations resolved. Only the members this mod calls.

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    /** getContents */
    ComponentContents m_214077_();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** The text as printed: contents then siblings. */
    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component sibling : m_7360_()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(m_214077_());
        copy.m_6270_(m_7383_());
        copy.m_7360_().addAll(m_7360_());
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    /** empty */
    static MutableComponent m_237119_() {
        // Literal empty text here; Minecraft's empty() uses the shared empty contents, not
        // LiteralContents.
        return m_237113_("");
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, null, new Object[0]));
    }

    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }
}
