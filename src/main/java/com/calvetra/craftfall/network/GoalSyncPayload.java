/*
 * Carries the active goal's texts and progress numbers under the craftfall:goal_sync id, six
 * fields written and read in declaration order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The active goal: title, hint, progress {@code current}/{@code target} and {@code cleared}/{@code total}. */
public record GoalSyncPayload(String title, String hint, long current, long target, int cleared, int total) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<GoalSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "goal_sync"));

    /**
     * Progress values go as VAR_LONG so they can exceed the int range: 1,000,000 takes three
     * bytes, while any negative long takes ten. cleared and total use VAR_INT. The codec computes
     * no ratio, so a target of zero is passed through unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GoalSyncPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, GoalSyncPayload::title,
            ByteBufCodecs.STRING_UTF8, GoalSyncPayload::hint,
            ByteBufCodecs.VAR_LONG, GoalSyncPayload::current,
            ByteBufCodecs.VAR_LONG, GoalSyncPayload::target,
            ByteBufCodecs.VAR_INT, GoalSyncPayload::cleared,
            ByteBufCodecs.VAR_INT, GoalSyncPayload::total,
            GoalSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
