/*
 * Sends progress entries as two string lists and one integer list, plus a firstTime flag, all
 * encoded in declaration order. Each of the three lists is counted on its own, so keeping them the
 * same length is left to the code that builds the payload.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProgressPayload(List<String> names, List<String> needs, List<Integer> unlocked, boolean firstTime) implements CustomPacketPayload {
    public static final Type<ProgressPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "progress"));

    /**
     * Example: names ["a","b"] encodes as count 2, then 1 and 'a', then 1 and 'b', five bytes in
     * all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ProgressPayload::names,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ProgressPayload::needs,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), ProgressPayload::unlocked,
            ByteBufCodecs.BOOL, ProgressPayload::firstTime,
            ProgressPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
