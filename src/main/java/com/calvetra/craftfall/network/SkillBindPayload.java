/*
 * Binds a skill id to a slot: the slot is written first as a VarInt, then the id as a
 * length-prefixed UTF-8 string.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillBindPayload(int slot, String skillId) implements CustomPacketPayload {
    public static final Type<SkillBindPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "skill_bind"));

    /**
     * Decoding reads the same two fields in the same order, so slot 2 with id "ab" becomes the
     * bytes 2, 2, 'a', 'b'.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillBindPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SkillBindPayload::slot,
            ByteBufCodecs.STRING_UTF8, SkillBindPayload::skillId,
            SkillBindPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
