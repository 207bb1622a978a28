package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to cast the ability in {@code slot}. The ability keys are switched off
 * (AbilityKeys.ENABLED), so nothing sends it at the moment.
 */
public record AbilityCastPayload(int slot) implements CustomPacketPayload {
    public static final Type<AbilityCastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "ability_cast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityCastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AbilityCastPayload::slot,
            AbilityCastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
