/*
 * Returns admin information as two string lists and a result string, each list written as a count
 * followed by its strings, in the order the composite codec lists them.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Admin info: player list, info lines and a result string. */
public record AdminInfoPayload(List<String> players, List<String> lines, String result)
        implements CustomPacketPayload {

    public static final Type<AdminInfoPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "admin_info"));

    /**
     * players and lines are separate lists with their own length prefixes, so their sizes need not
     * match, and an empty list costs only its zero count.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminInfoPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AdminInfoPayload::players,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AdminInfoPayload::lines,
            ByteBufCodecs.STRING_UTF8, AdminInfoPayload::result,
            AdminInfoPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
