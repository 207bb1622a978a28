/*
 * Carries one dialogue line under the craftfall:dialogue id, encoding speaker id, entity id, text
 * and hold ticks in that fixed order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A dialogue line: speaker, entity id, text and how many ticks to hold it. */
public record DialoguePayload(String speakerId, int entityId, String text, int holdTicks) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<DialoguePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "dialogue"));

    /**
     * The two strings and two ints alternate on the wire exactly as listed here and are handed to
     * the constructor in the same order; a hold of 100 ticks takes one byte, 200 takes two.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DialoguePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DialoguePayload::speakerId,
            ByteBufCodecs.VAR_INT, DialoguePayload::entityId,
            ByteBufCodecs.STRING_UTF8, DialoguePayload::text,
            ByteBufCodecs.VAR_INT, DialoguePayload::holdTicks,
            DialoguePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
