package com.calvetra.craftfall.alchemy;

import com.calvetra.craftfall.bag.BagData;
import com.calvetra.craftfall.bag.BagService;
import com.calvetra.craftfall.material.CFMaterials;
import com.calvetra.craftfall.material.MaterialBank;
import com.calvetra.craftfall.network.AlchemyBookPayload;
import com.calvetra.craftfall.network.AlchemyResultPayload;
import com.calvetra.craftfall.registry.CFAttachments;
import com.calvetra.craftfall.stats.StatSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of alchemy: resolves the two ingredients in the slots, runs
 * {@link Brewing}, and if it came out well consumes both inputs and deposits
 * the potion in the bag.
 */
public class AlchemyService {
    /**
     * Action codes received with each alchemy request.
     */
    public static final int SYNC = 0;
    public static final int BREW = 1;
    public static final int QUICK = 2;
    public static final int FORGET = 3;
    public static final int PIN = 4;

    /** Most recipe keys sent to the client in one book. */
    public static final int BOOK_SYNC_LIMIT = 400;

    private record Resolved(Brewing.Input input, Item material, String potionRecipe) {}

    public static void handle(ServerPlayer player, int action, String keyA, String keyB) {
        // Sync, forget and pin need no level; quick brew checks its own.
        if (action == SYNC) {
            sendBook(player);
            return;
        }
        if (action == QUICK) {
            quickBrew(player, keyA);
            return;
        }
        if (action == FORGET) {
            forget(player, keyA);
            return;
        }
        if (action == PIN) {
            togglePin(player, keyA);
            return;
        }
        if (action != BREW) {
            return;
        }

        // The level gate applies to slot brewing only; quick brew checks it on its own.
        if (player.getData(CFAttachments.PLAYER_DATA).getLevel() < 35) {
            say(player, "Requires level 35.");
            return;
        }

        // Potion keys count only if a matching potion is held in the bag or hotbar; materials are
        // resolved from the key.
        Resolved a = withPotion(player, resolve(keyA));
        Resolved b = withPotion(player, resolve(keyB));
        if (a == null || b == null) {
            say(player, "That cannot be brewed.");
            return;
        }

        // Brewing a component against itself needs two of it.
        int need = keyA.equals(keyB) ? 2 : 1;
        if (!available(player, a, need) || !available(player, b, need)) {
            say(player, "You do not have enough.");
            return;
        }

        Brewing.Result result = Brewing.brew(a.input(), b.input());
        if (result.potion() == null) {
            // The ingredients are kept when nothing was made.
            say(player, result.error() + ".");
            return;
        }
        // The bag check happens before anything is consumed, so a full bag costs nothing.
        ItemStack made = result.potion().toStack();
        // Checked before consuming, so a full bag costs nothing.
        if (!bagCanTake(player, made)) {
            say(player, "Your bag is full.");
            return;
        }

        consume(player, a);
        consume(player, b);

        // Copied before deposit, so the result shown does not depend on what deposit does with the
        // stack.
        ItemStack shown = made.copy();
        BagService.deposit(player, made);

        finish(player, result.potion().recipe, shown);
    }

    /**
     * Replays a discovered recipe from banked materials in one click. If the
     * materials are missing it says so.
     */
    private static void quickBrew(ServerPlayer player, String recipe) {
        if (player.getData(CFAttachments.PLAYER_DATA).getLevel() < 35) {
            say(player, "Requires level 35.");
            return;
        }
        // Only recipes in the player's own book can be replayed.
        if (recipe == null || !PotionService.of(player).discovered.contains(recipe)) {
            // Unknown recipes are ignored silently.
            return;
        }

        Brewing.Result result = Brewing.replay(recipe);
        if (result.potion() == null) {
            say(player, result.error() + ".");
            return;
        }

        // Everything is checked before anything is taken.
        Map<Item, Integer> need = new LinkedHashMap<>();
        for (var e : Brewing.leafCounts(recipe).entrySet()) {
            // Leaf keys are paths in the craftfall namespace.
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                    "craftfall", e.getKey()));
            if (!CFMaterials.isMaterial(item)) {
                return; // not a material - give up silently
            }
            // merge sums repeats, so a leaf listed twice must be held twice over.
            need.merge(item, e.getValue(), Integer::sum);
        }
        // Every total is checked before anything is taken, so running short never leaves a partial
        // deduction.
        for (var e : need.entrySet()) {
            if (MaterialBank.count(player, e.getKey()) < e.getValue()) {
                say(player, "You do not have enough.");
                return;
            }
        }

        ItemStack made = result.potion().toStack();
        if (!bagCanTake(player, made)) {
            say(player, "Your bag is full.");
            return;
        }

        for (var e : need.entrySet()) {
            MaterialBank.take(player, e.getKey(), e.getValue());
        }
        ItemStack shown = made.copy();
        BagService.deposit(player, made);
        finish(player, recipe, shown);
    }

    private static void finish(ServerPlayer player, String recipe, ItemStack shown) {
        AlchemyData data = PotionService.of(player);
        // Past the cap new recipes stop being recorded, but the brew still succeeds and is
        // delivered.
        if (data.discovered.size() < AlchemyData.MAX_DISCOVERED) {
            data.discovered.add(recipe);
        }
        BagService.sync(player);
        StatSystem.syncMaterials(player);
        sendBook(player);

        // The result is shown to the brewer only.
        PacketDistributor.sendToPlayer(player, new AlchemyResultPayload(shown));
    }

    /**
     * Removes a recipe from the book and from the pins.
     */
    private static void forget(ServerPlayer player, String recipe) {
        if (recipe == null || recipe.isEmpty()) {
            return;
        }
        AlchemyData data = PotionService.of(player);
        // The pin is dropped even if the recipe was not in the book; the book is resent only when
        // it was.
        boolean had = data.discovered.remove(recipe);
        data.pinned.remove(recipe);
        if (had) {
            sendBook(player);
        }
    }

    /**
     * Bookmark toggle - pinned recipes hold the top of the list in the order
     * pinned.
     */
    private static void togglePin(ServerPlayer player, String recipe) {
        if (recipe == null || recipe.isEmpty()) {
            return;
        }
        AlchemyData data = PotionService.of(player);
        // Only discovered recipes can be pinned.
        if (!data.discovered.contains(recipe)) {
            return;
        }
        // remove returning true means this was an unpin; otherwise it is a new pin and the cap
        // applies.
        if (!data.pinned.remove(recipe)) {
            if (data.pinned.size() >= AlchemyData.MAX_PINNED) {
                say(player, "You have pinned as many as you can.");
                return;
            }
            data.pinned.add(recipe);
        }
        sendBook(player);
    }

    /**
     * Sends the book: pinned recipes first in pin order, then the rest newest
     * first, cut at {@link #BOOK_SYNC_LIMIT}.
     */
    public static void sendBook(ServerPlayer player) {
        AlchemyData data = PotionService.of(player);
        List<String> all = new ArrayList<>(data.discovered);
        // The set holds first-brewed order, so reversing it lists newest first.
        Collections.reverse(all);
        List<String> ordered = new ArrayList<>();
        for (String pin : data.pinned) {
            // Pins no longer in the book are left out.
            if (data.discovered.contains(pin)) {
                ordered.add(pin);
            }
        }
        for (String r : all) {
            if (!data.pinned.contains(r)) {
                ordered.add(r);
            }
        }
        all = ordered;
        int pinnedShown = 0;
        // Counts the pinned run at the head of the list so the client knows where pins end.
        for (String r : all) {
            if (!data.pinned.contains(r)) {
                break;
            }
            pinnedShown++;
        }
        if (all.size() > BOOK_SYNC_LIMIT) {
            all = all.subList(0, BOOK_SYNC_LIMIT);
        }
        // Kept within the cut list: 3 pins and 500 recipes send 400 keys with pinnedShown 3.
        pinnedShown = Math.min(pinnedShown, all.size());
        PacketDistributor.sendToPlayer(player,
                new AlchemyBookPayload(List.copyOf(all), pinnedShown));
    }

    /**
     * Keys are "m:" plus a material id or "p:" plus a potion recipe; anything
     * else resolves to null.
     */
    private static Resolved resolve(String key) {
        // A key needs a two-character prefix and at least one character after it.
        if (key == null || key.length() < 3) {
            return null;
        }
        String body = key.substring(2);
        if (key.startsWith("m:")) {
            ResourceLocation id = ResourceLocation.tryParse(body);
            if (id == null) {
                return null;
            }
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == null || !CFMaterials.isMaterial(item)) {
                return null;
            }
            String path = Ingredients.pathOf(body);
            if (!Ingredients.has(path)) {
                return null;
            }
            return new Resolved(new Brewing.Input(path, null), item, null);
        }
        if (key.startsWith("p:")) {
            // Potion keys are not checked here; withPotion confirms one is actually held.
            return new Resolved(null, null, body);
        }
        return null;
    }

    /** Whether the player holds at least {@code need} of the ingredient. */
    private static boolean available(ServerPlayer player, Resolved r, int need) {
        if (r.material() != null) {
            return MaterialBank.count(player, r.material()) >= need;
        }
        int have = 0;
        // Potions are counted across bag stacks and hotbar slots 0 to 8 together.
        for (ItemStack s : potionStacks(player)) {
            if (r.potionRecipe().equals(PotionData.recipeOf(s))) {
                have += s.getCount();
            }
        }
        return have >= need;
    }

    /**
     * Takes exactly one unit per call.
     */
    private static void consume(ServerPlayer player, Resolved r) {
        if (r.material() != null) {
            MaterialBank.take(player, r.material(), 1);
            return;
        }
        // Potions are matched by recipe: bag first, then the hotbar.
        List<ItemStack> bag = BagService.of(player).items();
        // The bag is searched first, then the hotbar, matching the same places counted by
        // available.
        for (int i = 0; i < bag.size(); i++) {
            if (r.potionRecipe().equals(PotionData.recipeOf(bag.get(i)))) {
                BagService.of(player).take(i, 1);
                return;
            }
        }
        Inventory inv = player.getInventory();
        for (int i = 0; i < 9; i++) {
            ItemStack s = inv.items.get(i);
            if (r.potionRecipe().equals(PotionData.recipeOf(s))) {
                s.shrink(1);
                return;
            }
        }
    }

    /** Bag contents plus the hotbar row. */
    private static List<ItemStack> potionStacks(ServerPlayer player) {
        List<ItemStack> out = new ArrayList<>(BagService.of(player).items());
        for (int i = 0; i < 9; i++) {
            out.add(player.getInventory().items.get(i));
        }
        return out;
    }

    /** Looks up a held potion for a potion key; null if none is held. */
    private static Resolved withPotion(ServerPlayer player, Resolved r) {
        // Material keys and failed lookups pass through unchanged.
        if (r == null || r.material() != null) {
            return r;
        }
        for (ItemStack s : potionStacks(player)) {
            PotionData d = PotionData.read(s);
            if (d != null && d.recipe.equals(r.potionRecipe())) {
                return new Resolved(new Brewing.Input(null, d), null, r.potionRecipe());
            }
        }
        return null;
    }

    /**
     * A full bag blocks the brew that would overflow it, but never one that
     * tops up an existing stack.
     */
    private static boolean bagCanTake(ServerPlayer player, ItemStack stack) {
        BagData bag = BagService.of(player);
        // A bag that is not full always accepts the potion.
        if (!bag.isFull()) {
            return true;
        }
        for (ItemStack held : bag.items()) {
            // A full bag accepts only an item and components matching an existing stack, which it
            // can top up.
            if (ItemStack.isSameItemSameComponents(held, stack)) {
                return true;
            }
        }
        return false;
    }

    private static void say(ServerPlayer player, String msg) {
        // Passing true shows the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.literal(msg).withStyle(ChatFormatting.RED), true);
    }
}
