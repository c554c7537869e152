package net.minecraft.network.chat;
// Stand-in for Minecraft 1.20.1's MutableComponent: only the members this mod calls, plain behaviour.

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

/**
 * Lacks Minecraft's equals, so equal components compare unequal.
 */
public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    /** append(component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(text) */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    /** withStyle(operator) */
    public MutableComponent m_130938_(UnaryOperator<Style> operator) {
        return m_6270_(operator.apply(style));
    }

    /** withStyle(style): the given style's set fields over this one's. */
    public MutableComponent m_130948_(Style other) {
        return m_6270_(other.m_131146_(style));
    }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting format) {
        return m_6270_(style.m_131157_(format));
    }

    @Override
    public String toString() {
        // Plain text here; Minecraft's toString shows contents, style and siblings instead.
        return getString();
    }
}
