/*
 * Carries a loadout view under the craftfall:loadout id: a title, two parallel lists of stat
 * labels and values, two parallel lists of icon ids and labels, and an index into the icon lists.
 * STREAM_CODEC writes these six fields in declaration order and rebuilds the record from them in
 * the same order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Loadout data: title, stat labels and values, icon ids and labels, and where the talisman icons start. */
public record LoadoutPayload(String title, List<String> statLabels, List<String> statValues,
                               List<String> iconIds, List<String> iconLabels,
                               int talismanStart) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<LoadoutPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "loadout"));

    /**
     * talismanStart is a plain VAR_INT with no check against the icon lists' size: with five icons
     * and talismanStart 3, the icons at positions 3 and 4 fall at or after that start.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LoadoutPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, LoadoutPayload::title,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LoadoutPayload::statLabels,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LoadoutPayload::statValues,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LoadoutPayload::iconIds,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), LoadoutPayload::iconLabels,
            ByteBufCodecs.VAR_INT, LoadoutPayload::talismanStart,
            LoadoutPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
