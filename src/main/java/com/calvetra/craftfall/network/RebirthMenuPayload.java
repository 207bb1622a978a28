/*
 * Bundles the rebirth menu numbers: rebirth count and level as VarInts, prestige gain and cash as
 * VarLongs, written and read in that order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RebirthMenuPayload(
        int rebirthCount,
        int level,
        long prestigeGain,
        long cash
) implements CustomPacketPayload {
    public static final Type<RebirthMenuPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "rebirth_menu"));

    /**
     * VAR_LONG lets cash exceed the int range. A negative long such as -1 takes the full ten
     * bytes, while 1000 takes two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RebirthMenuPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RebirthMenuPayload::rebirthCount,
            ByteBufCodecs.VAR_INT, RebirthMenuPayload::level,
            ByteBufCodecs.VAR_LONG, RebirthMenuPayload::prestigeGain,
            ByteBufCodecs.VAR_LONG, RebirthMenuPayload::cash,
            RebirthMenuPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
