/*
 * Asks for an action on one bag slot, sent as three variable-length ints: the slot index, a count
 * and an action code matching TAKE, EQUIP or DELETE. Nothing here bounds the index or count, so
 * negative or out-of-range values decode as given.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Action on a bag slot: take, equip or delete. */
public record BagActionPayload(int index, int count, int action) implements CustomPacketPayload {

    /**
     * Action codes for the action field; values this small take one byte each as variable-length
     * ints.
     */
    public static final int TAKE = 0;
    public static final int EQUIP = 1;
    public static final int DELETE = 2;

    public static final Type<BagActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "bag_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BagActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BagActionPayload::index,
            ByteBufCodecs.VAR_INT, BagActionPayload::count,
            ByteBufCodecs.VAR_INT, BagActionPayload::action,
            BagActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
