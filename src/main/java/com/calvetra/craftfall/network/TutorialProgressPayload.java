/*
 * Reports one tutorial event from client to server as a single VarInt kind. The four constants
 * name the values that kind takes.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client→server: tutorial progress from player input. {@code kind}: 0 = zoomed in, 1 = zoomed out, 2 = crafting opened, 3 = tab seen.
 */
public record TutorialProgressPayload(int kind) implements CustomPacketPayload {

    /**
     * Values 0 to 3 each fit in one VarInt byte. The codec itself accepts any int, so a kind
     * outside these four still decodes.
     */
    public static final int ZOOM_IN = 0;
    public static final int ZOOM_OUT = 1;
    public static final int CRAFTING_OPENED = 2;
    public static final int TAB_SEEN = 3;

    public static final Type<TutorialProgressPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "tutorial_progress"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TutorialProgressPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TutorialProgressPayload::kind,
            TutorialProgressPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
