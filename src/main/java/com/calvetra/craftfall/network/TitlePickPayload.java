/*
 * Asks the server to put on one title, named by the id string. The codec writes only that string,
 * as a VarInt byte length followed by UTF-8 bytes.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client→server: put this title on. */
public record TitlePickPayload(String id) implements CustomPacketPayload {

    public static final Type<TitlePickPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "title_pick"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TitlePickPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, TitlePickPayload::id,
            TitlePickPayload::new);

    /**
     * The id held in TYPE is what ties this record to its registered codec and handler on the
     * receiving side.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
