package com.calvetra.craftfall.merchant;

import com.calvetra.craftfall.instance.PlateRegistry;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.CFNetwork;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.PlayerData;
import com.calvetra.craftfall.stats.StatSystem;
import com.calvetra.craftfall.util.Entities;
import com.calvetra.craftfall.world.CFSweeper;
import com.calvetra.craftfall.world.PlateBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds at most one merchant visit at a time in static state. The event handlers are instance
 * methods.
 */
public class MerchantManager {

    public static final String MERCHANT_TAG = "craftfall_merchant";
    /** The invisible chair entity the merchant rides — also tagged temporary so it is swept. */
    private static final String SEAT_TAG = "craftfall_merchant_seat";
    /** One-in-this-many chance per roll (rolled once a second). */
    private static final int SPAWN_CHANCE = 2400;

    /**
     * 12000 ticks, which is ten minutes at 20 ticks per second.
     */
    private static final int LIFETIME_TICKS = 10 * 60 * 20;

    private static List<Integer> stockIndices = List.of();
    /**
     * Absolute server tick at which he leaves; -1 while away.
     */
    private static int despawnAt = -1;
    private static boolean present = false;
    /** Plate the merchant set up on — for the chunk load in {@link #depart}. */
    private static int plateIndex = -1;
    /** Unique stamp on this visit's merchant + chair, so an entity left over from
     * a previous server session (older, different id) is cancelled at join instead
     * of showing up as a second, useless merchant. Persists across stop/start
     * within one run, so the current visit's own entities always load cleanly. */
    private static String visitId = null;
    private static final String VISIT_KEY = "craftfall_merchant_visit";
    /** Spot the merchant set up on — used to load that ground when they leave. */
    private static double atX = 0, atZ = 0;

    public static List<Integer> getStockIndices() { return stockIndices; }

    /**
     * Indices with no catalogue entry are skipped.
     */
    public static List<MerchantOffer> getStock() {
        List<MerchantOffer> out = new ArrayList<>();
        for (int i : stockIndices) { MerchantOffer o = MerchantStock.byIndex(i); if (o != null) out.add(o); }
        return out;
    }

    public static boolean isPresent() { return present; }

    /** Seconds the merchant still has on this plate, for the HUD. 0 when away. */
    public static int secondsLeft(MinecraftServer server) {
        if (!present) return 0;
        // Integer division truncates, so 39 ticks left reads as 1 second. The max covers ticks
        // past despawnAt before depart runs.
        return Math.max(0, (despawnAt - server.getTickCount()) / 20);
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        ServerLevel plate = server.overworld();
        if (!PlateBuilder.isCraftfallWorld(plate)) return;
        // This runs every tick, before the once-a-second gate, so departure lands on the exact
        // tick. The return stops a new merchant spawning on the same tick he leaves.
        if (present && server.getTickCount() >= despawnAt) {
            depart(server);
            return;
        }
        // One roll per second at 1 in 2400 averages one visit per 2400 seconds, or 40 minutes,
        // while players are on the overworld.
        if (server.getTickCount() % 20 != 0) return;
        if (!present && !plate.players().isEmpty()) {
            if (plate.random.nextInt(SPAWN_CHANCE) == 0) spawn(plate);
        }
    }

    public static boolean spawn(ServerLevel level) {
        if (present) return false;
        if (level.players().isEmpty()) return false;
        // Picks a random player in the given level to set up beside.
        ServerPlayer near = level.players().get(level.random.nextInt(level.players().size()));
        // A fresh id for each visit; onJoin compares every tagged entity against it.
        visitId = java.util.UUID.randomUUID().toString();
        int plate = PlateRegistry.indexOf(level.getServer(), near.getUUID());
        int originX = PlateRegistry.originX(plate);
        // Offsets up to 13 blocks either way on each axis: (0 to 1, minus 0.5) × 26.
        double x = near.getX() + (level.random.nextDouble() - 0.5) * 26;
        double z = near.getZ() + (level.random.nextDouble() - 0.5) * 26;
        // Keep him well inside this plate's own radius so he can always be force-loaded to despawn.
        int margin = 8;
        // X is clamped inside this plate's origin ±38 (46 minus the 8 margin). For example,
        // originX 200 allows 162 to 238. Z is clamped to ±38 around 0, because only X is offset
        // per plate.
        x = Math.max(originX - 46 + margin, Math.min(originX + 46 - margin, x));
        z = Math.max(-46 + margin, Math.min(46 - margin, z));
        double y = 65;
        // The merchant sits in an invisible chair rather than standing/walking. Seat
        // first so he has something to board.
        net.minecraft.nbt.CompoundTag seatTag = new net.minecraft.nbt.CompoundTag();
        seatTag.putString("id", "minecraft:armor_stand");
        seatTag.putBoolean("Marker", true);
        seatTag.putBoolean("Invisible", true);
        seatTag.putBoolean("NoGravity", true);
        seatTag.putBoolean("Invulnerable", true);
        seatTag.putBoolean("NoBasePlate", true);
        seatTag.putBoolean("Silent", true);
        net.minecraft.nbt.ListTag seatPos = new net.minecraft.nbt.ListTag();
        seatPos.add(net.minecraft.nbt.DoubleTag.valueOf(x));
        // Seat roughly waist level; the merchant sits on it, feet dangling.
        seatPos.add(net.minecraft.nbt.DoubleTag.valueOf(y - 0.4));
        seatPos.add(net.minecraft.nbt.DoubleTag.valueOf(z));
        seatTag.put("Pos", seatPos);
        // Returns null if the tag cannot be built into an entity, which aborts the spawn.
        var seat = net.minecraft.world.entity.EntityType.loadEntityRecursive(seatTag, level,
                e -> e);
        if (seat == null) return false;
        com.calvetra.craftfall.world.CFSweeper.markTemporary(seat, SEAT_TAG);
        // Both entities carry this visit's stamp so onJoin lets them in.
        seat.getPersistentData().putString(VISIT_KEY, visitId);
        // The seat is added before the merchant so startRiding has an entity in the level to
        // board.
        level.addFreshEntity(seat);

        Villager merchant = EntityType.VILLAGER.create(level);
        if (merchant == null) return false;
        merchant.moveTo(x, y, z, level.random.nextFloat() * 360, 0);
        // No AI keeps him in the chair with no wandering or trading behaviour.
        merchant.setNoAi(true);
        merchant.setInvulnerable(true);
        merchant.setPersistenceRequired();
        merchant.setSilent(true);
        merchant.setNoGravity(false);
        com.calvetra.craftfall.world.CFSweeper.markTemporary(merchant, MERCHANT_TAG);
        merchant.getPersistentData().putString(VISIT_KEY, visitId);
        merchant.setCustomName(net.minecraft.network.chat.Component.literal("Wandering Merchant")
                .withStyle(net.minecraft.ChatFormatting.GOLD));
        merchant.setCustomNameVisible(true);
        level.addFreshEntity(merchant);
        // Put him in the chair. He stays seated (no AI, no movement) until despawn.
        merchant.startRiding(seat, true);

        // The stock gets its own Random seeded from the level's random.
        stockIndices = MerchantStock.roll(new Random(level.random.nextLong()));
        despawnAt = level.getServer().getTickCount() + LIFETIME_TICKS;
        present = true;
        plateIndex = plate;
        atX = x; atZ = z;
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, x, y + 1, z, 60, 0.8, 1.2, 0.8, 0.08);
        level.playSound(null, merchant.blockPosition(), SoundEvents.EVOKER_PREPARE_SUMMON,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1f, 1.2f);
        level.getServer().getPlayerList().broadcastSystemMessage(
                net.minecraft.network.chat.Component.literal(
                        "A merchant has set up on " + near.getGameProfile().getName() + "'s plate. Ten minutes, then gone.")
                        .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), false);
        return true;
    }

    /** Cancel any merchant/seat that wasn't created this session — i.e. one that
     * loaded in from a previous server run. New entities created by {@link #spawn}
     * pass through because they carry this visit's id. */
    @SubscribeEvent
    public void onJoin(net.neoforged.neoforge.event.entity.EntityJoinLevelEvent event) {
        // Server side only; the stamp check is server state.
        if (event.getLevel().isClientSide()) return;
        net.minecraft.world.entity.Entity e = event.getEntity();
        boolean isMerchantOrSeat = e.getTags().contains(MERCHANT_TAG) || e.getTags().contains(SEAT_TAG);
        if (!isMerchantOrSeat) return;
        String stamp = e.getPersistentData().getString(VISIT_KEY);
        // A stamp that doesn't match the current visit is refused entry. After depart clears
        // visitId, every tagged merchant or seat is refused, including ones loaded later from
        // disk.
        if (visitId != null && visitId.equals(stamp)) return;
        event.setCanceled(true);
    }

    /** Unload the merchant. Sweeps every entity tagged as the merchant or its
     * chair, wherever it is. Loads the merchant's chunk first so he isn't missed. */
    public static void depart(MinecraftServer server) {
        net.minecraft.server.level.ServerLevel plate = server.overworld();
        // Make sure the merchant's chunk is loaded so he and the chair can be found.
        if (plateIndex >= 0) {
            // Loads the chunk holding the stored spot so the merchant and seat are present when
            // entities are listed below.
            plate.getChunk(net.minecraft.core.SectionPos.blockToSectionCoord((int) atX),
                    net.minecraft.core.SectionPos.blockToSectionCoord((int) atZ));
        }
        for (net.minecraft.world.entity.Entity e : com.calvetra.craftfall.util.Entities.snapshot(plate)) {
            // Discards every entity carrying either tag, not only this visit's.
            if (e.getTags().contains(MERCHANT_TAG) || e.getTags().contains(SEAT_TAG)) {
                plate.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL,
                        e.getX(), e.getY() + 1, e.getZ(), 40, 0.6, 1, 0.6, 0.1);
                e.discard();
            }
        }
        // State is reset even if nothing was found, so a new visit can roll.
        present = false;
        stockIndices = List.of();
        despawnAt = -1;
        plateIndex = -1;
        visitId = null;
        server.getPlayerList().broadcastSystemMessage(
                net.minecraft.network.chat.Component.literal("The merchant has packed up and gone.")
                        .withStyle(net.minecraft.ChatFormatting.GRAY), false);
    }

    /** The merchant and his chair never take damage and can't be killed. */
    @SubscribeEvent
    public void onMerchantDamaged(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Pre event) {
        if (event.getEntity().getTags().contains(MERCHANT_TAG) || event.getEntity().getTags().contains(SEAT_TAG)) {
            // Zeroes damage for both the merchant and the seat.
            event.getContainer().setNewDamage(0f);
        }
    }

    @SubscribeEvent
    public void onMerchantDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity().getTags().contains(MERCHANT_TAG) || event.getEntity().getTags().contains(SEAT_TAG)) {
            event.setCanceled(true);
            // Health is refilled so the cancelled death does not leave him at zero.
            event.getEntity().setHealth(event.getEntity().getMaxHealth());
        }
    }

    /** Never let the merchant or his chair be targeted at all. */
    public static boolean isProtected(net.minecraft.world.entity.Entity e) {
        return e != null && (e.getTags().contains(MERCHANT_TAG) || e.getTags().contains(SEAT_TAG));
    }

    @SubscribeEvent
    public void onTargeted(net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        if (isProtected(event.getNewAboutToBeSetTarget())) event.setCanceled(true);
    }

    /** Right-clicking the merchant opens the mod's shop screen instead of
     * the vanilla villager trade UI. */
    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (!event.getTarget().getTags().contains(MERCHANT_TAG)) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            // Cancelled so the vanilla villager trade screen does not open. Only the merchant tag
            // opens the shop, not the seat.
            event.setCanceled(true);
            com.calvetra.craftfall.network.CFNetwork.openShop(player, stockIndices);
        }
    }

    // --- Trading (sent from the merchant shop screen) ---

    /** Shard price, scaled gently by cash cost and material count so endgame trades cost
     * real shards but never more than 12. */
    public static long shardPrice(MerchantOffer offer) {
        // Price in shards stays within 1 to 12. For example, cash 900 with 2 material lines gives
        // 900/60000 = 0, raised to 1, plus 2, for 3. Cash 200000 with 3 lines gives 3 + 3 = 6.
        // Material lines are counted, not item amounts.
        long base = Math.max(1, offer.cashCost() / 60000);
        return Math.min(12, Math.max(1, base + offer.materials().size()));
    }

    /** Buy one offer with shards alone. No-op if the merchant left or you're short. */
    public static void buy(ServerPlayer player, int index) {
        // Rejects indices not rolled for this visit and any request after departure, such as one
        // from a shop screen left open.
        if (!present || !stockIndices.contains(index)) return;
        MerchantOffer offer = MerchantStock.byIndex(index);
        if (offer == null) return;

        PlayerData data = player.getData(CFAttachments.PLAYER_DATA);
        long price = shardPrice(offer);
        if (data.getShards() < price) {
            player.displayClientMessage(net.minecraft.network.chat.Component
                    .literal("Not enough shards. This costs " + price + ".")
                    .withStyle(net.minecraft.ChatFormatting.RED), true);
            return;
        }
        // Checked again because spending can still refuse. Only shards are charged here; the
        // offer's material costs are not taken.
        if (!data.spendShards(price)) return;

        ItemStack out = new ItemStack(offer.item().get(), offer.count());
        // Read the name before handing the stack off, since placing it into the inventory can
        // shrink it to empty.
        String boughtName = out.getHoverName().getString();
        // Straight into companion storage; otherwise into the inventory, dropping if that is full.
        if (!com.calvetra.craftfall.material.MaterialBank.deposit(player, out)) {
            player.getInventory().placeItemBackInInventory(out);
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.1f);
        // Only endgame purchases are announced to everyone.
        if (offer.tier() == MerchantOffer.Tier.ENDGAME) {
            player.getServer().getPlayerList().broadcastSystemMessage(
                    net.minecraft.network.chat.Component
                            .literal(player.getGameProfile().getName() + " bought ")
                            .withStyle(net.minecraft.ChatFormatting.GRAY)
                            .append(net.minecraft.network.chat.Component.literal(boughtName)
                                    .withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD)),
                    false);
        }
        com.calvetra.craftfall.stats.StatSystem.syncHud(player);
    }

    /**
     * Sums matching items across every slot of the inventory container.
     */
    private static int count(ServerPlayer player, MerchantOffer.Cost c) {
        int total = 0;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == c.item().get()) total += s.getCount();
        }
        return total;
    }

    /**
     * Takes from slots in index order until the cost's count is met. If fewer are held it takes
     * all there are without complaint, so check with count first.
     */
    private static void consume(ServerPlayer player, MerchantOffer.Cost c) {
        int left = c.count();
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() == c.item().get()) {
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
    }
}
