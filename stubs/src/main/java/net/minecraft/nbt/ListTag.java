package net.minecraft.nbt;
// Stand-in for Minecraft 1.20.1's ListTag: a list of tags; only the members this mod calls.

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    /**
     * Any tag type is accepted, so a list may mix types; Minecraft's ListTag throws
     * UnsupportedOperationException when a tag's type differs from the list's.
     */
    private final List<Tag> list = new ArrayList<>();

    /** getCompound: the compound at index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getString: the string at index, or "". */
    public String m_128778_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag s ? s.m_7916_() : "";
    }

    @Override
    public byte m_7060_() {
        return TAG_LIST;
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) {
            copy.list.add(tag.m_6426_());
        }
        return copy;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }
}
