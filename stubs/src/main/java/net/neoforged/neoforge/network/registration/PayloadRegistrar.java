// Stand-in for NeoForge: records, per payload type, its stream codec and its handler for each direction; not the real game.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** A registered payload type: its codec and the handler on each side (null = not accepted there). */
    public static final class Registration<T extends CustomPacketPayload> {
        public final CustomPacketPayload.Type<T> type;
        public final StreamCodec<? super RegistryFriendlyByteBuf, T> codec;
        public IPayloadHandler<T> clientHandler;
        public IPayloadHandler<T> serverHandler;

        Registration(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.type = type;
            this.codec = codec;
        }
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTERED = new HashMap<>();

    private final String version;

    /**
     * The version is only stored here; NeoForge compares it during connection negotiation.
     */
    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public static Registration<?> lookup(CustomPacketPayload.Type<?> type) {
        return REGISTERED.get(type);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        entry(type, codec).clientHandler = handler;
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        entry(type, codec).serverHandler = handler;
        return this;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> Registration<T> entry(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // Registering a type again keeps its first codec and sets one direction's handler;
        // NeoForge rejects duplicate registrations.
        return (Registration<T>) REGISTERED.computeIfAbsent(type, t -> new Registration<>(type, codec));
    }
}
