/*
 * Describes one time-stop zone to the client: an int id, the dimension as text, a list of floats
 * for its shape, a tick duration and a list of frozen ids. STREAM_CODEC writes these in that order
 * and reads them back the same way.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client: a time-stop zone — its id, dimension, geometry, duration in ticks and the frozen ids.
 */
public record TimeStopPayload(int id, String dim, List<Float> geometry, int ticks, List<Integer> frozen) implements CustomPacketPayload {

    public static final Type<TimeStopPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "time_stop"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TimeStopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TimeStopPayload::id,
            ByteBufCodecs.STRING_UTF8, TimeStopPayload::dim,
            ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()), TimeStopPayload::geometry,
            ByteBufCodecs.VAR_INT, TimeStopPayload::ticks,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TimeStopPayload::frozen,
            TimeStopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
