package com.calvetra.craftfall.rift;

import com.calvetra.craftfall.registry.CFItems;
import com.calvetra.craftfall.stats.LuckSystem;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * What the rift gives: the reward handed to a player when a rift is
 * cleared, decided by the rift's type.
 */
public final class RiftLoot {

    /* ── Drop-rate dials ─────────────────────────────────────────────
     * Rare rolls go through the player's luck. The Sunken rift only
     * offers the Ocean Aura; the Infernal rift its aura and the
     * Vessel's Call; the Labyrinth makes several draws per clear. */
    public static final int LABY_MIN_ROLLS = 2;
    /**
     * Draws per Labyrinth clear run from LABY_MIN_ROLLS to LABY_MAX_ROLLS inclusive. With 2 and 5
     * that is 2 + nextInt(4), so 2 to 5 draws.
     */
    public static final int LABY_MAX_ROLLS = 5;
    public static final int TOP_WEAPON_ONE_IN = 350;
    public static final int MYTHIC_TALISMAN_ONE_IN = 550;
    public static final int COMMON_TALISMAN_ONE_IN = 10;
    public static final int HELLHOLE_MULTIPLIER = 5;
    public static final int OCEAN_AURA_PERMILLE = 25;

    /**
     * The method references bind each CFItems field when this class loads, so those fields must be
     * set by then. The item itself is only fetched by get() inside pick.
     */
    private static final List<Supplier<Item>> TOP_WEAPONS = List.of(CFItems.PARAGON_GREATSWORD::get, CFItems.PARAGON_RECURVE::get, CFItems.ASTRAL_SABER::get, CFItems.ASTRAL_LANCE::get, CFItems.DAWNBREAKER::get, CFItems.NIGHTSHEAR::get, CFItems.SOLARIS::get, CFItems.ECLIPSIS::get);
    /**
     * Each pool must stay non-empty, since pick calls nextInt on its size.
     */
    private static final List<Supplier<Item>> MID_WEAPONS = List.of(CFItems.TEMPERED_FALCHION::get, CFItems.RUNED_LONGSHOT::get, CFItems.WARDED_SCEPTRE::get, CFItems.SANCTIFIED_CHOIR::get);
    private static final List<Supplier<Item>> MYTHIC_TALISMANS = List.of(CFItems.CROWN_OF_HALVES::get, CFItems.THE_LONG_NOW::get, CFItems.FORTUNES_WEIGHT::get, CFItems.THE_LONG_ODDS::get, CFItems.HEARTBEAT_ENGINE::get, CFItems.NO_TIME_AT_ALL::get, CFItems.HUNDRED_HANDS::get, CFItems.ALL_AT_ONCE::get, CFItems.ENDLESS_REBOUND::get, CFItems.IT_NEVER_LANDS::get);
    private static final List<Supplier<Item>> COMMON_TALISMANS = List.of(CFItems.SCAVENGERS_KNOT::get, CFItems.WHETSTONE_CHARM::get, CFItems.FLETCHERS_THIMBLE::get, CFItems.CHALK_SIGIL::get, CFItems.BONE_WHISTLE::get, CFItems.PADDED_LINING::get, CFItems.RUNNERS_LACE::get, CFItems.DUELISTS_BAND::get, CFItems.LONGSHOT_CORD::get, CFItems.CINDER_BEAD::get);

    /**
     * Roll the rift's rewards for one player. In the Labyrinth each
     * draw tries a top weapon, then a mythic talisman, then a common
     * talisman, and falls back to a mid weapon.
     */
    public static void grant(ServerPlayer player, RiftType type) {
        // Every roll uses the player's own random source, so rewards are not reproducible from the
        // rift seed.
        var rand = player.getRandom();
        switch (type) {
            case SUNKEN -> {
                if (LuckSystem.rollRare(player, rand, OCEAN_AURA_PERMILLE)) {
                    give(player, CFItems.AURA_OF_OCEAN.get(), "The Aura of the Ocean");
                }
            }
            case INFERNAL -> {
                // The two Infernal rolls are independent, so a single clear can yield both items,
                // one or neither.
                if (LuckSystem.rollRare(player, rand, 40.0f)) {
                    give(player, CFItems.INFERNAL_AURA.get(), "The Infernal Aura");
                }
                if (LuckSystem.rollRare(player, rand, 5.0f)) {
                    give(player, CFItems.VESSEL_CALL.get(), "A Vessel's Call");
                }
            }
            case LABYRINTH -> {
                int rolls = LABY_MIN_ROLLS + rand.nextInt(LABY_MAX_ROLLS - LABY_MIN_ROLLS + 1);
                for (int i = 0; i < rolls; i++) {
                    // The chain is ordered, so each tier is only tried when every tier above it
                    // failed. A draw always yields exactly one item.
                    if (LuckSystem.rollRare(player, rand, permille(TOP_WEAPON_ONE_IN))) {
                        give(player, pick(TOP_WEAPONS, rand), "A relic of the Labyrinth");
                    } else if (LuckSystem.rollRare(player, rand, permille(MYTHIC_TALISMAN_ONE_IN))) {
                        give(player, pick(MYTHIC_TALISMANS, rand), "A mythic talisman");
                    } else if (rand.nextInt(COMMON_TALISMAN_ONE_IN) == 0) {
                        give(player, pick(COMMON_TALISMANS, rand), null);
                    } else {
                        give(player, pick(MID_WEAPONS, rand), null);
                    }
                }
            }
        }
    }

    /** {@code 1-in-N} expressed in permille, never below 1. */
    private static int permille(int oneIn) {
        // With 350 this gives round(2.857) = 3 and with 550 it gives round(1.818) = 2. The floor
        // of 1 keeps very large odds from rounding down to 0.
        return Math.max(1, Math.round(1000.0f / oneIn));
    }

    private static Item pick(List<Supplier<Item>> pool, RandomSource rand) {
        return pool.get(rand.nextInt(pool.size())).get();
    }

    /** Into the inventory (dropped at the player when full); announced server-wide when named. */
    private static void give(ServerPlayer player, Item item, String broadcastAs) {
        ItemStack stack = new ItemStack(item);
        // The name is copied before the stack goes in, because placing it can merge the stack into
        // another and leave it empty.
        Component name = stack.getHoverName().copy();
        player.getInventory().placeItemBackInInventory(stack);
        player.sendSystemMessage(Component.literal("The rift yields ").withStyle(ChatFormatting.GRAY).append(name));
        if (broadcastAs != null && player.getServer() != null) {
            // The false sends this as chat rather than an action-bar overlay.
            player.getServer().getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getGameProfile().getName() + " drew " + broadcastAs + " from the rift.")
                            .withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }
    }

    private RiftLoot() {
    }
}
