package net.minecraft.nbt;
// Stand-in for Minecraft 1.20.1's NumericTag: one class for byte/short/int/long/float/double tags, keyed by type id.

import java.util.Objects;

public class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return type;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag t && t.type == type && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, value);
    }

    @Override
    public String toString() {
        // Shorts get no suffix here; Minecraft writes them with "s", as in 5s.
        return value + (type == TAG_BYTE ? "b" : type == TAG_LONG ? "L" : type == TAG_FLOAT ? "f" : type == TAG_DOUBLE ? "d" : "");
    }
}
