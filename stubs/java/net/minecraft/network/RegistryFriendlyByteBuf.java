// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** A byte buffer: written by the sender's codec, read by the receiver's. */
public class RegistryFriendlyByteBuf {
    /**
     * Minecraft's buffer wraps one Netty ByteBuf for both reading and writing; this stub writes to
     * its own stream and reads only from the array it was built with.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final byte[] in;
    private int read;

    public RegistryFriendlyByteBuf(byte[] received) { in = received; }
    public byte[] written() { return out.toByteArray(); }
    public int readableBytes() { return in.length - read; }

    private int readByte() {
        if (read >= in.length) throw new IndexOutOfBoundsException("Payload ended early");
        return in[read++];
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) { out.write(value & 0x7F | 0x80); value >>>= 7; }
        out.write(value);
    }
    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }
    public void writeLong(long value) { for (int i = 56; i >= 0; i -= 8) out.write((int) (value >>> i)); }
    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) value = value << 8 | (readByte() & 0xFF);
        return value;
    }
    public void writeBoolean(boolean value) { out.write(value ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }
    public void writeUUID(UUID id) { writeLong(id.getMostSignificantBits()); writeLong(id.getLeastSignificantBits()); }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
    public void writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " > " + maxLength);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        out.writeBytes(bytes);
    }
    public String readUtf(int maxLength) {
        int length = readVarInt();
        // Minecraft throws Netty's DecoderException for a truncated or oversized string; this stub
        // throws IndexOutOfBoundsException or IllegalArgumentException instead.
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("String longer than the payload");
        String text = new String(in, read, length, StandardCharsets.UTF_8);
        read += length;
        if (text.length() > maxLength) throw new IllegalArgumentException("String too long: " + text.length() + " > " + maxLength);
        return text;
    }
    public void writeEnum(Enum<?> value) { writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }
    public void writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }
    public void writeIdentifier(Identifier id) { writeUtf(id.toString(), 32767); }
    public Identifier readIdentifier() { return Identifier.parse(readUtf(32767)); }
}
