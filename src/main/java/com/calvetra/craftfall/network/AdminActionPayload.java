/*
 * Bundles one admin request as an integer action code followed by target, field and value strings,
 * encoded in that fixed order under the craftfall:admin_action id.
 */
package com.calvetra.craftfall.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Admin command: an action code plus target, field and value strings. */
public record AdminActionPayload(int action, String target, String field, String value) implements CustomPacketPayload {

    /**
     * Action codes for the action field; the codec writes any int, so a value outside 0 to 3 still
     * decodes unchanged.
     */
    public static final int SET = 0, GIVE = 1, INSPECT = 2, LIST = 3;

    public static final Type<AdminActionPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("craftfall", "admin_action"));

    /**
     * All three strings are always written, so an argument an action does not use still takes its
     * slot on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AdminActionPayload::action,
            ByteBufCodecs.STRING_UTF8, AdminActionPayload::target,
            ByteBufCodecs.STRING_UTF8, AdminActionPayload::field,
            ByteBufCodecs.STRING_UTF8, AdminActionPayload::value,
            AdminActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
