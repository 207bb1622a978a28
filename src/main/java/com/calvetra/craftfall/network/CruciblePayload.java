/*
 * Carries one action number under the craftfall:crucible_action id as a single VAR_INT.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A crucible action, identified by its number. */
public record CruciblePayload(int action) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CruciblePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "crucible_action"));

    /**
     * The codec passes the number through unchanged and applies no range check, so the meaning of
     * each value lies outside it; values 0 to 127 fit in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CruciblePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CruciblePayload::action,
            CruciblePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
