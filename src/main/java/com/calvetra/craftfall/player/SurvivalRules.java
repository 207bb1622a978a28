package com.calvetra.craftfall.player;

import com.calvetra.craftfall.CraftfallHooks;
import com.calvetra.craftfall.armor.ArmorSetManager;
import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.world.CFWorld;
import com.calvetra.craftfall.world.HubBuilder;
import com.calvetra.craftfall.world.PlateBuilder;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The arena's survival rules, enforced by event:
 * <ul>
 *   <li><b>Death</b> is caught: it costs half your cash and some xp, and sends you back to
 *       your own plate under a short shield.</li>
 *   <li><b>Regeneration</b> is custom and only starts a few seconds after the last hit.</li>
 *   <li><b>Harmless falls</b>: players take no fall damage.</li>
 *   <li><b>No weather</b>: every level is kept clear.</li>
 * </ul>
 * (Hunger is kept full.)
 */
public class SurvivalRules {

    /**
     * The shield lasts 60 ticks, which is three seconds at 20 ticks per second and matches the
     * death message. onPlayerTick also treats it as the longest remaining shield time it will
     * believe.
     */
    private static final int SHIELD_TICKS = 60;
    private static final int REGEN_DELAY_TICKS = 60;
    /**
     * Health added per regen step. Steps run once every 20 server ticks, so before bonuses this
     * heals 3.5 health, or 1.75 hearts, per second.
     */
    private static final float REGEN_PER_SECOND = 3.5f;

    /** server tick of the last damage, per player */
    private final Map<UUID, Integer> lastDamagedAt = new HashMap<>();

    /** keep every level clear of rain and storms */
    @SubscribeEvent
    public void onServerTickWeather(ServerTickEvent.Post event) {
        // only every 100 ticks
        if (event.getServer().getTickCount() % 100 != 0) return;
        // Runs every 100 ticks, about every five seconds, because onWeather clears each level only
        // once, when it loads.
        for (ServerLevel level : event.getServer().getAllLevels()) {
            if (level.isRaining() || level.isThundering()) {
                // Longest possible clear spell, no rain time, with both rain and thunder switched
                // off.
                level.setWeatherParameters(Integer.MAX_VALUE, 0, false, false);
            }
        }
    }

    /**
     * No dropping items. Anything tossed is reclaimed first: it goes back into an empty
     * inventory slot, then into the bag, and only if both are full does it hit the floor.
     */
    /** guards {@link #onToss} against re-entry */
    private static final ThreadLocal<Boolean> TOSSING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent
    public void onToss(ItemTossEvent event) {
        // Toss events that arrive on this thread while one is already being handled are ignored.
        if (TOSSING.get()) return;
        // Tosses by anything other than a server player are cancelled outright, and nothing is
        // reclaimed.
        if (!(event.getPlayer() instanceof ServerPlayer sp)) {
            event.setCanceled(true);
            return;
        }
        ItemStack stack = event.getEntity().getItem();
        TOSSING.set(true);
        try {
            boolean placed = false;
            Inventory inv = sp.getInventory();
            // The first empty main-inventory slot gets a copy, and the tossed stack is then
            // emptied so the item entity carries nothing.
            for (int i = 0; i < inv.items.size(); i++) {
                if (inv.items.get(i).isEmpty()) {
                    inv.items.set(i, stack.copy());
                    stack.setCount(0);
                    placed = true;
                    break;
                }
            }
            // The bag is tried only when no inventory slot was free.
            if (!placed && BagService.deposit(sp, stack)) placed = true;
            if (placed) {
                inv.setChanged();
                // Cancelling keeps the item entity out of the world. When nothing took the stack,
                // the event is left alone and the item drops.
                event.setCanceled(true);
                sp.displayClientMessage(Component.literal("Items cannot be dropped. Scrap it at the Crucible instead.")
                        .withStyle(ChatFormatting.GRAY), true);
            } else {
                sp.displayClientMessage(Component.literal("Your inventory and bag are both full — that dropped on the floor.")
                        .withStyle(ChatFormatting.RED), true);
            }
        } finally {
            // Cleared in finally so an exception cannot leave this thread ignoring every later
            // toss.
            TOSSING.set(false);
        }
    }

    /** clear the weather of every server level as it loads */
    @SubscribeEvent
    public void onWeather(LevelEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level) {
            level.setWeatherParameters(Integer.MAX_VALUE, 0, false, false);
        }
    }

    @SubscribeEvent
    public void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player) {
            event.setCanceled(true);   // no fall damage for players
        }
    }

    /** a Craftfall overworld being loaded: lock in the game rules it needs. */
    @SubscribeEvent
    public void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        // Only Craftfall worlds get these rules. Any other overworld is left as it was.
        if (!PlateBuilder.isCraftfallWorld(level)) return;   // not our world: touch nothing

        GameRules rules = level.getGameRules();
        rules.getRule(GameRules.RULE_KEEPINVENTORY).set(true, level.getServer());
        // regeneration is handled in onPlayerTick instead
        rules.getRule(GameRules.RULE_NATURAL_REGENERATION).set(false, level.getServer());
        rules.getRule(GameRules.RULE_DOMOBSPAWNING).set(false, level.getServer());
        // Daylight off freezes the time of day, and weather cycle off stops rain from starting on
        // its own.
        rules.getRule(GameRules.RULE_DAYLIGHT).set(false, level.getServer());
        rules.getRule(GameRules.RULE_WEATHER_CYCLE).set(false, level.getServer());
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // deaths in the Judgement dimension are left to vanilla
        if (player.level().dimension().equals(CFWorld.JUDGEMENT)) return;

        // Cancelling stops the death, and everything below stands in for a respawn. The Judgement
        // check runs first, so those deaths are never cancelled.
        event.setCanceled(true);   // the death is caught instead of happening

        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);

        // cost: half your cash, and up to 10% of the xp needed for the next level
        long lostCash = data.getCash() / 2;
        // Integer halving rounds the loss down. For example, 7 cash loses 3 and keeps 4, and 1
        // cash loses nothing.
        data.setCash(data.getCash() - lostCash);

        // Ten percent of the xp needed for the next level, truncated and capped at the current xp
        // so xp never goes negative. For example, needing 250 while holding 10 loses 10, not 25.
        long lostXp = Math.min(data.getXp(), (long) (LevelSystem.xpForNext(data.getLevel()) * 0.1));
        data.setXp(data.getXp() - lostXp);
        // Sends the new cash and xp to the HUD straight away.
        StatSystem.syncHud(player);

        // restore the player in place; the inventory is kept
        player.setHealth(player.getMaxHealth());
        // Health, hunger and fire are reset here because the player never actually died.
        player.getFoodData().setFoodLevel(20);
        player.clearFire();
        // Fall distance and velocity are zeroed so the player arrives at the plate standing still.
        player.fallDistance = 0f;
        player.setDeltaMovement(Vec3.ZERO);

        // Captured before the teleport, because after it player.level() is the destination.
        ResourceKey<Level> died = player.level().dimension();
        ServerLevel overworld = player.getServer().overworld();

        // respawn on the player's own plate, building it first if it isn't there yet
        int plate = PlateRegistry.indexOf(player.getServer(), player.getUUID());
        // homeX below is built from this origin. For example, originX 100 gives homeX 63.5, and
        // the 0.5 centres the player on a block.
        int originX = PlateRegistry.originX(plate);
        // The plate is built only in a Craftfall world, so a plain overworld gets none.
        if (PlateBuilder.isCraftfallWorld(overworld) && !PlateBuilder.isBuilt(overworld, originX)) {
            PlateBuilder.buildPlate(overworld, originX);
        }
        double homeX = originX - 37 + 0.5, homeZ = -32.5;

        // log the cause of the caught death
        Entity killer = event.getSource().getEntity();
        Entity direct = event.getSource().getDirectEntity();
        System.out.println("[Craftfall] Caught death: " + player.getGameProfile().getName()
            + " source=" + event.getSource().getMsgId()
            + " attacker=" + (killer == null ? "none" : killer.getType().getDescriptionId() + " '" + killer.getName().getString() + "'")
            + " direct=" + (direct == null ? "none" : direct.getType().getDescriptionId())
            + " dim=" + died.location()
            + " at=" + (int) player.getX() + "," + (int) player.getY() + "," + (int) player.getZ()
            + " plate=" + plate);

        // Death-loop detection: deaths with no attacker while the plate's biome is inactive are
        // counted; LOOP_DEATHS of them within LOOP_WINDOW_TICKS send the player to the hub instead.
        long nowGt = overworld.getGameTime();
        var recent = RECENT_CATCHES.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        // Only deaths with no attacking entity, while the plate's biome is inactive, count toward
        // a loop.
        boolean loopShaped = killer == null && !CraftfallHooks.biomeActiveAt(originX);
        // Times are appended in order, so expired entries leave from the front. The pruning runs
        // on every caught death, whether or not it was counted.
        if (loopShaped) recent.addLast(nowGt);
        while (!recent.isEmpty() && nowGt - recent.peekFirst() > LOOP_WINDOW_TICKS) recent.pollFirst();

        ServerLevel hub = player.getServer().getLevel(CFWorld.HUB);
        // Three counted deaths within 1200 ticks send the player to the hub. With no hub level the
        // player goes home and the count is kept.
        if (recent.size() >= LOOP_DEATHS && hub != null) {
            // Cleared so the next hub trip needs three fresh deaths.
            recent.clear();
            System.out.println("[Craftfall] Death loop: " + player.getGameProfile().getName()
                + " caught 3 times in a minute at plate " + plate + "; sent to the hub instead of home.");
            double[] at = HubBuilder.arrival();
            player.teleportTo(hub, at[0], at[1], at[2], Set.of(), player.getYRot(), player.getXRot());
        } else {
            player.teleportTo(overworld, homeX, 65D, homeZ, Set.of(), player.getYRot(), player.getXRot());
        }

        // no shield after dying in the Judgement or stronghold fights
        boolean inFight = died.equals(CFWorld.JUDGEMENT) || died.equals(CFWorld.STRONGHOLD);
        if (!inFight) {
            // Resistance V, with no particles but with an icon, for the same 60 ticks as the
            // stored expiry.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, SHIELD_TICKS, 4, false, false, true));
            player.setInvulnerable(true);
        }
        // The expiry uses the game time of the level the player is now in, which is the same clock
        // onPlayerTick reads.
        if (!inFight) player.getPersistentData().putLong("craftfall_shield_until", player.serverLevel().getGameTime() + SHIELD_TICKS);
        player.serverLevel().sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.5D, player.getZ(), 40, 0.8, 1.0, 0.8, 0.05);
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 1.4f);

        player.displayClientMessage(Component.literal("You were struck down. Shielded for 3 seconds.")
                .withStyle(ChatFormatting.GOLD), false);
        // The loss line is skipped when nothing was lost.
        if (lostCash > 0 || lostXp > 0) {
            player.displayClientMessage(Component.literal(
                    "Lost " + lostCash + " cash and " + lostXp + " xp.").withStyle(ChatFormatting.RED), false);
        }
    }

    /** overworld game times of recent death-loop catches, per player */
    private static final Map<UUID, ArrayDeque<Long>> RECENT_CATCHES = new HashMap<>();
    private static final int LOOP_DEATHS = 3;
    /**
     * 1200 ticks at 20 per second.
     */
    private static final long LOOP_WINDOW_TICKS = 1200L;   // one minute

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        int now = player.getServer().getTickCount();

        // The death shield ends by time. An expiry more than SHIELD_TICKS away is treated as stale.
        long gameTime = player.serverLevel().getGameTime();
        long shieldUntil = player.getPersistentData().getLong("craftfall_shield_until");
        // Shielded only if an expiry is set, still ahead, and no more than SHIELD_TICKS ahead. For
        // example, at game time 1000 an expiry of 1040 counts but 1100 does not.
        boolean shielded = shieldUntil > 0 && gameTime < shieldUntil && shieldUntil - gameTime <= SHIELD_TICKS;
        if (!shielded) {
            // The invulnerable flag is cleared on every tick with no active shield, whatever set
            // it.
            if (shieldUntil != 0) player.getPersistentData().putLong("craftfall_shield_until", 0L);
            if (player.isInvulnerable()) player.setInvulnerable(false);
        }

        // hunger is kept full
        if (player.getFoodData().getFoodLevel() < 20) {
            player.getFoodData().setFoodLevel(20);
            // Saturation is refilled too, but only when the food level has dropped.
            player.getFoodData().setSaturation(20f);
        }

        // The shield and hunger checks above run every tick, but regen runs only on every 20th
        // server tick.
        if (now % 20 != 0) return;  // regen once a second
        // Players never marked as damaged default to -9999, so their delay has long passed.
        int since = now - lastDamagedAt.getOrDefault(player.getUUID(), -9999);

        if (since < REGEN_DELAY_TICKS) return;
        if (player.getHealth() >= player.getMaxHealth()) return;

        // no regen while raid-capped
        if (player.getPersistentData().getBoolean("craftfall_raid_capped")) return;

        // Bonuses add to the base rate. For example, 3.5 plus a bonus of 1 heals 4.5 per step,
        // capped at max health.
        float rate = REGEN_PER_SECOND + ActiveEffects.regenBonus(player) + ArmorSetManager.regenBonus(player);
        player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + rate));
    }

    /** call from anywhere a player takes damage, so regen knows to wait */
    public void markDamaged(LivingEntity entity) {
        if (entity instanceof ServerPlayer sp && sp.getServer() != null) {
            // Stored as the server tick count, the same clock onPlayerTick reads as now.
            lastDamagedAt.put(sp.getUUID(), sp.getServer().getTickCount());
        }
    }
}
