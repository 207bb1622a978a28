/*
 * Swaps a player between stored characters. snapshot encodes each character attachment through its
 * codec, along with inventory, ender chest, experience, vitals and the "craftfall_"-prefixed
 * persistent keys, into one tag. restore reverses that, using a fresh default for any part that is
 * missing or fails to decode. switchTo checks blockedReason, saves and re-reads the outgoing
 * character, restores the incoming slot, picks a plate for it, then records the active slot and
 * the switch time in ProfileStore. arrive teleports the player onto their registered plate and
 * queues a disconnect in KICK_AT, which tickKicks carries out once the delay has passed.
 */
package com.calvetra.craftfall.profile;

import com.calvetra.craftfall.bag.BagData;
import com.calvetra.craftfall.instance.PlateBounds;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.quest.QuestData;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.skill.SkillData;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.wardrobe.WardrobeData;
import com.calvetra.craftfall.world.PlateBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Snapshots and restores everything that defines a character — stats,
 * pathway, finished upgrades, quests, skills, off-hand bag, shield,
 * cheats, titles, inventory, ender chest — so three saves can share one
 * world without sharing one life.
 *
 * The plate under the player is not part of a snapshot: it belongs to the
 * profile, so it's written and read through {@link PlateRegistry} and
 * {@link ProfileStore}.
 */
public class ProfileService {

    /**
     * Counted in game ticks at 20 per second: 20 × 60 × 5 = 6000 ticks. Both blockedReason and
     * summary compare it against overworld game time minus the stored last switch.
     */
    public static final int COOLDOWN_TICKS = 20 * 60 * 5; // 5 minutes

    /** Why switching is off limits right now, or null when it isn't. */
    public static String blockedReason(ServerPlayer p, int slot) {
        // The checks run in order and the first one that fails supplies the message. A null result
        // means every check passed and switchTo may go ahead.
        var server = p.getServer();
        if (server == null) return "The server is not ready.";
        // The range is checked before the active-slot lookup. So slot 0 or 4 gets the range
        // message, never the "already on profile" one.
        if (slot < 1 || slot > ProfileStore.SLOTS) return "Profiles are 1 to 3.";
        if (slot == ProfileStore.activeSlot(server, p.getUUID()))
            return "You are already on profile " + slot + ".";
        if (!p.level().dimension().equals(net.minecraft.world.level.Level.OVERWORLD))
            return "Finish or leave your run first — switch from your plate.";
        if (com.calvetra.craftfall.raid.RaidSession.of(p) != null)
            return "You are in a raid. Finish or leave it first.";
        if (com.calvetra.craftfall.stronghold.StrongholdSession.of(p) != null)
            return "You are in the Gauntlet. Finish or leave it first.";
        if (com.calvetra.craftfall.inferno.InfernoSession.of(p) != null)
            return "You are in the Hall of Inferno. Finish or leave it first.";
        if (com.calvetra.craftfall.party.PartyManager.leaderOf(p.getUUID()) != null)
            return "Leave your party first.";
        // A player with no recorded switch reads lastSwitch as 0, so the cooldown is measured from
        // game time 0.
        long now = server.overworld().getGameTime();
        long since = now - ProfileStore.lastSwitch(server, p.getUUID());
        if (since < COOLDOWN_TICKS) {
            // Worked example: lastSwitch 1000 and now 4600 give since = 3600 and left = (6000 −
            // 3600) / 20 = 120 seconds, shown as "2m 0s". The division floors, so 10 remaining
            // ticks show as "0m 0s".
            long left = (COOLDOWN_TICKS - since) / 20;
            return "You can switch again in " + (left / 60) + "m " + (left % 60) + "s.";
        }
        return null;
    }

    /** Everything of the current character, captured as one tag. */
    public static CompoundTag snapshot(ServerPlayer p) {
        // Each attachment is encoded on its own. On an error the message is printed, and any
        // partial result the codec yields is still stored. With no result at all the key is left
        // out, and restore later gives that part a fresh default.
        var tag = new CompoundTag();
        PlayerData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.PLAYER_DATA))
                .resultOrPartial(err -> System.out.println("[Craftfall] player_data encode: " + err))
                .ifPresent(t -> tag.put("player_data", t));
        RebirthData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.REBIRTH))
                .resultOrPartial(err -> System.out.println("[Craftfall] rebirth encode: " + err))
                .ifPresent(t -> tag.put("rebirth", t));
        WardrobeData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.WARDROBE))
                .resultOrPartial(err -> System.out.println("[Craftfall] wardrobe encode: " + err))
                .ifPresent(t -> tag.put("wardrobe", t));
        com.calvetra.craftfall.shield.ShieldData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.SHIELD))
                .resultOrPartial(err -> System.out.println("[Craftfall] shield encode: " + err))
                .ifPresent(t -> tag.put("shield", t));
        BagData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.BAG))
                .resultOrPartial(err -> System.out.println("[Craftfall] bag encode: " + err))
                .ifPresent(t -> tag.put("bag", t));
        com.calvetra.craftfall.cheats.CheatData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.CHEATS))
                .resultOrPartial(err -> System.out.println("[Craftfall] cheats encode: " + err))
                .ifPresent(t -> tag.put("cheats", t));
        com.calvetra.craftfall.title.TitleData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.TITLES))
                .resultOrPartial(err -> System.out.println("[Craftfall] titles encode: " + err))
                .ifPresent(t -> tag.put("titles", t));
        com.calvetra.craftfall.craft.RecipeUnlockData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.RECIPE_UNLOCKS))
                .resultOrPartial(err -> System.out.println("[Craftfall] recipe unlocks encode: " + err))
                .ifPresent(t -> tag.put("recipe_unlocks", t));
        com.calvetra.craftfall.plate.PlateUpgradeData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.PLATE_UPGRADES))
                .resultOrPartial(err -> System.out.println("[Craftfall] plate upgrades encode: " + err))
                .ifPresent(t -> tag.put("plate_upgrades", t));
        QuestData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.QUESTS))
                .resultOrPartial(err -> System.out.println("[Craftfall] quests encode: " + err))
                .ifPresent(t -> tag.put("quests", t));
        SkillData.CODEC.encodeStart(NbtOps.INSTANCE, p.getData(CFAttachments.SKILLS))
                .resultOrPartial(err -> System.out.println("[Craftfall] skills encode: " + err))
                .ifPresent(t -> tag.put("skills", t));
        com.calvetra.craftfall.alchemy.AlchemyData.CODEC.encodeStart(NbtOps.INSTANCE,
                        p.getData(CFAttachments.ALCHEMY))
                .resultOrPartial(err -> System.out.println("[Craftfall] alchemy encode: " + err))
                .ifPresent(t -> tag.put("alchemy", t));
        // The inventory is stored as a list of compound entries. restore reads it back with tag
        // type 10, the NBT compound type.
        tag.put("inventory", p.getInventory().save(new ListTag()));
        // The ender chest is serialized with the player's registry access, the same one restore
        // passes to fromTag.
        tag.put("ender", p.getEnderChestInventory().createTag(p.registryAccess()));
        tag.putInt("xpLevel", p.experienceLevel);
        tag.putFloat("xpProgress", p.experienceProgress);
        tag.putInt("xpTotal", p.totalExperience);
        tag.putFloat("health", p.getHealth());
        tag.putInt("food", p.getFoodData().getFoodLevel());
        // Only the mod's own persistent keys travel with the profile.
        var mine = new CompoundTag();
        // Only keys starting with "craftfall_" are copied into "persisted", so keys under any
        // other prefix stay with the account. Each value is copied, so later changes to live data
        // don't alter the snapshot.
        for (String key : p.getPersistentData().getAllKeys()) {
            if (key.startsWith("craftfall_")) mine.put(key, p.getPersistentData().get(key).copy());
        }
        tag.put("persisted", mine);
        return tag;
    }

    /** Make the player wake as a different character. */
    public static void restore(ServerPlayer p, CompoundTag tag) {
        // Every attachment is replaced outright. A slot that was never written, such as the empty
        // tag switchTo passes for a new slot, therefore yields default objects rather than keeping
        // the outgoing character's data.
        p.setData(CFAttachments.PLAYER_DATA,
                decode(tag, "player_data", PlayerData.CODEC, new PlayerData()));
        p.setData(CFAttachments.REBIRTH,
                decode(tag, "rebirth", RebirthData.CODEC, new RebirthData()));
        p.setData(CFAttachments.WARDROBE,
                decode(tag, "wardrobe", WardrobeData.CODEC, new WardrobeData()));
        p.setData(CFAttachments.BAG,
                decode(tag, "bag", BagData.CODEC, new BagData()));
        p.setData(CFAttachments.SHIELD,
                decode(tag, "shield", com.calvetra.craftfall.shield.ShieldData.CODEC,
                        new com.calvetra.craftfall.shield.ShieldData()));
        p.setData(CFAttachments.CHEATS,
                decode(tag, "cheats", com.calvetra.craftfall.cheats.CheatData.CODEC,
                        new com.calvetra.craftfall.cheats.CheatData()));
        p.setData(CFAttachments.TITLES,
                decode(tag, "titles", com.calvetra.craftfall.title.TitleData.CODEC,
                        new com.calvetra.craftfall.title.TitleData()));
        p.setData(CFAttachments.RECIPE_UNLOCKS,
                decode(tag, "recipe_unlocks", com.calvetra.craftfall.craft.RecipeUnlockData.CODEC,
                        new com.calvetra.craftfall.craft.RecipeUnlockData()));
        p.setData(CFAttachments.PLATE_UPGRADES,
                decode(tag, "plate_upgrades", com.calvetra.craftfall.plate.PlateUpgradeData.CODEC,
                        new com.calvetra.craftfall.plate.PlateUpgradeData()));
        p.setData(CFAttachments.QUESTS,
                decode(tag, "quests", QuestData.CODEC, new QuestData()));
        p.setData(CFAttachments.SKILLS,
                decode(tag, "skills", SkillData.CODEC, new SkillData()));
        p.setData(CFAttachments.ALCHEMY,
                decode(tag, "alchemy", com.calvetra.craftfall.alchemy.AlchemyData.CODEC,
                        new com.calvetra.craftfall.alchemy.AlchemyData()));
        // Runs after ALCHEMY has been replaced, so it works from the incoming character's alchemy
        // data.
        com.calvetra.craftfall.alchemy.PotionService.sync(p);

        // The inventory is cleared before loading. Otherwise, items from the outgoing character
        // would stay in any slot the incoming list does not fill, or everywhere when "inventory"
        // is absent.
        p.getInventory().clearContent();
        if (tag.contains("inventory")) p.getInventory().load(tag.getList("inventory", 10));
        p.getEnderChestInventory().clearContent();
        if (tag.contains("ender"))
            p.getEnderChestInventory().fromTag(tag.getList("ender", 10), p.registryAccess());
        // Missing vitals (a fresh profile) start at full health and food.
        p.experienceLevel = tag.getInt("xpLevel");
        // Missing experience keys read as 0. An empty tag therefore gives level 0, no progress and
        // no total experience.
        p.experienceProgress = tag.getFloat("xpProgress");
        p.totalExperience = tag.getInt("xpTotal");
        // For an empty tag, health becomes the player's maximum health and food becomes 20.
        p.setHealth(tag.contains("health") ? tag.getFloat("health") : p.getMaxHealth());
        p.getFoodData().setFoodLevel(tag.contains("food") ? tag.getInt("food") : 20);
        // Invulnerability is cleared on every restore, whatever the outgoing character had set.
        p.setInvulnerable(false);

        // Swap the ephemeral state as a whole: keys from the outgoing
        // character must not survive into the incoming one.
        for (String key : java.util.List.copyOf(p.getPersistentData().getAllKeys())) {
            // The loop walks a copy of the key set taken just above. Removing keys from the same
            // tag while iterating its live key set would change the collection under the loop.
            if (key.startsWith("craftfall_")) p.getPersistentData().remove(key);
        }
        // The merge comes after the removal, so the prefixed keys left afterwards are exactly
        // those in the snapshot. Keys without the prefix are left untouched.
        if (tag.contains("persisted"))
            p.getPersistentData().merge(tag.getCompound("persisted"));
    }

    /**
     * A missing key returns the fallback without printing anything. A present key that fails to
     * parse prints the error, then returns the partial result if the codec produced one, or else
     * the fallback.
     */
    private static <T> T decode(CompoundTag tag, String key, com.mojang.serialization.Codec<T> codec, T fallback) {
        if (!tag.contains(key)) return fallback;
        // Decode errors are logged, then the fallback is used.
        return codec.parse(NbtOps.INSTANCE, tag.get(key))
                .resultOrPartial(err -> System.out.println("[Craftfall] " + key + " decode: " + err))
                .orElse(fallback);
    }

    /** A fresh arrival on a (possibly new) plate. */
    public static void arrive(ServerPlayer p, int slot) {
        var server = p.getServer();
        com.calvetra.craftfall.rebirth.RebirthService.enforceCap(p);
        // This reads the plate index that switchTo assigned through PlateRegistry, so it is the
        // plate chosen for the incoming slot.
        int plate = PlateRegistry.indexOf(server, p.getUUID());
        var overworld = server.overworld();
        int originX = PlateRegistry.originX(plate);
        // The plate is built only in a Craftfall world, and only when PlateBuilder does not
        // already report it built at this origin. Repeated arrivals therefore don't rebuild it.
        if (PlateBuilder.isCraftfallWorld(overworld) && !PlateBuilder.isBuilt(overworld, originX))
            PlateBuilder.buildPlate(overworld, originX);
        // The + 0.5 offsets put the player at the centre of the spawn block, at height 65. The
        // empty flag set makes the coordinates absolute, and the current facing is kept.
        p.teleportTo(overworld, PlateBounds.spawnX(plate) + 0.5, 65, PlateBounds.spawnZ() + 0.5,
                java.util.Set.of(), p.getYRot(), p.getXRot());
        // 60 server ticks at 20 per second is 3 seconds. The deadline uses server tick count, the
        // same clock tickKicks reads. A second arrival overwrites the earlier deadline for that
        // player.
        KICK_AT.put(p.getUUID(), server.getTickCount() + 60); // ~3s, long enough to read
        p.sendSystemMessage(Component.literal(
                "Profile " + slot + " loaded. Your data is safe — reconnecting you now.")
                .withStyle(ChatFormatting.GREEN));
    }

    /**
     * Maps a player to the server tick at which they should be disconnected. It is held only in
     * memory, so pending disconnects are not saved with the world.
     */
    private static final java.util.Map<java.util.UUID, Integer> KICK_AT = new java.util.HashMap<>();

    /** Disconnects players whose reconnect delay after a switch has passed, so they rejoin as the new profile. */
    public static void tickKicks(net.minecraft.server.MinecraftServer server) {
        if (KICK_AT.isEmpty()) return;
        int now = server.getTickCount();
        // Due entries are removed whether or not the player is still online; an offline player is
        // simply dropped. Example: an entry due at tick 1060 is kept at tick 1059 and acted on at
        // tick 1060.
        KICK_AT.entrySet().removeIf(e -> {
            if (now < e.getValue()) return false;
            var p = server.getPlayerList().getPlayer(e.getKey());
            if (p != null) p.connection.disconnect(
                    Component.literal("Your data is safe. Please rejoin to finish loading your profile."));
            return true;
        });
    }

    /** Everything the switch screen draws, in one packet. */
    public static com.calvetra.craftfall.network.ProfileSummaryPayload summary(ServerPlayer p) {
        var server = p.getServer();
        int active = ProfileStore.activeSlot(server, p.getUUID());
        var slots = new java.util.ArrayList<com.calvetra.craftfall.network.ProfileSummaryPayload.Slot>();
        for (int s = 1; s <= ProfileStore.SLOTS; s++) {
            // The active slot's stored snapshot may lag behind play until the next sync or switch,
            // so live attachments are used for it.
            if (s == active) {
                // The active slot reads from the live character, not its stored snapshot.
                var live = p.getData(com.calvetra.craftfall.registry.CFAttachments.PLAYER_DATA);
                slots.add(new com.calvetra.craftfall.network.ProfileSummaryPayload.Slot(
                        nameOf(live.getPlayerClass()), live.getLevel(),
                        p.getData(com.calvetra.craftfall.registry.CFAttachments.REBIRTH).count(), true));
            } else if (!ProfileStore.exists(server, p.getUUID(), s)) {
                // A slot with no stored tag is sent as a blank name, level 0, no rebirths and
                // false, which marks it as empty.
                slots.add(new com.calvetra.craftfall.network.ProfileSummaryPayload.Slot("", 0, 0, false));
            } else {
                // Only player_data and rebirth are decoded from the stored copy. A part that fails
                // to decode is shown with default values.
                CompoundTag stored = ProfileStore.read(server, p.getUUID(), s);
                var pd = decode(stored, "player_data",
                        com.calvetra.craftfall.stats.PlayerData.CODEC,
                        new com.calvetra.craftfall.stats.PlayerData());
                var rd = decode(stored, "rebirth",
                        com.calvetra.craftfall.rebirth.RebirthData.CODEC,
                        new com.calvetra.craftfall.rebirth.RebirthData());
                slots.add(new com.calvetra.craftfall.network.ProfileSummaryPayload.Slot(
                        nameOf(pd.getPlayerClass()), pd.getLevel(), rd.count(), true));
            }
        }
        long since = server.overworld().getGameTime()
                - ProfileStore.lastSwitch(server, p.getUUID());
        // The value is clamped at zero once the cooldown has passed. Example: since = 7000 gives
        // (6000 − 7000) / 20 = −50, which is sent as 0 seconds.
        int left = (int) Math.max(0, (COOLDOWN_TICKS - since) / 20);
        var mine = p.getData(com.calvetra.craftfall.registry.CFAttachments.PLAYER_DATA);
        // Meta carries the active slot, seconds left, whether the player is an operator and
        // whether the live character has any rebirths. Ident is taken from live data only.
        return new com.calvetra.craftfall.network.ProfileSummaryPayload(slots,
                new com.calvetra.craftfall.network.ProfileSummaryPayload.Meta(active, left,
                        server.getPlayerList().isOp(p.getGameProfile()),
                        p.getData(com.calvetra.craftfall.registry.CFAttachments.REBIRTH).count() > 0),
                new com.calvetra.craftfall.network.ProfileSummaryPayload.Ident(
                        mine.getPlayerClass(), mine.getPathway(), mine.getClassTokens()));
    }

    /** A profile's class, by its display name. */
    private static String nameOf(String id) {
        // A null or empty class id gives a blank name rather than a PlayerClass lookup.
        if (id == null || id.isEmpty()) return "";
        var cls = com.calvetra.craftfall.player.PlayerClass.byId(id);
        // A class resolving to NONE also shows as blank, the same as a character with no class.
        return cls == com.calvetra.craftfall.player.PlayerClass.NONE ? "" : cls.display;
    }

    /** Mirror the live character into its slot. */
    public static void sync(ServerPlayer p) {
        var server = p.getServer();
        // Without a server there is no store to write to, so the call does nothing.
        if (server == null) return;
        int slot = ProfileStore.activeSlot(server, p.getUUID());
        // Overwrites the active slot with the live character and, through ProfileStore.write,
        // flushes storage at once. The plate now in use is recorded for that same slot.
        ProfileStore.write(server, p.getUUID(), slot, snapshot(p));
        ProfileStore.setPlateOf(server, p.getUUID(), slot,
                PlateRegistry.indexOf(server, p.getUUID()));
    }

    /** Erase one stored profile slot. Null on success, else why not. */
    public static String deleteProfile(ServerPlayer p, int slot) {
        // The range is checked before the server, so an out-of-range slot is refused even when no
        // server is available.
        if (slot < 1 || slot > ProfileStore.SLOTS) return "No such profile.";
        var server = p.getServer();
        if (server == null) return "Not right now.";
        // The active slot is held live on the player; deleting its stored copy would leave nothing
        // to return to after a switch.
        if (slot == ProfileStore.activeSlot(server, p.getUUID()))
            return "You can't delete the profile you're playing.";
        // This is checked here so the message can differ from the generic failure. deleteSlot
        // would also return false for an empty slot.
        if (!ProfileStore.exists(server, p.getUUID(), slot))
            return "That profile is already empty.";
        // Report a failed delete instead of treating it as done.
        return ProfileStore.deleteSlot(server, p.getUUID(), slot)
                ? null : "That profile could not be deleted.";
    }

    /** Switch characters. Null on success, else why not. */
    public static String switchTo(ServerPlayer p, int slot) {
        String no = blockedReason(p, slot);
        if (no != null) return no;
        var server = p.getServer();
        // This is read before anything changes, so it names the slot the outgoing character
        // belongs to.
        int from = ProfileStore.activeSlot(server, p.getUUID());

        // Write our character out and confirm it landed before it leaves us.
        var current = snapshot(p);
        // A failed write returns before restore, so the player keeps their current character and
        // slot.
        if (!ProfileStore.write(server, p.getUUID(), from, current))
            return "Could not save your current profile — nothing was changed.";
        var verify = ProfileStore.read(server, p.getUUID(), from);
        // read returns a copy of what the store now holds. Any difference from the snapshot just
        // taken aborts the switch before the player is touched.
        if (!verify.equals(current))
            return "Your profile did not save correctly — nothing was changed.";

        // The outgoing slot remembers its plate, so switching back can return to it.
        ProfileStore.setPlateOf(server, p.getUUID(), from,
                PlateRegistry.indexOf(server, p.getUUID()));

        // A never-used slot restores from an empty tag. That gives default attachments, empty
        // inventories, no experience, full health and 20 food.
        CompoundTag incoming = ProfileStore.exists(server, p.getUUID(), slot)
                ? ProfileStore.read(server, p.getUUID(), slot)
                : new CompoundTag();

        restore(p, incoming);

        // If the slot's plate is also recorded by another player's profile or
        // is currently in use by another player, move to a fresh plate instead.
        int plate = ProfileStore.plateOf(server, p.getUUID(), slot);
        if (plate >= 0) {
            // The current player is excluded, so only records belonging to other players count.
            java.util.UUID other = ProfileStore.otherHolderOf(server, plate, p.getUUID());
            boolean activeElsewhere = false;
            // Any other player currently registered on this plate index marks it as in use.
            for (var e : PlateRegistry.activeIndices(server).entrySet())
                if (e.getValue() == plate && !e.getKey().equals(p.getUUID())) activeElsewhere = true;
            if (other != null || activeElsewhere) {
                System.out.println("[Craftfall] Profile switch: " + p.getGameProfile().getName()
                        + " slot " + slot + " pointed at plate " + plate
                        + ", also held by another player; moved to a fresh plate.");
                plate = -1;   // claim a fresh one below
            }
        }
        // Reached both for a slot that never recorded a plate (−1) and for one displaced above.
        // The fresh index is stored so the slot keeps it on later switches.
        if (plate < 0) {
            plate = PlateRegistry.freeIndex(server);
            ProfileStore.setPlateOf(server, p.getUUID(), slot, plate);
        }
        PlateRegistry.assign(server, p.getUUID(), plate);
        // The active slot is changed only after the plate is settled. Later sync calls and
        // blockedReason checks then see the incoming slot.
        ProfileStore.setActiveSlot(server, p.getUUID(), slot);
        // The cooldown starts from overworld game time, the same clock blockedReason and summary
        // subtract from.
        ProfileStore.setLastSwitch(server, p.getUUID(), server.overworld().getGameTime());
        return null;
    }
}
