/*
 * Turns numbered actions from the party screen into PartyManager calls, first checking leadership
 * and targets and replying in coloured chat when a check fails. After a successful action, act
 * pushes fresh state to the actor and their online party through pushToParty, which calls push
 * once per player. Failed checks return early, so no state is pushed. Verb 9 is a read-only query:
 * sendListing answers it with a finder payload and returns before any push.
 */
package com.calvetra.craftfall.party;

import com.calvetra.craftfall.network.PartyFinderPayload;
import com.calvetra.craftfall.network.PartyStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Applies party actions from the screen and pushes each player their state.
 */
public final class PartyNetwork {

    /**
     * Only static methods are used, so the class is never instantiated.
     */
    private PartyNetwork() {}

    /**
     * Verb codes: 0 invite, 1 accept, 2 deny, 3 leave, 4 disband, 5 remove a member, 6 list the
     * party, 7 make it private, 8 rename, 9 finder listing, 10 join an open party. For 8, name is
     * the new party name; otherwise it is a player name. Any other verb changes nothing but still
     * pushes state.
     */
    public static void act(ServerPlayer player, int verb, String name) {
        MinecraftServer server = player.getServer();
        // With no server there is no player list to look up or push to, so the action is dropped.
        if (server == null) {
            return;
        }
        switch (verb) {
            case 0 -> {
                ServerPlayer target = server.getPlayerList().getPlayerByName(name);
                if (target == null) {
                    say(player, "Nobody online by that name.", ChatFormatting.RED);
                    return;
                }
                // This catches a player naming themselves, so PartyManager is never asked to
                // invite them.
                if (target == player) {
                    say(player, "You are already with yourself.", ChatFormatting.GRAY);
                    return;
                }
                PartyManager.invite(player, target);
            }
            case 1 -> PartyManager.accept(player);
            case 2 -> PartyManager.deny(player);
            case 3 -> PartyManager.leave(player);
            case 4 -> {
                if (!PartyManager.isLeader(player.getUUID())) {
                    say(player, "Only the leader can disband.", ChatFormatting.RED);
                    return;
                }
                PartyManager.disband(server, player.getUUID());
            }
            case 5 -> {
                if (!PartyManager.isLeader(player.getUUID())) {
                    say(player, "Only the leader can remove people.", ChatFormatting.RED);
                    return;
                }
                ServerPlayer target = server.getPlayerList().getPlayerByName(name);
                // The target must be online and a member of the actor's party, so an offline
                // member cannot be removed by name here.
                if (target == null || !PartyManager.membersOf(player.getUUID()).contains(target.getUUID())) {
                    say(player, "They are not in your party.", ChatFormatting.RED);
                    return;
                }
                // This check runs after the membership test, so a leader who names themselves
                // passes that test and is sent to disband instead.
                if (target == player) {
                    say(player, "Disband instead.", ChatFormatting.GRAY);
                    return;
                }
                // Removal reuses leave on the target, then tells the removed player in chat.
                PartyManager.leave(target);
                say(target, "You were removed from the party.", ChatFormatting.YELLOW);
            }
            case 6, 7 -> {
                if (!PartyManager.isLeader(player.getUUID())) {
                    say(player, "Only the leader can do that.", ChatFormatting.RED);
                    return;
                }
                // Verb 6 passes true to list the party in the finder, and verb 7 passes false.
                PartyManager.setOpen(player.getUUID(), verb == 6);
                say(player, verb == 6
                        ? "Your party is listed." : "Your party is private.", ChatFormatting.GRAY);
            }
            case 8 -> {
                if (!PartyManager.isLeader(player.getUUID())) {
                    say(player, "Only the leader can rename the party.", ChatFormatting.RED);
                    return;
                }
                PartyManager.rename(player.getUUID(), name);
            }
            case 9 -> {
                sendListing(player, server);
                // The listing changes no party state, so returning here skips the final push.
                return;
            }
            case 10 -> {
                // Joining from the finder needs the joiner to be solo.
                if (PartyManager.inParty(player.getUUID())) {
                    say(player, "Leave your party first.", ChatFormatting.RED);
                    return;
                }
                ServerPlayer leader = server.getPlayerList().getPlayerByName(name);
                // The named player must be online and lead a party that is still open.
                if (leader == null || !PartyManager.isLeader(leader.getUUID())
                        || !PartyManager.isOpen(leader.getUUID())) {
                    say(player, "That party is no longer open.", ChatFormatting.RED);
                    return;
                }
                // A party of three accepts a fourth joiner. A party of four is refused.
                if (PartyManager.membersOf(leader.getUUID()).size() >= 4) {
                    say(player, "That party is full.", ChatFormatting.RED);
                    return;
                }
                // A join is an invite from the leader followed by the joiner's own accept. Both
                // happen only when invite returns true.
                if (PartyManager.invite(leader, player)) {
                    PartyManager.accept(player);
                    say(leader, player.getGameProfile().getName() + " joined from the finder.",
                            ChatFormatting.GREEN);
                }
                pushToParty(server, leader);
            }
            default -> {}
        }
        // The actor and their current party receive the new state.
        pushToParty(server, player);
    }

    /** Sends the open-parties list and the online players who are not in a party. */
    private static void sendListing(ServerPlayer player, MinecraftServer server) {
        // Names, leaders and sizes are parallel lists, so index i in each describes the same open
        // party.
        List<String> names = new ArrayList<>();
        List<String> leaders = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (UUID leader : PartyManager.openParties(server)) {
            ServerPlayer lead = server.getPlayerList().getPlayer(leader);
            // Open parties whose leader is offline are left out of all three lists.
            if (lead == null) {
                continue;
            }
            names.add(PartyManager.nameOf(server, leader));
            leaders.add(lead.getGameProfile().getName());
            sizes.add(PartyManager.membersOf(leader).size());
        }
        List<String> online = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            // The requester and anyone already in a party are skipped. The rest are sorted
            // case-insensitively, so "alex" comes before "Bob".
            if (other == player || PartyManager.inParty(other.getUUID())) {
                continue;
            }
            online.add(other.getGameProfile().getName());
        }
        online.sort(String.CASE_INSENSITIVE_ORDER);
        PacketDistributor.sendToPlayer(player, new PartyFinderPayload(names, leaders, sizes, online));
    }

    /** Sends a player their current party state, or an empty one if solo. */
    public static void push(ServerPlayer player) {
        // When the player is solo, names stays empty, which also makes the party name "" below.
        java.util.List<String> names = new java.util.ArrayList<>();
        // Leader first, then the other online members.
        java.util.UUID leader = PartyManager.leaderOf(player.getUUID());
        if (PartyManager.inParty(player.getUUID()) && player.getServer() != null) {
            ServerPlayer lead = player.getServer().getPlayerList().getPlayer(leader);
            if (lead != null) {
                names.add(lead.getGameProfile().getName());
            }
            for (ServerPlayer m : PartyManager.onlineMembers(player)) {
                String n = m.getGameProfile().getName();
                // Names are compared so that the leader, added first, is not listed twice if
                // onlineMembers includes them.
                if (!names.contains(n)) {
                    names.add(n);
                }
            }
        }
        // The pending inviter is sent even when solo, so a player outside a party can still see an
        // invite.
        PacketDistributor.sendToPlayer(player, new PartyStatePayload(names,
                PartyManager.isLeader(player.getUUID()),
                !names.isEmpty() && player.getServer() != null
                        ? PartyManager.nameOf(player.getServer(), leader) : "",
                PartyBonus.percent(player),
                leader != null && PartyManager.isOpen(leader),
                PartyManager.pendingInviter(player)));
    }

    /** Pushes fresh state to the actor and to every online party member. */
    public static void pushToParty(MinecraftServer server, ServerPlayer actor) {
        // The actor is pushed even when solo, so someone who just left or disbanded sees empty
        // state.
        push(actor);
        if (!PartyManager.inParty(actor.getUUID())) {
            return;
        }
        for (ServerPlayer m : PartyManager.onlineMembers(actor)) {
            // The actor was already pushed above, so they are skipped here.
            if (m != actor) {
                push(m);
            }
        }
    }

    private static void say(ServerPlayer p, String text, ChatFormatting colour) {
        // Passing false puts the text in chat rather than on the action bar.
        p.displayClientMessage(Component.literal(text).withStyle(colour), false);
    }
}
