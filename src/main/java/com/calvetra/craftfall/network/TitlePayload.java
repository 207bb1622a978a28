/*
 * Mirrors the title catalog to the client as five per-title lists, ids, labels, colours, ends and
 * details, followed by one active string. Each list is written with its own VarInt size, and
 * STREAM_CODEC reads them back in the same order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server→client mirror of the titles catalog: parallel lists per title, plus the active one.
 */
public record TitlePayload(List<String> ids, List<String> labels, List<Integer> colours, List<Integer> ends,
        List<String> details, String active) implements CustomPacketPayload {

    public static final Type<TitlePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "titles"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TitlePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TitlePayload::ids,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TitlePayload::labels,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TitlePayload::colours,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), TitlePayload::ends,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), TitlePayload::details,
            ByteBufCodecs.STRING_UTF8, TitlePayload::active,
            TitlePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
