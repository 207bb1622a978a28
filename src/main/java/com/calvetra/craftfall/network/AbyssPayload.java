/*
 * Carries one player's abyss status as six fields that a single composite codec writes and reads
 * in declaration order. The flag goes as a boolean, the three counters as variable-length ints,
 * the objective as a UTF-8 string and the best group time as a variable-length long.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Per-player abyss state: level, depth, objective and group timing. */
public record AbyssPayload(boolean inAbyss, int levelNumber, int depth, String objective, int groupTicks,
                           long groupBest) implements CustomPacketPayload {

    /**
     * The id craftfall:abyss names this payload, and both sides must agree on the namespace and
     * path.
     */
    public static final Type<AbyssPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "abyss"));

    /**
     * Field order here is the wire order, so reordering or inserting a codec changes the byte
     * layout that both ends must share.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AbyssPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, AbyssPayload::inAbyss,
            ByteBufCodecs.VAR_INT, AbyssPayload::levelNumber,
            ByteBufCodecs.VAR_INT, AbyssPayload::depth,
            ByteBufCodecs.STRING_UTF8, AbyssPayload::objective,
            ByteBufCodecs.VAR_INT, AbyssPayload::groupTicks,
            ByteBufCodecs.VAR_LONG, AbyssPayload::groupBest,
            AbyssPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
