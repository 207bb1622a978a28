/*
 * Snapshots one party view as six fields: a member list, two booleans, a party name, an int bonus
 * and an invitedBy string.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PartyStatePayload(List<String> members, boolean leading, String partyName, int xpBonus,
                                boolean open, String invitedBy) implements CustomPacketPayload {
    public static final Type<PartyStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "party_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PartyStatePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), PartyStatePayload::members,
            ByteBufCodecs.BOOL, PartyStatePayload::leading,
            ByteBufCodecs.STRING_UTF8, PartyStatePayload::partyName,
            ByteBufCodecs.VAR_INT, PartyStatePayload::xpBonus,
            ByteBufCodecs.BOOL, PartyStatePayload::open,
            ByteBufCodecs.STRING_UTF8, PartyStatePayload::invitedBy,
            PartyStatePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
