/*
 * Lets operators change a player's progress fields by UUID, whether or not the player is online.
 * set runs apply at once for an online target, or queues the edit in AdminEdits saved data.
 * onLogin later drains that player's queue and runs each edit through apply in queue order. give
 * checks the item id and then goes through set as a "give" field with an "<id> <count>" value, so
 * offline gifts use the same queue. inspect reads a character, and clampLevel lowers a level to
 * the rebirth requirement.
 */
package com.calvetra.craftfall.admin;

import com.mojang.authlib.GameProfile;
import com.calvetra.craftfall.bag.BagData;
import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.shield.ShieldData;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.title.Titles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class AdminService {

    /** Field names listed in the unknown-field reply. */
    public static final List<String> FIELDS = List.of(
            "level", "xp", "cash", "shards", "rebirth", "prestige",
            "class", "pathway", "tokens", "shieldxp", "luck", "clamplevel",
            "title");

    /**
     * Resolves a name to a UUID, falling back to the server profile cache when
     * the player is not online.
     */
    public static UUID resolve(MinecraftServer server, String name) {
        // Online players are matched by name first. Otherwise the profile cache is used; null
        // comes back when the cache is absent or does not know the name.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if (online != null) {
            return online.getUUID();
        }
        if (server.getProfileCache() == null) {
            return null;
        }
        return server.getProfileCache().get(name).map(GameProfile::getId).orElse(null);
    }

    private static AdminEdits store(MinecraftServer server) {
        // Always the overworld's storage, so every dimension shares one queue; the first call
        // creates an empty store under AdminEdits.FILE.
        return server.overworld().getDataStorage().computeIfAbsent(AdminEdits.factory(), AdminEdits.FILE);
    }

    /**
     * Applies now if the target is online, otherwise queues for their next
     * login. Returns a short summary for the caller to report.
     */
    public static String set(MinecraftServer server, UUID target, String field, String value, String by) {
        // Presence decides immediate versus queued. A queued edit is not checked now, and the
        // caller only sees "Queued for next login."; its log line is printed later by onLogin.
        ServerPlayer online = server.getPlayerList().getPlayer(target);
        if (online != null) {
            String result = apply(online, field, value);
            System.out.println("[Craftfall] admin: " + by + " set " + field + "=" + value
                    + " on " + online.getName().getString());
            return result;
        }
        store(server).queue(new AdminEdits.Edit(target, field, value, by));
        return "Queued for next login.";
    }

    /** Puts an item in someone's bag. {@code itemId} is an id, optionally prefixed craftfall:. */
    public static String give(MinecraftServer server, UUID target, String itemId, int count, String by) {
        // A bare id gets the craftfall namespace, e.g. "ember" becomes "craftfall:ember", while
        // "minecraft:stone" is used as given.
        ResourceLocation id = ResourceLocation.tryParse(
                itemId.contains(":") ? itemId : "craftfall:" + itemId);
        if (id == null) {
            return "Not a valid item id.";
        }
        // The item registry hands back air for an unknown id, so air here means no such item.
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) {
            return "No such item: " + itemId;
        }
        // count is floored at 1, so 0 or -5 both send one item, e.g. the value "craftfall:ember
        // 1".
        return set(server, target, "give", id + " " + Math.max(1, count), by);
    }

    /** A snapshot of a character: progress, class and the largest bag stacks. */
    public static List<String> inspect(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = player.getData(CFAttachments.REBIRTH);

        List<String> out = new ArrayList<>();
        out.add("level " + data.getLevel() + "   rebirth " + rb.count() + "   prestige " + rb.prestige());
        out.add("class " + PlayerClass.byId(data.getPlayerClass()).display
                + "   pathway " + Pathway.byId(data.getPathway()).display
                + "   tokens " + data.getClassTokens());

        BagData bag = BagService.of(player);
        out.add("bag: " + bag.size() + " kinds");
        // Largest stacks first, at most 8 lines; stacks of 3, 64 and 20 list as 64, 20, 3.
        bag.items().stream()
                .sorted((a, b) -> Integer.compare(b.getCount(), a.getCount()))
                .limit(8)
                .forEach(st -> out.add("  " + st.getCount() + "x " + st.getHoverName().getString()));
        return out;
    }

    /**
     * Pulls a level back inside the cap for their rebirth count.
     */
    public static String clampLevel(ServerPlayer player) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = player.getData(CFAttachments.REBIRTH);

        // The cap comes from requiredLevel for the rebirth count, not from levelCap as in apply.
        // With level 120 and a cap of 100 the level becomes 100, xp drops to 0, and the reply is
        // "Clamped 120 to 100.".
        int cap = RebirthService.requiredLevel(rb.count());
        if (data.getLevel() <= cap) {
            return "Already within cap (" + cap + ").";
        }
        int was = data.getLevel();
        data.setLevel(cap);
        // xp is cleared along with the level, as the "level" case in apply also does.
        data.setXp(0L);
        player.sendSystemMessage(Component
                .literal("Your level was adjusted from " + was + " to " + cap
                        + " to match rebirth " + rb.count() + ". Nothing else changed.")
                .withStyle(ChatFormatting.YELLOW));
        StatSystem.syncHud(player);
        return "Clamped " + was + " to " + cap + ".";
    }

    /**
     * Sets one field on a live player and tells them what changed.
     */
    public static String apply(ServerPlayer player, String field, String value) {
        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        RebirthData rb = player.getData(CFAttachments.REBIRTH);

        // Each parse runs before its setter, so a NumberFormatException leaves that field
        // untouched, and the reply quotes the raw value.
        try {
            switch (field) {
                case "level" -> {
                    int v = Integer.parseInt(value);
                    int cap = RebirthService.levelCap(player);
                    // Clamped to 1..levelCap: 500 with a cap of 90 becomes 90, and 0 becomes 1;
                    // because max is applied last, a cap below 1 still yields 1.
                    data.setLevel(Math.max(1, Math.min(cap, v)));
                    data.setXp(0L);
                }
                // xp, cash, shards, rebirth, prestige and tokens floor negatives at zero, so "-5"
                // stores 0.
                case "xp" -> data.setXp(Math.max(0L, Long.parseLong(value)));
                case "cash" -> data.setCash(Math.max(0L, Long.parseLong(value)));
                case "shards" -> data.setShards(Math.max(0L, Long.parseLong(value)));
                case "rebirth" -> rb.setCount(Math.max(0, Integer.parseInt(value)));
                case "prestige" -> rb.setPrestige(Math.max(0L, Long.parseLong(value)));
                case "tokens" -> data.setClassTokens(Math.max(0, Integer.parseInt(value)));
                case "class" -> {
                    PlayerClass cls = PlayerClass.byId(value);
                    data.setPlayerClass(cls.id);
                    // A class change invalidates any pathway chosen under the old one.
                    data.setPathway("");
                }
                case "pathway" -> {
                    Pathway p = Pathway.byId(value);
                    // NONE is accepted under any class and stored as an empty string; any other
                    // pathway must have the current class as its base and is stored by its enum
                    // name.
                    if (p != Pathway.NONE
                            && p.base != PlayerClass.byId(data.getPlayerClass())) {
                        return "That pathway does not belong to their class.";
                    }
                    data.setPathway(p == Pathway.NONE ? "" : p.name());
                }
                case "shieldxp" -> {
                    ShieldData shield = player.getData(CFAttachments.SHIELD);
                    shield.setXp(Math.max(0L, Long.parseLong(value)));
                }
                // Unlike the other numbers, luck is not floored, so negative values pass; a bad
                // float also ends in the NumberFormatException handler.
                case "luck" -> rb.setBonusLuck(Float.parseFloat(value));
                case "clamplevel" -> {
                    // Returns clampLevel's own reply, skipping the shared message, enforceCap and
                    // the sync below; clampLevel syncs the HUD itself.
                    return clampLevel(player);
                }
                case "title" -> {
                    // A non-null reply from adminGrant is an error and returns before the shared
                    // message; on success the title list is sent to the client.
                    String err = Titles.adminGrant(player, value);
                    if (err != null) {
                        return err;
                    }
                    CFNetwork.sendTitles(player);
                }
                case "give" -> {
                    // value is "<item id> <count>".
                    String[] parts = value.split(" ");
                    // The count falls back to 1 when there is no second part; a non-numeric count
                    // goes to the NumberFormatException handler.
                    ResourceLocation id = ResourceLocation.tryParse(parts[0]);
                    if (id == null) {
                        return "Bad item id.";
                    }
                    Item item = BuiltInRegistries.ITEM.get(id);
                    int n = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
                    ItemStack stack = new ItemStack(item, n);
                    String given = stack.getHoverName().getString();
                    // A failed deposit leaves nothing given. Both paths return early, so the
                    // player sees only the gift message and not the generic one.
                    if (!BagService.deposit(player, stack)) {
                        return "Their bag is full.";
                    }
                    BagService.sync(player);
                    player.sendSystemMessage(Component
                            .literal("An operator gave you " + n + "x " + given)
                            .withStyle(ChatFormatting.YELLOW));
                    return "Gave " + n + "x " + given + ".";
                }
                default -> {
                    // "give" is handled above but is not in FIELDS, so it is absent from this
                    // list.
                    return "Unknown field. Try: " + String.join(", ", FIELDS);
                }
            }
        } catch (NumberFormatException bad) {
            return "'" + value + "' is not a number.";
        }

        // Only level, xp, cash, shards, rebirth, prestige, tokens, class, pathway, shieldxp, luck
        // and title reach this point. The rebirth cap is enforced after the change and before the
        // HUD sync.
        player.sendSystemMessage(Component
                .literal("An operator set your " + field + " to " + value + ".")
                .withStyle(ChatFormatting.YELLOW));
        RebirthService.enforceCap(player);
        StatSystem.syncHud(player);
        return "Set " + field + " to " + value + ".";
    }

    /** Applies whatever was queued while this player was away. */
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players carry the queue; any other entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.getServer() == null) {
            return;
        }
        // drain removes the edits before they are applied, so each queued edit runs once. apply's
        // reply string is not shown to anyone; only the log line records it.
        for (AdminEdits.Edit edit : store(player.getServer()).drain(player.getUUID())) {
            apply(player, edit.field(), edit.value());
            System.out.println("[Craftfall] admin: applied queued " + edit.field()
                    + "=" + edit.value() + " to " + player.getName().getString()
                    + " (by " + edit.by() + ")");
        }
    }
}
