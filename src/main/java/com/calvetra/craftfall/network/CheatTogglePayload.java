/*
 * Asks to switch one cheat on or off, sending the cheat id, a biome string and the boolean, in
 * that wire order.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Toggles a cheat on or off, with a biome string alongside. */
public record CheatTogglePayload(String cheatId, String biome, boolean on) implements CustomPacketPayload {

    public static final Type<CheatTogglePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "cheat_toggle"));

    /**
     * Both strings always go on the wire before the flag, so each needs a value even when the
     * biome is not relevant.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CheatTogglePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CheatTogglePayload::cheatId,
            ByteBufCodecs.STRING_UTF8, CheatTogglePayload::biome,
            ByteBufCodecs.BOOL, CheatTogglePayload::on,
            CheatTogglePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
