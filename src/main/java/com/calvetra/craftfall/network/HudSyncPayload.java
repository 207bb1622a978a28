/*
 * Carries the HUD's core numbers under the craftfall:hud_sync id as six fields in declaration
 * order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** HUD numbers: cash, level, XP, health overflow and shards. */
public record HudSyncPayload(long cash, int level, long xp, long xpNeeded, float healthOverflow, long shards) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<HudSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "hud_sync"));

    /**
     * Cash, XP and shards use VAR_LONG and level uses VAR_INT, so small values stay short: cash of
     * 50 takes one byte and 5,000 takes two; healthOverflow is four raw float bytes. xp and
     * xpNeeded travel separately and no ratio is formed here, so an xpNeeded of zero arrives as
     * zero.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, HudSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, HudSyncPayload::cash,
            ByteBufCodecs.VAR_INT, HudSyncPayload::level,
            ByteBufCodecs.VAR_LONG, HudSyncPayload::xp,
            ByteBufCodecs.VAR_LONG, HudSyncPayload::xpNeeded,
            ByteBufCodecs.FLOAT, HudSyncPayload::healthOverflow,
            ByteBufCodecs.VAR_LONG, HudSyncPayload::shards,
            HudSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
