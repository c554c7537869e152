package net.minecraft.network;
// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: only the members this mod calls, plain behaviour.
// A real byte buffer (write then read gives the same values); item stacks travel as copies held by the buffer.

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;
    private final List<Object> objects = new ArrayList<>();

    private ByteBuffer put(int size) {
        if (writerIndex + size > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + size));
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writerIndex, size);
        writerIndex += size;
        return buffer;
    }

    private ByteBuffer take(int size) {
        if (readerIndex + size > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size + ") exceeds writerIndex(" + writerIndex + ")");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, size);
        readerIndex += size;
        return buffer;
    }

    public FriendlyByteBuf writeByte(int value) {
        put(1).put((byte) value);
        return this;
    }

    public byte readByte() {
        return take(1).get();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeLong(long value) {
        put(8).putLong(value);
        return this;
    }

    public long readLong() {
        return take(8).getLong();
    }

    public FriendlyByteBuf writeFloat(float value) {
        put(4).putFloat(value);
        return this;
    }

    public float readFloat() {
        return take(4).getFloat();
    }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) {
                return value;
            }
            if (shift >= 28) {
                throw new RuntimeException("VarInt too big");
            }
        }
    }

    /** writeUtf */
    public FriendlyByteBuf m_130070_(String text) {
        // No length limit here; Minecraft's writeUtf throws for text over 32767 characters.
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        m_130130_(utf.length);
        put(utf.length).put(utf);
        return this;
    }

    /** readUtf */
    public String m_130277_() {
        // Any length is read here; Minecraft's readUtf rejects text over 32767 characters.
        int length = m_130242_();
        byte[] utf = new byte[length];
        take(length).get(utf);
        return new String(utf, StandardCharsets.UTF_8);
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeEnum */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    private FriendlyByteBuf writeObject(Object value) {
        // An item travels as an index into this buffer's own object list, not as Minecraft's id,
        // count and tag bytes, so only this same buffer object can read it back.
        objects.add(value);
        return m_130130_(objects.size() - 1);
    }

    /** writeItem: a copy of the stack. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        return writeObject(stack.m_41777_());
    }

    /** readItem */
    public ItemStack m_130267_() {
        return ((ItemStack) objects.get(m_130242_())).m_41777_();
    }
}
