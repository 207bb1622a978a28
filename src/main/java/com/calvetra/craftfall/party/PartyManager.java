package com.calvetra.craftfall.party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerPlayer;

/**
 * Party system: membership, invitations and nearby-member queries. Parties are held in
 * memory only.
 *
 * <p>Invites are accepted from a clickable chat component. Changes are pushed to
 * clients through {@link PartyNetwork}.
 */
public class PartyManager {

    public static final int MAX_SIZE = 4;

    /** Open parties, listed by openParties() while they have a free seat. */
    private static final java.util.Set<java.util.UUID> OPEN = new java.util.HashSet<>();

    public static boolean isOpen(java.util.UUID leader) {
        return OPEN.contains(leader);
    }

    public static void setOpen(java.util.UUID leader, boolean open) {
        // The flag is stored even for a leader with no party. Only forgetParty or disband clear
        // it.
        if (open) OPEN.add(leader); else OPEN.remove(leader);
    }

    /** Custom party names (empty/absent = default `<leader>'s party`). */
    private static final java.util.Map<java.util.UUID, String> NAMES = new java.util.HashMap<>();
    public static final int MAX_NAME = 24;

    /** The party's display name — the chosen one, else `<leader>'s party`, else "Party". */
    public static String nameOf(net.minecraft.server.MinecraftServer server, java.util.UUID leader) {
        String custom = NAMES.get(leader);
        if (custom != null && !custom.isBlank()) {
            return custom;
        }
        net.minecraft.server.level.ServerPlayer lead =
                server.getPlayerList().getPlayer(leader);
        // With an offline leader and no custom name, the name falls back to "Party".
        return lead == null ? "Party" : lead.getGameProfile().getName() + "'s party";
    }

    public static void rename(java.util.UUID leader, String name) {
        // The name is trimmed, then cut to 24 characters. For example, "  Raid  " becomes "Raid",
        // and a blank name restores the default.
        String clean = name == null ? "" : name.trim();
        if (clean.length() > MAX_NAME) {
            clean = clean.substring(0, MAX_NAME);
        }
        if (clean.isBlank()) {
            NAMES.remove(leader);
        } else {
            NAMES.put(leader, clean);
        }
    }

    /** Open parties with a free seat and an online leader. */
    public static java.util.List<java.util.UUID> openParties(net.minecraft.server.MinecraftServer server) {
        java.util.List<java.util.UUID> out = new java.util.ArrayList<>();
        for (java.util.UUID leader : OPEN) {
            // Skipped parties stay flagged open and reappear once a seat frees or the leader
            // returns.
            if (membersOf(leader).size() >= MAX_SIZE || server.getPlayerList().getPlayer(leader) == null) {
                continue; // full, or the host logged off
            }
            out.add(leader);
        }
        return out;
    }

    /** Drops the open flag and custom name of a party. */
    public static void forgetParty(java.util.UUID leader) {
        OPEN.remove(leader);
        NAMES.remove(leader);
    }

    // leader id -> members (leader included)
    private static final Map<UUID, Set<UUID>> PARTIES = new HashMap<>();
    // member id -> leader id
    private static final Map<UUID, UUID> MEMBERSHIP = new HashMap<>();
    // invitee id -> pending invitation
    private static final Map<UUID, Invite> INVITES = new HashMap<>();

    /**
     * 1200 ticks, which is one minute at 20 ticks per second.
     */
    private static final int INVITE_TIMEOUT_TICKS = 20 * 60;

    private record Invite(UUID leader, int expiresAt) {
    }

    public static boolean inParty(UUID id) {
        return MEMBERSHIP.containsKey(id);
    }

    public static UUID leaderOf(UUID id) {
        return MEMBERSHIP.get(id);
    }

    /** All member ids, including the leader; a lone player counts as a party of one. */
    public static Set<UUID> membersOf(UUID id) {
        UUID leader = MEMBERSHIP.get(id);
        if (leader == null) {
            // A player outside any party gets a fresh one-element set. Changing it changes no
            // party.
            return new java.util.LinkedHashSet<>(List.of(id));
        }
        Set<UUID> party = PARTIES.get(leader);
        if (party == null) {
            return new java.util.LinkedHashSet<>(List.of(id));
        }
        // This is a copy with the leader first (when present), then the rest in join order.
        java.util.Set<UUID> out = new java.util.LinkedHashSet<>();
        if (party.contains(leader)) {
            out.add(leader);
        }
        out.addAll(party);
        return out;
    }

    public static boolean isLeader(UUID id) {
        // A player counts as leader if their membership maps to themselves or if they key a party.
        return id.equals(MEMBERSHIP.get(id)) || PARTIES.containsKey(id);
    }

    /** Party members online and within `radius` blocks of the player, self included. */
    public static List<ServerPlayer> nearbyMembers(ServerPlayer player, double radius) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer member : onlineMembers(player)) {
            // The player is always kept, whatever their dimension or distance.
            if (member == player) {
                out.add(member);
                continue;
            }
            if (!member.level().dimension().equals(player.level().dimension())) {
                continue;
            }
            // Squared distances avoid a square root. A radius of 64 compares against 4096.
            if (member.distanceToSqr(player) <= radius * radius) {
                out.add(member);
            }
        }
        return out;
    }

    /** Every online, alive member in any dimension. */
    public static List<ServerPlayer> onlineMembers(ServerPlayer player) {
        net.minecraft.server.MinecraftServer server = player.getServer();
        if (server == null) {
            return List.of(player);
        }
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID id : membersOf(player.getUUID())) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null && p.isAlive()) {
                out.add(p);
            }
        }
        // Never return an empty team (covers the lone-player / no-party case).
        return out.isEmpty() ? List.of(player) : out;
    }

    /** Invite `target` into `leader`'s party (creates the party if needed). */
    public static boolean invite(ServerPlayer leader, ServerPlayer target) {
        // Self-invites are rejected, and so are targets already in a party.
        if (target.getUUID().equals(leader.getUUID()) || inParty(target.getUUID())) {
            return false;
        }
        // A member who is not the leader cannot invite.
        if (inParty(leader.getUUID()) && !isLeader(leader.getUUID())) {
            leader.sendSystemMessage(Component.literal("Only the party leader can invite.")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // A player outside any party invites as the leader of a new party.
        UUID leaderId = MEMBERSHIP.getOrDefault(leader.getUUID(), leader.getUUID());
        // The first invite creates the party and the leader's membership at once. The leader stays
        // in a party of one even if nobody accepts.
        Set<UUID> party = PARTIES.computeIfAbsent(leaderId, k -> {
            MEMBERSHIP.put(leader.getUUID(), leaderId);
            return new java.util.LinkedHashSet<>(List.of(leader.getUUID()));
        });
        // Size is checked again on accept, because the party may fill in the meantime.
        if (party.size() >= MAX_SIZE) {
            return false;
        }

        int now = leader.getServer().getTickCount();
        // A new invite replaces any pending one, so each invitee holds at most one.
        INVITES.put(target.getUUID(), new Invite(leaderId, now + INVITE_TIMEOUT_TICKS));

        target.sendSystemMessage(Component.literal(
                        leader.getGameProfile().getName() + " invited you to a party.")
                .withStyle(ChatFormatting.AQUA));
        Component accept = Component.literal(" [ACCEPT] ").withStyle(s -> s
                .withColor(ChatFormatting.GREEN).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party accept"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal("Join the party"))));
        Component deny = Component.literal(" [DENY] ").withStyle(s -> s
                .withColor(ChatFormatting.RED).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/party deny"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.literal("Turn the invite down"))));
        target.sendSystemMessage(Component.empty().append(accept)
                .append(Component.literal("  ").withStyle(ChatFormatting.DARK_GRAY)).append(deny));
        PartyNetwork.push(target); // sync the invitation to the client
        return true;
    }

    public static boolean accept(ServerPlayer player) {
        boolean joined = acceptInner(player);
        // The client is synced even when joining fails, so a consumed invite disappears there too;
        // on a join the party's members are synced as well.
        PartyNetwork.pushToParty(player.getServer(), player); // sync either way
        return joined;
    }

    private static boolean acceptInner(ServerPlayer player) {
        // The invite is removed first, so an expired or failed accept still uses it up.
        Invite invite = INVITES.remove(player.getUUID());
        if (invite == null || inParty(player.getUUID())) {
            return false;
        }
        // Accepting on exactly the expiry tick still works.
        if (player.getServer().getTickCount() > invite.expiresAt()) {
            return false;
        }
        Set<UUID> party = PARTIES.get(invite.leader());
        // The party may have been disbanded or filled since the invite was sent.
        if (party == null || party.size() >= MAX_SIZE) {
            return false;
        }
        party.add(player.getUUID());
        MEMBERSHIP.put(player.getUUID(), invite.leader());
        broadcast(player.getServer(), invite.leader(),
                Component.literal(player.getGameProfile().getName() + " joined the party.")
                        .withStyle(ChatFormatting.GREEN));
        return true;
    }

    /** Turn down a pending invite. */
    public static boolean deny(ServerPlayer player) {
        boolean had = INVITES.remove(player.getUUID()) != null;
        PartyNetwork.push(player); // sync even with no pending invite
        return had;
    }

    /** Who invited this player (blank when no invite is pending/valid); drops a stale invite. */
    public static String pendingInviter(ServerPlayer player) {
        Invite invite = INVITES.get(player.getUUID());
        if (invite == null || player.getServer() == null) {
            return "";
        }
        // A stale invite is dropped here. An offline leader only yields "" and keeps the invite.
        if (player.getServer().getTickCount() > invite.expiresAt()
                || !PARTIES.containsKey(invite.leader())) {
            INVITES.remove(player.getUUID());
            return "";
        }
        net.minecraft.server.level.ServerPlayer lead =
                player.getServer().getPlayerList().getPlayer(invite.leader());
        return lead == null ? "" : lead.getGameProfile().getName();
    }

    /** True when an invite record exists for this player, expired or not. */
    public static boolean hasInviteRecord(java.util.UUID id) {
        return INVITES.containsKey(id);
    }

    public static void leave(ServerPlayer player) {
        // The party is left before the broadcast below, so the leaver does not receive the "left"
        // message.
        UUID leader = MEMBERSHIP.remove(player.getUUID());
        if (leader == null) {
            return;
        }
        Set<UUID> party = PARTIES.get(leader);
        if (party == null) {
            return;
        }
        party.remove(player.getUUID());
        broadcast(player.getServer(), leader,
                Component.literal(player.getGameProfile().getName() + " left the party.")
                        .withStyle(ChatFormatting.GRAY));
        // A leader leaving disbands the party, and so does leaving a party of two.
        if (player.getUUID().equals(leader) || party.size() <= 1) {
            disband(player.getServer(), leader);
        } else {
            pushEach(player.getServer(), party); // the members who stay
        }
        PartyNetwork.push(player); // the one leaving
    }

    /** Pushes each online player of `ids` their current party state. */
    private static void pushEach(net.minecraft.server.MinecraftServer server, Set<UUID> ids) {
        for (UUID id : ids) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                PartyNetwork.push(p);
            }
        }
    }

    public static void disband(net.minecraft.server.MinecraftServer server, UUID leader) {
        // The party is removed first, so a repeated disband returns early.
        Set<UUID> party = PARTIES.remove(leader);
        if (party == null) {
            return;
        }
        forgetParty(leader); // open flag + custom name go with it
        for (UUID id : party) {
            // Clears every member's link, the leader's included.
            MEMBERSHIP.remove(id);
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(Component.literal("Party disbanded.").withStyle(ChatFormatting.GRAY));
                PartyNetwork.push(p);
            }
        }
    }

    public static void broadcast(net.minecraft.server.MinecraftServer server, UUID leader, Component msg) {
        Set<UUID> party = PARTIES.get(leader);
        if (party == null) {
            return;
        }
        for (UUID id : party) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            if (p != null) {
                p.sendSystemMessage(msg);
            }
        }
    }

    /** Send a chat message to every member of `any`'s party (or to themselves, solo). */
    public static void broadcastTo(ServerPlayer any, Component msg) {
        UUID leader = MEMBERSHIP.get(any.getUUID());
        if (leader == null) {
            any.sendSystemMessage(msg);
            return;
        }
        broadcast(any.getServer(), leader, msg);
    }

    /** Names of the online, alive party members. */
    public static List<String> memberNames(ServerPlayer player) {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : onlineMembers(player)) {
            names.add(p.getGameProfile().getName());
        }
        return names;
    }

    /** Call on player logout: a leaver drops from their party; the leader leaving
     *  disbands it immediately. */
    public static void onLogout(net.minecraft.server.MinecraftServer server, UUID id) {
        // Invites this player sent as leader are not removed here. Once the party is disbanded,
        // accepting them fails because the party is missing.
        INVITES.remove(id);
        UUID leader = MEMBERSHIP.remove(id);
        if (leader == null) {
            return;
        }
        // A leader's logout disbands the party directly, without a "left" broadcast.
        if (id.equals(leader)) {
            disband(server, leader); // host gone → the party goes with them
            return;
        }
        Set<UUID> party = PARTIES.get(leader);
        if (party == null) {
            return;
        }
        party.remove(id);
        // A party of one left behind is disbanded.
        if (party.size() <= 1) {
            disband(server, leader);
        } else {
            pushEach(server, party);
        }
    }

    public static void clearAll() {
        OPEN.clear();
        NAMES.clear();
        PARTIES.clear();
        MEMBERSHIP.clear();
        INVITES.clear();
    }
}
