/*
 * Runs the Crucible's three actions on the item in the player's main hand. Scrapping consumes one
 * item and credits materials to the MaterialBank, or orbs and sometimes shards when no recipe
 * makes the item. Reforging and transmuting first pass the weapon check, then pay. Pay verifies
 * the cash and every material in the cost tier's toll before deducting anything, and only then is
 * a new prefix or effect rolled onto the stack through WeaponMods. Each completed action plays the
 * particle-and-sound flourish and resyncs the HUD and material counts.
 */
package com.calvetra.craftfall.crucible;

import com.calvetra.craftfall.craft.CFRecipe;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.StatSystem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The Crucible's services: scrapping, reforging and transmuting. Reforges and
 * transmutes cost cash plus a toll of materials.
 *
 * <p>The toll scales with the cash cost: an early reforge takes scrap; a late
 * one eats moonsteel, boss cores and the odd angelic essence.
 */
public class CrucibleService {

    /**
     * The item is held as a Supplier so the registry entry is resolved only when the toll is
     * checked or taken.
     */
    private record Toll(java.util.function.Supplier<net.minecraft.world.item.Item> item, int amount) {}

    /**
     * Picks the material toll by cash cost, with lower bounds inclusive: a cost of 499 takes 4
     * scrap metal, while exactly 500 moves up to the plate-and-ironvein tier.
     */
    private static Toll[] reforgeToll(long cash) {
        if (cash < 500)   return new Toll[] { new Toll(CFItems.SCRAP_METAL::get, 4) };
        if (cash < 4000)  return new Toll[] { new Toll(CFItems.REFINED_PLATE::get, 4),
                                              new Toll(CFItems.IRONVEIN_CHUNK::get, 8) };
        if (cash < 25000) return new Toll[] { new Toll(CFItems.MOONSTEEL::get, 3),
                                              new Toll(CFItems.BOSS_CORE::get, 1) };
        return new Toll[] { new Toll(CFItems.MOONSTEEL::get, 8),
                            new Toll(CFItems.ANGELIC_ESSENCE::get, 2),
                            new Toll(CFItems.BOSS_CORE::get, 3) };
    }

    /**
     * Same scheme as the reforge toll but with higher cost bands and larger amounts: a 7999 cost
     * takes plates plus undead essence, and 8000 moves to the moonsteel tier.
     */
    private static Toll[] transmuteToll(long cash) {
        if (cash < 8000)   return new Toll[] { new Toll(CFItems.REFINED_PLATE::get, 20),
                                               new Toll(CFItems.UNDEAD_ESSENCE::get, 6) };
        if (cash < 80000)  return new Toll[] { new Toll(CFItems.MOONSTEEL::get, 18),
                                               new Toll(CFItems.ANGELIC_ESSENCE::get, 6),
                                               new Toll(CFItems.BOSS_CORE::get, 8) };
        return new Toll[] { new Toll(CFItems.ANGELIC_ESSENCE::get, 18),
                            new Toll(CFItems.DUALITY_CORE::get, 4),
                            new Toll(CFItems.BOSS_CORE::get, 20) };
    }

    /**
     * Tears the held item down into the things made of it. An item with a craft
     * recipe gives back each input at a partial rate; anything else yields orbs
     * picked by the player's level, with a small chance of shards.
     */
    public static void scrap(ServerPlayer player) {
        // An empty hand is rejected before anything is rolled or consumed.
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            player.sendSystemMessage(Component.literal("Hold something to scrap.").withStyle(net.minecraft.ChatFormatting.RED));
            return;
        }
        var rand = player.level().random;
        // Collects one line per reward, so the summary message can tell "nothing" apart from a
        // real yield.
        java.util.List<String> lines = new java.util.ArrayList<>();

        // The first recipe in the list whose output is this item decides the yield.
        CFRecipe recipe = recipeFor(held.getItem());
        if (recipe != null) {
            for (var in : recipe.inputs()) {
                // Example: an input of 20 at a 12% share gives floor(2.4) = 2, while an input of 5
                // gives at most floor(0.75) = 0 and is skipped.
                double share = 0.10 + rand.nextDouble() * 0.05;   // 10-15%
                long back = (long) Math.floor(in.count() * share);
                if (back <= 0) continue;
                MaterialBank.addExact(player, in.item().get(), back);
                lines.add("+" + back + "  " + new ItemStack(in.item().get()).getHoverName().getString());
            }
        } else {
            // Without a recipe, the orb tier comes from the player's level, one tier per 18
            // levels, clamped to 1..8.
            int level = player.getData(CFAttachments.PLAYER_DATA).getLevel();
            // Example: level 0 gives tier 1 and level 50 gives 1 + 2 = 3, the moonlit veil orb;
            // any level of 126 or more stays at tier 8.
            Item orb = orbFor(Math.max(1, Math.min(8, 1 + level / 18)));
            if (orb != null) {
                long n = 1 + rand.nextInt(2);
                MaterialBank.addExact(player, orb, n);
                lines.add("+" + n + "  " + new ItemStack(orb).getHoverName().getString());
            }
            // 4% chance of a shard or two on top.
            if (rand.nextInt(100) < 4) {
                long shards = 1 + rand.nextInt(2);
                player.getData(CFAttachments.PLAYER_DATA).addShards(shards);
                lines.add("+" + shards + "  shards");
            }
        }

        // One item is always consumed once the hand is non-empty, even when every input share
        // rounded to zero.
        held.shrink(1);

        if (lines.isEmpty()) {
            player.sendSystemMessage(Component.literal("It came apart into nothing worth keeping.")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        } else {
            player.sendSystemMessage(Component.literal("Scrapped:").withStyle(net.minecraft.ChatFormatting.GRAY));
            for (String l : lines) player.sendSystemMessage(Component.literal("  " + l).withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
        }
        // Syncs follow the bank and shard changes so the client shows the new totals.
        flourish(player, net.minecraft.ChatFormatting.GRAY);
        StatSystem.syncHud(player);
        StatSystem.syncMaterials(player);
    }

    /**
     * Linear scan that returns null when no recipe outputs the item, which sends scrap to the orb
     * branch.
     */
    private static CFRecipe recipeFor(Item item) {
        for (CFRecipe r : com.calvetra.craftfall.craft.CFRecipes.ALL) {
            if (r.output().get() == item) return r;
        }
        return null;
    }

    /**
     * Tiers 1 and 2 share an orb, and anything above 7 falls to the default.
     */
    private static Item orbFor(int tier) {
        return switch (tier) {
            case 1, 2 -> CFItems.VERDANT_SURGE_ORB.get();
            case 3    -> CFItems.MOONLIT_VEIL_ORB.get();
            case 4    -> CFItems.CINDERFALL_ORB.get();
            case 5    -> CFItems.HOARFROST_ORB.get();
            case 6    -> CFItems.HOLLOW_MARCH_ORB.get();
            case 7    -> CFItems.ASHFALL_ORB.get();
            default   -> CFItems.GLASSING_ORB.get();
        };
    }

    /**
     * Order matters: the weapon check runs before the cost is read, and the prefix changes only
     * after pay has succeeded.
     */
    public static void reforge(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!check(player, held)) return;
        long cash = WeaponMods.reforgeCost(held);
        if (!pay(player, cash, reforgeToll(cash))) return;

        // The old prefix is read before it is overwritten so the message can mention it.
        Prefix old = WeaponMods.prefixOf(held);
        Prefix rolled = rollPrefix(player.level().random);
        WeaponMods.setPrefix(held, rolled);
        flourish(player, rolled.color);

        player.sendSystemMessage(Component.literal("Reforged: ").withStyle(net.minecraft.ChatFormatting.GRAY)
                .append(Component.literal(rolled.label).withStyle(rolled.color, net.minecraft.ChatFormatting.BOLD))
                .append(Component.literal("  " + rolled.describe()).withStyle(net.minecraft.ChatFormatting.DARK_GRAY)));
        if (old != Prefix.NONE) {
            player.sendSystemMessage(Component.literal("(was " + old.label + ")").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
        com.calvetra.craftfall.stats.StatSystem.syncHud(player);
        com.calvetra.craftfall.stats.StatSystem.syncMaterials(player);
    }

    public static void transmute(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        if (!check(player, held)) return;
        long cash = WeaponMods.transmuteCost(held);
        if (!pay(player, cash, transmuteToll(cash))) return;

        // Every rollable effect is equally likely, unlike the weighted prefix roll.
        WeaponEffect[] pool = WeaponEffect.rollable();
        WeaponEffect rolled = pool[player.level().random.nextInt(pool.length)];
        WeaponMods.setEffect(held, rolled);
        flourish(player, rolled.color);

        // Announced to every player on the server; the false flag sends it to chat rather than the
        // action bar.
        player.getServer().getPlayerList().broadcastSystemMessage(
                Component.literal(player.getGameProfile().getName() + " bound ").withStyle(net.minecraft.ChatFormatting.GRAY)
                        .append(Component.literal(rolled.label).withStyle(rolled.color, net.minecraft.ChatFormatting.BOLD))
                        .append(Component.literal(" to " + held.getHoverName().getString()).withStyle(net.minecraft.ChatFormatting.GRAY)),
                false);
        com.calvetra.craftfall.stats.StatSystem.syncHud(player);
        com.calvetra.craftfall.stats.StatSystem.syncMaterials(player);
    }

    /**
     * Rejections go to the action bar, the true flag on displayClientMessage.
     */
    private static boolean check(ServerPlayer player, ItemStack held) {
        if (!WeaponMods.isReforgeable(held)) {
            player.displayClientMessage(Component.literal("Hold a weapon. Armour and talismans can't be worked here.")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        return true;
    }

    /**
     * All checks run before any deduction, so a missing material leaves both cash and materials
     * untouched. Only the first shortfall is reported.
     */
    private static boolean pay(ServerPlayer player, long cash, Toll[] tolls) {
        var data = player.getData(CFAttachments.PLAYER_DATA);
        if (data.getCash() < cash) {
            player.displayClientMessage(Component.literal("Not enough cash: needs " + cash)
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return false;
        }
        for (Toll t : tolls) {
            if (MaterialBank.count(player, t.item().get()) < t.amount()) {
                player.displayClientMessage(Component.literal("Missing " + t.amount() + "x "
                        + t.item().get().getDescription().getString()).withStyle(net.minecraft.ChatFormatting.RED), true);
                return false;
            }
        }
        // Cash is taken first, then each toll material.
        data.trySpend(cash);
        for (Toll t : tolls) MaterialBank.take(player, t.item().get(), t.amount());
        return true;
    }

    /** Weighted random pick, using each prefix's weight. */
    private static Prefix rollPrefix(net.minecraft.util.RandomSource random) {
        // Sums the weights and walks them down. With weights 5, 3, 2 and a roll of 6, it goes 6 -
        // 5 = 1 and then 1 - 3 < 0, so the second prefix is picked.
        int total = 0;
        for (Prefix p : Prefix.values()) total += p.weight;
        int roll = random.nextInt(total);
        for (Prefix p : Prefix.values()) {
            roll -= p.weight;
            if (roll < 0) return p;
        }
        // Returned only if the loop ends without a pick.
        return Prefix.HONED;
    }

    /**
     * Works only in a server level. Particles spawn at about chest height and the anvil sound
     * plays for nearby players.
     */
    private static void flourish(ServerPlayer player, net.minecraft.ChatFormatting color) {
        if (!(player.level() instanceof net.minecraft.server.level.ServerLevel level)) return;
        com.calvetra.craftfall.ability.AbilityFx.emit(level, com.calvetra.craftfall.registry.CFParticles.SHOCK.get(),
                player.getX(), player.getY() + 1.2, player.getZ(), 24, 0.6, 0.6, 0.6, 0.05);
        com.calvetra.craftfall.ability.AbilityFx.emit(level, net.minecraft.core.particles.ParticleTypes.FLASH,
                player.getX(), player.getY() + 1.2, player.getZ(), 2, 0.2, 0.2, 0.2, 0);
        level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_USE,
                net.minecraft.sounds.SoundSource.BLOCKS, 0.8f, 1.2f);
    }
}
