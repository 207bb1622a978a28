/*
 * Wraps one slot number as a payload whose body is a single VarInt.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SkillCastPayload(int slot) implements CustomPacketPayload {
    public static final Type<SkillCastPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "skill_cast"));

    /**
     * Has the same shape as the other single-slot payloads, so only the skill_cast id keeps the
     * receiver from decoding it as one of them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillCastPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, SkillCastPayload::slot,
            SkillCastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
