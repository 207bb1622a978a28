/*
 * Sends every known skill from server to client as six lists whose entries line up by position.
 * STREAM_CODEC writes ids, names, descriptions, cooldowns, binds and unlocked in that order and
 * reads them back in the same order, so both sides must keep this exact field order.
 */
package com.calvetra.craftfall.network;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client sync of every known skill, parallel lists by index.
 */
public record SkillSyncPayload(List<String> ids, List<String> names, List<String> descriptions, List<Integer> cooldowns, List<String> binds, List<String> unlocked)
        implements CustomPacketPayload {

    public static final Type<SkillSyncPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "skill_sync"));
    /**
     * A string list is written as a VarInt count, then each string as a VarInt byte length and
     * UTF-8 bytes; five of the six fields reuse it.
     */
    private static final StreamCodec<ByteBuf, List<String>> STRINGS = ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list());
    /**
     * Cooldowns go as VarInts, so values from 0 to 127 take one byte each and any negative value
     * takes five.
     */
    private static final StreamCodec<ByteBuf, List<Integer>> INTS = ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list());
    /**
     * Each list carries its own length prefix, so nothing here forces equal sizes; reading them
     * together by index relies on the sender building them in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillSyncPayload> STREAM_CODEC = StreamCodec.composite(
            STRINGS, SkillSyncPayload::ids,
            STRINGS, SkillSyncPayload::names,
            STRINGS, SkillSyncPayload::descriptions,
            INTS, SkillSyncPayload::cooldowns,
            STRINGS, SkillSyncPayload::binds,
            STRINGS, SkillSyncPayload::unlocked,
            SkillSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
