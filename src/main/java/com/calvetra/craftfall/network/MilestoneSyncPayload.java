/*
 * Bundles one selected string with two string lists. The composite codec writes them in
 * declaration order (selected, moves, paths) and decodes them back into a new record.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MilestoneSyncPayload(String selected, List<String> moves, List<String> paths)
        implements CustomPacketPayload {
    public static final Type<MilestoneSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "milestone_sync"));
    /**
     * Each list is prefixed by its VarInt size, so an empty list costs one byte. Every string,
     * including each list element, must be non-null to encode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MilestoneSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MilestoneSyncPayload::selected,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), MilestoneSyncPayload::moves,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), MilestoneSyncPayload::paths,
            MilestoneSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
