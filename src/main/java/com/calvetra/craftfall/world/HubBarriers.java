package com.calvetra.craftfall.world;

import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Hub progression barriers.
 *
 * <p>The Lab, the Sanctum and the Stronghold sit behind visible bars. The bars
 * are <em>drawn per player</em>: while you cannot open one it is real blocks as
 * far as your client believes, and air is sent once it counts as open.
 *
 * <p>The server's world is never changed; {@link #hold} pushes back players
 * who have not earned passage.
 */
public class HubBarriers {

    /**
     * For line barriers, vertical means the bars run along z at a fixed x.
     */
    public record Barrier(String name, int x, int z, boolean vertical, Kind kind) { }

    /**
     * Hall floor height. Bars occupy the three blocks above it, 65 to 67.
     */
    private static final int TOP = 64;
    /** Half-width of the ring of bars around a room barrier. */
    private static final int RING = 2;

    public enum Kind { LAB, SANCTUM, STRONGHOLD }

    /**
     * The Sanctum sits beside the Lab; the Stronghold sits on the Vault's position.
     */
    public static Barrier[] all() {
        // Positions are recomputed from the room centres on every call, so moving a room moves its
        // barrier.
        int labX = HubRooms.centreX(HubRooms.LAB);
        int vaultX = HubRooms.centreX(HubRooms.VAULT);
        return new Barrier[] {
            new Barrier("The Lab", 14, 20, true, Kind.LAB),
            new Barrier("The Sanctum", labX + 6, 20, true, Kind.SANCTUM),
            new Barrier("The Riven Stronghold", vaultX, -20, true, Kind.STRONGHOLD)
        };
    }

    /** True for the barriers that enclose a room in a ring. */
    private static boolean isRing(Barrier b) {
        return b.kind() != Kind.LAB;
    }

    /** The blocks a barrier occupies: a line across the corridor for the Lab, a ring around the room otherwise. */
    private static java.util.List<BlockPos> positionsOf(Barrier b) {
        java.util.List<BlockPos> out = new java.util.ArrayList<>();
        if (isRing(b)) {
            // A 5x5 square with its 3x3 interior skipped leaves 16 columns. At three heights that
            // is 48 bars.
            for (int dx = -RING; dx <= RING; dx++) {
                for (int dz = -RING; dz <= RING; dz++) {
                    // Only the shell: the interior is the room, and it must stay open.
                    if (Math.abs(dx) != RING && Math.abs(dz) != RING) continue;
                    for (int h = 1; h <= 3; h++) out.add(new BlockPos(b.x() + dx, TOP + h, b.z() + dz));
                }
            }
            return out;
        }
        // Three columns wide and three high, 9 bars in all, centred on (x, z).
        for (int d = -1; d <= 1; d++) {
            for (int h = 1; h <= 3; h++) {
                out.add(b.vertical() ? new BlockPos(b.x(), TOP + h, b.z() + d)
                    : new BlockPos(b.x() + d, TOP + h, b.z()));
            }
        }
        return out;
    }

    /**
     * May {@code player} open passage through this barrier?
     */
    public static boolean open(ServerPlayer player, Barrier b) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        return switch (b.kind()) {
            // Level 80 itself opens the Lab.
            case LAB -> data.getLevel() >= 80;
            case SANCTUM -> RebirthService.blockedReason(player) == null;
            // Either mark in the first-kills set keeps the Stronghold open.
            case STRONGHOLD -> data.getFirstKills().contains(SIGIL_MARK)
                || data.getFirstKills().contains(CLEARED_MARK);
        };
    }

    public static final String CLEARED_MARK = "stronghold_cleared";

    /** What a held barrier is waiting for, in one line. */
    public static String requirement(ServerPlayer player, Barrier b) {
        return switch (b.kind()) {
            case LAB -> "Level 80";
            case SANCTUM -> {
                String why = RebirthService.blockedReason(player);
                // "Open" covers a reason that has already cleared by the time this is asked.
                yield why == null ? "Open" : why;
            }
            case STRONGHOLD -> "Bring the Riven Sigil";
        };
    }

    /** Recorded once the sigil has been handed in at the Stronghold. */
    public static final String SIGIL_MARK = "stronghold_gate_open";

    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        net.minecraft.server.MinecraftServer server = event.getServer();
        ServerLevel hub = server.getLevel(CFWorld.HUB);
        if (hub == null || hub.players().isEmpty()) return;
        // Bars are redrawn once every 20 ticks; holding and the sigil are checked every tick.
        boolean slow = server.getTickCount() % 20 == 0;
        // Iterates a snapshot, so changes to the hub's player list during the loop do not disturb
        // it.
        for (ServerPlayer p : java.util.List.copyOf(hub.players())) {
            for (Barrier b : all()) {
                boolean open = open(p, b);
                if (slow) show(p, b, open);
                if (!open) hold(p, b);
                // The sigil is taken only while the Stronghold is still shut for this player.
                if (b.kind() == Kind.STRONGHOLD && !open) offerSigil(hub, p, b);
                if (open) firstSight(hub, p, b);
            }
        }
    }

    private void firstSight(ServerLevel hub, ServerPlayer player,
                            Barrier b) {
        // Keyed by kind, not position, so it survives the barrier moving.
        String key = "craftfall_seen_" + b.kind().name().toLowerCase(java.util.Locale.ROOT);
        net.minecraft.nbt.CompoundTag data = player.getPersistentData();
        // The flag is stored in the player's persistent data before the effects play, so the title
        // shows once per barrier kind per player.
        if (data.getBoolean(key)) return;
        data.putBoolean(key, true);

        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
            Component.literal(b.name()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
        player.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
            Component.literal("The way is open.").withStyle(ChatFormatting.GRAY)));
        hub.playSound(null, new BlockPos(b.x(), TOP + 1, b.z()),
            net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
            net.minecraft.sounds.SoundSource.BLOCKS, 1.2F, 0.6F);
        hub.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
            b.x() + 0.5, TOP + 2.0, b.z() + 0.5, 60, 1.5, 1.5, 1.5, 0.05);
    }

    // ---- drawing ------------------------------------------------------------------

    private void show(ServerPlayer player, Barrier b, boolean open) {
        java.util.List<BlockPos> parts = positionsOf(b);
        Set<BlockPos> set = new HashSet<>(parts);
        for (BlockPos pos : parts) {
            BlockState state = open
                ? Blocks.AIR.defaultBlockState()
                : connected(CFBlocks.SEALED_BARS.get().defaultBlockState(), pos, set);
            // Only this player's client sees the change. The once-a-second redraw restores it if
            // the client's view is reset.
            player.connection.send(new ClientboundBlockUpdatePacket(pos, state));
        }
    }

    /** Connects each bar to the neighbouring bars of the same barrier. */
    private static BlockState connected(BlockState base, BlockPos pos, Set<BlockPos> parts) {
        BlockState b = base;
        // Bars connect only to bars of the same barrier, never to world blocks.
        if (parts.contains(pos.north())) b = b.setValue(net.minecraft.world.level.block.CrossCollisionBlock.NORTH, true);
        if (parts.contains(pos.south())) b = b.setValue(net.minecraft.world.level.block.CrossCollisionBlock.SOUTH, true);
        if (parts.contains(pos.east())) b = b.setValue(net.minecraft.world.level.block.CrossCollisionBlock.EAST, true);
        if (parts.contains(pos.west())) b = b.setValue(net.minecraft.world.level.block.CrossCollisionBlock.WEST, true);
        return b;
    }

    /**
     * Turn a player away from a barrier they have not earned. The bars only
     * exist on the client, so this is the server-side backstop.
     */
    private void hold(ServerPlayer player, Barrier b) {
        // Only players within 4 blocks of the floor height are held.
        if (Math.abs(player.getY() - TOP) > 4) return;
        double dx = player.getX() - b.x();
        double dz = player.getZ() - b.z();
        if (isRing(b)) {
            // Only someone standing inside the ring is pushed out.
            if (Math.abs(dx) > RING || Math.abs(dz) > RING) return;
            // Out through whichever wall is nearer, so a player in a corner
            // is not frozen forever.
            double out = RING + 1.2;
            if (Math.abs(dx) >= Math.abs(dz)) {
                player.teleportTo(b.x() + (dx < 0 ? -out : out), player.getY(), player.getZ());
            } else {
                player.teleportTo(player.getX(), player.getY(), b.z() + (dz < 0 ? -out : out));
            }
        } else {
        // The room lies on the side of the line away from the hub centre;
        // anyone on that side is past it whatever their Z.
        boolean roomIsOutward = b.x() > 0;
        boolean past = roomIsOutward ? player.getX() > b.x() : player.getX() < b.x();
        // Only act right at the bars, or once past them.
        if (!past && Math.abs(dx) > 1.2) return;
        // Short of the bars, only players within 6 blocks along z are held.
        if (Math.abs(dz) > 6 && !past) return;
        double away = roomIsOutward ? -1.4 : 1.4;
        player.teleportTo(b.x() + away, player.getY(), b.z());
        }
        // Velocity is cleared so the player does not slide back in. hasImpulse makes the cleared
        // motion reach the client.
        player.setDeltaMovement(0, 0, 0);
        player.hasImpulse = true;
        player.displayClientMessage(Component.literal(b.name() + " — " + requirement(player, b))
            .withStyle(ChatFormatting.RED), true);
    }

    /**
     * Holding the sigil near the sealed doors consumes it and opens them for
     * that player.
     */
    private void offerSigil(ServerLevel hub, ServerPlayer player, Barrier b) {
        // Distance is measured from the ring's edge, not its centre. Four blocks out along x gives
        // dx = 2 and 4 ≤ 9, which is within the 3-block reach.
        double dx = Math.max(0, Math.abs(player.getX() - b.x()) - RING);
        double dz = Math.max(0, Math.abs(player.getZ() - b.z()) - RING);
        if (dx * dx + dz * dz > 9) return;
        if (Math.abs(player.getY() - TOP) > 4) return;
        boolean holding = player.getMainHandItem().is(com.calvetra.craftfall.registry.CFItems.EQUINOX_SIGIL.get())
            || player.getOffhandItem().is(com.calvetra.craftfall.registry.CFItems.EQUINOX_SIGIL.get());
        if (!holding) return;
        // If both hands hold a sigil, the main hand's is used.
        if (player.getMainHandItem().is(com.calvetra.craftfall.registry.CFItems.EQUINOX_SIGIL.get())) {
            player.getMainHandItem().shrink(1);
        } else {
            player.getOffhandItem().shrink(1);
        }
        // With the mark recorded, open() is true from the next tick. Drawing air now avoids
        // waiting up to 20 ticks for the redraw.
        player.getData(CFAttachments.PLAYER_DATA).getFirstKills().add(SIGIL_MARK);
        show(player, b, true);
    }


}
