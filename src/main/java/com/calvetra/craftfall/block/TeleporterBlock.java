/*
 * Moves a player who clicks the pad to one destination world, bringing party members who stand
 * close by. On the server, useWithoutItem resolves the target level and asks ModeAccess whether
 * entry is allowed. It then picks a landing point, which is either fixed or handed out by
 * ModeEntry for the party-run modes. Leaving the Rush for the Plate or the Hub cashes out an open
 * RushSession instead of travelling, and the Rush itself opens a solo session and teleports inside
 * its level. Every other destination gathers the accepted party members and sends each one through
 * travel, on a small ring around the landing.
 */
package com.calvetra.craftfall.block;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.party.PartyManager;
import com.calvetra.craftfall.queue.ModeEntry;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.ModeAccess;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Teleporter pad: sends the player, and nearby party members, to its destination. */
public class TeleporterBlock extends Block {

    /**
     * Each destination carries the level required to use it, taken from CFWorld's unlock
     * constants; MINE, PLATE and HUB need 0, and DEEP uses a literal 100.
     */
    public enum Dest {
        MINE(0), RUSH(CFWorld.RUSH_UNLOCK_LEVEL), JUDGEMENT(CFWorld.HALL_UNLOCK_LEVEL), DEEP(100), PLATE(0), FRONTIER(CFWorld.FRONTIER_UNLOCK_LEVEL), SANCTUM(CFWorld.REBIRTH_UNLOCK_LEVEL), INFERNO(CFWorld.INFERNO_UNLOCK_LEVEL), HUB(0), STRONGHOLD(CFWorld.SH_UNLOCK_LEVEL), ABYSS(CFWorld.ABYSS_UNLOCK_LEVEL);
        public final int requiredLevel;
        Dest(int requiredLevel) { this.requiredLevel = requiredLevel; }
    }

    /** Party members within this many blocks of the user travel along. */
    private static final double PARTY_PULL_RANGE = 4.0;

    /**
     * Set per block instance, so each pad leads to a single destination; every switch in this
     * class branches on it.
     */
    private final Dest dest;

    public TeleporterBlock(BlockBehaviour.Properties props, Dest dest) {
        super(props);
        this.dest = dest;
    }

    /**
     * Gives the display name shown on arrival and appended to refusal messages; the switch has no
     * default, so a new Dest constant will not compile until it gets a label here.
     */
    private static String labelOf(Dest dest) {
        return switch (dest) {
            case MINE -> "The Mine";
            case RUSH -> "The Rush";
            case JUDGEMENT -> "Judgement Hall";
            case DEEP -> "The Deep";
            case PLATE -> "The Plate";
            case FRONTIER -> "The Frontier";
            case SANCTUM -> "The Sanctum of Beginnings";
            case INFERNO -> "The Hall of Inferno";
            case HUB -> "The Hub";
            case STRONGHOLD -> "The Riven Stronghold";
            case ABYSS -> "The Abyss";
        };
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Client side only acknowledges the click; all checks and travel happen in the server's
        // copy of this call.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }
        var server = sp.getServer();
        if (server == null) {
            return InteractionResult.PASS;
        }

        // PLATE maps to the Overworld and every other destination to its own CFWorld key; null
        // means the server has no level for that key.
        ServerLevel target = switch (dest) {
            case MINE -> server.getLevel(CFWorld.MINE);
            case RUSH -> server.getLevel(CFWorld.RUSH);
            case JUDGEMENT -> server.getLevel(CFWorld.JUDGEMENT);
            case DEEP -> server.getLevel(CFWorld.DEEP);
            case PLATE -> server.getLevel(Level.OVERWORLD);
            case FRONTIER -> server.getLevel(CFWorld.FRONTIER);
            case SANCTUM -> server.getLevel(CFWorld.SANCTUM);
            case INFERNO -> server.getLevel(CFWorld.INFERNO);
            case HUB -> server.getLevel(CFWorld.HUB);
            case STRONGHOLD -> server.getLevel(CFWorld.STRONGHOLD);
            case ABYSS -> server.getLevel(CFWorld.ABYSS);
        };
        if (target == null) {
            sp.displayClientMessage(Component.literal("That destination isn't available.").withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Only the PLATE landing uses this: the player's plate index gives an x origin, so each
        // player arrives at their own plate.
        int plate = PlateRegistry.indexOf(server, sp.getUUID());
        int ox = PlateRegistry.originX(plate);
        String label = labelOf(dest);

        // Each mode decides whether this player may enter.
        String blocked = ModeAccess.blockedReason(sp, dest);
        // Access is checked before the landing switch, so ModeEntry is consulted only for players
        // already allowed in.
        if (blocked != null) {
            sp.displayClientMessage(Component.literal(blocked + "  (" + label + ")")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }

        // Fixed landings, except the party-run modes, which hand out their own spot.
        Vec3 landing = switch (dest) {
            case MINE -> new Vec3(0.5, 17, 3.5);
            case RUSH -> new Vec3(0.5, 41, 3.5);
            case JUDGEMENT -> {
                Vec3 at = ModeEntry.judgement(sp); // null when the party's run is already underway
                if (at == null) {
                    sp.displayClientMessage(Component.literal(
                            "Your party is already inside. Wait for this run to end.")
                            .withStyle(ChatFormatting.RED), true);
                }
                yield at;
            }
            case DEEP -> new Vec3(0.5, 15, 3.5);
            // For example, an origin x of 100 lands the player at x 63.5, y 65, z -33.5.
            case PLATE -> new Vec3(ox - 37 + 0.5, 65, -33.5);
            // Frontier arrivals stand one block above the generated surface height at column 0,0.
            case FRONTIER -> new Vec3(0.5, com.calvetra.craftfall.world.FrontierBuilder.heightAt(0, 0) + 1, 0.5);
            case SANCTUM -> new Vec3(0.5, 41, 8.5);
            case INFERNO -> {
                Vec3 at = ModeEntry.vessel(sp); // null when the Hall is busy — say so
                if (at == null) {
                    sp.displayClientMessage(Component.literal(
                            "Your party is already in the Hall.")
                            .withStyle(ChatFormatting.RED), true);
                }
                yield at;
            }
            case HUB -> {
                // HubBuilder supplies the arrival as an array read in x, y, z order.
                double[] h = com.calvetra.craftfall.world.HubBuilder.arrival();
                yield new Vec3(h[0], h[1], h[2]);
            }
            case STRONGHOLD -> {
                Vec3 at = ModeEntry.stronghold(sp); // null when the party is already inside
                if (at == null) {
                    sp.displayClientMessage(Component.literal(
                            "Your party is already inside.")
                            .withStyle(ChatFormatting.RED), true);
                }
                yield at;
            }
            case ABYSS -> {
                Vec3 at = ModeEntry.abyss(sp); // null when the party is already inside
                if (at == null) {
                    sp.displayClientMessage(Component.literal(
                            "Your party is already descending.")
                            .withStyle(ChatFormatting.RED), true);
                }
                yield at;
            }
        };
        // Null only comes from the four ModeEntry cases, each of which has already told the player
        // why.
        if (landing == null) {
            return InteractionResult.CONSUME; // message already sent
        }

        // The sound plays before the Rush cash-out and party checks, so a party turned away from
        // the Rush still hears it.
        level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, net.minecraft.sounds.SoundSource.BLOCKS, 0.7f, 1.5f);

        // Walking out of the Rush to the Plate or the Hub banks whatever was won.
        if ((dest == Dest.PLATE || dest == Dest.HUB) && sp.level().dimension().equals(CFWorld.RUSH)) {
            // With an open session the pad returns without moving anyone itself; with none, the
            // player falls through to normal travel.
            com.calvetra.craftfall.rush.RushSession run = com.calvetra.craftfall.rush.RushSession.of(sp);
            if (run != null) {
                run.cashOut(server, sp, "You walked out of the Rush with your winnings.");
                return InteractionResult.SUCCESS;
            }
        }

        // The Rush is taken alone: a party is turned away instead of walking in together.
        if (dest == Dest.RUSH) {
            // Either check refuses entry: membership in a party, or more than one online member
            // reported for this player.
            if (PartyManager.inParty(sp.getUUID()) || PartyManager.onlineMembers(sp).size() > 1) {
                sp.displayClientMessage(Component.literal(
                        "The Rush is taken alone. Leave your party first.")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResult.FAIL;
            }
            // Each visit opens a private run for this player.
            com.calvetra.craftfall.rush.RushSession session = com.calvetra.craftfall.rush.RushSession.open(sp);
            // The run's origin x sets the arrival column, so the fixed RUSH landing above only
            // served to confirm that travel is possible.
            sp.teleportTo(server.getLevel(CFWorld.RUSH),
                    session.originX() + 0.5, 41, 29.5, java.util.Set.of(), sp.getYRot(), sp.getXRot());
            return InteractionResult.SUCCESS;
        }
        // Nearby party members in the same world travel along.
        ResourceKey<Level> origin = sp.level().dimension();
        // The user always sits at index 0, so they take the first ring slot.
        java.util.List<ServerPlayer> travellers = new java.util.ArrayList<>();
        travellers.add(sp);
        for (ServerPlayer member : PartyManager.nearbyMembers(sp, PARTY_PULL_RANGE)) {
            // 16 is PARTY_PULL_RANGE squared, so members must share the user's world and be within
            // 4 blocks.
            if (member != sp && member.level().dimension().equals(origin) && member.distanceToSqr(sp) <= 16) {
                // A member the mode won't accept stays behind with a reason.
                String why = ModeAccess.blockedReason(member, dest);
                // A refused member gets the reason in chat and the user gets a yellow note; the
                // refusal does not stop the others from travelling.
                if (why != null) {
                    member.displayClientMessage(Component.literal(
                            why + "  (" + label + ")").withStyle(ChatFormatting.RED), false);
                    sp.displayClientMessage(Component.literal(member.getGameProfile().getName()
                            + " could not come through.").withStyle(ChatFormatting.YELLOW), false);
                } else {
                    travellers.add(member);
                }
            }
        }
        // Counts only companions, excluding the user at index 0.
        int brought = travellers.size() - 1;
        for (int i = 0; i < travellers.size(); i++) {
            // Everyone takes a ring a step from the trigger, so nobody lands stacked.
            double angle = 2 * Math.PI / Math.max(1, travellers.size()) * i;
            Vec3 spot = travellers.size() == 1 ? landing
                    : landing.add(Math.cos(angle) * 1.5, 0, Math.sin(angle) * 1.5);
            travel(travellers.get(i), target, spot, label);
        }
        if (brought > 0) {
            sp.displayClientMessage(Component.literal("Brought " + brought + " party "
                    + (brought == 1 ? "member" : "members") + " through.")
                    .withStyle(ChatFormatting.DARK_AQUA), false);
        }
        // CONSUME marks the click as handled once everyone has been sent.
        return InteractionResult.CONSUME;
    }

    /**
     * Moves one player through a DimensionTransition with zero velocity and their current yaw and
     * pitch, then shows the destination label above the hotbar.
     */
    private static void travel(ServerPlayer player, ServerLevel target, Vec3 landing, String label) {
        player.changeDimension(new DimensionTransition(target, landing, Vec3.ZERO,
                player.getYRot(), player.getXRot(), DimensionTransition.DO_NOTHING));
        player.displayClientMessage(Component.literal(label).withStyle(ChatFormatting.AQUA), true);
    }
}
