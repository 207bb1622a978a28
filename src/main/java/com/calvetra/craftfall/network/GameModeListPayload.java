/*
 * Carries the game-mode list as five parallel lists under the craftfall:gamemode_list id. Two
 * shared list codecs, one for strings and one for ints, are reused across all five fields, and
 * STREAM_CODEC writes ids, names, blurbs, counts and playable in that order.
 */
package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Game-mode list: ids, names, blurbs, counts and playable values. */
public record GameModeListPayload(List<String> ids, List<String> names, List<String> blurbs, List<Integer> counts,
                                   List<Integer> playable) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GameModeListPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "gamemode_list"));

    /**
     * Typed on plain ByteBuf, since strings and ints need no registry access; composite still
     * accepts these for a RegistryFriendlyByteBuf stream because that buffer is a ByteBuf.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());

    /**
     * Each list has its own length prefix, so lists of unequal length are carried through as sent
     * rather than rejected.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GameModeListPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, GameModeListPayload::ids,
            STRINGS, GameModeListPayload::names,
            STRINGS, GameModeListPayload::blurbs,
            INTS, GameModeListPayload::counts,
            INTS, GameModeListPayload::playable,
            GameModeListPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
