/*
 * Sends one player's skill-tree state to the client: a 64-bit seed, a list of owned node numbers
 * and a shard count, encoded in that order.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client sync of a player's skill tree: the run seed, which nodes are owned, and shard balance.
 */
public record SkillTreePayload(long seed, List<Integer> owned, long shards) implements CustomPacketPayload {

    public static final Type<SkillTreePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "skill_tree"));
    /**
     * VAR_LONG packs 7 bits per byte, so a shard count of 300 fits in 2 bytes. A seed with its top
     * bit set, meaning any negative long, always takes the full 10.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillTreePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, SkillTreePayload::seed,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), SkillTreePayload::owned,
            ByteBufCodecs.VAR_LONG, SkillTreePayload::shards,
            SkillTreePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
