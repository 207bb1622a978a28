/*
 * Carries one category string under the craftfall:leaderboard_request id, the same type as the
 * category field of LeaderboardPayload.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request for a leaderboard category. */
public record LeaderboardRequestPayload(String category) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LeaderboardRequestPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "leaderboard_request"));

    /**
     * The string is sent as written, with no check against known categories; its length must stay
     * within STRING_UTF8's cap or encoding throws.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaderboardRequestPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LeaderboardRequestPayload::category,
            LeaderboardRequestPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
