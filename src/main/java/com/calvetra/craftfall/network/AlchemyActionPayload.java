/*
 * Wraps an alchemy request as an integer action code plus two string arguments, written code
 * first, then a, then b. The record does not interpret the code or the strings.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Alchemy action code with two string arguments. */
public record AlchemyActionPayload(int action, String a, String b) implements CustomPacketPayload {

    public static final Type<AlchemyActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "alchemy_action"));

    /**
     * Both strings are always written, even for an action that uses one or none, so each needs a
     * value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlchemyActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AlchemyActionPayload::action,
            ByteBufCodecs.STRING_UTF8, AlchemyActionPayload::a,
            ByteBufCodecs.STRING_UTF8, AlchemyActionPayload::b,
            AlchemyActionPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
