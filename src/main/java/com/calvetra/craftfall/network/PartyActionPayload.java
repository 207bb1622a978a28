/*
 * Encodes a party command as an int verb plus one string, so every action shares one payload shape
 * and the verb selects the meaning.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Party action. {@code verb} is one of the constants below, {@code name} is its string argument.
 */
public record PartyActionPayload(int verb, String name) implements CustomPacketPayload {
    /**
     * Verb codes run from 0 to 10, and each fits in one VarInt byte. The codec accepts any int, so
     * renumbering a constant changes what an already-encoded verb means.
     */
    public static final int INVITE = 0, ACCEPT = 1, DENY = 2, LEAVE = 3, DISBAND = 4,
            KICK = 5, SET_OPEN = 6, SET_CLOSED = 7, RENAME = 8, LIST = 9, JOIN = 10;

    public static final Type<PartyActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "party_action"));
    /**
     * For example, KICK with a name writes 0x05, followed by the name's VarInt length and UTF-8
     * bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, PartyActionPayload::verb,
            ByteBufCodecs.STRING_UTF8, PartyActionPayload::name,
            PartyActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
