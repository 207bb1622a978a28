package com.calvetra.craftfall.world;

import com.calvetra.craftfall.block.TeleporterBlock;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFBlocks;
import com.calvetra.craftfall.stats.PlayerData;

import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Wires the hub gates. Each of the 8 gates is a small quartz platform on the
 *  deck holding a {@link TeleporterBlock}, joined to the hub's centre line by a
 *  bridge of {@code POLISHED_DEEPSLATE}.
 *
 *  <p>Each player sees the bridge of a gate they have unlocked as
 *  {@code SEA_LANTERN}; a gate whose requirement is unmet keeps its
 *  {@code POLISHED_DEEPSLATE} bridge, so it reads as gated before anyone takes
 *  a step. */
public class HubGates {

    /**
     * Block update flags 2 | 16 | 32: changes are sent to clients, neighbours get no shape updates
     * and replaced blocks drop nothing.
     */
    private static final int FLAG = 50;

    /** A gate: its caption, the z of its platform centre, the side it stands on
     *  and where it leads. */
    public record Gate(String name, int z, boolean leftSide, TeleporterBlock.Dest dest) {}

    /** Eight gates: eight destinations. {@code leftSide} is the side that gate
     *  stands on. */
    public static final Gate[] GATES = {
            new Gate("Your Plate",        30, false, TeleporterBlock.Dest.PLATE),
            new Gate("The Mine",          30,  true, TeleporterBlock.Dest.MINE),
            new Gate("The Rush",          18, false, TeleporterBlock.Dest.RUSH),
            new Gate("The Abyss",         18,  true, TeleporterBlock.Dest.ABYSS),
            new Gate("Hall of Inferno",    6,  true, TeleporterBlock.Dest.INFERNO),
            new Gate("The Frontier",      -6, false, TeleporterBlock.Dest.FRONTIER),
            new Gate("Judgement Hall",   -18,  true, TeleporterBlock.Dest.JUDGEMENT),
            new Gate("The Deep",         -30,  false, TeleporterBlock.Dest.DEEP),
    };

    /**
     * With 6, the platform covers |x| 5..7 and the bridge covers |x| 1..5, so the bridge's last
     * block replaces the platform's inner middle block.
     */
    private static final int GATE_X = 6;  // platform centre, distance from the centre line

    public static void build(ServerLevel level) {
        for (Gate g : GATES) {
            int x  = g.leftSide() ? -GATE_X : GATE_X;

            /* ---- a framed deck platform the teleporter stands on ---- */
            for (int dx = -1; dx <= 1; dx++)
                for (int dz = -2; dz <= 2; dz++)
                    level.setBlock(new BlockPos(x + dx, 64, g.z + dz),
                            Math.abs(dz) == 2 ? Blocks.QUARTZ_BRICKS.defaultBlockState() : Blocks.SMOOTH_QUARTZ.defaultBlockState(), FLAG);
            // HubLabels looks for exactly this block at y 65 over the platform centre, and drops
            // the caption when it is not there.
            level.setBlock(new BlockPos(x, 65, g.z), blockFor(g).defaultBlockState(), FLAG);

            /* the bridge from the centre line out to the platform; lit per
             * player in onTick */
            int step = g.leftSide() ? -1 : 1;
            // Runs after the platform so the bridge wins at |x| = 5. light() sends updates for the
            // same positions, so the two ranges must stay equal.
            for (int i = 1; i <= Math.abs(x) - 1; i++)
                level.setBlock(new BlockPos(i * step, 64, g.z),
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState(), FLAG);
        }
    }

    /** The custom teleporter block for a given destination. */
    public static Block blockFor(Gate g) {
        // default is reached only by a Dest not listed here. Every entry of GATES has its own
        // case.
        return switch (g.dest()) {
            case MINE -> CFBlocks.MINE_TELEPORTER.get();
            case RUSH -> CFBlocks.RUSH_TELEPORTER.get();
            case ABYSS -> CFBlocks.ABYSS_TELEPORTER.get();
            case FRONTIER -> CFBlocks.FRONTIER_TELEPORTER.get();
            case INFERNO -> CFBlocks.INFERNO_TELEPORTER.get();
            case JUDGEMENT -> CFBlocks.JUDGEMENT_TELEPORTER.get();
            case DEEP -> CFBlocks.DEEP_TELEPORTER.get();
            case PLATE -> CFBlocks.RETURN_TELEPORTER.get();
            default -> CFBlocks.HUB_TELEPORTER.get();
        };
    }

    /**
     * Keeps the bridge lighting in sync with each player's progress: every second
     * (20 ticks) each player in the hub is sent the bridges of unlocked gates as
     * {@code SEA_LANTERN} and the rest as {@code POLISHED_DEEPSLATE}, as
     * per-player block updates.
     */
    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Ticks 200, 400 and so on also pass this check, so the caption refresh below runs on one
        // of these ticks.
        if (server.getTickCount() % 20 != 0) return;
        ServerLevel hub = server.getLevel(CFWorld.HUB);
        // With nobody in the hub, neither the bridges nor the captions are refreshed.
        if (hub == null || hub.players().isEmpty()) return;

        // Iterates a copy, so the loop is not affected if the hub's player list changes while
        // packets go out.
        for (ServerPlayer p : List.copyOf(hub.players())) {
            // Eight gates of five bridge blocks each gives 40 block updates per player every
            // second.
            for (Gate g : GATES) light(p, g, unlocked(p, g));
        }

        /* refresh the captions on a slower cadence */
        if ((server.getTickCount() % 200) == 0) HubLabels.refresh(hub);
    }

    /** Whether the player has unlocked a given gate. */
    public static boolean unlocked(ServerPlayer player, Gate g) {
        int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
        return switch (g.dest()) {
            /* The Deep is gated by hardmode, not by level */
            case DEEP -> Hardmode.isUnlocked(player);
            // Inclusive: a player at exactly requiredLevel is let through.
            default -> level >= g.dest().requiredLevel;
        };
    }

    /** Relights one gate's bridge for a player only: the blocks between the
     *  centre line and the platform are sent as sea lantern when unlocked and as
     *  polished deepslate otherwise. The world itself is not changed. */
    private void light(ServerPlayer player, Gate g, boolean on) {
        int x    = g.leftSide() ? -GATE_X : GATE_X;
        int step = g.leftSide() ? -1 : 1;
        BlockState state = on ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        // These are packets only. Any real update of these blocks, or a resent chunk, shows the
        // world's deepslate again until the next second's resend.
        for (int i = 1; i <= Math.abs(x) - 1; i++)
            player.connection.send(new ClientboundBlockUpdatePacket(new BlockPos(i * step, 64, g.z), state));
    }
}
