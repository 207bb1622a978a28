package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Snapshot of the player's cheat state. Cheats are listed by id, with parallel progress / needed /
 * flags lists:
 * <ul>
 *   <li>{@code flags} bit {@link #FLAG_UNLOCKED} = unlocked;</li>
 *   <li>{@code flags} bit {@link #FLAG_ENABLED} = enabled.</li>
 * </ul>
 * {@code rushAvailable} and {@code rushChosen} list the available and chosen rush ids.
 */
public record CheatSyncPayload(List<String> ids, List<Integer> progress, List<Integer> needed,
                               List<Integer> flags, List<String> rushAvailable, List<String> rushChosen)
        implements CustomPacketPayload {

    public static final Type<CheatSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "cheat_sync"));

    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());

    /**
     * Each list is written in this order with its own count, so nothing ties progress, needed and
     * flags to the length of ids. Readers pair them by position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CheatSyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, CheatSyncPayload::ids,
            INTS, CheatSyncPayload::progress,
            INTS, CheatSyncPayload::needed,
            INTS, CheatSyncPayload::flags,
            STRINGS, CheatSyncPayload::rushAvailable,
            STRINGS, CheatSyncPayload::rushChosen,
            CheatSyncPayload::new);

    /**
     * These are bit masks in one int per cheat: 0 locked, 1 unlocked, 3 unlocked and enabled. Test
     * with (flags & FLAG_ENABLED) != 0. They are wire values, so keep them stable.
     */
    public static final int FLAG_UNLOCKED = 1;
    public static final int FLAG_ENABLED = 2;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
