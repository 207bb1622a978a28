// Stand-in for Minecraft: ByteBufCodecs, the basic stream codecs over a netty ByteBuf; not the real game.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        public void encode(ByteBuf buf, Boolean v) { buf.writeBoolean(v); }
    };

    StreamCodec<ByteBuf, Float> FLOAT = new StreamCodec<>() {
        public Float decode(ByteBuf buf) { return buf.readFloat(); }

        public void encode(ByteBuf buf, Float v) { buf.writeFloat(v); }
    };

    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(ByteBuf buf) { return readVarInt(buf); }

        public void encode(ByteBuf buf, Integer v) { writeVarInt(buf, v); }
    };

    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        public Long decode(ByteBuf buf) {
            long value = 0;
            int shift = 0;
            byte b;
            do {
                b = buf.readByte();
                value |= (long) (b & 0x7F) << shift;
                shift += 7;
                if (shift > 70) throw new RuntimeException("VarLong too big");
            } while ((b & 0x80) != 0);
            return value;
        }

        public void encode(ByteBuf buf, Long v) {
            long value = v;
            while ((value & ~0x7FL) != 0) {
                buf.writeByte((int) (value & 0x7F) | 0x80);
                value >>>= 7;
            }
            buf.writeByte((int) value);
        }
    };

    /**
     * Reads and writes strings of any length, where the game's STRING_UTF8 rejects strings longer
     * than 32767 characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        public String decode(ByteBuf buf) {
            int len = readVarInt(buf);
            String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
            buf.skipBytes(len);
            return s;
        }

        public void encode(ByteBuf buf, String v) {
            byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    /** A CompoundTag as binary NBT (the tag's own payload format). */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        public CompoundTag decode(ByteBuf buf) {
            try {
                return NbtIo.readPayload(new DataInputStream(new ByteBufInputStream(buf)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void encode(ByteBuf buf, CompoundTag tag) {
            try {
                tag.write(new DataOutputStream(new ByteBufOutputStream(buf)));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    };

    static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    /** Wraps an element codec into a list codec: a VarInt size, then each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            public List<V> decode(B buf) {
                int n = readVarInt(buf);
                List<V> out = new ArrayList<>(Math.min(n, 65536));
                for (int i = 0; i < n; i++) out.add(element.decode(buf));
                return out;
            }

            public void encode(B buf, List<V> list) {
                writeVarInt(buf, list.size());
                for (V v : list) element.encode(buf, v);
            }
        };
    }
}
