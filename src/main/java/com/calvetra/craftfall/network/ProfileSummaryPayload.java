/*
 * Describes a set of profile slots together with session metadata and the current identity. Each
 * nested record has its own composite codec, and the outer codec chains them: a counted list of
 * slots, then one meta block, then one ident block. Decoding reads them back in exactly that
 * order, so a field added to any nested record changes the layout of the whole payload.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfileSummaryPayload(
        List<Slot> slots,
        Meta meta,
        Ident ident
) implements CustomPacketPayload {
    /**
     * All four fields are written whatever the used flag holds, so an unused slot still costs its
     * string and two VarInts.
     */
    public record Slot(
            String className,
            int level,
            int rebirth,
            boolean used
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Slot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Slot::className,
                ByteBufCodecs.VAR_INT, Slot::level,
                ByteBufCodecs.VAR_INT, Slot::rebirth,
                ByteBufCodecs.BOOL, Slot::used,
                Slot::new);
    }

    /**
     * Booleans take one byte each and each VarInt takes one to five bytes, so this block is four
     * to twelve bytes.
     */
    public record Meta(
            int active,
            int cooldownSeconds,
            boolean operator,
            boolean rebirthed
    ) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Meta> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Meta::active,
                ByteBufCodecs.VAR_INT, Meta::cooldownSeconds,
                ByteBufCodecs.BOOL, Meta::operator,
                ByteBufCodecs.BOOL, Meta::rebirthed,
                Meta::new);
    }

    public record Ident(
            String classId,
            String pathwayId,
            int classTokens
    ) {
        /**
         * Strings are written as a VarInt byte length followed by UTF-8 bytes, so an empty classId
         * costs one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Ident> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, Ident::classId,
                ByteBufCodecs.STRING_UTF8, Ident::pathwayId,
                ByteBufCodecs.VAR_INT, Ident::classTokens,
                Ident::new);
    }

    public static final Type<ProfileSummaryPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "profile_summary"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ProfileSummaryPayload> STREAM_CODEC = StreamCodec.composite(
            Slot.STREAM_CODEC.apply(ByteBufCodecs.list()), ProfileSummaryPayload::slots,
            Meta.STREAM_CODEC, ProfileSummaryPayload::meta,
            Ident.STREAM_CODEC, ProfileSummaryPayload::ident,
            ProfileSummaryPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
