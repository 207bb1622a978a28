/*
 * Wraps one int level in a payload whose body is that int as a single VarInt.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ParticlePrefPayload(int level) implements CustomPacketPayload {
    public static final Type<ParticlePrefPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "particle_pref"));
    /**
     * No bounds are applied here, so any int round-trips; for example, level 2 encodes as the
     * single byte 0x02. Whoever reads the value decides which levels it accepts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ParticlePrefPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ParticlePrefPayload::level,
            ParticlePrefPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
