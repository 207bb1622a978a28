/*
 * Carries the mod's version string for a handshake, encoded as a single UTF-8 string.
 * VersionGate.check compares version strings by exact equality, so any difference in the text
 * counts as a mismatch there.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Version handshake: carries the mod version string.
 */
public record VersionPayload(String version) implements CustomPacketPayload {

    public static final Type<VersionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "version"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VersionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, VersionPayload::version,
            VersionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
