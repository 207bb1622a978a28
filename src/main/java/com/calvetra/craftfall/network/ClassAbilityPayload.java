/*
 * Reports how long the class ability input has been held, as one variable-length int of ticks.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** How many ticks the class ability input has been held. */
public record ClassAbilityPayload(int heldTicks) implements CustomPacketPayload {

    public static final Type<ClassAbilityPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "class_ability"));

    /**
     * Variable-length encoding takes one byte for holds up to 127 ticks and two bytes up to 16383,
     * while a negative count takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClassAbilityPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ClassAbilityPayload::heldTicks,
            ClassAbilityPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
