/*
 * Tells the client the tutorial's step and reveal value as two VarInts, step first, and rebuilds
 * the record in that order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server→client: the tutorial's current step and reveal value. */
public record TutorialStatePayload(int step, int reveal) implements CustomPacketPayload {

    public static final Type<TutorialStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "tutorial_state"));
    /**
     * No range is enforced on either field. A value from 0 to 127 takes 1 byte, while a negative
     * value still decodes but takes 5.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TutorialStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TutorialStatePayload::step,
            ByteBufCodecs.VAR_INT, TutorialStatePayload::reveal,
            TutorialStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
