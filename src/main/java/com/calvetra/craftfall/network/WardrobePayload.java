/*
 * Sends one wardrobe slot action from client to server: a slot index and a flag saying whether to
 * store into that slot.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client→server: a wardrobe slot action, with whether to store into it. */
public record WardrobePayload(int slot, boolean store) implements CustomPacketPayload {

    public static final Type<WardrobePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "wardrobe"));
    /**
     * slot goes as a VarInt and store as a single byte, so slot 5 with store set costs 2 bytes. No
     * bound on slot is checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WardrobePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, WardrobePayload::slot,
            ByteBufCodecs.BOOL, WardrobePayload::store,
            WardrobePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
