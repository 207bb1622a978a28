/*
 * Carries one alchemy result item stack, using the optional item stack codec so that an empty
 * stack can be sent.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Alchemy result stack; may be empty. */
public record AlchemyResultPayload(ItemStack stack) implements CustomPacketPayload {

    public static final Type<AlchemyResultPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "alchemy_result"));

    /**
     * The optional codec writes an empty stack as a zero count, where the plain stack codec would
     * refuse it. Item data needs the registry access that RegistryFriendlyByteBuf provides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AlchemyResultPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, AlchemyResultPayload::stack,
            AlchemyResultPayload::new);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
