/*
 * Carries extra HUD state under the craftfall:hud_extra id: three lists for abilities, a dash
 * counter, a list of party names and a parry-zone flag. STREAM_CODEC handles these six fields,
 * writing and reading them in declaration order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Extra HUD data: ability cooldowns, dash state, party names and the parry-zone flag. */
public record HudExtraPayload(List<String> abilityNames, List<Integer> abilityRemaining, List<Integer> abilityMax,
                               int dashRemaining, List<String> partyNames, boolean parryZone) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<HudExtraPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "hud_extra"));

    /**
     * abilityNames, abilityRemaining and abilityMax are separate lists, each with its own length
     * prefix, so their lengths are not tied together here. The flag takes one byte, and an empty
     * partyNames list costs just its zero length byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HudExtraPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), HudExtraPayload::abilityNames,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), HudExtraPayload::abilityRemaining,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), HudExtraPayload::abilityMax,
            ByteBufCodecs.VAR_INT, HudExtraPayload::dashRemaining,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), HudExtraPayload::partyNames,
            ByteBufCodecs.BOOL, HudExtraPayload::parryZone,
            HudExtraPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
