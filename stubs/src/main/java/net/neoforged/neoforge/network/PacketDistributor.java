// Stand-in for NeoForge: delivers payloads between server and local client through a real netty buffer; not the real game.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Launcher hooks: the client's local player, and the server-side player of that client. */
    public static Supplier<? extends Player> clientPlayer = () -> null;
    public static Supplier<? extends ServerPlayer> localServerPlayer = () -> null;
    /** Launcher hook: what the client of a player other than the local one is sent (that client is not run here). */
    public static BiConsumer<ServerPlayer, CustomPacketPayload> otherClient = (player, payload) -> {};
    /** Launcher hooks: where enqueueWork runs on each side (default: right away, single-threaded). */
    public static Executor clientExecutor = Runnable::run;
    public static Executor serverExecutor = Runnable::run;
    /** Registry access the buffers carry. */
    public static Supplier<RegistryAccess> registryAccess = () -> RegistryAccess.EMPTY;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        boolean local = player != null && player == localServerPlayer.get();
        Player receiver = local ? clientPlayer.get() : null;
        for (CustomPacketPayload p : Stream.concat(Stream.of(payload), Stream.of(payloads)).toList()) {
            Object copy = deliver(p, true, receiver, clientExecutor);
            if (!local && player != null) otherClient.accept(player, (CustomPacketPayload) copy);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerPlayer sender = localServerPlayer.get();
        deliver(payload, false, sender, serverExecutor);
        for (CustomPacketPayload p : payloads) deliver(p, false, sender, serverExecutor);
    }

    /** Host: a payload from the client of a player other than the local one (the launcher types it for that client). */
    public static void sendToServerAs(ServerPlayer sender, CustomPacketPayload payload) {
        deliver(payload, false, sender, serverExecutor);
    }

    /** Encodes and decodes the payload; hands the copy to the receiving side's handler when there is a receiver, and returns it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object deliver(CustomPacketPayload payload, boolean toClient, Player receiver, Executor executor) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.lookup(payload.type());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        IPayloadHandler handler = toClient ? reg.clientHandler : reg.serverHandler;
        if (handler == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent "
                    + (toClient ? "to the client" : "to the server"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess.get());
        try {
            reg.codec.encode(buf, payload);
            Object copy = reg.codec.decode(buf);
            if (receiver != null) handler.handle(copy, new Context(receiver, executor));
            return copy;
        } finally {
            buf.release();
        }
    }

    private record Context(Player player, Executor executor) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            executor.execute(() -> {
                try {
                    work.run();
                    done.complete(null);
                } catch (RuntimeException e) {
                    done.completeExceptionally(e);
                    throw e;
                }
            });
            return done;
        }
    }
}
