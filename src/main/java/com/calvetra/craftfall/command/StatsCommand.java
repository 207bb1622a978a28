/*
 * Backs /stats and /stats <player>. It reads a target's level, class, rebirths, currencies, luck,
 * crit, health, per-type damage bonuses, light, shield, pathway, armour and gear from the
 * server-side systems. Display rows go into two parallel lists, labels and values, and gear into
 * two parallel lists, item ids and names. Everything is sent to the viewer in one LoadoutPayload,
 * whose client draws the panel. Because the helpers append to both lists of a pair together, index
 * i always pairs across them, and talismanStart marks where hotbar talismans begin among the ids.
 */
package com.calvetra.craftfall.command;

import com.calvetra.craftfall.abyss.AbyssRules;
import com.calvetra.craftfall.abyss.AbyssScaling;
import com.calvetra.craftfall.accessory.AccessoryItem;
import com.calvetra.craftfall.accessory.AccessorySlots;
import com.calvetra.craftfall.armor.ArmorSet;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.combat.AttackSpeed;
import com.calvetra.craftfall.crucible.Prefix;
import com.calvetra.craftfall.crucible.WeaponEffect;
import com.calvetra.craftfall.crucible.WeaponMods;
import com.calvetra.craftfall.network.LoadoutPayload;
import com.calvetra.craftfall.player.Pathway;
import com.calvetra.craftfall.player.PlayerClass;
import com.calvetra.craftfall.player.SkillTree;
import com.calvetra.craftfall.rebirth.RebirthData;
import com.calvetra.craftfall.rebirth.RebirthService;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.shield.ShieldLevels;
import com.calvetra.craftfall.shield.ShieldService;
import com.calvetra.craftfall.stats.CritSystem;
import com.calvetra.craftfall.stats.LuckSystem;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.talisman.TalismanBonus;
import com.calvetra.craftfall.talisman.TalismanItem;
import com.calvetra.craftfall.talisman.TalismanManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * {@code /stats} - own stats and gear. {@code /stats <player>} - another player's stats and
 * gear. The data comes from the authoritative server data, but the panel itself is
 * rendered on the viewing client, so both appear there.
 */
public class StatsCommand {

    @SubscribeEvent
    public void onRegister(RegisterCommandsEvent event) {
        // The bare form uses the caller as both viewer and target. Both forms need a player
        // source, because the viewer receives the payload.
        event.getDispatcher().register(Commands.literal("stats")
                .executes(context -> show(context.getSource().getPlayerOrException(),
                        context.getSource().getPlayerOrException()))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> show(context.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(context, "player")))));
    }

    /** Two bonuses sharing one damage type combine multiplicatively, never additively. */
    private static float combined(float armour, float talisman) {
        // Example: armour 0.10 and talisman 0.20 give 1.1 × 1.2 − 1 = 0.32, so +32.0% rather than
        // +30%; a zero on either side leaves the other unchanged.
        return (1f + armour) * (1f + talisman) - 1f;
    }

    /**
     * Always returns 1. Each stat call appends exactly one label and one value, keeping the two
     * lists the same length.
     */
    public static int show(ServerPlayer viewer, ServerPlayer target) {
        PlayerData data = target.getData(CFAttachments.PLAYER_DATA);

        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        stat(labels, values, "Level", String.valueOf(data.getLevel()));

        PlayerClass cls = PlayerClass.byId(data.getPlayerClass());
        stat(labels, values, "Class", cls == PlayerClass.NONE ? "unchosen" : cls.display);
        stat(labels, values, "Mode", data.isHardmode() ? "Hardmode" : "Normal");
        RebirthData rebirths = RebirthService.dataOf(target);
        // Rebirth count and world difficulty appear only after at least one rebirth, while
        // prestige is always listed.
        if (rebirths.count() > 0) {
            stat(labels, values, "Rebirths", String.valueOf(rebirths.count()));
            stat(labels, values, "World difficulty",
                    String.format("%.2fx", rebirths.difficulty()));
        }
        stat(labels, values, "Prestige", String.format("%,d", rebirths.prestige()));

        // A blank label and value pair acts as a section separator without breaking the list
        // alignment.
        gap(labels, values);
        stat(labels, values, "Gold", String.format("%,d", data.getCash()));
        stat(labels, values, "Shards", String.format("%,d", data.getShards()));

        gap(labels, values);
        float luck = LuckSystem.luckOf(target);
        stat(labels, values, "Luck", String.format("%.0f", luck));
        stat(labels, values, "Rewards", LuckSystem.describe(luck));
        // chanceFor returns a fraction, so it is scaled here (0.25 prints as 25%);
        // critDamagePercent is already a percentage.
        stat(labels, values, "Crit chance", String.format("%.0f%%", CritSystem.chanceFor(target) * 100f));
        stat(labels, values, "Crit damage", String.format("%.0f%%", CritSystem.critDamagePercent(target)));
        stat(labels, values, "Total health", String.format("%,.0f", StatSystem.effectiveMaxHealth(target)));
        stat(labels, values, "Life steal", pct(SkillTree.lifesteal(target)));

        gap(labels, values);
        TalismanBonus talismans = TalismanManager.collect(target);
        stat(labels, values, "Melee", pct(combined(
                ArmorSetManager.meleeBonus(target), talismans.meleeMultiplier())));
        stat(labels, values, "Ranged", pct(combined(
                ArmorSetManager.rangedBonus(target), talismans.rangedMultiplier())));
        stat(labels, values, "Magic", pct(combined(
                ArmorSetManager.magicBonus(target), talismans.magicMultiplier())));
        stat(labels, values, "Summon", pct(combined(
                ArmorSetManager.summonBonus(target), talismans.summonMultiplier())));
        double light = AbyssRules.lightOf(target);
        stat(labels, values, "Light", String.valueOf(Math.round(light)));
        stat(labels, values, "Delve reach",
                "level " + AbyssScaling.comfortableLevel(light));

        int shield = ShieldService.levelOf(target);
        // The Aegis row appears only above level 0, with its reduction fraction rounded to a whole
        // percent.
        if (shield > 0) {
            stat(labels, values, "Aegis", "level " + shield
                    + "  (" + Math.round(ShieldLevels.damageReduction(shield) * 100) + "% DR)");
        }

        Pathway pathway = Pathway.byId(data.getPathway());
        if (pathway != Pathway.NONE) {
            stat(labels, values, "Pathway", pathway.branch + " " + pathway.display);
        }
        stat(labels, values, "Class tokens", String.valueOf(data.getClassTokens()));
        // This is the armour set's crit bonus alone, as a signed percentage, separate from the
        // crit chance row above.
        stat(labels, values, "Crit", pct(ArmorSetManager.critBonus(target)));
        stat(labels, values, "Attack speed",
                String.format("%.2fx", AttackSpeed.multiplierFor(target)));
        stat(labels, values, "Regen", String.format("%.1f/s", ArmorSetManager.regenBonus(target)));

        gap(labels, values);
        ArmorSet set = ArmorSetManager.wornSet(target);
        stat(labels, values, "Armour set", set == ArmorSet.NONE
                ? "mixed / none" : set.display + " (full)");
        stat(labels, values, "Highest pick tier", String.valueOf(data.getMiningTier()));
        // The count is the size of the equipped list against a fixed "/8" text.
        stat(labels, values, "Accessories", AccessorySlots.equipped(target).size() + "/8");

        // Gear by registry id, paired with a display name at the same index.
        List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // icon skips empty stacks, so only worn or held gear gets an entry and ids and names stay
        // paired.
        icon(ids, names, target.getMainHandItem(), "Main hand");
        icon(ids, names, target.getOffhandItem(), "Off hand");
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            icon(ids, names, target.getItemBySlot(slot), slot.getName());
        }
        // Accessory entries use the item's description name without prefix or effect details.
        for (AccessoryItem accessory : AccessorySlots.items(target)) {
            ids.add(BuiltInRegistries.ITEM.getKey(accessory).toString());
            names.add("Accessory: " + accessory.getDescription().getString());
        }
        // Talismans in the hotbar follow from this index on.
        int talismanStart = ids.size();
        // Only hotbar slots 0 to 8 are scanned, so talismans elsewhere in the inventory are not
        // listed; every entry from talismanStart on is a talisman.
        for (int i = 0; i < 9; i++) {
            ItemStack stack = target.getInventory().getItem(i);
            if (stack.getItem() instanceof TalismanItem) {
                ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                names.add(stack.getHoverName().getString());
            }
        }

        // The payload goes to the viewer, not the target, and carries the target's name so the
        // panel can say whose data it shows.
        PacketDistributor.sendToPlayer(viewer,
                new LoadoutPayload(target.getGameProfile().getName(), labels, values,
                        ids, names, talismanStart));
        return 1;
    }

    private static void icon(List<String> ids, List<String> names, ItemStack stack, String slot) {
        if (stack.isEmpty()) {
            return;
        }
        ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());

        // Produces "slot: name", followed by "(prefix, effect)", "(prefix)" or "(effect)" only
        // when at least one of them is set.
        StringBuilder name = new StringBuilder(slot + ": " + stack.getHoverName().getString());
        Prefix prefix = WeaponMods.prefixOf(stack);
        WeaponEffect effect = WeaponMods.effectOf(stack);
        if (prefix != Prefix.NONE || effect != WeaponEffect.NONE) {
            name.append(" (");
            if (prefix != Prefix.NONE) {
                name.append(prefix.label);
            }
            if (effect != WeaponEffect.NONE) {
                if (prefix != Prefix.NONE) {
                    name.append(", ");
                }
                name.append(effect.label);
            }
            name.append(")");
        }
        names.add(name.toString());
    }

    private static String pct(float fraction) {
        // The sign is always shown: 0.325 becomes +32.5% and −0.1 becomes −10.0%.
        return String.format("%+.1f%%", fraction * 100f);
    }

    private static void stat(List<String> labels, List<String> values, String label, String value) {
        labels.add(label);
        values.add(value);
    }

    /**
     * Adds an empty pair to both lists so the separator row keeps labels and values aligned.
     */
    private static void gap(List<String> labels, List<String> values) {
        labels.add("");
        values.add("");
    }
}
