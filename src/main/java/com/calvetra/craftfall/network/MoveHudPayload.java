/*
 * Holds a mode string and three ints, which the composite codec writes in declaration order and
 * reads back into a new record.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MoveHudPayload(String mode, int blessing, int holdTicks, int flutterTicks)
        implements CustomPacketPayload {
    public static final Type<MoveHudPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("craftfall", "move_hud"));

    /**
     * The three ints go as VarInts, so values 0 to 127 take one byte; for example, holdTicks 20
     * encodes as 0x14. Any negative value takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveHudPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, MoveHudPayload::mode,
            ByteBufCodecs.VAR_INT, MoveHudPayload::blessing,
            ByteBufCodecs.VAR_INT, MoveHudPayload::holdTicks,
            ByteBufCodecs.VAR_INT, MoveHudPayload::flutterTicks,
            MoveHudPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
