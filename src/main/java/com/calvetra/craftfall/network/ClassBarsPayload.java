/*
 * Carries five parallel lists of class-bar values in one packet under the craftfall:class_bars id.
 * STREAM_CODEC writes labels, fills, colours, armed and details in that order and rebuilds the
 * record from them in the same order, so reordering the fields on only one side would misread the
 * data.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Class bar data for the HUD: labels, fills, colours, armed flags and detail texts. */
public record ClassBarsPayload(List<String> labels, List<Float> fills, List<Integer> colours,
                                List<Boolean> armed, List<String> details) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClassBarsPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "class_bars"));

    /**
     * Each list carries its own length prefix, so nothing here keeps the five lists the same
     * length. Colours go as VAR_INT: a value with the top bit set, such as 0xFF000000, is negative
     * as an int and takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClassBarsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ClassBarsPayload::labels,
            ByteBufCodecs.FLOAT.apply(ByteBufCodecs.list()), ClassBarsPayload::fills,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), ClassBarsPayload::colours,
            ByteBufCodecs.BOOL.apply(ByteBufCodecs.list()), ClassBarsPayload::armed,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), ClassBarsPayload::details,
            ClassBarsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
