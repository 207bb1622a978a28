package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The quest board as parallel lists, one entry per quest: title, reward line, progress, target
 * and flags (1 pinned, 2 claimed, 4 complete, difficulty from bit 3 up). {@code meta} is read by
 * position: seconds left, reroll cost, reroll used (1 or 0), player level.
 */
public record QuestSyncPayload(List<String> titles, List<String> rewards, List<Long> progress,
                               List<Long> targets, List<Integer> flags, List<Long> meta)
        implements CustomPacketPayload {

    public static final Type<QuestSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "quest_sync"));

    private static final StreamCodec<ByteBuf, List<String>> STRINGS =
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Long>> LONGS =
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list());
    private static final StreamCodec<ByteBuf, List<Integer>> INTS =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());

    /**
     * Each list carries its own count; readers pair them by position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestSyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, QuestSyncPayload::titles,
            STRINGS, QuestSyncPayload::rewards,
            LONGS, QuestSyncPayload::progress,
            LONGS, QuestSyncPayload::targets,
            INTS, QuestSyncPayload::flags,
            LONGS, QuestSyncPayload::meta,
            QuestSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
