/*
 * Defines the buyable plate upgrades, their prices and the purchase flow, and pushes a full
 * snapshot of them to the client. Fixed entries in ALL are merged with generator entries from
 * Generators by both all() and def(). buy checks max level, then a generator prerequisite, then
 * the shard balance before it spends and raises the level. Every buy outcome, including each
 * rejection, ends in sync. Levels live in the PLATE_UPGRADES attachment as PlateUpgradeData.
 */
package com.calvetra.craftfall.plate;

import com.calvetra.craftfall.network.PlateUpgradeSyncPayload;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Plate economy: upgrades bought with shards. Levels and costs are synced
 * to the client so screens can display them.
 */
public final class PlateUpgrades {
    public static final String BIOME_RARITY = "biome_rarity";
    /** Boolean upgrade: while standing in your plate, periodic raids throw Frontier bands at you
     *  to kill for Frontier loot caches (see {@link PlateInvasions}). */
    public static final String FRONTIER_INVASIONS = "frontier_invasions";

    public record Def(String id, String name, String description, int maxLevel, String category) {}

    public static final List<Def> ALL = List.of(
            new Def(BIOME_RARITY, "Biome Rarity", "Higher-tier biomes appear more often.", 10, "Plate"),
            new Def(FRONTIER_INVASIONS, "Frontier Invasions", "Frontier bands raid your plate for Frontier loot.", 1, "Plate"));

    /** Every buyable upgrade: the fixed ones plus the generators. */
    public static List<Def> all() {
        List<Def> out = new ArrayList<>(ALL);
        for (Generators.Gen g : Generators.defs()) {
            // Generator entries get an empty description and a max level of 10. Their shown text
            // comes from Generators.describe in sync.
            out.add(new Def(g.id(), g.name(), "", 10, g.category()));
        }
        return out;
    }

    public static Def def(String id) {
        // ALL is searched first, so a fixed id wins over a generator with the same id. An unknown
        // id returns null, which buy treats as a no-op.
        for (Def d : ALL) if (d.id().equals(id)) return d;
        Generators.Gen g = Generators.byId(id);
        return g == null ? null : new Def(g.id(), g.name(), "", 10, g.category());
    }

    public static int level(ServerPlayer player, String id) {
        return player.getData(CFAttachments.PLATE_UPGRADES).level(id);
    }

    /** Next-level cost (current level -> next). */
    public static long cost(String id, int current) {
        return switch (id) {
            // The cost grows quadratically: level 0 costs 40, level 1 costs 90, and level 9 costs
            // 40+360+810 = 1210.
            case BIOME_RARITY -> 40 + 40L * current + 10L * current * current;
            // A flat price that is paid once, since this upgrade's max level is 1.
            case FRONTIER_INVASIONS -> 250;
            default -> {
                Generators.Gen g = Generators.byId(id);
                // An unknown id prices at Long.MAX_VALUE, so no shard balance can afford it.
                yield g == null ? Long.MAX_VALUE : Generators.cost(g, current);
            }
        };
    }

    /**
     * Biome Rarity's multiplier for a tile tier: tier 1 stays 1.0x and the boost
     * scales with how high up the ladder (up to T10) the tile sits.
     */
    public static double rarityMultiplier(int rarityLevel, int tier) {
        if (rarityLevel <= 0 || tier <= 1) return 1.0;
        // Tiers above 10 clamp t to 1. For example, rarity level 4 at tier 10 gives 2.0, while
        // level 1 at tier 5 gives t=4/9 and about 1.296.
        double t = Math.min(1.0, (tier - 1) / 9.0);
        return 1.0 + rarityLevel * 0.25 * Math.pow(t, 1.5);
    }

    public static void buy(ServerPlayer player, String id) {
        Def d = def(id);
        if (d == null) return;
        PlateUpgradeData data = player.getData(CFAttachments.PLATE_UPGRADES);
        int cur = data.level(id);
        // The max-level check comes first, and even rejections sync, so the client's view stays
        // current.
        if (cur >= d.maxLevel()) {
            player.displayClientMessage(Component.literal(d.name() + " is already maxed.")
                    .withStyle(ChatFormatting.RED), true);
            sync(player);
            return;
        }
        // A generator may require an earlier one to be bought first.
        Generators.Gen gen = Generators.byId(id);
        // The prerequisite check applies only to ids that resolve to a generator.
        Generators.Gen needs = (gen == null) ? null : Generators.blockedBy(data, gen);
        if (needs != null) {
            player.displayClientMessage(Component.literal("Buy the " + needs.name() + " first.")
                    .withStyle(ChatFormatting.RED), true);
            sync(player);
            return;
        }
        long price = cost(id, cur);
        PlayerData pd = player.getData(CFAttachments.PLAYER_DATA);
        if (pd.getShards() < price) {
            player.displayClientMessage(Component.literal("Needs " + price + " shards.")
                    .withStyle(ChatFormatting.RED), true);
            sync(player);
            return;
        }
        // Shards are deducted before the level is raised. The balance check above guarantees the
        // result is not negative.
        pd.addShards(-price);
        data.setLevel(id, cur + 1);
        // Generator ids are recognised by their "gen:" prefix.
        if (id.startsWith("gen:")) {
            player.displayClientMessage(Component.literal("Its machine stands in your plate's north-east corner.")
                    .withStyle(ChatFormatting.GRAY), true);
        }
        player.sendSystemMessage(Component.literal("Plate upgrade: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(d.name() + (d.maxLevel() > 1 ? " " + (cur + 1) : ""))
                        .withStyle(ChatFormatting.GOLD)));
        StatSystem.syncHud(player);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        PlateUpgradeData data = player.getData(CFAttachments.PLATE_UPGRADES);
        List<String> ids = new ArrayList<>();
        List<String> text = new ArrayList<>();
        List<Integer> levels = new ArrayList<>();
        List<Integer> max = new ArrayList<>();
        List<Long> costs = new ArrayList<>();
        List<String> cats = new ArrayList<>();
        // Fills six parallel lists in all() order, where one index describes one upgrade.
        for (Def d : all()) {
            int lv = data.level(d.id());
            ids.add(d.id());
            cats.add(d.category());
            Generators.Gen g = Generators.byId(d.id());
            Generators.Gen needs = (g == null) ? null : Generators.blockedBy(data, g);
            // A locked generator's description is replaced by its prerequisite notice.
            String desc = needs != null ? "Locked: buy the " + needs.name() + " first."
                    : (g != null ? Generators.describe(g, lv) : d.description());
            text.add(d.name() + "\n" + desc);
            levels.add(lv);
            max.add(d.maxLevel());
            // -2 marks a locked upgrade, -1 a maxed one
            costs.add(needs != null ? -2L : (lv >= d.maxLevel() ? -1L : cost(d.id(), lv)));
        }
        PacketDistributor.sendToPlayer(player,
                new PlateUpgradeSyncPayload(ids, text, levels, max, costs, cats));
    }

    private PlateUpgrades() {}
}
