/*
 * Lets players at level 35 or above drink alchemy potions, keeps each player's active potions in
 * the attached AlchemyData list, and sums their stats for other systems such as ArmorSetManager.
 * tryDrink either clears every active potion (a cleansing, non-dud potion) or adds an Active entry
 * holding the potion's stat ids, values and a duration in ticks. A server tick handler runs every
 * 20th tick to apply the regen stat, count durations down outside the lobby and drop expired
 * entries. sync sends icons, names, stat text and timers to the client, and SHOWING records which
 * players were last sent a non-empty list, so an emptied list is still pushed once.
 */
package com.calvetra.craftfall.alchemy;

import com.calvetra.craftfall.lobby.LobbyService;
import com.calvetra.craftfall.network.PotionSyncPayload;
import com.calvetra.craftfall.player.WeaponClasses;
import com.calvetra.craftfall.registry.CFAttachments;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Drinking, active-effect lifecycle, regen draining, and HUD sync. */
public class PotionService {
    /**
     * Checked against PLAYER_DATA's level before the stack is even read, so below it every item is
     * refused, the cleansing one included.
     */
    public static final int REQUIRED_LEVEL = 35;
    // Players whose client currently shows the potion widget (so we can clear it once empty).
    private static final Set<UUID> SHOWING = new HashSet<>();

    /**
     * Callers in this class change the returned object's active list in place rather than
     * replacing it.
     */
    public static AlchemyData of(ServerPlayer player) {
        return player.getData(CFAttachments.ALCHEMY);
    }

    /** Total of a stat across active potions, clamped, in that stat's native units. */
    public static double total(ServerPlayer player, AlchemyStat stat) {
        double sum = 0;
        for (AlchemyData.Active a : of(player).active) {
            // Walks stats and values in parallel, stopping at the shorter list so a mismatched
            // entry cannot index past either one; several potions carrying the same stat add
            // together.
            for (int i = 0; i < a.stats.size() && i < a.values.size(); i++) {
                if (stat.id.equals(a.stats.get(i))) sum += a.values.get(i);
            }
        }
        // The clamp is symmetric at twelve perUnit steps: with perUnit 0.05 the cap is 0.6, so a
        // sum of 0.8 returns 0.6 and -0.9 returns -0.6.
        double cap = stat.perUnit * 12;
        return Math.max(-cap, Math.min(cap, sum));
    }

    /** Potion class-damage multiplier for the player's weapon's class. */
    public static double classDamage(ServerPlayer player, ItemStack weapon) {
        // Weapon classes without a matching potion stat fall to default and give 0 rather than a
        // stat lookup.
        AlchemyStat stat = switch (WeaponClasses.of(weapon)) {
            case FIGHTER -> AlchemyStat.WARRIOR_DAMAGE;
            case RANGER -> AlchemyStat.RANGER_DAMAGE;
            case MAGE -> AlchemyStat.MAGE_DAMAGE;
            case SUMMONER -> AlchemyStat.SUMMONER_DAMAGE;
            case ROGUE -> AlchemyStat.ROGUE_DAMAGE;
            default -> null;
        };
        return stat == null ? 0 : total(player, stat);
    }

    /** Drink an item: a formula potion, or the Remedy (cleanse). Returns true if consumed. */
    public static boolean tryDrink(ServerPlayer player, ItemStack stack) {
        if (player.getData(CFAttachments.PLAYER_DATA).getLevel() < REQUIRED_LEVEL) {
            player.displayClientMessage(Component.literal("Requires level " + REQUIRED_LEVEL + ".")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        PotionData d = PotionData.read(stack);
        // A dud cleansing potion skips this branch and is then refused by the check below as
        // nothing to drink.
        if (d != null && d.cleansing && !d.dud) {
            if (of(player).active.isEmpty()) {
                player.displayClientMessage(Component.literal("No active potions.")
                        .withStyle(ChatFormatting.RED), true);
                // Returning false here tells the caller not to consume the Remedy when there is
                // nothing to clear.
                return false;
            }
            // cleanse goes through clearActive, which already syncs, so this branch sends nothing
            // itself.
            cleanse(player);
            player.displayClientMessage(Component.literal(d.name()).withStyle(ChatFormatting.AQUA), true);
            player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK,
                    SoundSource.PLAYERS, 0.8f, 1.3f);
            return true;
        }
        if (d == null || d.dud || d.units.isEmpty()) {
            player.displayClientMessage(Component.literal("Nothing to drink.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        AlchemyData data = of(player);
        String name = d.name();
        data.active.removeIf(a -> a.name.equals(name));     // same potion: the new drink replaces it
        // The cap is checked after the same-name removal, so with five active, re-drinking one of
        // them frees its slot and succeeds while a sixth distinct potion is refused.
        if (data.active.size() >= 5) {
            player.displayClientMessage(Component.literal("Too many potions active.")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        List<String> stats = new ArrayList<>();
        List<Double> values = new ArrayList<>();
        // stats and values are built as parallel lists in the key order of units; total and sync
        // depend on that index pairing.
        for (AlchemyStat s : d.units.keySet()) {
            stats.add(s.id);
            values.add(d.value(s));
        }
        // Floors the duration at 20 ticks, the amount one onTick pass subtracts; a 5-tick potion
        // becomes 20 and is removed on the next pass.
        int ticks = Math.max(20, d.durationTicks());
        // The icon is stored as the item's registry key string and turned back into an ItemStack
        // by sync.
        String icon = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // remaining and total start equal; only remaining is counted down, while total is sent
        // unchanged to the client.
        data.active.add(new AlchemyData.Active(name, icon, stats, values, ticks, ticks));
        player.displayClientMessage(Component.literal(name).withStyle(ChatFormatting.LIGHT_PURPLE), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.GENERIC_DRINK,
                SoundSource.PLAYERS, 0.8f, 1.0f);
        sync(player);
        return true;
    }

    public static void clearActive(ServerPlayer player) {
        of(player).active.clear();
        sync(player);
    }

    /**
     * The count is taken before clearing, so it is the number of potions removed, 0 when none were
     * active.
     */
    public static int cleanse(ServerPlayer player) {
        int n = of(player).active.size();
        clearActive(player);
        return n;
    }

    /** Lifecycle + regen draining, once per second. */
    @SubscribeEvent
    public void onTick(ServerTickEvent.Post event) {
        // Only every 20th server tick passes, which at the standard 20 ticks per second is once
        // per second.
        if (event.getServer().getTickCount() % 20 != 0) return;
        // Iterates a snapshot so changes to the server's player list during the loop cannot
        // disturb iteration.
        for (ServerPlayer p : List.copyOf(event.getServer().getPlayerList().getPlayers())) {
            AlchemyData data = of(p);
            if (data.active.isEmpty()) {
                if (SHOWING.remove(p.getUUID())) sync(p);      // clear a stale widget once
                continue;
            }
            // Regeneration heals a fraction of max health, or drains down to 1 HP when negative.
            // Skipped for the dead.
            if (p.isAlive()) {
                // Regen is a fraction of max health per pass: 0.02 with 200 max health heals 4,
                // and -0.02 takes 4 off but stops at 1; players already at 1 or less lose nothing.
                double regen = total(p, AlchemyStat.REGEN);
                if (regen > 0) p.heal((float) (p.getMaxHealth() * regen));
                else if (regen < 0 && p.getHealth() > 1) {
                    float loss = (float) (p.getMaxHealth() * -regen);
                    p.setHealth(Math.max(1, p.getHealth() - loss));
                }
            }
            // Durations pause while in the lobby.
            if (LobbyService.inLobby(p)) continue;
            // Each pass subtracts 20: remaining 30 becomes 10, then -10, and is removed on the
            // second pass.
            for (AlchemyData.Active a : data.active) a.remaining -= 20;
            data.active.removeIf(a -> a.remaining <= 0);
            // Sent on every counted pass so the client's timers move each second.
            sync(p);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Sends on login even when the list is empty, so the client starts from the server's
        // current state.
        if (event.getEntity() instanceof ServerPlayer sp) sync(sp);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the id so SHOWING does not keep players who have left.
        SHOWING.remove(event.getEntity().getUUID());
    }

    /** Push the active list to the client, or clear it once nothing is active. */
    public static void sync(ServerPlayer player) {
        AlchemyData data = of(player);
        List<ItemStack> icons = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> details = new ArrayList<>();
        List<Integer> remaining = new ArrayList<>();
        List<Integer> totals = new ArrayList<>();
        for (AlchemyData.Active a : data.active) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(a.icon));
            icons.add(new ItemStack(item));
            names.add(a.name);
            StringBuilder sb = new StringBuilder();
            // Each known stat's describe text goes on its own line; ids that AlchemyStat.byId does
            // not recognise are left out.
            for (int i = 0; i < a.stats.size() && i < a.values.size(); i++) {
                AlchemyStat s = AlchemyStat.byId(a.stats.get(i));
                if (s == null) continue;
                if (sb.length() > 0) sb.append('\n');
                sb.append(s.describe(a.values.get(i)));
            }
            details.add(sb.toString());
            remaining.add(a.remaining);
            totals.add(a.total);
        }
        // Always send, even when empty, so the client hides the widget as soon as a potion expires.
        if (data.active.isEmpty()) SHOWING.remove(player.getUUID());
        else SHOWING.add(player.getUUID());
        // The five lists are index-aligned, one position per active potion.
        PacketDistributor.sendToPlayer(player, new PotionSyncPayload(icons, names, details, remaining, totals));
    }

    /**
     * Rounds down to whole seconds and drops zero seconds after minutes: 1300 ticks is 65 s,
     * giving "1m 5s"; 2400 gives "2m"; 500 gives "25s"; a negative count gives "0s".
     */
    public static String formatTime(int ticks) {
        int s = Math.max(0, ticks / 20);
        if (s >= 60) return (s / 60) + "m" + (s % 60 == 0 ? "" : " " + (s % 60) + "s");
        return s + "s";
    }
}
