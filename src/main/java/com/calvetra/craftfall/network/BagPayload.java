/*
 * Ships the whole bag as a list of item stacks, a list of integer states, then two single ints.
 * Each list has its own length prefix, so the codec keeps their sizes independent, and the pairing
 * of each state with its item holds only if the sender builds the lists that way.
 */
package com.calvetra.craftfall.network;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Bag contents as full item stacks. {@code states} parallels {@code items}; {@code accessoriesUsed}
 * and {@code held} are sent alongside.
 */
public record BagPayload(List<ItemStack> items, List<Integer> states, int accessoriesUsed, int held)
        implements CustomPacketPayload {

    public static final Type<BagPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "bag"));

    /**
     * Items use the optional codec, so empty slots travel as empty stacks and later entries keep
     * their indices; this needs the registry-aware buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BagPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), BagPayload::items,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), BagPayload::states,
            ByteBufCodecs.VAR_INT, BagPayload::accessoriesUsed,
            ByteBufCodecs.VAR_INT, BagPayload::held,
            BagPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
