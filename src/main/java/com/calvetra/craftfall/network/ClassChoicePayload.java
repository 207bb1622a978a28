/*
 * Wraps a single class id string for the craftfall:class_choice channel; its codec writes the id
 * as a length-prefixed UTF-8 string and reads it back into a new record.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The id of the class the player chose. */
public record ClassChoicePayload(String classId) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClassChoicePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "class_choice"));

    /**
     * STRING_UTF8 caps the string length, so an id past that cap makes encoding throw rather than
     * truncate.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClassChoicePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ClassChoicePayload::classId,
            ClassChoicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
