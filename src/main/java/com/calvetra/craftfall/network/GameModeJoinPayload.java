/*
 * Carries one mode id string under the craftfall:gamemode_join id, encoded as a single
 * length-prefixed UTF-8 string.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Request to join the game mode with {@code modeId}. */
public record GameModeJoinPayload(String modeId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GameModeJoinPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "gamemode_join"));

    /**
     * The decoder yields whatever string arrived; the codec does not check it against any list of
     * modes, and a string past STRING_UTF8's length cap makes encoding throw.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GameModeJoinPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GameModeJoinPayload::modeId,
            GameModeJoinPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
