/*
 * Names a skill to buy by its string id, carried as a single UTF-8 string in the payload body.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillBuyPayload(String skillId) implements CustomPacketPayload {
    public static final Type<SkillBuyPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "skill_buy"));

    /**
     * The string is written as its UTF-8 byte length followed by the bytes, so a non-ASCII id
     * costs more bytes than it has characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillBuyPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SkillBuyPayload::skillId,
            SkillBuyPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
