/*
 * Sends a full list of boss bars plus three display flags. The nested codec encodes each bar as
 * name, current, max and colour. The outer codec writes the bar count, every bar in order, then
 * the flags.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Snapshot of boss bars plus display flags. */
public record BossBarPayload(List<Bar> bars, boolean hideEventBar, boolean bossMusic,
                             boolean biomeActive) implements CustomPacketPayload {

    /** One bar: name, current and max value, and a colour as an int. */
    public record Bar(String name, float current, float max, int colour) { }

    public static final Type<BossBarPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "boss_bars"));

    /**
     * Private because only the outer codec uses it. Colour travels as a variable-length int, so a
     * colour with the top bit set is negative as an int and takes five bytes.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Bar> BAR_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, Bar::name,
            ByteBufCodecs.FLOAT, Bar::current,
            ByteBufCodecs.FLOAT, Bar::max,
            ByteBufCodecs.VAR_INT, Bar::colour,
            Bar::new);

    /**
     * An empty bar list encodes as just a zero count, so the three flags are still sent when there
     * are no bars.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BossBarPayload> STREAM_CODEC = StreamCodec.composite(
            BAR_CODEC.apply(ByteBufCodecs.list()), BossBarPayload::bars,
            ByteBufCodecs.BOOL, BossBarPayload::hideEventBar,
            ByteBufCodecs.BOOL, BossBarPayload::bossMusic,
            ByteBufCodecs.BOOL, BossBarPayload::biomeActive,
            BossBarPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
