/*
 * An empty signal payload identified only by its TYPE id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenOreCompassPayload() implements CustomPacketPayload {
    /**
     * The id path must be unique within the craftfall namespace, since the id alone selects which
     * codec decodes the body.
     */
    public static final Type<OpenOreCompassPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "open_ore_compass"));
    /**
     * No bytes follow the id, and decoding returns the one instance held here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenOreCompassPayload> STREAM_CODEC =
            StreamCodec.unit(new OpenOreCompassPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
