/*
 * Carries a snapshot of material counts as two lists meant to pair by index, ids then counts. The
 * composite codec writes the lists in that order and rebuilds the record from them. The TYPE id
 * tags the bytes so the matching codec decodes them.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Material inventory sync: parallel lists of material ids and their counts. */
public record MaterialSyncPayload(List<String> ids, List<Long> counts) implements CustomPacketPayload {
    public static final Type<MaterialSyncPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "material_sync"));
    /**
     * Each list is written as a VarInt length followed by its elements, and the two lengths are
     * independent. Counts use VarLong, so a small non-negative count takes one byte while any
     * negative count takes ten.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MaterialSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), MaterialSyncPayload::ids,
            ByteBufCodecs.VAR_LONG.apply(ByteBufCodecs.list()), MaterialSyncPayload::counts,
            MaterialSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
