package net.minecraft.nbt;
// Stand-in for Minecraft 1.20.1's IntArrayTag/LongArrayTag: one class holding an int[] or long[] (type id 11 or 12).

import java.util.Arrays;

public class ArrayTag implements Tag {
    final Object array;

    ArrayTag(Object array) {
        this.array = array;
    }

    @Override
    public byte m_7060_() {
        return array instanceof int[] ? TAG_INT_ARRAY : TAG_LONG_ARRAY;
    }

    @Override
    public Tag m_6426_() {
        return new ArrayTag(array instanceof int[] a ? a.clone() : ((long[]) array).clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag t && Arrays.deepEquals(new Object[] {array}, new Object[] {t.array});
    }

    @Override
    public int hashCode() {
        return array instanceof int[] a ? Arrays.hashCode(a) : Arrays.hashCode((long[]) array);
    }

    @Override
    public String toString() {
        // Joins elements with ", " and gives longs no L suffix, unlike Minecraft's "[I;1,2]" and
        // "[L;1L,2L]".
        return array instanceof int[] a ? "[I;" + Arrays.toString(a).substring(1) : "[L;" + Arrays.toString((long[]) array).substring(1);
    }
}
