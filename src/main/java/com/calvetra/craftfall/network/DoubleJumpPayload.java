/*
 * Signals a double jump with an empty record, so the packet body is zero bytes and only the
 * craftfall:double_jump id tells it apart.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Double-jump request; carries no data. */
public record DoubleJumpPayload() implements CustomPacketPayload {

    public static final Type<DoubleJumpPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "double_jump"));

    /**
     * unit writes nothing and always decodes to this one instance; encoding checks that the value
     * equals it, which any DoubleJumpPayload does since the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DoubleJumpPayload> STREAM_CODEC =
            StreamCodec.unit(new DoubleJumpPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
