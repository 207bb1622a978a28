/*
 * Sends the wardrobe contents to the client as an item id list and a count list paired by
 * position, then three ints: slot size, active entry and cooldown. STREAM_CODEC writes and reads
 * them in exactly that order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server→client: the wardrobe as item ids + counts, the slot size, the active entry and its cooldown. */
public record WardrobeViewPayload(List<String> ids, List<Integer> counts, int slotSize, int active, int cooldown)
        implements CustomPacketPayload {

    public static final Type<WardrobeViewPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "wardrobe_view"));
    /**
     * Counts are VarInts, so a count of 64 takes 1 byte. The two lists carry separate length
     * prefixes, so keeping them the same size depends on the sender.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobeViewPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), WardrobeViewPayload::ids,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), WardrobeViewPayload::counts,
            ByteBufCodecs.VAR_INT, WardrobeViewPayload::slotSize,
            ByteBufCodecs.VAR_INT, WardrobeViewPayload::active,
            ByteBufCodecs.VAR_INT, WardrobeViewPayload::cooldown,
            WardrobeViewPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
