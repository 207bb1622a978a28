// Stand-in for NeoForge: a payload handler as registered with the PayloadRegistrar; not the real game.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
