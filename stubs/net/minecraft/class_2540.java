// Stand-in for Minecraft 1.21.1 (the host game), not the real thing.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** PacketByteBuf: written to the end, read from the front. */
public class class_2540 {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] data = new byte[0];
    private int readIndex;

    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        out.writeBytes(bytes);
        return this;
    }

    /**
     * No maximum length is checked here, unlike Minecraft, which rejects strings over its default
     * limit.
     */
    public String method_19772() {
        int length = method_10816();
        String value = new String(data(), readIndex, length, StandardCharsets.UTF_8);
        readIndex += length;
        return value;
    }

    public class_2540 method_52964(boolean value) {
        out.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return data()[readIndex++] != 0;
    }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            out.write(value & 0x7F | 0x80);
            value >>>= 7;
        }
        out.write(value);
        return this;
    }

    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte current;
        // Keeps reading with no five-byte limit, whereas Minecraft throws when a var int runs
        // longer.
        do {
            current = data()[readIndex++];
            value |= (current & 0x7F) << shift;
            shift += 7;
        } while ((current & 0x80) != 0);
        return value;
    }

    private byte[] data() {
        if (data.length != out.size()) {
            data = out.toByteArray();
        }
        return data;
    }
}
