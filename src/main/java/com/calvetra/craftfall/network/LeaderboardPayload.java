/*
 * Carries one leaderboard category with two parallel string lists of holder names and value texts
 * under the craftfall:leaderboard id.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A leaderboard category with holder names and value texts. */
public record LeaderboardPayload(String category, List<String> names, List<String> values) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LeaderboardPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "leaderboard"));

    /**
     * Values travel as strings rather than numbers, so any formatting is done before encoding. The
     * names and values lists are each length-prefixed on their own, so three names with two values
     * decode just as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LeaderboardPayload::category,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LeaderboardPayload::names,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LeaderboardPayload::values,
            LeaderboardPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
