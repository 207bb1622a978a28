/*
 * Declares every item in the craftfall namespace and queues each one on a single DeferredRegister,
 * ITEMS, so the item objects are built during item registration and not when this class loads.
 * Each public static field holds a DeferredItem handle whose supplier constructs the real item
 * later; other code reads the item through that handle once registration has run. Private helpers
 * supply the shared Item.Properties (tool for gear with durability, weapon for single-stack gear)
 * and wrap vanilla entity types for the summoning items, while potions() fills POTIONS in a loop
 * driven by the colour table. Static fields initialise top to bottom, so ITEMS must stay above
 * every field that registers through it. The block items at the end read the CFBlocks holders,
 * which must already exist at that point.
 */
package com.calvetra.craftfall.registry;

import com.calvetra.craftfall.ability.AscendantAbilities;
import com.calvetra.craftfall.armor.CFArmorItem;
import com.calvetra.craftfall.mine.OreCompassItem;
import com.calvetra.craftfall.player.ActiveEffects;
import com.calvetra.craftfall.shield.ShieldItem;
import com.calvetra.craftfall.stronghold.EquinoxSigilItem;
import com.calvetra.craftfall.weapon.AutoBowItem;
import com.calvetra.craftfall.weapon.BiomeSkipItem;
import com.calvetra.craftfall.weapon.DualityWeaponItem;
import com.calvetra.craftfall.weapon.MageStaffItem;
import com.calvetra.craftfall.weapon.MeleeItem;
import com.calvetra.craftfall.weapon.PhonicMeleeItem;
import com.calvetra.craftfall.weapon.PickaxeItem;
import com.calvetra.craftfall.weapon.SummonItem;
import com.calvetra.craftfall.weapon.SupplementItem;
import com.calvetra.craftfall.weapon.ThrownAxeItem;

import net.minecraft.ChatFormatting;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Everything the player can hold. */
public class CFItems {
    @SuppressWarnings("unused")
    private static Item.Properties p() { return new Item.Properties(); }
    /**
     * tool(n) returns Properties whose maximum damage is n. The vanilla durability setter also
     * caps the stack size at one, so tool(300) for COPPER_PICK yields an unstackable item with 300
     * durability points. Every early-tier weapon, bow, staff and pick below goes through this
     * helper.
     */
    @SuppressWarnings("unused")
    private static Item.Properties tool(int durability) { return new Item.Properties().durability(durability); }
    /**
     * weapon() caps the stack at one but sets no maximum damage, so vanilla treats items built
     * from it as not damageable. The loadout, duality, tier-arsenal and ascendant gear all use it
     * instead of tool().
     */
    @SuppressWarnings("unused")
    private static Item.Properties weapon() { return new Item.Properties().stacksTo(1); }

    /**
     * The one register for the craftfall namespace: each name passed below becomes the path of a
     * craftfall:<name> id. Names must be valid resource-path characters and must be unique,
     * because a repeated name throws as soon as register is called and fails this class's
     * initialisation. The entries only come into being once this register is attached to the mod
     * event bus, and reading a handle with get() before item registration fails.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("craftfall");

    /** The whole concoction catalogue: one registered drink per colour. */
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>> POTIONS =
            potions();

    /**
     * This initialiser works only because POTIONS is declared below ITEMS. Static fields run in
     * source order, so moving POTIONS above ITEMS would make the loop call register on a null
     * register during class initialisation.
     */
    private static java.util.List<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>> potions() {
        // Handles are appended in registration order, so POTIONS.get(i) is always the item
        // registered as potion_i.
        java.util.List<net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item>> out =
                new java.util.ArrayList<>();
        // Registers one item per slot of COLOURS. An empty table registers nothing and leaves
        // POTIONS empty. A table of three entries would produce potion_0, potion_1 and potion_2.
        for (int i = 0; i < com.calvetra.craftfall.alchemy.PotionData.COLOURS.length; i++) {
            // The supplier runs later, during registration, and Java lambdas may only capture
            // effectively final locals. The loop counter changes on every pass, so its value is
            // copied into colour for each supplier to keep.
            final int colour = i;
            // PotionItem receives the index into COLOURS, not a colour value. The id suffix and
            // the constructor argument are the same number, so potion_4 is built with 4.
            out.add(ITEMS.register("potion_" + i,
                    () -> new com.calvetra.craftfall.alchemy.PotionItem(
                            new net.minecraft.world.item.Item.Properties(), colour)));
        }
        // copyOf returns an unmodifiable list, so callers can read POTIONS but any add, remove or
        // set throws UnsupportedOperationException.
        return java.util.List.copyOf(out);
    }

    // --- Materials ---
    public static final DeferredItem<Item> RAW_COPPER_CHUNK = ITEMS.registerSimpleItem("raw_copper_chunk",
            new Item.Properties());
    /**
     * registerSimpleItem wraps the given Properties in a plain Item, so these materials have no
     * behaviour of their own. Note that the Properties object here is created when the class
     * loads, while the Item itself waits for registration.
     */
    public static final DeferredItem<Item> IRONVEIN_CHUNK = ITEMS.registerSimpleItem("ironvein_chunk",
            new Item.Properties());
    /**
     * Default Properties leave the vanilla stack size of 64 and no durability, which is what every
     * plain material in this class gets.
     */
    public static final DeferredItem<Item> VIRIDIS_CHUNK = ITEMS.registerSimpleItem("viridis_chunk",
            new Item.Properties());
    /**
     * The moonshard material and MOONSHARD_NODE_ITEM near the end are separate ids; the node's id
     * comes from its block, so the two never collide.
     */
    public static final DeferredItem<Item> MOONSHARD = ITEMS.registerSimpleItem("moonshard",
            new Item.Properties());
    public static final DeferredItem<Item> IRON_CHUNK = ITEMS.registerSimpleItem("iron_chunk",
            new Item.Properties());
    public static final DeferredItem<Item> SCRAP_METAL = ITEMS.registerSimpleItem("scrap_metal",
            new Item.Properties());

    // --- Tiered materials ---
    public static final DeferredItem<Item> REFINED_PLATE = ITEMS.registerSimpleItem("refined_plate",
            new Item.Properties());
    /**
     * This is the bare moonsteel material. The moonsteel_helmet, moonsteel_chestplate,
     * moonsteel_leggings and moonsteel_boots ids near the end are distinct entries built on
     * CFArmorMaterials.MOONSTEEL.
     */
    public static final DeferredItem<Item> MOONSTEEL = ITEMS.registerSimpleItem("moonsteel",
            new Item.Properties());
    /**
     * boss_core is a single shared id, separate from the per-boss <boss>_core items registered in
     * the boss materials block.
     */
    public static final DeferredItem<Item> BOSS_CORE = ITEMS.registerSimpleItem("boss_core",
            new Item.Properties());

    // --- Mob drops ---
    public static final DeferredItem<Item> TAINTED_FLESH = ITEMS.registerSimpleItem("tainted_flesh",
            new Item.Properties());
    public static final DeferredItem<Item> BRITTLE_BONE = ITEMS.registerSimpleItem("brittle_bone",
            new Item.Properties());
    public static final DeferredItem<Item> SILK_GLAND = ITEMS.registerSimpleItem("silk_gland",
            new Item.Properties());
    public static final DeferredItem<Item> EMBER_SHARD = ITEMS.registerSimpleItem("ember_shard",
            new Item.Properties());
    public static final DeferredItem<Item> UNDEAD_ESSENCE = ITEMS.registerSimpleItem("undead_essence",
            new Item.Properties());

    // --- Materials part two ---
    public static final DeferredItem<Item> UMBRAL_SHARD = ITEMS.registerSimpleItem("umbral_shard",
            new Item.Properties());
    public static final DeferredItem<Item> SOLARITE = ITEMS.registerSimpleItem("solarite",
            new Item.Properties());
    public static final DeferredItem<Item> RIFTSTONE = ITEMS.registerSimpleItem("riftstone",
            new Item.Properties());
    /**
     * gloomiron pairs by name with GLOOMIRON_NODE_ITEM at the end. The block item's id comes from
     * the block, so only this entry owns the gloomiron path.
     */
    public static final DeferredItem<Item> GLOOMIRON = ITEMS.registerSimpleItem("gloomiron",
            new Item.Properties());

    // --- The Abyss ---
    public static final DeferredItem<Item> TEMPERED_TORCH = ITEMS.register("tempered_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 10.0,
                    "Tempered", ChatFormatting.GOLD));
    /**
     * Every torch has the same shape: one per stack, a double, a display word and a chat colour.
     * The double is the only per-torch number, so rebalancing a torch means editing just that
     * literal.
     */
    public static final DeferredItem<Item> RUNED_TORCH = ITEMS.register("runed_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 25.0,
                    "Runed", ChatFormatting.AQUA));
    /**
     * From Tempered through Godslayer the double rises at every step: 10, 25, 40, 60, 80, 105,
     * 140, 180, 215, 255.
     */
    public static final DeferredItem<Item> WARDED_TORCH = ITEMS.register("warded_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 40.0,
                    "Warded", ChatFormatting.BLUE));
    public static final DeferredItem<Item> SANCTIFIED_TORCH = ITEMS.register("sanctified_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 60.0,
                    "Sanctified", ChatFormatting.WHITE));
    public static final DeferredItem<Item> REVENANT_TORCH = ITEMS.register("revenant_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 80.0,
                    "Revenant", ChatFormatting.DARK_RED));
    public static final DeferredItem<Item> ASTRAL_TORCH = ITEMS.register("astral_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 105.0,
                    "Astral", ChatFormatting.LIGHT_PURPLE));
    /**
     * Shares ChatFormatting.AQUA with the runed torch, so colour alone does not tell the two
     * apart; the display word and the id do.
     */
    public static final DeferredItem<Item> PRISMATIC_TORCH = ITEMS.register("prismatic_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 140.0,
                    "Prismatic", ChatFormatting.AQUA));
    public static final DeferredItem<Item> STARFALL_TORCH = ITEMS.register("starfall_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 180.0,
                    "Starfall", ChatFormatting.YELLOW));
    public static final DeferredItem<Item> ETERNAL_TORCH = ITEMS.register("eternal_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 215.0,
                    "Eternal", ChatFormatting.GREEN));
    public static final DeferredItem<Item> GODSLAYER_TORCH = ITEMS.register("godslayer_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 255.0,
                    "Godslayer", ChatFormatting.LIGHT_PURPLE));
    public static final DeferredItem<Item> PARAGON_TORCH = ITEMS.register("paragon_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 125.0,
                    "Paragon", ChatFormatting.GOLD));
    /**
     * The Light and Dark torches both pass 152.0 and differ only in their word, their colour and
     * their id.
     */
    public static final DeferredItem<Item> LIGHT_TORCH = ITEMS.register("light_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 152.0,
                    "Light", ChatFormatting.WHITE));
    public static final DeferredItem<Item> DARK_TORCH = ITEMS.register("dark_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 152.0,
                    "Dark", ChatFormatting.DARK_PURPLE));
    public static final DeferredItem<Item> DUALITY_TORCH = ITEMS.register("duality_torch",
            () -> new com.calvetra.craftfall.abyss.TorchItem(new Item.Properties().stacksTo(1), 186.0,
                    "Duality", ChatFormatting.LIGHT_PURPLE));
    // --- Prismatic loadout ---
    public static final DeferredItem<Item> PRISMATIC_SABER = ITEMS.register("prismatic_saber",
            () -> new MeleeItem(weapon(), 3700.0f, "Prismatic"));
    /**
     * The Prismatic weapon literals stand in fixed proportion to the saber's 3700: longbow 4810 is
     * 1.3x, effigy 1295 is 0.35x, sceptre 647 and 2590 are about 0.175x and 0.7x, and throwing axe
     * 3885 is 1.05x. Nothing computes these values, so changing the saber means updating each of
     * them by hand. The Starfall, Eternal and Godslayer loadouts keep the same ratios.
     */
    public static final DeferredItem<Item> PRISMATIC_LONGBOW = ITEMS.register("prismatic_longbow",
            () -> new AutoBowItem(weapon(), 5, 4810.0f, 4.2f, "Prismatic"));
    /**
     * Every loadout effigy passes the vex type, 4, 45, 360.0 and 260. Only the third double, here
     * 1295.0, changes with the tier.
     */
    public static final DeferredItem<Item> PRISMATIC_EFFIGY = ITEMS.register("prismatic_effigy",
            () -> new SummonItem(weapon(), t(EntityType.VEX), 4, 45, 1295.0, 360.0, 260,
                    "Prismatic", ChatFormatting.AQUA));
    /**
     * All four loadout sceptres share 1.6, 3, 2, 8, 1.4f, Effect.NONE, the arcane particle and an
     * empty final string. The two leading floats are the only values that differ by tier.
     */
    public static final DeferredItem<Item> PRISMATIC_SCEPTRE = ITEMS.register("prismatic_sceptre",
            () -> new MageStaffItem(weapon(), 647.0f, 2590.0f, 1.6, 3, 2, 8, 1.4f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.NONE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Prismatic", ChatFormatting.AQUA, ""));
    /**
     * 26.0, 7 and RogueAbility.NONE repeat across all four loadout throwing axes, leaving the
     * first float as the only per-tier number.
     */
    public static final DeferredItem<Item> PRISMATIC_THROWING_AXE = ITEMS.register("prismatic_throwing_axe",
            () -> new ThrownAxeItem(weapon(), 3885.0f, 26.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.NONE, "Prismatic", ChatFormatting.AQUA));
    /**
     * armorProps is called inside the supplier, so these Properties are built at registration
     * time. The Properties handed straight to registerSimpleItem are built when the class loads.
     */
    public static final DeferredItem<Item> PRISMATIC_HELMET = ITEMS.register("prismatic_helmet",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.PRISMATIC, net.minecraft.world.item.ArmorItem.Type.HELMET,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.HELMET, 18),
                    com.calvetra.craftfall.armor.ArmorSet.PRISMATIC));
    /**
     * Each piece names its tier twice, once as the CFArmorMaterials value and once as the
     * ArmorSet. The four pieces of a set differ only in ArmorItem.Type and id.
     */
    public static final DeferredItem<Item> PRISMATIC_CHESTPLATE = ITEMS.register("prismatic_chestplate",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.PRISMATIC, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE, 18),
                    com.calvetra.craftfall.armor.ArmorSet.PRISMATIC));
    public static final DeferredItem<Item> PRISMATIC_LEGGINGS = ITEMS.register("prismatic_leggings",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.PRISMATIC, net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.LEGGINGS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.PRISMATIC));
    public static final DeferredItem<Item> PRISMATIC_BOOTS = ITEMS.register("prismatic_boots",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.PRISMATIC, net.minecraft.world.item.ArmorItem.Type.BOOTS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.BOOTS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.PRISMATIC));

    // --- Starfall loadout ---
    public static final DeferredItem<Item> STARFALL_SABER = ITEMS.register("starfall_saber",
            () -> new MeleeItem(weapon(), 5880.0f, "Starfall"));
    /**
     * 7644 = 5880 x 1.3, the same longbow-to-saber ratio used in every loadout.
     */
    public static final DeferredItem<Item> STARFALL_LONGBOW = ITEMS.register("starfall_longbow",
            () -> new AutoBowItem(weapon(), 5, 7644.0f, 4.2f, "Starfall"));
    /**
     * 2058 = 5880 x 0.35.
     */
    public static final DeferredItem<Item> STARFALL_EFFIGY = ITEMS.register("starfall_effigy",
            () -> new SummonItem(weapon(), t(EntityType.VEX), 4, 45, 2058.0, 360.0, 260,
                    "Starfall", ChatFormatting.YELLOW));
    /**
     * 1029 = 5880 x 0.175 and 4116 = 5880 x 0.7.
     */
    public static final DeferredItem<Item> STARFALL_SCEPTRE = ITEMS.register("starfall_sceptre",
            () -> new MageStaffItem(weapon(), 1029.0f, 4116.0f, 1.6, 3, 2, 8, 1.4f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.NONE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Starfall", ChatFormatting.YELLOW, ""));
    /**
     * 6174 = 5880 x 1.05.
     */
    public static final DeferredItem<Item> STARFALL_THROWING_AXE = ITEMS.register("starfall_throwing_axe",
            () -> new ThrownAxeItem(weapon(), 6174.0f, 26.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.NONE, "Starfall", ChatFormatting.YELLOW));
    public static final DeferredItem<Item> STARFALL_HELMET = ITEMS.register("starfall_helmet",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.STARFALL, net.minecraft.world.item.ArmorItem.Type.HELMET,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.HELMET, 18),
                    com.calvetra.craftfall.armor.ArmorSet.STARFALL));
    public static final DeferredItem<Item> STARFALL_CHESTPLATE = ITEMS.register("starfall_chestplate",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.STARFALL, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE, 18),
                    com.calvetra.craftfall.armor.ArmorSet.STARFALL));
    public static final DeferredItem<Item> STARFALL_LEGGINGS = ITEMS.register("starfall_leggings",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.STARFALL, net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.LEGGINGS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.STARFALL));
    public static final DeferredItem<Item> STARFALL_BOOTS = ITEMS.register("starfall_boots",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.STARFALL, net.minecraft.world.item.ArmorItem.Type.BOOTS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.BOOTS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.STARFALL));

    // --- Eternal loadout ---
    public static final DeferredItem<Item> ETERNAL_SABER = ITEMS.register("eternal_saber",
            () -> new MeleeItem(weapon(), 11400.0f, "Eternal"));
    /**
     * 14820 = 11400 x 1.3.
     */
    public static final DeferredItem<Item> ETERNAL_LONGBOW = ITEMS.register("eternal_longbow",
            () -> new AutoBowItem(weapon(), 5, 14820.0f, 4.2f, "Eternal"));
    /**
     * 3990 = 11400 x 0.35.
     */
    public static final DeferredItem<Item> ETERNAL_EFFIGY = ITEMS.register("eternal_effigy",
            () -> new SummonItem(weapon(), t(EntityType.VEX), 4, 45, 3990.0, 360.0, 260,
                    "Eternal", ChatFormatting.GREEN));
    /**
     * 1995 = 11400 x 0.175 and 7980 = 11400 x 0.7.
     */
    public static final DeferredItem<Item> ETERNAL_SCEPTRE = ITEMS.register("eternal_sceptre",
            () -> new MageStaffItem(weapon(), 1995.0f, 7980.0f, 1.6, 3, 2, 8, 1.4f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.NONE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Eternal", ChatFormatting.GREEN, ""));
    /**
     * 11970 = 11400 x 1.05.
     */
    public static final DeferredItem<Item> ETERNAL_THROWING_AXE = ITEMS.register("eternal_throwing_axe",
            () -> new ThrownAxeItem(weapon(), 11970.0f, 26.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.NONE, "Eternal", ChatFormatting.GREEN));
    public static final DeferredItem<Item> ETERNAL_HELMET = ITEMS.register("eternal_helmet",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.ETERNAL, net.minecraft.world.item.ArmorItem.Type.HELMET,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.HELMET, 18),
                    com.calvetra.craftfall.armor.ArmorSet.ETERNAL));
    public static final DeferredItem<Item> ETERNAL_CHESTPLATE = ITEMS.register("eternal_chestplate",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.ETERNAL, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE, 18),
                    com.calvetra.craftfall.armor.ArmorSet.ETERNAL));
    public static final DeferredItem<Item> ETERNAL_LEGGINGS = ITEMS.register("eternal_leggings",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.ETERNAL, net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.LEGGINGS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.ETERNAL));
    public static final DeferredItem<Item> ETERNAL_BOOTS = ITEMS.register("eternal_boots",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.ETERNAL, net.minecraft.world.item.ArmorItem.Type.BOOTS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.BOOTS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.ETERNAL));

    // --- Godslayer loadout ---
    public static final DeferredItem<Item> GODSLAYER_SABER = ITEMS.register("godslayer_saber",
            () -> new MeleeItem(weapon(), 24000.0f, "Orpheus"));
    /**
     * The Godslayer weapons pass a different label word for each weapon, where the other loadouts
     * repeat the tier word. The ratios still hold: 31200 = 24000 x 1.3.
     */
    public static final DeferredItem<Item> GODSLAYER_LONGBOW = ITEMS.register("godslayer_longbow",
            () -> new AutoBowItem(weapon(), 5, 31200.0f, 4.2f, "Ouroboros"));
    /**
     * 8400 = 24000 x 0.35.
     */
    public static final DeferredItem<Item> GODSLAYER_EFFIGY = ITEMS.register("godslayer_effigy",
            () -> new SummonItem(weapon(), t(EntityType.VEX), 4, 45, 8400.0, 360.0, 260,
                    "Caedros", ChatFormatting.LIGHT_PURPLE));
    /**
     * 4200 = 24000 x 0.175 and 16800 = 24000 x 0.7.
     */
    public static final DeferredItem<Item> GODSLAYER_SCEPTRE = ITEMS.register("godslayer_sceptre",
            () -> new MageStaffItem(weapon(), 4200.0f, 16800.0f, 1.6, 3, 2, 8, 1.4f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.NONE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Kronos", ChatFormatting.LIGHT_PURPLE, ""));
    /**
     * 25200 = 24000 x 1.05.
     */
    public static final DeferredItem<Item> GODSLAYER_THROWING_AXE = ITEMS.register("godslayer_throwing_axe",
            () -> new ThrownAxeItem(weapon(), 25200.0f, 26.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.NONE, "Ragnarok", ChatFormatting.LIGHT_PURPLE));
    /**
     * Godslayer armour pairs GODSLAYER material with the GODSLAYER set and passes 18 to
     * armorProps, as every loadout piece does.
     */
    public static final DeferredItem<Item> GODSLAYER_HELMET = ITEMS.register("godslayer_helmet",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.GODSLAYER, net.minecraft.world.item.ArmorItem.Type.HELMET,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.HELMET, 18),
                    com.calvetra.craftfall.armor.ArmorSet.GODSLAYER));
    public static final DeferredItem<Item> GODSLAYER_CHESTPLATE = ITEMS.register("godslayer_chestplate",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.GODSLAYER, net.minecraft.world.item.ArmorItem.Type.CHESTPLATE,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.CHESTPLATE, 18),
                    com.calvetra.craftfall.armor.ArmorSet.GODSLAYER));
    public static final DeferredItem<Item> GODSLAYER_LEGGINGS = ITEMS.register("godslayer_leggings",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.GODSLAYER, net.minecraft.world.item.ArmorItem.Type.LEGGINGS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.LEGGINGS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.GODSLAYER));
    public static final DeferredItem<Item> GODSLAYER_BOOTS = ITEMS.register("godslayer_boots",
            () -> new com.calvetra.craftfall.armor.CFArmorItem(
                    CFArmorMaterials.GODSLAYER, net.minecraft.world.item.ArmorItem.Type.BOOTS,
                    armorProps(net.minecraft.world.item.ArmorItem.Type.BOOTS, 18),
                    com.calvetra.craftfall.armor.ArmorSet.GODSLAYER));

    // --- Loadout materials ---
    public static final DeferredItem<Item> PRISMATIC_PLATE = ITEMS.registerSimpleItem("prismatic_plate",
            new Item.Properties());
    /**
     * These are plain items like the early materials. Nothing in this class links them to the
     * loadout gear that shares their prefix.
     */
    public static final DeferredItem<Item> STARFALL_STEEL = ITEMS.registerSimpleItem("starfall_steel",
            new Item.Properties());
    public static final DeferredItem<Item> ETERNAL_CRYSTAL = ITEMS.registerSimpleItem("eternal_crystal",
            new Item.Properties());
    public static final DeferredItem<Item> GODSLAYER_CORE = ITEMS.registerSimpleItem("godslayer_core",
            new Item.Properties());

    // --- Endgame progression materials ---
    public static final DeferredItem<Item> PRISMATIC_ORE = ITEMS.registerSimpleItem("prismatic_ore",
            new Item.Properties());
    public static final DeferredItem<Item> STARFALL_ORE = ITEMS.registerSimpleItem("starfall_ore",
            new Item.Properties());
    public static final DeferredItem<Item> ETERNAL_ORE = ITEMS.registerSimpleItem("eternal_ore",
            new Item.Properties());
    /**
     * Its block, TEAR_NODE, is given a separate id taken from that block through TEAR_NODE_ITEM at
     * the end.
     */
    public static final DeferredItem<Item> TEAR_OF_THE_GODS = ITEMS.registerSimpleItem("tear_of_the_gods",
            new Item.Properties());

    // --- Dualitys ---
    public static final DeferredItem<Item> DUALITY_CORE = ITEMS.registerSimpleItem("duality_core",
            new Item.Properties());
    public static final DeferredItem<Item> CHAOS_CORE = ITEMS.registerSimpleItem("chaos_core",
            new Item.Properties());

    /**
     * veil_essence is a different id from moonlit_veil_essence in the boss materials, so lookups
     * by string must use the exact path.
     */
    public static final DeferredItem<Item> VEIL_ESSENCE = ITEMS.registerSimpleItem("veil_essence",
            new Item.Properties());
    public static final DeferredItem<Item> VERDANT_SEED = ITEMS.registerSimpleItem("verdant_seed",
            new Item.Properties());
    /**
     * cinder_core is a separate id from cinderfall_core in the boss materials.
     */
    public static final DeferredItem<Item> CINDER_CORE = ITEMS.registerSimpleItem("cinder_core",
            new Item.Properties());

    // --- Tools ---
    public static final DeferredItem<Item> COPPER_PICK = ITEMS.register("copper_pick",
            () -> new com.calvetra.craftfall.weapon.PickaxeItem(tool(300), 0, 6.0f));
    /**
     * PickaxeItem takes tool(n), a whole number and a float. Across the ten tiered picks the whole
     * number runs 0 to 9 in order while durability and the float both climb, from copper's
     * 300/0/6.0 up to godslayer's 36000/9/320.0.
     */
    public static final DeferredItem<Item> IRONVEIN_PICK = ITEMS.register("ironvein_pick",
            () -> new com.calvetra.craftfall.weapon.PickaxeItem(tool(700), 1, 12.0f));
    public static final DeferredItem<Item> VIRIDIS_PICK = ITEMS.register("viridis_pick",
            () -> new com.calvetra.craftfall.weapon.PickaxeItem(tool(1400), 2, 22.0f));
    /**
     * lunar_pick holds index 3. The mine-tier picks below use the imported class name and continue
     * from 4 without a gap.
     */
    public static final DeferredItem<Item> LUNAR_PICK = ITEMS.register("lunar_pick",
            () -> new com.calvetra.craftfall.weapon.PickaxeItem(tool(2600), 3, 40.0f));

    // --- Mine tier tools ---
    public static final DeferredItem<Item> GLOOM_PICK = ITEMS.register("gloom_pick",
            () -> new PickaxeItem(tool(4000), 4, 62.0f));
    /**
     * From here each pick's durability is at least half again the previous one: 4000, 6000, 9000,
     * 14000, 22000, 36000.
     */
    public static final DeferredItem<Item> RIFT_PICK = ITEMS.register("rift_pick",
            () -> new PickaxeItem(tool(6000), 5, 88.0f));
    public static final DeferredItem<Item> PRISMATIC_PICK = ITEMS.register("prismatic_pick",
            () -> new PickaxeItem(tool(9000), 6, 120.0f));
    public static final DeferredItem<Item> STARFALL_PICK = ITEMS.register("starfall_pick",
            () -> new PickaxeItem(tool(14000), 7, 165.0f));
    public static final DeferredItem<Item> ETERNAL_PICK = ITEMS.register("eternal_pick",
            () -> new PickaxeItem(tool(22000), 8, 230.0f));
    public static final DeferredItem<Item> GODSLAYER_PICK = ITEMS.register("godslayer_pick",
            () -> new PickaxeItem(tool(36000), 9, 320.0f));

    // --- Early melee ---
    public static final DeferredItem<Item> SCRAP_SWORD = ITEMS.register("scrap_sword",
            () -> new com.calvetra.craftfall.weapon.MeleeItem(tool(200), 54.0f, "Scrap"));
    /**
     * MeleeItem takes properties, a float and a tier word. These early blades use tool(n) while
     * the loadout sabers use weapon(), so among MeleeItem entries only these carry durability.
     */
    public static final DeferredItem<Item> COPPER_BLADE = ITEMS.register("copper_blade",
            () -> new com.calvetra.craftfall.weapon.MeleeItem(tool(320), 84.0f, "Tier 0"));
    /**
     * 168.0 is exactly twice copper's 84.0. The later steps grow by a little under twice: 312.0,
     * then 576.0.
     */
    public static final DeferredItem<Item> IRONVEIN_BLADE = ITEMS.register("ironvein_blade",
            () -> new com.calvetra.craftfall.weapon.MeleeItem(tool(760), 168.0f, "Tier 1"));
    public static final DeferredItem<Item> VIRIDIS_BLADE = ITEMS.register("viridis_blade",
            () -> new com.calvetra.craftfall.weapon.MeleeItem(tool(1500), 312.0f, "Tier 2"));
    /**
     * MoonlitEdgeItem is a separate class taking two floats and an int, so its numbers cannot be
     * compared position for position with MeleeItem's.
     */
    public static final DeferredItem<Item> MOONLIT_EDGE = ITEMS.register("moonlit_edge",
            () -> new com.calvetra.craftfall.weapon.MoonlitEdgeItem(tool(2800), 576.0f, 62.0f, 16));

    // --- Bows ---
    public static final DeferredItem<Item> COPPER_BOW = ITEMS.register("copper_bow",
            () -> new AutoBowItem(tool(400), 8, 17.1f, 2.4f, "Tier 0"));
    /**
     * AutoBowItem takes properties, an int and two floats. Across the four early bows the int goes
     * 8, 8, 7, 6 while both floats rise, and ironvein's 34.2 is exactly double copper's 17.1.
     */
    public static final DeferredItem<Item> IRONVEIN_BOW = ITEMS.register("ironvein_bow",
            () -> new AutoBowItem(tool(900), 8, 34.2f, 2.8f, "Tier 1"));
    public static final DeferredItem<Item> VIRIDIS_BOW = ITEMS.register("viridis_bow",
            () -> new AutoBowItem(tool(1700), 7, 62.7f, 3.1f, "Tier 2"));
    public static final DeferredItem<Item> MOONLIT_BOW = ITEMS.register("moonlit_bow",
            () -> new AutoBowItem(tool(3000), 6, 110.2f, 3.4f, "Tier 3"));

    // --- Summoning ---
    @SuppressWarnings("unchecked")
    private static java.util.function.Supplier<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.Mob>> t(EntityType<?> type) {
        // The cast is unchecked and erased at runtime, so nothing here verifies that the type
        // spawns a Mob. Every call in this class passes a vanilla mob type (vex, phantom or
        // blaze), and the returned supplier hands back that same instance on each call.
        return () -> (EntityType<? extends net.minecraft.world.entity.Mob>) type;
    }

    /**
     * SummonItem takes properties, an entity supplier, two ints, two doubles, an int, a name and a
     * colour. The first int is 1 here, 2 on phantom_call and 4 on spirit_conclave, and the loadout
     * effigies fix it at 4.
     */
    public static final DeferredItem<Item> BONE_FOCUS = ITEMS.register("bone_focus",
            () -> new SummonItem(tool(280), t(EntityType.VEX),
                    1, 20, 78.0, 123.2, 90, "Bound Vex", ChatFormatting.GRAY));
    /**
     * phantom_call and hollow_censer are the only items that pass the phantom type.
     */
    public static final DeferredItem<Item> PHANTOM_CALL = ITEMS.register("phantom_call",
            () -> new SummonItem(tool(900), t(EntityType.PHANTOM),
                    2, 28, 171.6, 228.8, 140, "Phantom", ChatFormatting.AQUA));
    /**
     * Same vex type as bone_focus with every number raised: 4/35/296.4/352.0/200 against
     * 1/20/78.0/123.2/90.
     */
    public static final DeferredItem<Item> SPIRIT_CONCLAVE = ITEMS.register("spirit_conclave",
            () -> new SummonItem(tool(1900), t(EntityType.VEX),
                    4, 35, 296.4, 352.0, 200, "Conclave Spirit", ChatFormatting.LIGHT_PURPLE));

    // --- Ability weapons ---
    public static final DeferredItem<Item> EMBER_CLEAVER = ITEMS.register("ember_cleaver",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(1100), 264.0f, 34.0f, 4.5, 70,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.NOVA,
                    com.calvetra.craftfall.registry.CFParticles.SOUL::get, "Tier 2", ChatFormatting.GOLD,
                    "Right click: ring of fire"));
    /**
     * AbilityBladeItem takes tool(n), two floats, a double, an int, a Shape, a particle supplier,
     * a tier word, a colour and a line of text. Passing CFParticles.X::get defers the particle
     * lookup until the weapon calls it, so the particle does not need to be registered when the
     * item is constructed.
     */
    public static final DeferredItem<Item> FROSTBITE_MAUL = ITEMS.register("frostbite_maul",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(1800), 408.0f, 52.0f, 5.5, 90,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.NOVA,
                    com.calvetra.craftfall.registry.CFParticles.FROST::get, "Tier 3", ChatFormatting.AQUA,
                    "Right click: shattering frost burst"));
    /**
     * Voidrend passes Shape.LUNGE where the two blades before it pass NOVA. The shape value is the
     * only structural difference between them.
     */
    public static final DeferredItem<Item> VOIDREND = ITEMS.register("voidrend",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(3200), 672.0f, 88.0f, 5.0, 110,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.LUNGE,
                    com.calvetra.craftfall.registry.CFParticles.VOIDMOTE::get, "Legendary", ChatFormatting.DARK_PURPLE,
                    "Right click: blink forward and erupt"));
    /**
     * SpecialBowItem takes tool(n), an int, two floats, a Pattern, an int, a particle supplier, a
     * tier word and a colour. The second int is above 1 only on SPREAD entries: 3 here and 5 on
     * thornshot.
     */
    public static final DeferredItem<Item> SCATTER_BOW = ITEMS.register("scatter_bow",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(1000), 11, 39.9f, 2.7f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.SPREAD, 3,
                    com.calvetra.craftfall.registry.CFParticles.VENOM::get, "Tier 2", ChatFormatting.GREEN));
    public static final DeferredItem<Item> DETONATOR_BOW = ITEMS.register("detonator_bow",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(1600), 16, 49.4f, 2.9f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.EXPLOSIVE, 1,
                    com.calvetra.craftfall.registry.CFParticles.CINDER::get, "Tier 3", ChatFormatting.GOLD));
    public static final DeferredItem<Item> STORM_LANCE = ITEMS.register("storm_lance",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(2800), 9, 89.3f, 3.6f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.PIERCE, 1,
                    com.calvetra.craftfall.registry.CFParticles.STORM::get, "Legendary", ChatFormatting.LIGHT_PURPLE));
    /**
     * ember_totem is the only summoner that passes the blaze type.
     */
    public static final DeferredItem<Item> EMBER_TOTEM = ITEMS.register("ember_totem",
            () -> new SummonItem(tool(1500), t(EntityType.BLAZE),
                    3, 30, 234.0, 281.6, 170, "Ember Wisp", ChatFormatting.GOLD));

    // --- Mage staffs ---
    public static final DeferredItem<Item> APPRENTICE_WAND = ITEMS.register("apprentice_wand",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(260), 34.5f, 59.6f, 0.8, 1, 1, 12, 1.1f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.NONE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Tier 0", net.minecraft.ChatFormatting.GRAY,
                    "A single unremarkable spark"));
    /**
     * MageStaffItem takes properties, two floats, a double, three ints, a float, an Effect, a
     * particle supplier, a tier word, a colour and text. In every staff in this class the second
     * float exceeds the first, for example 124.0 against 55.2 here. Likewise the second of the
     * three ints never exceeds the first.
     */
    public static final DeferredItem<Item> EMBER_ROD = ITEMS.register("ember_rod",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(700), 55.2f, 124.0f, 1.1, 1, 1, 11, 1.3f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.BURN,
                    com.calvetra.craftfall.registry.CFParticles.CINDER::get, "Tier 1", net.minecraft.ChatFormatting.GOLD,
                    "Leaves a searing mark"));
    /**
     * Each staff pairs a MagicBolt effect with its own particle, such as CHILL with FROST and
     * SHOCK with STORM. These pairings are set only at these call sites.
     */
    public static final DeferredItem<Item> FROST_SCEPTRE = ITEMS.register("frost_sceptre",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(1300), 75.9f, 188.4f, 1.3, 2, 1, 13, 1.4f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.CHILL,
                    com.calvetra.craftfall.registry.CFParticles.FROST::get, "Tier 2", net.minecraft.ChatFormatting.AQUA,
                    "Chills targets to a crawl"));
    public static final DeferredItem<Item> TEMPEST_STAFF = ITEMS.register("tempest_staff",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(2100), 96.6f, 266.8f, 1.4, 3, 2, 12, 1.6f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.SHOCK,
                    com.calvetra.craftfall.registry.CFParticles.STORM::get, "Tier 3", net.minecraft.ChatFormatting.YELLOW,
                    "Twin bolts that sap strength"));
    /**
     * starfall_staff is a separate id from starfall_sceptre in the Starfall loadout, and both are
     * registered.
     */
    public static final DeferredItem<Item> STARFALL_STAFF = ITEMS.register("starfall_staff",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(3400), 124.2f, 441.6f, 1.8, 4, 3, 14, 1.7f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.DETONATE,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, "Legendary", net.minecraft.ChatFormatting.LIGHT_PURPLE,
                    "Three motes, each bursting on impact"));

    // --- Angelic tier ---
    public static final DeferredItem<Item> ANGELIC_ESSENCE = ITEMS.registerSimpleItem("angelic_essence",
            new Item.Properties());

    /**
     * Of the Radiant items, the sword, bow and staff pass the HOLY particle, while spear_of_light
     * passes SLASH_LIGHT.
     */
    public static final DeferredItem<Item> LIGHT_SWORD = ITEMS.register("light_sword",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(2600), 516.0f, 70.0f, 5.0, 60,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.NOVA,
                    com.calvetra.craftfall.registry.CFParticles.HOLY::get, "Radiant", ChatFormatting.YELLOW,
                    "Right click: a burst of held light"));
    /**
     * The sword, bow, totem and staff of the Radiant group all use tool(2600).
     */
    public static final DeferredItem<Item> LIGHT_BOW = ITEMS.register("light_bow",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(2600), 8, 79.8f, 3.4f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.PIERCE, 1,
                    com.calvetra.craftfall.registry.CFParticles.HOLY::get, "Radiant", ChatFormatting.YELLOW));
    public static final DeferredItem<Item> LIGHT_TOTEM = ITEMS.register("light_totem",
            () -> new SummonItem(tool(2600), t(EntityType.VEX), 4, 34, 405.6, 484.0, 160,
                    "Radiant Spirit", ChatFormatting.YELLOW));
    public static final DeferredItem<Item> LIGHT_STAFF = ITEMS.register("light_staff",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(2600), 110.4f, 358.8f, 1.6, 3, 2, 11, 1.8f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.DETONATE,
                    com.calvetra.craftfall.registry.CFParticles.HOLY::get, "Radiant", ChatFormatting.YELLOW,
                    "Twin lances of light that burst"));
    /**
     * Its double of 9.0 and int of 150 are the largest passed to any AbilityBladeItem in this
     * class.
     */
    public static final DeferredItem<Item> SPEAR_OF_LIGHT = ITEMS.register("spear_of_light",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(3600), 1140.0f, 150.0f, 9.0, 150,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.LUNGE,
                    com.calvetra.craftfall.registry.CFParticles.SLASH_LIGHT::get, "Rare", ChatFormatting.GOLD,
                    "Enormous reach, punishing recovery"));

    // --- Class emblems ---
    public static final DeferredItem<Item> EMBLEM_FIGHTER = ITEMS.register("emblem_fighter",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.25f, 0, 0, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Emblem", ChatFormatting.RED));
    /**
     * Each emblem sets exactly one of the first four TalismanBonus values to 0.25 and leaves the
     * other eleven at zero or false. The crest helmets near the end use the same four patterns,
     * and their text labels those positions melee, ranged, spell and minion, in that order.
     */
    public static final DeferredItem<Item> EMBLEM_RANGER = ITEMS.register("emblem_ranger",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.25f, 0, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Emblem", ChatFormatting.GREEN));
    /**
     * Summoner uses the fourth position and mage the third, so the declaration order of the
     * emblems is not the position order.
     */
    public static final DeferredItem<Item> EMBLEM_SUMMONER = ITEMS.register("emblem_summoner",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0.25f, 0, 0, false, 0, 0, 0,
                            0, 0), "Emblem", ChatFormatting.LIGHT_PURPLE));
    public static final DeferredItem<Item> EMBLEM_MAGE = ITEMS.register("emblem_mage",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.25f, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Emblem", ChatFormatting.BLUE));

    // --- Merchant legendaries ---
    public static final DeferredItem<Item> TIDECLEAVER = ITEMS.register("tidecleaver",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(900), 1450.0f, 190.8f, 4.0, 60,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.NOVA,
                    com.calvetra.craftfall.registry.CFParticles.FROST::get, "Merchant", ChatFormatting.AQUA,
                    "Right click: a surging wave"));
    /**
     * The merchant items pair off at tool(900) and tool(1500): one of each for the blades, bows,
     * summoners and staffs. Their first floats, 1450 and 1560 for these blades, sit far above the
     * tier-3 blades.
     */
    public static final DeferredItem<Item> EMBERGUARD = ITEMS.register("emberguard",
            () -> new com.calvetra.craftfall.weapon.AbilityBladeItem(tool(1500), 1560.0f, 206.2f, 5.0, 75,
                    com.calvetra.craftfall.weapon.AbilityBladeItem.Shape.NOVA,
                    com.calvetra.craftfall.registry.CFParticles.CINDER::get, "Merchant", ChatFormatting.GOLD,
                    "Right click: a wall of embers"));
    public static final DeferredItem<Item> WHISPER_BOW = ITEMS.register("whisper_bow",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(900), 6, 1480.0f, 123.0f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.SINGLE, 1,
                    com.calvetra.craftfall.registry.CFParticles.MIST::get, "Merchant", ChatFormatting.AQUA));
    /**
     * SPREAD with a count of 5 here, against 3 on scatter_bow.
     */
    public static final DeferredItem<Item> THORNSHOT = ITEMS.register("thornshot",
            () -> new com.calvetra.craftfall.weapon.SpecialBowItem(tool(1500), 13, 1520.0f, 74.7f,
                    com.calvetra.craftfall.weapon.SpecialBowItem.Pattern.SPREAD, 5,
                    com.calvetra.craftfall.registry.CFParticles.VENOM::get, "Merchant", ChatFormatting.GREEN));
    public static final DeferredItem<Item> GRAVE_CHIME = ITEMS.register("grave_chime",
            () -> new SummonItem(tool(900), t(EntityType.VEX), 2, 24, 218.4, 264.0, 110,
                    "Grave Echo", ChatFormatting.GRAY));
    public static final DeferredItem<Item> HOLLOW_CENSER = ITEMS.register("hollow_censer",
            () -> new SummonItem(tool(1500), t(EntityType.PHANTOM), 3, 30, 374.4, 422.4, 150,
                    "Hollow Wing", ChatFormatting.DARK_AQUA));
    /**
     * BURN is paired here with the SOUL particle, while ember_rod pairs BURN with CINDER; effect
     * and particle are chosen independently at each call site.
     */
    public static final DeferredItem<Item> CINDER_FOCUS = ITEMS.register("cinder_focus",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(900), 1440.0f, 3626.7f, 1.2, 2, 1, 10, 32.5f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.BURN,
                    com.calvetra.craftfall.registry.CFParticles.SOUL::get, "Merchant", ChatFormatting.GOLD,
                    "A quick, hungry flame"));
    public static final DeferredItem<Item> TIDE_PRISM = ITEMS.register("tide_prism",
            () -> new com.calvetra.craftfall.weapon.MageStaffItem(tool(1500), 1580.0f, 4297.3f, 1.5, 3, 2, 12, 28.6f,
                    com.calvetra.craftfall.entity.MagicBolt.Effect.CHILL,
                    com.calvetra.craftfall.registry.CFParticles.FROST::get, "Merchant", ChatFormatting.AQUA,
                    "Twin shards that lock feet to the floor"));

    // --- Merchant trinkets ---
    public static final DeferredItem<Item> VAGRANTS_COIN = ITEMS.register("vagrants_coin",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.08f, 0.08f, 0.08f, 0.08f, 0.08f, 180.0f, false, 0, 0, 0,
                            0, 0), "Merchant", ChatFormatting.GOLD));
    /**
     * The vagrant's coin spreads 0.08 over the first five values and adds 180.0 in the sixth. This
     * seal instead passes -0.05 in the fifth with 1080.0 in the sixth, so bonus values may be
     * negative.
     */
    public static final DeferredItem<Item> IRONHIDE_SEAL = ITEMS.register("ironhide_seal",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, -0.05f, 1080.0f, false, 0, 0, 0,
                            0, 0), "Merchant", ChatFormatting.GRAY));

    /**
     * SupplementItem takes properties, an ActiveEffects kind, two ints, a name, a colour and text.
     * This entry shares the DAMAGE kind with wrath_draught but passes 100 and 900 against that
     * item's 140 and 440.
     */
    public static final DeferredItem<Item> LAST_BREATH = ITEMS.register("last_breath",
            () -> new SupplementItem(new Item.Properties(), ActiveEffects.Kind.DAMAGE, 100, 900,
                    "Last Breath", ChatFormatting.DARK_RED,
                    "Everything hits far harder, briefly."));
    // --- The Merchant's weapons ---
    public static final DeferredItem<Item> END_OF_UNIVERSE = ITEMS.register("end_of_universe",
            () -> new DualityWeaponItem(weapon(), 1560.0f, DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.Abilities.ENDING,
                    com.calvetra.craftfall.registry.CFParticles.CINDER::get, 0.04f,
                    "It was always going to end. You simply hold the timing.", "Merchant", ChatFormatting.AQUA));

    /**
     * DualityWeaponItem here takes properties, a float, a Mode, an ability set, a particle
     * supplier, a second float, a line of text, a tier word and a colour. Of the four merchant
     * weapons only end_of_universe passes a nonzero second float (0.04).
     */
    public static final DeferredItem<Item> AURORA_REQUIEM = ITEMS.register("aurora_requiem",
            () -> new DualityWeaponItem(weapon(), 900.0f, DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.Abilities.AURORA,
                    com.calvetra.craftfall.registry.CFParticles.FROST::get, 0.0f,
                    "Every shot a note. Every note the last one something hears.", "Merchant", ChatFormatting.AQUA));

    /**
     * Each merchant weapon gets its own Mode and its own Abilities entry, so no two of the four
     * share an ability set.
     */
    public static final DeferredItem<Item> CHOIRMASTER = ITEMS.register("choirmaster",
            () -> new DualityWeaponItem(weapon(), 720.0f, DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.Abilities.CHOIR,
                    com.calvetra.craftfall.registry.CFParticles.SOUL::get, 0.0f,
                    "You do not fight. You conduct.", "Merchant", ChatFormatting.AQUA));

    public static final DeferredItem<Item> THEORY_OF_CREATION = ITEMS.register("theory_of_creation",
            () -> new DualityWeaponItem(weapon(), 780.0f, DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.Abilities.THEORY,
                    com.calvetra.craftfall.registry.CFParticles.ARCANE::get, 0.0f,
                    "Matter is a suggestion. This is the rebuttal.", "Merchant", ChatFormatting.AQUA));
    // --- The Duality set ---
    public static final DeferredItem<Item> DUALITY_PICK = ITEMS.register("duality_pick",
            () -> new PickaxeItem(weapon(), 5, 120.0f));

    /**
     * The Duality weapons use a shorter DualityWeaponItem constructor that ends with the text and
     * takes no tier word or colour. Also, duality_pick just above is built from weapon(), not
     * tool(), so unlike the other picks it has no durability.
     */
    public static final DeferredItem<Item> DUALITYS_EDGE = ITEMS.register("dualitys_edge",
            () -> new DualityWeaponItem(weapon(), 5880.0f, DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.DualityAbilities.EDGE,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_LIGHT::get, 0.03f,
                    "One edge cuts. The other decides what was cut."));
    /**
     * WAVE_BLADE is passed by no other item in this class. The gauntlet's 0.05f is the largest
     * second float in the Duality set.
     */
    public static final DeferredItem<Item> DUALITY_GAUNTLET = ITEMS.register("duality_gauntlet",
            () -> new DualityWeaponItem(weapon(), 5040.0f, DualityWeaponItem.Mode.WAVE_BLADE,
                    com.calvetra.craftfall.ability.DualityAbilities.GAUNTLET,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_LIGHT::get, 0.05f,
                    "Both halves of the year, sharpened to one edge."));
    public static final DeferredItem<Item> DUALITYS_RAZOR = ITEMS.register("dualitys_razor",
            () -> new DualityWeaponItem(weapon(), 3960.0f, DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.DualityAbilities.RAZOR,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_LIGHT::get, 0.02f,
                    "It does not miss. That is the whole design."));
    /**
     * CONTINUOUS_BEAM appears only on this entry.
     */
    public static final DeferredItem<Item> DUALITY_CONTINUUM = ITEMS.register("duality_continuum",
            () -> new DualityWeaponItem(weapon(), 3720.0f, DualityWeaponItem.Mode.CONTINUOUS_BEAM,
                    com.calvetra.craftfall.ability.DualityAbilities.EQUILIBRIUM,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_LIGHT::get, 0.02f,
                    "Hold it open and let the current do the work."));
    /**
     * The chorus and the effigy both pass DualityAbilities.CONCLAVE, so any change to CONCLAVE
     * affects both weapons. They differ only in Mode, particle and second float.
     */
    public static final DeferredItem<Item> DUALITY_CHORUS = ITEMS.register("duality_chorus",
            () -> new DualityWeaponItem(weapon(), 3360.0f, DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.DualityAbilities.CONCLAVE,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_DARK::get, 0.02f,
                    "You are outnumbered. So is everything else."));
    public static final DeferredItem<Item> DUALITY_EFFIGY = ITEMS.register("duality_effigy",
            () -> new DualityWeaponItem(weapon(), 3480.0f, DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.DualityAbilities.CONCLAVE,
                    com.calvetra.craftfall.registry.CFParticles.DUALITY_DARK::get, 0.04f,
                    "Something stands between you and the world."));

    // --- The tier arsenal: four classes per tier ---
    public static final DeferredItem<Item> TEMPERED_FALCHION = ITEMS.register("tempered_falchion",
            () -> new DualityWeaponItem(weapon(), CFTiers.TEMPERED.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("tempered_falchion_z", "Cleave",
                                    CFTiers.TEMPERED.cooldown(0), CFTiers.TEMPERED.abilityDamage(), 4.5,
                                    CFTiers.TEMPERED::particle, CFTiers.TEMPERED.hudColor)),
                    CFTiers.TEMPERED::particle, 0.0f, "Honest steel, finally.", CFTiers.TEMPERED.label,
                    CFTiers.TEMPERED.color));
    /**
     * The tier-arsenal entries read every tier number from CFTiers inside the supplier, so CFTiers
     * values are consulted when items register, not when this class loads. Changing a tier there
     * rescales its whole row here. Ability ids are the item id plus _z, _x or _c for the first,
     * second and third slot, and cooldown(0), cooldown(1) and cooldown(2) follow the same slot
     * order.
     */
    public static final DeferredItem<Item> RUNED_CLEAVER = ITEMS.register("runed_cleaver",
            () -> new DualityWeaponItem(weapon(), CFTiers.RUNED.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("runed_cleaver_z", "Cleave",
                                    CFTiers.RUNED.cooldown(0), CFTiers.RUNED.abilityDamage(), 4.8,
                                    CFTiers.RUNED::particle, CFTiers.RUNED.hudColor)),
                    CFTiers.RUNED::particle, 0.0f, "The runes do most of the arguing.", CFTiers.RUNED.label,
                    CFTiers.RUNED.color));
    /**
     * Melee weapons gain abilities by tier: Tempered and Runed get Cleave only, Warded through
     * Revenant add Closing Step, and Astral and Paragon add Fault. The ranged, summon and mage
     * lines follow the same one, two, three pattern.
     */
    public static final DeferredItem<Item> WARDED_GLAIVE = ITEMS.register("warded_glaive",
            () -> new DualityWeaponItem(weapon(), CFTiers.WARDED.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("warded_glaive_z", "Cleave",
                                    CFTiers.WARDED.cooldown(0), CFTiers.WARDED.abilityDamage(), 5.1,
                                    CFTiers.WARDED::particle, CFTiers.WARDED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.charge("warded_glaive_x", "Closing Step",
                                    CFTiers.WARDED.cooldown(1), CFTiers.WARDED.abilityDamage() * 0.8f, 9.0,
                                    CFTiers.WARDED::particle, CFTiers.WARDED.hudColor)),
                    CFTiers.WARDED::particle, 0.0f, "It turns aside what it cannot cut.", CFTiers.WARDED.label,
                    CFTiers.WARDED.color));
    /**
     * Closing Step passes the tier's abilityDamage() times 0.8, so a tier value of 500 would hand
     * it 400.
     */
    public static final DeferredItem<Item> SANCTIFIED_EDGE = ITEMS.register("sanctified_edge",
            () -> new DualityWeaponItem(weapon(), CFTiers.SANCTIFIED.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("sanctified_edge_z", "Cleave",
                                    CFTiers.SANCTIFIED.cooldown(0), CFTiers.SANCTIFIED.abilityDamage(), 5.4,
                                    CFTiers.SANCTIFIED::particle, CFTiers.SANCTIFIED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.charge("sanctified_edge_x",
                                    "Closing Step", CFTiers.SANCTIFIED.cooldown(1),
                                    CFTiers.SANCTIFIED.abilityDamage() * 0.8f, 9.5,
                                    CFTiers.SANCTIFIED::particle, CFTiers.SANCTIFIED.hudColor)),
                    CFTiers.SANCTIFIED::particle, 0.0f, "Blessed by someone who meant it.",
                    CFTiers.SANCTIFIED.label, CFTiers.SANCTIFIED.color));
    /**
     * The Cleave double rises by 0.3 per tier (4.5, 4.8, 5.1, 5.4, 5.7, 6.0, 6.3). The Closing
     * Step double rises by 0.5 per tier from 9.0.
     */
    public static final DeferredItem<Item> REVENANT_MAUL = ITEMS.register("revenant_maul",
            () -> new DualityWeaponItem(weapon(), CFTiers.REVENANT.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("revenant_maul_z", "Cleave",
                                    CFTiers.REVENANT.cooldown(0), CFTiers.REVENANT.abilityDamage(), 5.7,
                                    CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.charge("revenant_maul_x",
                                    "Closing Step", CFTiers.REVENANT.cooldown(1),
                                    CFTiers.REVENANT.abilityDamage() * 0.8f, 10.0,
                                    CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor)),
                    CFTiers.REVENANT::particle, 0.0f, "Heavier than it has any right to be.",
                    CFTiers.REVENANT.label, CFTiers.REVENANT.color));
    /**
     * Fault passes abilityDamage() times 0.6 with 23.0 here; Paragon passes 24.0.
     */
    public static final DeferredItem<Item> ASTRAL_SABER = ITEMS.register("astral_saber",
            () -> new DualityWeaponItem(weapon(), CFTiers.ASTRAL.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("astral_saber_z", "Cleave",
                                    CFTiers.ASTRAL.cooldown(0), CFTiers.ASTRAL.abilityDamage(), 6.0,
                                    CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.charge("astral_saber_x",
                                    "Closing Step", CFTiers.ASTRAL.cooldown(1),
                                    CFTiers.ASTRAL.abilityDamage() * 0.8f, 10.5,
                                    CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.quake("astral_saber_c", "Fault",
                                    CFTiers.ASTRAL.cooldown(2), CFTiers.ASTRAL.abilityDamage() * 0.6f, 23.0,
                                    CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor)),
                    CFTiers.ASTRAL::particle, 0.0f, "The edge is somewhere slightly ahead of the blade.",
                    CFTiers.ASTRAL.label, CFTiers.ASTRAL.color));
    /**
     * The scaling is float multiplication on the tier value, so a base of 1000 becomes 600.0 for
     * Fault and 800.0 for Closing Step.
     */
    public static final DeferredItem<Item> PARAGON_GREATSWORD = ITEMS.register("paragon_greatsword",
            () -> new DualityWeaponItem(weapon(), CFTiers.PARAGON.meleeDamage(),
                    DualityWeaponItem.Mode.PHONIC_STRIKE,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.cleave("paragon_greatsword_z",
                                    "Cleave", CFTiers.PARAGON.cooldown(0), CFTiers.PARAGON.abilityDamage(),
                                    6.3, CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.charge("paragon_greatsword_x",
                                    "Closing Step", CFTiers.PARAGON.cooldown(1),
                                    CFTiers.PARAGON.abilityDamage() * 0.8f, 11.0,
                                    CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.quake("paragon_greatsword_c",
                                    "Fault", CFTiers.PARAGON.cooldown(2),
                                    CFTiers.PARAGON.abilityDamage() * 0.6f, 24.0,
                                    CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor)),
                    CFTiers.PARAGON::particle, 0.0f, "Two hands. Both of them busy.", CFTiers.PARAGON.label,
                    CFTiers.PARAGON.color));
    /**
     * Ranged entries use rangedDamage() for the weapon itself and open with Pierce at 0.9 times
     * abilityDamage(). The double that follows starts at 26.0 and climbs by 1.0 per tier to 32.0
     * on Paragon.
     */
    public static final DeferredItem<Item> TEMPERED_REPEATER = ITEMS.register("tempered_repeater",
            () -> new DualityWeaponItem(weapon(), CFTiers.TEMPERED.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("tempered_repeater_z", "Pierce",
                                    CFTiers.TEMPERED.cooldown(0), CFTiers.TEMPERED.abilityDamage() * 0.9f,
                                    26.0, CFTiers.TEMPERED::particle, CFTiers.TEMPERED.hudColor)),
                    CFTiers.TEMPERED::particle, 0.0f, "Fires faster than you can regret it.",
                    CFTiers.TEMPERED.label, CFTiers.TEMPERED.color));
    /**
     * Like the runed cleaver, the runed longshot gets only its first ability.
     */
    public static final DeferredItem<Item> RUNED_LONGSHOT = ITEMS.register("runed_longshot",
            () -> new DualityWeaponItem(weapon(), CFTiers.RUNED.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("runed_longshot_z", "Pierce",
                                    CFTiers.RUNED.cooldown(0), CFTiers.RUNED.abilityDamage() * 0.9f, 27.0,
                                    CFTiers.RUNED::particle, CFTiers.RUNED.hudColor)),
                    CFTiers.RUNED::particle, 0.0f, "Every bolt writes something down.", CFTiers.RUNED.label,
                    CFTiers.RUNED.color));
    /**
     * Spread passes 0.45 times abilityDamage() and an int that is 3 here, 4 for Sanctified through
     * Astral, and 5 for Paragon.
     */
    public static final DeferredItem<Item> WARDED_ARBALEST = ITEMS.register("warded_arbalest",
            () -> new DualityWeaponItem(weapon(), CFTiers.WARDED.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("warded_arbalest_z", "Pierce",
                                    CFTiers.WARDED.cooldown(0), CFTiers.WARDED.abilityDamage() * 0.9f, 28.0,
                                    CFTiers.WARDED::particle, CFTiers.WARDED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.fan("warded_arbalest_x", "Spread",
                                    CFTiers.WARDED.cooldown(1), CFTiers.WARDED.abilityDamage() * 0.45f, 3,
                                    24.0, CFTiers.WARDED::particle, CFTiers.WARDED.hudColor)),
                    CFTiers.WARDED::particle, 0.0f, "Punches through a wall and keeps its manners.",
                    CFTiers.WARDED.label, CFTiers.WARDED.color));
    /**
     * At a base of 600, Spread receives 270 while Pierce receives 540.
     */
    public static final DeferredItem<Item> SANCTIFIED_VOLLEY = ITEMS.register("sanctified_volley",
            () -> new DualityWeaponItem(weapon(), CFTiers.SANCTIFIED.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("sanctified_volley_z",
                                    "Pierce", CFTiers.SANCTIFIED.cooldown(0),
                                    CFTiers.SANCTIFIED.abilityDamage() * 0.9f, 29.0,
                                    CFTiers.SANCTIFIED::particle, CFTiers.SANCTIFIED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.fan("sanctified_volley_x",
                                    "Spread", CFTiers.SANCTIFIED.cooldown(1),
                                    CFTiers.SANCTIFIED.abilityDamage() * 0.45f, 4, 25.0,
                                    CFTiers.SANCTIFIED::particle, CFTiers.SANCTIFIED.hudColor)),
                    CFTiers.SANCTIFIED::particle, 0.0f, "One shot, several arrivals.",
                    CFTiers.SANCTIFIED.label, CFTiers.SANCTIFIED.color));
    public static final DeferredItem<Item> REVENANT_FANG = ITEMS.register("revenant_fang",
            () -> new DualityWeaponItem(weapon(), CFTiers.REVENANT.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("revenant_fang_z", "Pierce",
                                    CFTiers.REVENANT.cooldown(0), CFTiers.REVENANT.abilityDamage() * 0.9f,
                                    30.0, CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.fan("revenant_fang_x", "Spread",
                                    CFTiers.REVENANT.cooldown(1), CFTiers.REVENANT.abilityDamage() * 0.45f,
                                    4, 26.0, CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor)),
                    CFTiers.REVENANT::particle, 0.0f, "It has already picked a target.",
                    CFTiers.REVENANT.label, CFTiers.REVENANT.color));
    /**
     * Downpour is the only ranged ability scaled above the base, at 1.1 times abilityDamage(); a
     * base of 1000 gives 1100.
     */
    public static final DeferredItem<Item> ASTRAL_LANCE = ITEMS.register("astral_lance",
            () -> new DualityWeaponItem(weapon(), CFTiers.ASTRAL.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("astral_lance_z", "Pierce",
                                    CFTiers.ASTRAL.cooldown(0), CFTiers.ASTRAL.abilityDamage() * 0.9f,
                                    31.0, CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.fan("astral_lance_x", "Spread",
                                    CFTiers.ASTRAL.cooldown(1), CFTiers.ASTRAL.abilityDamage() * 0.45f, 4,
                                    27.0, CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.rain("astral_lance_c", "Downpour",
                                    CFTiers.ASTRAL.cooldown(2), CFTiers.ASTRAL.abilityDamage() * 1.1f,
                                    9.0, CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor)),
                    CFTiers.ASTRAL::particle, 0.0f, "Draws a line and holds you to it.",
                    CFTiers.ASTRAL.label, CFTiers.ASTRAL.color));
    /**
     * Paragon's Downpour double is 9.4 against Astral's 9.0.
     */
    public static final DeferredItem<Item> PARAGON_RECURVE = ITEMS.register("paragon_recurve",
            () -> new DualityWeaponItem(weapon(), CFTiers.PARAGON.rangedDamage(),
                    DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.lance("paragon_recurve_z",
                                    "Pierce", CFTiers.PARAGON.cooldown(0),
                                    CFTiers.PARAGON.abilityDamage() * 0.9f, 32.0,
                                    CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.fan("paragon_recurve_x", "Spread",
                                    CFTiers.PARAGON.cooldown(1), CFTiers.PARAGON.abilityDamage() * 0.45f,
                                    5, 28.0, CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.rain("paragon_recurve_c",
                                    "Downpour", CFTiers.PARAGON.cooldown(2),
                                    CFTiers.PARAGON.abilityDamage() * 1.1f, 9.4,
                                    CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor)),
                    CFTiers.PARAGON::particle, 0.0f, "You do not aim it. You agree with it.",
                    CFTiers.PARAGON.label, CFTiers.PARAGON.color));
    /**
     * Summon entries use summonDamage() and open with rally. Apart from the cooldown, rally's
     * numbers are literals rather than CFTiers values: 2 and 20, then 40.0 and 60.0 here.
     */
    public static final DeferredItem<Item> TEMPERED_IDOL = ITEMS.register("tempered_idol",
            () -> new DualityWeaponItem(weapon(), CFTiers.TEMPERED.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("tempered_idol_z", "Muster",
                                    CFTiers.TEMPERED.cooldown(0), 2, 20, 40.0, 60.0, "Tempered Attendant",
                                    CFTiers.TEMPERED.hudColor)),
                    CFTiers.TEMPERED::particle, 0.0f, "Something small answers.", CFTiers.TEMPERED.label,
                    CFTiers.TEMPERED.color));
    /**
     * Each tier adds 2 to rally's second int, 22.0 to its first double and 30.0 to its second, so
     * Runed's 22/62.0/90.0 follows Tempered's 20/40.0/60.0.
     */
    public static final DeferredItem<Item> RUNED_SIGIL = ITEMS.register("runed_sigil",
            () -> new DualityWeaponItem(weapon(), CFTiers.RUNED.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("runed_sigil_z", "Muster",
                                    CFTiers.RUNED.cooldown(0), 2, 22, 62.0, 90.0, "Runed Attendant",
                                    CFTiers.RUNED.hudColor)),
                    CFTiers.RUNED::particle, 0.0f, "The sigil is warm and it should not be.",
                    CFTiers.RUNED.label, CFTiers.RUNED.color));
    /**
     * Hymn takes an int and no damage value. The int is 0 here, 1 for Sanctified through Astral,
     * and 2 for Paragon.
     */
    public static final DeferredItem<Item> WARDED_ICON = ITEMS.register("warded_icon",
            () -> new DualityWeaponItem(weapon(), CFTiers.WARDED.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("warded_icon_z", "Muster",
                                    CFTiers.WARDED.cooldown(0), 3, 24, 84.0, 120.0, "Warded Attendant",
                                    CFTiers.WARDED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.hymn("warded_icon_x", "Hymn",
                                    CFTiers.WARDED.cooldown(1), 0, CFTiers.WARDED::particle,
                                    CFTiers.WARDED.hudColor)),
                    CFTiers.WARDED::particle, 0.0f, "It watches, and things watch back.", CFTiers.WARDED.label,
                    CFTiers.WARDED.color));
    /**
     * Rally's first int goes 2, 2, 3, 3, 4, 4, 5, gaining one every second tier.
     */
    public static final DeferredItem<Item> SANCTIFIED_CHOIR = ITEMS.register("sanctified_choir",
            () -> new DualityWeaponItem(weapon(), CFTiers.SANCTIFIED.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("sanctified_choir_z",
                                    "Muster", CFTiers.SANCTIFIED.cooldown(0), 3, 26, 106.0, 150.0,
                                    "Sanctified Attendant", CFTiers.SANCTIFIED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.hymn("sanctified_choir_x", "Hymn",
                                    CFTiers.SANCTIFIED.cooldown(1), 1, CFTiers.SANCTIFIED::particle,
                                    CFTiers.SANCTIFIED.hudColor)),
                    CFTiers.SANCTIFIED::particle, 0.0f, "A congregation, on short notice.",
                    CFTiers.SANCTIFIED.label, CFTiers.SANCTIFIED.color));
    public static final DeferredItem<Item> REVENANT_COIL = ITEMS.register("revenant_coil",
            () -> new DualityWeaponItem(weapon(), CFTiers.REVENANT.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("revenant_coil_z",
                                    "Muster", CFTiers.REVENANT.cooldown(0), 4, 28, 128.0, 180.0,
                                    "Revenant Attendant", CFTiers.REVENANT.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.hymn("revenant_coil_x", "Hymn",
                                    CFTiers.REVENANT.cooldown(1), 1, CFTiers.REVENANT::particle,
                                    CFTiers.REVENANT.hudColor)),
                    CFTiers.REVENANT::particle, 0.0f, "The coil remembers everyone it has called.",
                    CFTiers.REVENANT.label, CFTiers.REVENANT.color));
    /**
     * Discord is the only summon ability scaled from the tier damage, at 0.8 times
     * abilityDamage(), with 15.0 here and 15.6 on Paragon.
     */
    public static final DeferredItem<Item> ASTRAL_BEACON = ITEMS.register("astral_beacon",
            () -> new DualityWeaponItem(weapon(), CFTiers.ASTRAL.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("astral_beacon_z", "Muster",
                                    CFTiers.ASTRAL.cooldown(0), 4, 30, 150.0, 210.0, "Astral Attendant",
                                    CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.hymn("astral_beacon_x", "Hymn",
                                    CFTiers.ASTRAL.cooldown(1), 1, CFTiers.ASTRAL::particle,
                                    CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.discord("astral_beacon_c",
                                    "Discord", CFTiers.ASTRAL.cooldown(2),
                                    CFTiers.ASTRAL.abilityDamage() * 0.8f, 15.0, CFTiers.ASTRAL::particle,
                                    CFTiers.ASTRAL.hudColor)),
                    CFTiers.ASTRAL::particle, 0.0f, "Light gathers and takes a shape.", CFTiers.ASTRAL.label,
                    CFTiers.ASTRAL.color));
    /**
     * Paragon takes every rally value to its highest: 5, 32, 172.0, 240.0.
     */
    public static final DeferredItem<Item> PARAGON_MONUMENT = ITEMS.register("paragon_monument",
            () -> new DualityWeaponItem(weapon(), CFTiers.PARAGON.summonDamage(),
                    DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.rally("paragon_monument_z",
                                    "Muster", CFTiers.PARAGON.cooldown(0), 5, 32, 172.0, 240.0,
                                    "Paragon Attendant", CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.hymn("paragon_monument_x", "Hymn",
                                    CFTiers.PARAGON.cooldown(1), 2, CFTiers.PARAGON::particle,
                                    CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.discord("paragon_monument_c",
                                    "Discord", CFTiers.PARAGON.cooldown(2),
                                    CFTiers.PARAGON.abilityDamage() * 0.8f, 15.6, CFTiers.PARAGON::particle,
                                    CFTiers.PARAGON.hudColor)),
                    CFTiers.PARAGON::particle, 0.0f, "You do not summon. You convene.", CFTiers.PARAGON.label,
                    CFTiers.PARAGON.color));
    /**
     * Mage entries use mageDamage() and open with Nova at half of abilityDamage(). Nova's int is 3
     * for the first three tiers, 4 for the next three and 5 for Paragon.
     */
    public static final DeferredItem<Item> TEMPERED_ROD = ITEMS.register("tempered_rod",
            () -> new DualityWeaponItem(weapon(), CFTiers.TEMPERED.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("tempered_rod_z", "Nova",
                                    CFTiers.TEMPERED.cooldown(0), 3, CFTiers.TEMPERED.abilityDamage() * 0.5f,
                                    5.5, CFTiers.TEMPERED::particle, CFTiers.TEMPERED.hudColor)),
                    CFTiers.TEMPERED::particle, 0.0f, "A rod, a spark, a start.", CFTiers.TEMPERED.label,
                    CFTiers.TEMPERED.color));
    public static final DeferredItem<Item> RUNED_FOCUS = ITEMS.register("runed_focus",
            () -> new DualityWeaponItem(weapon(), CFTiers.RUNED.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("runed_focus_z", "Nova",
                                    CFTiers.RUNED.cooldown(0), 3, CFTiers.RUNED.abilityDamage() * 0.5f,
                                    5.8, CFTiers.RUNED::particle, CFTiers.RUNED.hudColor)),
                    CFTiers.RUNED::particle, 0.0f, "The focus narrows everything.", CFTiers.RUNED.label,
                    CFTiers.RUNED.color));
    /**
     * Like Cleave on the melee line, Spire takes the full abilityDamage() with no multiplier. Its
     * double runs 5.0, 5.2, 5.5, 5.8, 6.0.
     */
    public static final DeferredItem<Item> WARDED_SCEPTRE = ITEMS.register("warded_sceptre",
            () -> new DualityWeaponItem(weapon(), CFTiers.WARDED.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("warded_sceptre_z", "Nova",
                                    CFTiers.WARDED.cooldown(0), 3, CFTiers.WARDED.abilityDamage() * 0.5f,
                                    6.2, CFTiers.WARDED::particle, CFTiers.WARDED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.spire("warded_sceptre_x", "Spire",
                                    CFTiers.WARDED.cooldown(1), CFTiers.WARDED.abilityDamage(), 5.0,
                                    CFTiers.WARDED::particle, CFTiers.WARDED.hudColor)),
                    CFTiers.WARDED::particle, 0.0f, "Warded against what it calls up.", CFTiers.WARDED.label,
                    CFTiers.WARDED.color));
    public static final DeferredItem<Item> SANCTIFIED_PRISM = ITEMS.register("sanctified_prism",
            () -> new DualityWeaponItem(weapon(), CFTiers.SANCTIFIED.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("sanctified_prism_z", "Nova",
                                    CFTiers.SANCTIFIED.cooldown(0), 4,
                                    CFTiers.SANCTIFIED.abilityDamage() * 0.5f, 6.5,
                                    CFTiers.SANCTIFIED::particle, CFTiers.SANCTIFIED.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.spire("sanctified_prism_x",
                                    "Spire", CFTiers.SANCTIFIED.cooldown(1),
                                    CFTiers.SANCTIFIED.abilityDamage(), 5.2, CFTiers.SANCTIFIED::particle,
                                    CFTiers.SANCTIFIED.hudColor)),
                    CFTiers.SANCTIFIED::particle, 0.0f, "It refracts into something unkind.",
                    CFTiers.SANCTIFIED.label, CFTiers.SANCTIFIED.color));
    public static final DeferredItem<Item> REVENANT_WAND = ITEMS.register("revenant_wand",
            () -> new DualityWeaponItem(weapon(), CFTiers.REVENANT.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("revenant_wand_z", "Nova",
                                    CFTiers.REVENANT.cooldown(0), 4,
                                    CFTiers.REVENANT.abilityDamage() * 0.5f, 6.9,
                                    CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.spire("revenant_wand_x", "Spire",
                                    CFTiers.REVENANT.cooldown(1), CFTiers.REVENANT.abilityDamage(), 5.5,
                                    CFTiers.REVENANT::particle, CFTiers.REVENANT.hudColor)),
                    CFTiers.REVENANT::particle, 0.0f, "The wand is colder than the room.",
                    CFTiers.REVENANT.label, CFTiers.REVENANT.color));
    /**
     * Seek passes 0.7 times abilityDamage() with an int of 5 (6 on Paragon) and a double of 21.0
     * (22.0 on Paragon).
     */
    public static final DeferredItem<Item> ASTRAL_CODEX = ITEMS.register("astral_codex",
            () -> new DualityWeaponItem(weapon(), CFTiers.ASTRAL.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("astral_codex_z", "Nova",
                                    CFTiers.ASTRAL.cooldown(0), 4,
                                    CFTiers.ASTRAL.abilityDamage() * 0.5f, 7.2,
                                    CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.spire("astral_codex_x", "Spire",
                                    CFTiers.ASTRAL.cooldown(1), CFTiers.ASTRAL.abilityDamage(), 5.8,
                                    CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.seek("astral_codex_c", "Seek",
                                    CFTiers.ASTRAL.cooldown(2), CFTiers.ASTRAL.abilityDamage() * 0.7f, 5,
                                    21.0, CFTiers.ASTRAL::particle, CFTiers.ASTRAL.hudColor)),
                    CFTiers.ASTRAL::particle, 0.0f, "Every page is a different weather.", CFTiers.ASTRAL.label,
                    CFTiers.ASTRAL.color));
    public static final DeferredItem<Item> PARAGON_SCEPTRE = ITEMS.register("paragon_sceptre",
            () -> new DualityWeaponItem(weapon(), CFTiers.PARAGON.mageDamage(),
                    DualityWeaponItem.Mode.HOMING_PLASMA,
                    com.calvetra.craftfall.ability.TierAbilities.of(
                            com.calvetra.craftfall.ability.TierAbilities.nova("paragon_sceptre_z", "Nova",
                                    CFTiers.PARAGON.cooldown(0), 5,
                                    CFTiers.PARAGON.abilityDamage() * 0.5f, 7.6,
                                    CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.spire("paragon_sceptre_x",
                                    "Spire", CFTiers.PARAGON.cooldown(1), CFTiers.PARAGON.abilityDamage(),
                                    6.0, CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor),
                            com.calvetra.craftfall.ability.TierAbilities.seek("paragon_sceptre_c", "Seek",
                                    CFTiers.PARAGON.cooldown(2), CFTiers.PARAGON.abilityDamage() * 0.7f,
                                    6, 22.0, CFTiers.PARAGON::particle, CFTiers.PARAGON.hudColor)),
                    CFTiers.PARAGON::particle, 0.0f, "Point it. That is the entire technique.",
                    CFTiers.PARAGON.label, CFTiers.PARAGON.color));

    // --- Ascendant: a light and a dark weapon for every class ---
    public static final DeferredItem<Item> DAWNBREAKER = ITEMS.register("dawnbreaker",
            () -> new PhonicMeleeItem(weapon(), 2040.0f, 6, 260.0f, 0.01f,
                    AscendantAbilities.LIGHT_MELEE, "Light", ChatFormatting.YELLOW, "Warm to hold, even now."));
    /**
     * Light and Dark each cover four classes: a PhonicMeleeItem plus SEEKING_VOLLEY,
     * GUARDIAN_ORBIT and HOMING_PLASMA duality weapons. Each of these is bound to its own
     * AscendantAbilities entry.
     */
    public static final DeferredItem<Item> SUNSHOT = ITEMS.register("sunshot",
            () -> new DualityWeaponItem(weapon(), 1440.0f, DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    AscendantAbilities.LIGHT_RANGED, CFParticles.HOLY::get, 0.0f,
                    "It does not miss. It simply arrives.", "Light", ChatFormatting.YELLOW));
    public static final DeferredItem<Item> RELIQUARY = ITEMS.register("reliquary",
            () -> new DualityWeaponItem(weapon(), 1140.0f, DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    AscendantAbilities.LIGHT_SUMMON, CFParticles.HOLY::get, 0.0f,
                    "Something answers, and it is glad to.", "Light", ChatFormatting.YELLOW));
    /**
     * Solaris passes 3000, the same first float as gloomshot; only eclipsis, at 3250, goes higher
     * in the ascendant set.
     */
    public static final DeferredItem<Item> SOLARIS = ITEMS.register("solaris",
            () -> new DualityWeaponItem(weapon(), 3000.0f, DualityWeaponItem.Mode.HOMING_PLASMA,
                    AscendantAbilities.LIGHT_MAGE, CFParticles.HOLY::get, 0.0f,
                    "A small sun, kept politely at arm's length.", "Light", ChatFormatting.YELLOW));

    /**
     * PhonicMeleeItem takes properties, a float, an int, a float, a small float, the ability set,
     * a tier word, a colour and text. Nightshear raises every number over dawnbreaker except the
     * int: 2160/6/280/0.025 against 2040/6/260/0.01.
     */
    public static final DeferredItem<Item> NIGHTSHEAR = ITEMS.register("nightshear",
            () -> new PhonicMeleeItem(weapon(), 2160.0f, 6, 280.0f, 0.025f,
                    AscendantAbilities.DARK_MELEE, "Dark", ChatFormatting.DARK_PURPLE, "It drinks first and asks later."));
    /**
     * Gloomshot's 3000 is more than twice sunshot's 1440, the widest gap between any matching
     * Light and Dark weapons.
     */
    public static final DeferredItem<Item> GLOOMSHOT = ITEMS.register("gloomshot",
            () -> new DualityWeaponItem(weapon(), 3000.0f, DualityWeaponItem.Mode.SEEKING_VOLLEY,
                    AscendantAbilities.DARK_RANGED, CFParticles.VOIDMOTE::get, 0.0f,
                    "Fires the space where something used to be.", "Dark", ChatFormatting.DARK_PURPLE));
    /**
     * Ossuary pairs with the SOUL particle where reliquary uses HOLY.
     */
    public static final DeferredItem<Item> OSSUARY = ITEMS.register("ossuary",
            () -> new DualityWeaponItem(weapon(), 1200.0f, DualityWeaponItem.Mode.GUARDIAN_ORBIT,
                    AscendantAbilities.DARK_SUMMON, CFParticles.SOUL::get, 0.0f,
                    "Everything it calls is owed.", "Dark", ChatFormatting.DARK_PURPLE));
    /**
     * Eclipsis passes ARCANE, which leaves gloomshot as the only Dark weapon with VOIDMOTE.
     */
    public static final DeferredItem<Item> ECLIPSIS = ITEMS.register("eclipsis",
            () -> new DualityWeaponItem(weapon(), 3250.0f, DualityWeaponItem.Mode.HOMING_PLASMA,
                    AscendantAbilities.DARK_MAGE, CFParticles.ARCANE::get, 0.0f,
                    "The absence of a sun, shaped into a rod.", "Dark", ChatFormatting.DARK_PURPLE));

    // --- Talismans ---
    public static final DeferredItem<Item> SCAVENGERS_KNOT = ITEMS.register("scavengers_knot",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.04f, 0.04f, 0.04f, 0.04f, 0.03f, 135.0f, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    /**
     * Common talismans put 0.12 into a single value: one of the first four class values, or the
     * fifth (runners_lace). Padded_lining instead puts 315.0 into the sixth, and the scavenger's
     * knot spreads 0.04 over the first four. The whetstone also sets 0.05 in the eighth value.
     */
    public static final DeferredItem<Item> WHETSTONE_CHARM = ITEMS.register("whetstone_charm",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.12f, 0, 0, 0, 0, 0, false, 0.05f, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    public static final DeferredItem<Item> FLETCHERS_THIMBLE = ITEMS.register("fletchers_thimble",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.12f, 0, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    public static final DeferredItem<Item> CHALK_SIGIL = ITEMS.register("chalk_sigil",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.12f, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    /**
     * The bone whistle uses the fourth position, the same one as the summoner emblem.
     */
    public static final DeferredItem<Item> BONE_WHISTLE = ITEMS.register("bone_whistle",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0.12f, 0, 0, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    /**
     * Only the sixth value is given whole-number sizes: from 90.0 to 1080.0 among the talismans
     * and up to 3600.0 on the auras. It is therefore on a different scale from the fractional
     * values before it.
     */
    public static final DeferredItem<Item> PADDED_LINING = ITEMS.register("padded_lining",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 315.0f, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    public static final DeferredItem<Item> RUNNERS_LACE = ITEMS.register("runners_lace",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0.12f, 0, false, 0, 0, 0,
                            0, 0), "Common", ChatFormatting.GRAY));

    /**
     * Single-class values grow with rarity: 0.12 for common, 0.18 for uncommon, 0.25 for rare,
     * 0.32 for epic, and 0.40 or 0.48 for mythic.
     */
    public static final DeferredItem<Item> DUELISTS_BAND = ITEMS.register("duelists_band",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.18f, 0, 0, 0, 0.05f, 0, false, 0.06f, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> LONGSHOT_CORD = ITEMS.register("longshot_cord",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.18f, 0, 0, 0, 90.0f, false, 0, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> CINDER_BEAD = ITEMS.register("cinder_bead",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.18f, 0, 0, 90.0f, false, 0, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> HOLLOW_FLUTE = ITEMS.register("hollow_flute",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0.18f, 0, 90.0f, false, 0, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    /**
     * Like the ironhide seal, the stoneskin talisman pairs a larger sixth value with a negative
     * fifth: -0.04 with 630.0.
     */
    public static final DeferredItem<Item> STONESKIN_TALISMAN = ITEMS.register("stoneskin_talisman",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, -0.04f, 630.0f, false, 0, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    /**
     * The first talisman with the boolean set to true. Besides it, only the riftwalker's token,
     * the crown of halves, the death, life and ocean auras and the halo set it.
     */
    public static final DeferredItem<Item> WINDSTEP_FEATHER = ITEMS.register("windstep_feather",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0.2f, 0, true, 0, 0, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));

    public static final DeferredItem<Item> WARLORDS_CREST = ITEMS.register("warlords_crest",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.25f, 0, 0, 0, 0, 270.0f, false, 0.07f, 0, 0,
                            0, 0), "Rare", ChatFormatting.LIGHT_PURPLE));
    public static final DeferredItem<Item> HAWKEYE_LENS = ITEMS.register("hawkeye_lens",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.25f, 0, 0, 0.06f, 0, false, 0, 0, 0,
                            0, 0), "Rare", ChatFormatting.LIGHT_PURPLE));
    public static final DeferredItem<Item> ARCANE_BATTERY = ITEMS.register("arcane_battery",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.25f, 0, 0, 180.0f, false, 0, 0, 0,
                            0, 0), "Rare", ChatFormatting.LIGHT_PURPLE));
    public static final DeferredItem<Item> CHOIRMASTERS_RING = ITEMS.register("choirmasters_ring",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0.25f, 0, 180.0f, false, 0, 0, 0,
                            0, 0), "Rare", ChatFormatting.LIGHT_PURPLE));
    /**
     * The bulwark seal gives 0.06 to all four class values instead of favouring one, plus 990.0 in
     * the sixth, the largest sixth value among the rare talismans.
     */
    public static final DeferredItem<Item> BULWARK_SEAL = ITEMS.register("bulwark_seal",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.06f, 0.06f, 0.06f, 0.06f, 0, 990.0f, false, 0, 0, 0,
                            0, 0), "Rare", ChatFormatting.LIGHT_PURPLE));

    /**
     * Epic talismans pair two class values at 0.32: the first and second here, the third and
     * fourth on umbral_pact, the first and third on solar_medallion, and the second and fourth on
     * riftwalkers_token.
     */
    public static final DeferredItem<Item> GILDED_PARADOX = ITEMS.register("gilded_paradox",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.32f, 0.32f, 0, 0, 0.1f, 360.0f, false, 0.1f, 0, 0,
                            0, 0), "Epic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> UMBRAL_PACT = ITEMS.register("umbral_pact",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.32f, 0.32f, 0, 360.0f, false, 0, 0, 0,
                            0, 0), "Epic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> SOLAR_MEDALLION = ITEMS.register("solar_medallion",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.32f, 0, 0.32f, 0, 0, 540.0f, false, 0, 0, 0,
                            0, 0), "Epic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> RIFTWALKERS_TOKEN = ITEMS.register("riftwalkers_token",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.32f, 0, 0.32f, 0.14f, 0, true, 0.09f, 0, 0,
                            0, 0), "Epic", ChatFormatting.GOLD));

    /**
     * The crown of halves sets all four class values to 0.40 plus 0.12, 1080.0 and true. The long
     * now puts 0.48 into all four class values and nothing else.
     */
    public static final DeferredItem<Item> CROWN_OF_HALVES = ITEMS.register("crown_of_halves",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.40f, 0.40f, 0.40f, 0.40f, 0.12f, 1080.0f, true, 0, 0, 0,
                            0, 0), "Mythic", ChatFormatting.AQUA));
    public static final DeferredItem<Item> THE_LONG_NOW = ITEMS.register("the_long_now",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.48f, 0.48f, 0.48f, 0.48f, 0, 0, false, 0, 0, 0,
                            0, 0), "Mythic", ChatFormatting.AQUA));

    // --- Armor ---
    public static final DeferredItem<Item> TEMPERED_HELMET = ITEMS.register("tempered_helmet",
            () -> new CFArmorItem(CFArmorMaterials.TEMPERED, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.TEMPERED));
    /**
     * Field names shorten to CHEST and LEGS, but the registered ids keep chestplate and leggings.
     * Data and recipes must use tempered_chestplate, not tempered_chest.
     */
    public static final DeferredItem<Item> TEMPERED_CHEST = ITEMS.register("tempered_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.TEMPERED, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.TEMPERED));
    public static final DeferredItem<Item> TEMPERED_LEGS = ITEMS.register("tempered_leggings",
            () -> new CFArmorItem(CFArmorMaterials.TEMPERED, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.TEMPERED));
    public static final DeferredItem<Item> TEMPERED_BOOTS = ITEMS.register("tempered_boots",
            () -> new CFArmorItem(CFArmorMaterials.TEMPERED, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.TEMPERED));

    public static final DeferredItem<Item> RUNED_HELMET = ITEMS.register("runed_helmet",
            () -> new CFArmorItem(CFArmorMaterials.RUNED, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.RUNED));
    public static final DeferredItem<Item> RUNED_CHEST = ITEMS.register("runed_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.RUNED, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.RUNED));
    public static final DeferredItem<Item> RUNED_LEGS = ITEMS.register("runed_leggings",
            () -> new CFArmorItem(CFArmorMaterials.RUNED, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.RUNED));
    public static final DeferredItem<Item> RUNED_BOOTS = ITEMS.register("runed_boots",
            () -> new CFArmorItem(CFArmorMaterials.RUNED, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.RUNED));

    public static final DeferredItem<Item> WARDED_HELMET = ITEMS.register("warded_helmet",
            () -> new CFArmorItem(CFArmorMaterials.WARDED, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.WARDED));
    public static final DeferredItem<Item> WARDED_CHEST = ITEMS.register("warded_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.WARDED, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.WARDED));
    public static final DeferredItem<Item> WARDED_LEGS = ITEMS.register("warded_leggings",
            () -> new CFArmorItem(CFArmorMaterials.WARDED, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.WARDED));
    public static final DeferredItem<Item> WARDED_BOOTS = ITEMS.register("warded_boots",
            () -> new CFArmorItem(CFArmorMaterials.WARDED, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.WARDED));

    public static final DeferredItem<Item> SANCTIFIED_HELMET = ITEMS.register("sanctified_helmet",
            () -> new CFArmorItem(CFArmorMaterials.SANCTIFIED, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SANCTIFIED));
    public static final DeferredItem<Item> SANCTIFIED_CHEST = ITEMS.register("sanctified_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.SANCTIFIED, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SANCTIFIED));
    public static final DeferredItem<Item> SANCTIFIED_LEGS = ITEMS.register("sanctified_leggings",
            () -> new CFArmorItem(CFArmorMaterials.SANCTIFIED, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SANCTIFIED));
    public static final DeferredItem<Item> SANCTIFIED_BOOTS = ITEMS.register("sanctified_boots",
            () -> new CFArmorItem(CFArmorMaterials.SANCTIFIED, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SANCTIFIED));

    public static final DeferredItem<Item> REVENANT_HELMET = ITEMS.register("revenant_helmet",
            () -> new CFArmorItem(CFArmorMaterials.REVENANT, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.REVENANT));
    public static final DeferredItem<Item> REVENANT_CHEST = ITEMS.register("revenant_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.REVENANT, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.REVENANT));
    public static final DeferredItem<Item> REVENANT_LEGS = ITEMS.register("revenant_leggings",
            () -> new CFArmorItem(CFArmorMaterials.REVENANT, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.REVENANT));
    public static final DeferredItem<Item> REVENANT_BOOTS = ITEMS.register("revenant_boots",
            () -> new CFArmorItem(CFArmorMaterials.REVENANT, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.REVENANT));

    public static final DeferredItem<Item> ASTRAL_HELMET = ITEMS.register("astral_helmet",
            () -> new CFArmorItem(CFArmorMaterials.ASTRAL, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.ASTRAL));
    public static final DeferredItem<Item> ASTRAL_CHEST = ITEMS.register("astral_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.ASTRAL, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.ASTRAL));
    public static final DeferredItem<Item> ASTRAL_LEGS = ITEMS.register("astral_leggings",
            () -> new CFArmorItem(CFArmorMaterials.ASTRAL, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.ASTRAL));
    public static final DeferredItem<Item> ASTRAL_BOOTS = ITEMS.register("astral_boots",
            () -> new CFArmorItem(CFArmorMaterials.ASTRAL, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.ASTRAL));

    public static final DeferredItem<Item> PARAGON_HELMET = ITEMS.register("paragon_helmet",
            () -> new CFArmorItem(CFArmorMaterials.PARAGON, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.PARAGON));
    public static final DeferredItem<Item> PARAGON_CHEST = ITEMS.register("paragon_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.PARAGON, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.PARAGON));
    public static final DeferredItem<Item> PARAGON_LEGS = ITEMS.register("paragon_leggings",
            () -> new CFArmorItem(CFArmorMaterials.PARAGON, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.PARAGON));
    public static final DeferredItem<Item> PARAGON_BOOTS = ITEMS.register("paragon_boots",
            () -> new CFArmorItem(CFArmorMaterials.PARAGON, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.PARAGON));

    /**
     * The LIGHT set registers under solar_ ids and the DARK set under umbral_ ids. Anything keyed
     * by id must use those paths, not the field names.
     */
    public static final DeferredItem<Item> LIGHT_HELMET = ITEMS.register("solar_helmet",
            () -> new CFArmorItem(CFArmorMaterials.LIGHT, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.LIGHT));
    public static final DeferredItem<Item> LIGHT_CHEST = ITEMS.register("solar_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.LIGHT, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.LIGHT));
    public static final DeferredItem<Item> LIGHT_LEGS = ITEMS.register("solar_leggings",
            () -> new CFArmorItem(CFArmorMaterials.LIGHT, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.LIGHT));
    public static final DeferredItem<Item> LIGHT_BOOTS = ITEMS.register("solar_boots",
            () -> new CFArmorItem(CFArmorMaterials.LIGHT, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.LIGHT));

    /**
     * umbral_helmet shares only a string prefix with the umbral_shard material; nothing in the
     * code links them.
     */
    public static final DeferredItem<Item> DARK_HELMET = ITEMS.register("umbral_helmet",
            () -> new CFArmorItem(CFArmorMaterials.DARK, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DARK));
    public static final DeferredItem<Item> DARK_CHEST = ITEMS.register("umbral_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.DARK, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DARK));
    public static final DeferredItem<Item> DARK_LEGS = ITEMS.register("umbral_leggings",
            () -> new CFArmorItem(CFArmorMaterials.DARK, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DARK));
    public static final DeferredItem<Item> DARK_BOOTS = ITEMS.register("umbral_boots",
            () -> new CFArmorItem(CFArmorMaterials.DARK, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DARK));

    /**
     * Duality is the only set with four helmets. Each uses the longer CFArmorItem constructor that
     * adds a TalismanBonus and a line of text, and they differ only in which of the first four
     * bonus values is 0.25.
     */
    public static final DeferredItem<Item> DUALITY_HELMET_FIGHTER = ITEMS.register("duality_helmet_fighter",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY,
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.25f, 0, 0, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Fighter's crest: +25% melee"));
    public static final DeferredItem<Item> DUALITY_HELMET_RANGER = ITEMS.register("duality_helmet_ranger",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY,
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0.25f, 0, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Ranger's crest: +25% ranged"));
    /**
     * The text is a literal and is not derived from the bonus, so changing 0.25f means editing the
     * +25% string as well.
     */
    public static final DeferredItem<Item> DUALITY_HELMET_MAGE = ITEMS.register("duality_helmet_mage",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY,
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0.25f, 0, 0, 0, false, 0, 0, 0,
                            0, 0), "Mage's crest: +25% spell"));
    public static final DeferredItem<Item> DUALITY_HELMET_SUMMONER = ITEMS.register("duality_helmet_summoner",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY,
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0.25f, 0, 0, false, 0, 0, 0,
                            0, 0), "Summoner's crest: +25% minion"));
    /**
     * The chestplate, leggings and boots use the short constructor and pass no TalismanBonus, so
     * only the helmet slot carries a class bonus in this set.
     */
    public static final DeferredItem<Item> DUALITY_CHEST = ITEMS.register("duality_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY));
    public static final DeferredItem<Item> DUALITY_LEGS = ITEMS.register("duality_leggings",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY));
    public static final DeferredItem<Item> DUALITY_BOOTS = ITEMS.register("duality_boots",
            () -> new CFArmorItem(CFArmorMaterials.DUALITY, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.DUALITY));

    /**
     * fireResistant makes the dropped item entity immune to fire and lava. This is the only item
     * in the class built with it.
     */
    public static final DeferredItem<Item> PALADIN_SHIELD = ITEMS.register("paladin_shield",
            () -> new ShieldItem(new Item.Properties().stacksTo(1).fireResistant()));

    // --- Equinox sigil ---
    public static final DeferredItem<Item> EQUINOX_SIGIL =
            ITEMS.register("equinox_sigil",
                    () -> new EquinoxSigilItem(new Item.Properties().stacksTo(4)));

    // --- Boss materials: essence, orb and core per boss ---
    public static final DeferredItem<Item> VERDANT_SURGE_ESSENCE = ITEMS.registerSimpleItem(
            "verdant_surge_essence", new Item.Properties());
    /**
     * Each boss name gets three plain items, always in the order essence, orb, core. The fifteen
     * names match the fifteen keys passed to BossSummonItem further down.
     */
    public static final DeferredItem<Item> VERDANT_SURGE_ORB = ITEMS.registerSimpleItem(
            "verdant_surge_orb", new Item.Properties());
    /**
     * Each material prefix is the same key string the matching summon passes, so
     * verdant_surge_core pairs with the summon built from "verdant_surge".
     */
    public static final DeferredItem<Item> VERDANT_SURGE_CORE = ITEMS.registerSimpleItem(
            "verdant_surge_core", new Item.Properties());
    public static final DeferredItem<Item> MOONLIT_VEIL_ESSENCE = ITEMS.registerSimpleItem(
            "moonlit_veil_essence", new Item.Properties());
    public static final DeferredItem<Item> MOONLIT_VEIL_ORB = ITEMS.registerSimpleItem(
            "moonlit_veil_orb", new Item.Properties());
    public static final DeferredItem<Item> MOONLIT_VEIL_CORE = ITEMS.registerSimpleItem(
            "moonlit_veil_core", new Item.Properties());
    public static final DeferredItem<Item> CINDERFALL_ESSENCE = ITEMS.registerSimpleItem(
            "cinderfall_essence", new Item.Properties());
    public static final DeferredItem<Item> CINDERFALL_ORB = ITEMS.registerSimpleItem(
            "cinderfall_orb", new Item.Properties());
    public static final DeferredItem<Item> CINDERFALL_CORE = ITEMS.registerSimpleItem(
            "cinderfall_core", new Item.Properties());
    public static final DeferredItem<Item> HOARFROST_ESSENCE = ITEMS.registerSimpleItem(
            "hoarfrost_essence", new Item.Properties());
    public static final DeferredItem<Item> HOARFROST_ORB = ITEMS.registerSimpleItem(
            "hoarfrost_orb", new Item.Properties());
    public static final DeferredItem<Item> HOARFROST_CORE = ITEMS.registerSimpleItem(
            "hoarfrost_core", new Item.Properties());
    public static final DeferredItem<Item> HOLLOW_MARCH_ESSENCE = ITEMS.registerSimpleItem(
            "hollow_march_essence", new Item.Properties());
    public static final DeferredItem<Item> HOLLOW_MARCH_ORB = ITEMS.registerSimpleItem(
            "hollow_march_orb", new Item.Properties());
    public static final DeferredItem<Item> HOLLOW_MARCH_CORE = ITEMS.registerSimpleItem(
            "hollow_march_core", new Item.Properties());
    public static final DeferredItem<Item> ASHFALL_ESSENCE = ITEMS.registerSimpleItem(
            "ashfall_essence", new Item.Properties());
    public static final DeferredItem<Item> ASHFALL_ORB = ITEMS.registerSimpleItem(
            "ashfall_orb", new Item.Properties());
    public static final DeferredItem<Item> ASHFALL_CORE = ITEMS.registerSimpleItem(
            "ashfall_core", new Item.Properties());

    public static final DeferredItem<Item> GLASSING_ESSENCE = ITEMS.registerSimpleItem(
            "glassing_essence", new Item.Properties());
    public static final DeferredItem<Item> GLASSING_ORB = ITEMS.registerSimpleItem(
            "glassing_orb", new Item.Properties());
    public static final DeferredItem<Item> GLASSING_CORE = ITEMS.registerSimpleItem(
            "glassing_core", new Item.Properties());
    public static final DeferredItem<Item> ROTBLOOM_ESSENCE = ITEMS.registerSimpleItem(
            "rotbloom_essence", new Item.Properties());
    public static final DeferredItem<Item> ROTBLOOM_ORB = ITEMS.registerSimpleItem(
            "rotbloom_orb", new Item.Properties());
    public static final DeferredItem<Item> ROTBLOOM_CORE = ITEMS.registerSimpleItem(
            "rotbloom_core", new Item.Properties());
    public static final DeferredItem<Item> SILENT_HOUR_ESSENCE = ITEMS.registerSimpleItem(
            "silent_hour_essence", new Item.Properties());
    public static final DeferredItem<Item> SILENT_HOUR_ORB = ITEMS.registerSimpleItem(
            "silent_hour_orb", new Item.Properties());
    public static final DeferredItem<Item> SILENT_HOUR_CORE = ITEMS.registerSimpleItem(
            "silent_hour_core", new Item.Properties());
    public static final DeferredItem<Item> IRONSTORM_ESSENCE = ITEMS.registerSimpleItem(
            "ironstorm_essence", new Item.Properties());
    public static final DeferredItem<Item> IRONSTORM_ORB = ITEMS.registerSimpleItem(
            "ironstorm_orb", new Item.Properties());
    public static final DeferredItem<Item> IRONSTORM_CORE = ITEMS.registerSimpleItem(
            "ironstorm_core", new Item.Properties());
    public static final DeferredItem<Item> VERMILION_ESSENCE = ITEMS.registerSimpleItem(
            "vermilion_essence", new Item.Properties());
    public static final DeferredItem<Item> VERMILION_ORB = ITEMS.registerSimpleItem(
            "vermilion_orb", new Item.Properties());
    public static final DeferredItem<Item> VERMILION_CORE = ITEMS.registerSimpleItem(
            "vermilion_core", new Item.Properties());
    public static final DeferredItem<Item> WITCHLIGHT_ESSENCE = ITEMS.registerSimpleItem(
            "witchlight_essence", new Item.Properties());
    public static final DeferredItem<Item> WITCHLIGHT_ORB = ITEMS.registerSimpleItem(
            "witchlight_orb", new Item.Properties());
    public static final DeferredItem<Item> WITCHLIGHT_CORE = ITEMS.registerSimpleItem(
            "witchlight_core", new Item.Properties());
    public static final DeferredItem<Item> THE_QUIET_ESSENCE = ITEMS.registerSimpleItem(
            "the_quiet_essence", new Item.Properties());
    public static final DeferredItem<Item> THE_QUIET_ORB = ITEMS.registerSimpleItem(
            "the_quiet_orb", new Item.Properties());
    public static final DeferredItem<Item> THE_QUIET_CORE = ITEMS.registerSimpleItem(
            "the_quiet_core", new Item.Properties());
    public static final DeferredItem<Item> LAST_SUMMER_ESSENCE = ITEMS.registerSimpleItem(
            "last_summer_essence", new Item.Properties());
    public static final DeferredItem<Item> LAST_SUMMER_ORB = ITEMS.registerSimpleItem(
            "last_summer_orb", new Item.Properties());
    public static final DeferredItem<Item> LAST_SUMMER_CORE = ITEMS.registerSimpleItem(
            "last_summer_core", new Item.Properties());

    public static final DeferredItem<Item> UNMAKING_ESSENCE = ITEMS.registerSimpleItem(
            "unmaking_essence", new Item.Properties());
    public static final DeferredItem<Item> UNMAKING_ORB = ITEMS.registerSimpleItem(
            "unmaking_orb", new Item.Properties());
    public static final DeferredItem<Item> UNMAKING_CORE = ITEMS.registerSimpleItem(
            "unmaking_core", new Item.Properties());

    // --- The miner's field kit ---
    public static final DeferredItem<Item> ORE_COMPASS =
            ITEMS.register("ore_compass", () -> new OreCompassItem(new Item.Properties().stacksTo(1)));

    /**
     * Boss summons stack to eight and pass a bare boss key. The key is an unchecked string, so a
     * mistyped key still registers without error.
     */
    public static final DeferredItem<Item> VERDANT_SURGE_SUMMON = ITEMS.register("verdant_surge_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "verdant_surge"));
    public static final DeferredItem<Item> MOONLIT_VEIL_SUMMON = ITEMS.register("moonlit_veil_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "moonlit_veil"));
    public static final DeferredItem<Item> CINDERFALL_SUMMON = ITEMS.register("cinderfall_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "cinderfall"));
    public static final DeferredItem<Item> HOARFROST_SUMMON = ITEMS.register("hoarfrost_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "hoarfrost"));
    public static final DeferredItem<Item> HOLLOW_MARCH_SUMMON = ITEMS.register("hollow_march_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "hollow_march"));
    public static final DeferredItem<Item> ASHFALL_SUMMON = ITEMS.register("ashfall_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "ashfall"));
    public static final DeferredItem<Item> GLASSING_SUMMON = ITEMS.register("glassing_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "glassing"));
    public static final DeferredItem<Item> ROTBLOOM_SUMMON = ITEMS.register("rotbloom_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "rotbloom"));
    public static final DeferredItem<Item> SILENT_HOUR_SUMMON = ITEMS.register("silent_hour_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "silent_hour"));
    public static final DeferredItem<Item> IRONSTORM_SUMMON = ITEMS.register("ironstorm_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "ironstorm"));
    public static final DeferredItem<Item> VERMILION_SUMMON = ITEMS.register("vermilion_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "vermilion"));
    public static final DeferredItem<Item> WITCHLIGHT_SUMMON = ITEMS.register("witchlight_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "witchlight"));
    public static final DeferredItem<Item> THE_QUIET_SUMMON = ITEMS.register("the_quiet_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "the_quiet"));
    public static final DeferredItem<Item> LAST_SUMMER_SUMMON = ITEMS.register("last_summer_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "last_summer"));
    /**
     * unmaking is the last key in both the summon list and the boss-material list, which keeps the
     * two lists in the same order.
     */
    public static final DeferredItem<Item> UNMAKING_SUMMON = ITEMS.register("unmaking_summon",
            () -> new com.calvetra.craftfall.boss.BossSummonItem(new Item.Properties().stacksTo(8),
                    "unmaking"));

    // --- Greed talismans ---
    public static final DeferredItem<Item> PROSPECTORS_THUMB = ITEMS.register("prospectors_thumb",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 14.0f, 0,
                            0, 0), "Common", ChatFormatting.GRAY));
    /**
     * Greed talismans set only the ninth value, rising 14.0, 30.0, 52.0, 84.0, 130.0 and 210.0
     * from common to the second mythic.
     */
    public static final DeferredItem<Item> GAMBLERS_COIN = ITEMS.register("gamblers_coin",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 30.0f, 0,
                            0, 0), "Uncommon", ChatFormatting.GREEN));
    /**
     * In this group rare is coloured BLUE and epic DARK_PURPLE, where earlier talismans use
     * LIGHT_PURPLE and GOLD. Colour and rarity word are separate arguments, so neither is derived
     * from the other.
     */
    public static final DeferredItem<Item> MAGPIES_EYE = ITEMS.register("magpies_eye",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 52.0f, 0,
                            0, 0), "Rare", ChatFormatting.BLUE));
    public static final DeferredItem<Item> HOARDERS_SEAL = ITEMS.register("hoarders_seal",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 84.0f, 0,
                            0, 0), "Epic", ChatFormatting.DARK_PURPLE));
    public static final DeferredItem<Item> FORTUNES_WEIGHT = ITEMS.register("fortunes_weight",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 130.0f, 0,
                            0, 0), "Mythic", ChatFormatting.GOLD));
    /**
     * The two mythic greed talismans differ only in the ninth value and the id.
     */
    public static final DeferredItem<Item> THE_LONG_ODDS = ITEMS.register("the_long_odds",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 0, false, 0, 210.0f, 0,
                            0, 0), "Mythic", ChatFormatting.GOLD));

    // --- Skirmisher talismans ---
    public static final DeferredItem<Item> QUICKDRAW_BAND = ITEMS.register("quickdraw_band",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0.10f, 0, 0),
                    "Common", ChatFormatting.GRAY));
    /**
     * skirmisher(a, b, c) is a three-argument TalismanBonus factory, and each family here sets
     * just one argument: a float in the first for this line, and whole numbers in the second or
     * third for the two lines below.
     */
    public static final DeferredItem<Item> HUMMINGBIRD_CHARM = ITEMS.register("hummingbird_charm",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0.22f, 0, 0),
                    "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> BLURRED_GRIP = ITEMS.register("blurred_grip",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0.40f, 0, 0),
                    "Rare", ChatFormatting.BLUE));
    public static final DeferredItem<Item> STUTTERSTEP_SIGIL = ITEMS.register("stutterstep_sigil",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0.65f, 0, 0),
                    "Epic", ChatFormatting.DARK_PURPLE));
    /**
     * The first-argument float rises 0.10, 0.22, 0.40, 0.65, 1.00, 1.55, and each step is wider
     * than the last (0.12, 0.18, 0.25, 0.35, 0.55).
     */
    public static final DeferredItem<Item> HEARTBEAT_ENGINE = ITEMS.register("heartbeat_engine",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(1.00f, 0, 0),
                    "Mythic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> NO_TIME_AT_ALL = ITEMS.register("no_time_at_all",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(1.55f, 0, 0),
                    "Mythic", ChatFormatting.GOLD));

    /**
     * Second-argument family: 1 through 6 from common to the last mythic.
     */
    public static final DeferredItem<Item> SPLIT_NOCK = ITEMS.register("split_nock",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 1, 0),
                    "Common", ChatFormatting.GRAY));
    public static final DeferredItem<Item> FORKED_QUIVER = ITEMS.register("forked_quiver",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 2, 0),
                    "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> TRIPLE_TONGUE = ITEMS.register("triple_tongue",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 3, 0),
                    "Rare", ChatFormatting.BLUE));
    public static final DeferredItem<Item> SPRAY_OF_TEETH = ITEMS.register("spray_of_teeth",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 4, 0),
                    "Epic", ChatFormatting.DARK_PURPLE));
    public static final DeferredItem<Item> HUNDRED_HANDS = ITEMS.register("hundred_hands",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 5, 0),
                    "Mythic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> ALL_AT_ONCE = ITEMS.register("all_at_once",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 6, 0),
                    "Mythic", ChatFormatting.GOLD));

    /**
     * Third-argument family, again 1 through 6 across the same rarities.
     */
    public static final DeferredItem<Item> SKIPPING_STONE = ITEMS.register("skipping_stone",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 1),
                    "Common", ChatFormatting.GRAY));
    public static final DeferredItem<Item> CAROMS_FAVOUR = ITEMS.register("caroms_favour",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 2),
                    "Uncommon", ChatFormatting.GREEN));
    public static final DeferredItem<Item> WALL_OF_ANGLES = ITEMS.register("wall_of_angles",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 3),
                    "Rare", ChatFormatting.BLUE));
    public static final DeferredItem<Item> RIPPLE_LOGIC = ITEMS.register("ripple_logic",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 4),
                    "Epic", ChatFormatting.DARK_PURPLE));
    public static final DeferredItem<Item> ENDLESS_REBOUND = ITEMS.register("endless_rebound",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 5),
                    "Mythic", ChatFormatting.GOLD));
    public static final DeferredItem<Item> IT_NEVER_LANDS = ITEMS.register("it_never_lands",
            () -> new com.calvetra.craftfall.talisman.TalismanItem(new Item.Properties(),
                    com.calvetra.craftfall.talisman.TalismanBonus.skirmisher(0, 0, 6),
                    "Mythic", ChatFormatting.GOLD));

    /**
     * AccessoryItem takes properties, a full TalismanBonus, a name, a colour, a line of text and
     * an AuraType. The bonus is built with the twelve-argument constructor rather than a factory.
     */
    public static final DeferredItem<Item> AURA_OF_DEATH = ITEMS.register("aura_of_death",
            () -> new com.calvetra.craftfall.accessory.AccessoryItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.30f, 0.30f, 0.30f, 0.30f, 0.20f, 1800.0f,
                            true, 0, 0, 0, 0, 0),
                    "Aura of Death", ChatFormatting.DARK_RED,
                    "A wide killing field pulses twice a second",
                    com.calvetra.craftfall.accessory.AccessoryItem.AuraType.DEATH));
    /**
     * The only aura with the boolean false and a nonzero eighth value (0.08). It passes no class
     * values.
     */
    public static final DeferredItem<Item> INFERNAL_AURA = ITEMS.register("infernal_aura",
            () -> new com.calvetra.craftfall.accessory.AccessoryItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0, 0, 0, 0, 0, 2400.0f, false,
                            0.08f, 0, 0, 0, 0),
                    "The Infernal Aura", ChatFormatting.GOLD,
                    "Always burning. Its mark never stops climbing",
                    com.calvetra.craftfall.accessory.AccessoryItem.AuraType.INFERNAL));

    // --- Summoner companions ---
    public static final DeferredItem<Item> VESSEL_CALL = ITEMS.register("vessel_call",
            () -> new com.calvetra.craftfall.companion.CompanionItem(new Item.Properties(),
                    com.calvetra.craftfall.companion.CompanionKind.VESSEL));
    /**
     * CompanionItem receives only default properties and a CompanionKind. The three companions
     * differ only in kind and id.
     */
    public static final DeferredItem<Item> WARDEN_CALL = ITEMS.register("warden_call",
            () -> new com.calvetra.craftfall.companion.CompanionItem(new Item.Properties(),
                    com.calvetra.craftfall.companion.CompanionKind.WARDEN));
    public static final DeferredItem<Item> VASKAL_CALL = ITEMS.register("vaskal_call",
            () -> new com.calvetra.craftfall.companion.CompanionItem(new Item.Properties(),
                    com.calvetra.craftfall.companion.CompanionKind.VASKAL));

    /**
     * 3600.0 is the largest sixth value of any item here, paired with class values of 0.15, half
     * the death aura's 0.30.
     */
    public static final DeferredItem<Item> AURA_OF_LIFE = ITEMS.register("aura_of_life",
            () -> new com.calvetra.craftfall.accessory.AccessoryItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.15f, 0.15f, 0.15f, 0.15f, 0.25f, 3600.0f,
                            true, 0, 0, 0, 0, 0),
                    "Aura of Life", ChatFormatting.AQUA,
                    "Mends you, your allies and your summons",
                    com.calvetra.craftfall.accessory.AccessoryItem.AuraType.LIFE));
    /**
     * The AURA_OF_OCEAN field registers under the id aura_of_the_ocean.
     */
    public static final DeferredItem<Item> AURA_OF_OCEAN = ITEMS.register("aura_of_the_ocean",
            () -> new com.calvetra.craftfall.accessory.AccessoryItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.18f, 0.18f, 0.18f, 0.18f, 0.22f, 2400.0f,
                            true, 0, 0, 0, 0, 0),
                    "Aura of the Ocean", ChatFormatting.BLUE,
                    "The tide drags at everything that comes near",
                    com.calvetra.craftfall.accessory.AccessoryItem.AuraType.OCEAN));

    /**
     * HALO_ACCESSORY registers as angelic_halo_worn. Its third value, 0.20, is the only accessory
     * class value that differs from the other three.
     */
    public static final DeferredItem<Item> HALO_ACCESSORY = ITEMS.register("angelic_halo_worn",
            () -> new com.calvetra.craftfall.accessory.AccessoryItem(new Item.Properties(),
                    new com.calvetra.craftfall.talisman.TalismanBonus(0.12f, 0.12f, 0.20f, 0.12f, 0.10f, 1080.0f,
                            true, 0, 0, 0, 0, 0),
                    "Angelic Halo", ChatFormatting.YELLOW,
                    "Worn rather than placed on the head",
                    com.calvetra.craftfall.accessory.AccessoryItem.AuraType.HALO));

    /**
     * armorProps is declared after the fields that call it. As a static method it can be called
     * from their suppliers regardless of where it sits.
     */
    @SuppressWarnings("unused")
    private static Item.Properties armorProps(net.minecraft.world.item.ArmorItem.Type type, int factor) {
        return new Item.Properties();
    }

    /**
     * The four early armour sets (scrapplate, ironvein, verdant, moonsteel) follow the same
     * pattern as the tier sets: helmet, chestplate, leggings and boots, all sharing one material
     * and one set.
     */
    public static final DeferredItem<Item> SCRAPPLATE_HELMET = ITEMS.register("scrapplate_helmet",
            () -> new CFArmorItem(CFArmorMaterials.SCRAPPLATE, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SCRAPPLATE));
    public static final DeferredItem<Item> SCRAPPLATE_CHEST = ITEMS.register("scrapplate_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.SCRAPPLATE, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SCRAPPLATE));
    public static final DeferredItem<Item> SCRAPPLATE_LEGS = ITEMS.register("scrapplate_leggings",
            () -> new CFArmorItem(CFArmorMaterials.SCRAPPLATE, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SCRAPPLATE));
    public static final DeferredItem<Item> SCRAPPLATE_BOOTS = ITEMS.register("scrapplate_boots",
            () -> new CFArmorItem(CFArmorMaterials.SCRAPPLATE, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 16),
                    com.calvetra.craftfall.armor.ArmorSet.SCRAPPLATE));

    public static final DeferredItem<Item> IRONVEIN_HELMET = ITEMS.register("ironvein_helmet",
            () -> new CFArmorItem(CFArmorMaterials.IRONVEIN, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 26),
                    com.calvetra.craftfall.armor.ArmorSet.IRONVEIN));
    public static final DeferredItem<Item> IRONVEIN_CHEST = ITEMS.register("ironvein_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.IRONVEIN, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 26),
                    com.calvetra.craftfall.armor.ArmorSet.IRONVEIN));
    public static final DeferredItem<Item> IRONVEIN_LEGS = ITEMS.register("ironvein_leggings",
            () -> new CFArmorItem(CFArmorMaterials.IRONVEIN, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 26),
                    com.calvetra.craftfall.armor.ArmorSet.IRONVEIN));
    public static final DeferredItem<Item> IRONVEIN_BOOTS = ITEMS.register("ironvein_boots",
            () -> new CFArmorItem(CFArmorMaterials.IRONVEIN, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 26),
                    com.calvetra.craftfall.armor.ArmorSet.IRONVEIN));

    /**
     * verdant_helmet uses CFArmorMaterials.VERDANT. The verdant_surge_* boss items are unrelated
     * ids.
     */
    public static final DeferredItem<Item> VERDANT_HELMET = ITEMS.register("verdant_helmet",
            () -> new CFArmorItem(CFArmorMaterials.VERDANT, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 30),
                    com.calvetra.craftfall.armor.ArmorSet.VERDANT));
    public static final DeferredItem<Item> VERDANT_CHEST = ITEMS.register("verdant_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.VERDANT, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 30),
                    com.calvetra.craftfall.armor.ArmorSet.VERDANT));
    public static final DeferredItem<Item> VERDANT_LEGS = ITEMS.register("verdant_leggings",
            () -> new CFArmorItem(CFArmorMaterials.VERDANT, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 30),
                    com.calvetra.craftfall.armor.ArmorSet.VERDANT));
    public static final DeferredItem<Item> VERDANT_BOOTS = ITEMS.register("verdant_boots",
            () -> new CFArmorItem(CFArmorMaterials.VERDANT, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 30),
                    com.calvetra.craftfall.armor.ArmorSet.VERDANT));

    public static final DeferredItem<Item> MOONSTEEL_HELMET = ITEMS.register("moonsteel_helmet",
            () -> new CFArmorItem(CFArmorMaterials.MOONSTEEL, ArmorItem.Type.HELMET, armorProps(ArmorItem.Type.HELMET, 42),
                    com.calvetra.craftfall.armor.ArmorSet.MOONSTEEL));
    public static final DeferredItem<Item> MOONSTEEL_CHEST = ITEMS.register("moonsteel_chestplate",
            () -> new CFArmorItem(CFArmorMaterials.MOONSTEEL, ArmorItem.Type.CHESTPLATE, armorProps(ArmorItem.Type.CHESTPLATE, 42),
                    com.calvetra.craftfall.armor.ArmorSet.MOONSTEEL));
    public static final DeferredItem<Item> MOONSTEEL_LEGS = ITEMS.register("moonsteel_leggings",
            () -> new CFArmorItem(CFArmorMaterials.MOONSTEEL, ArmorItem.Type.LEGGINGS, armorProps(ArmorItem.Type.LEGGINGS, 42),
                    com.calvetra.craftfall.armor.ArmorSet.MOONSTEEL));
    public static final DeferredItem<Item> MOONSTEEL_BOOTS = ITEMS.register("moonsteel_boots",
            () -> new CFArmorItem(CFArmorMaterials.MOONSTEEL, ArmorItem.Type.BOOTS, armorProps(ArmorItem.Type.BOOTS, 42),
                    com.calvetra.craftfall.armor.ArmorSet.MOONSTEEL));

    // --- Supplements ---
    public static final DeferredItem<Item> SHIFTING_COMPASS = ITEMS.register("shifting_compass",
            () -> new BiomeSkipItem(new Item.Properties(), 1200));
    /**
     * The cloak passes 24 and 260, the smallest pair of ints among the four SupplementItem
     * entries.
     */
    public static final DeferredItem<Item> PHANTOM_CLOAK = ITEMS.register("phantom_cloak",
            () -> new SupplementItem(new Item.Properties(), ActiveEffects.Kind.CLOAK, 24, 260,
                    "Phantom Cloak", ChatFormatting.DARK_AQUA, "Unseen and blisteringly fast for a moment."));
    public static final DeferredItem<Item> MENDING_DRAUGHT = ITEMS.register("mending_draught",
            () -> new SupplementItem(new Item.Properties(), ActiveEffects.Kind.REGEN, 120, 400,
                    "Mending Draught", ChatFormatting.GREEN, "Knits wounds shut far faster than rest alone."));
    /**
     * This draught shares the DAMAGE kind with last_breath. The 45% in its text is a string
     * literal and is not read from any number here.
     */
    public static final DeferredItem<Item> WRATH_DRAUGHT = ITEMS.register("wrath_draught",
            () -> new SupplementItem(new Item.Properties(), ActiveEffects.Kind.DAMAGE, 140, 440,
                    "Wrath Draught", ChatFormatting.RED, "Every blow lands 45% harder."));

    // --- Throwing axes ---
    public static final DeferredItem<Item> SCRAP_AXE = ITEMS.register("scrap_axe",
            () -> new ThrownAxeItem(tool(200), 59.0f, 18.0, 9, com.calvetra.craftfall.weapon.RogueAbility.NONE, "Scrap", ChatFormatting.GRAY));
    /**
     * ThrownAxeItem takes properties, a float, a double, an int, a RogueAbility, a tier word and a
     * colour. Early axes use tool() and RogueAbility.NONE, and each first float sits about 9 to 10
     * percent above the matching early blade, for example 92.0 against copper_blade's 84.0.
     */
    public static final DeferredItem<Item> COPPER_AXE = ITEMS.register("copper_axe",
            () -> new ThrownAxeItem(tool(320), 92.0f, 19.0, 9, com.calvetra.craftfall.weapon.RogueAbility.NONE, "Tier 0", ChatFormatting.GRAY));
    public static final DeferredItem<Item> IRONVEIN_AXE = ITEMS.register("ironvein_axe",
            () -> new ThrownAxeItem(tool(760), 184.1f, 20.0, 8, com.calvetra.craftfall.weapon.RogueAbility.NONE, "Tier 1", ChatFormatting.WHITE));
    public static final DeferredItem<Item> VIRIDIS_AXE = ITEMS.register("viridis_axe",
            () -> new ThrownAxeItem(tool(1500), 342.2f, 21.0, 8, com.calvetra.craftfall.weapon.RogueAbility.NONE, "Tier 2", ChatFormatting.GREEN));
    /**
     * Across the early axes the double climbs by 1.0, from 18.0 to 22.0, while the int falls from
     * 9 to 7.
     */
    public static final DeferredItem<Item> MOONLIT_AXE = ITEMS.register("moonlit_axe",
            () -> new ThrownAxeItem(tool(2800), 631.3f, 22.0, 7, com.calvetra.craftfall.weapon.RogueAbility.NONE, "Tier 3", ChatFormatting.AQUA));
    /**
     * Tier axes compute their first float inside the supplier as the tier's meleeDamage() times
     * 1.18, so a meleeDamage of 1000 gives 1180.0. Each tier gets its own RogueAbility, from HEAVY
     * at Tempered to REAPER at Paragon.
     */
    public static final DeferredItem<Item> TEMPERED_AXE = ITEMS.register("tempered_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.TEMPERED.meleeDamage() * 1.18f, 23.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.HEAVY, CFTiers.TEMPERED.label, CFTiers.TEMPERED.color));
    /**
     * The double continues from 23.0 to 28.0 by 1.0, then jumps to 30.0 for Paragon. The int steps
     * 7, 7, 6, 6, 6, 5, 5.
     */
    public static final DeferredItem<Item> RUNED_AXE = ITEMS.register("runed_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.RUNED.meleeDamage() * 1.18f, 24.0, 7,
                    com.calvetra.craftfall.weapon.RogueAbility.VOLLEY, CFTiers.RUNED.label, CFTiers.RUNED.color));
    public static final DeferredItem<Item> WARDED_AXE = ITEMS.register("warded_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.WARDED.meleeDamage() * 1.18f, 25.0, 6,
                    com.calvetra.craftfall.weapon.RogueAbility.SEEKING, CFTiers.WARDED.label, CFTiers.WARDED.color));
    public static final DeferredItem<Item> SANCTIFIED_AXE = ITEMS.register("sanctified_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.SANCTIFIED.meleeDamage() * 1.18f, 26.0, 6,
                    com.calvetra.craftfall.weapon.RogueAbility.ORBIT, CFTiers.SANCTIFIED.label, CFTiers.SANCTIFIED.color));
    public static final DeferredItem<Item> REVENANT_AXE = ITEMS.register("revenant_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.REVENANT.meleeDamage() * 1.18f, 27.0, 6,
                    com.calvetra.craftfall.weapon.RogueAbility.BLEED, CFTiers.REVENANT.label, CFTiers.REVENANT.color));
    public static final DeferredItem<Item> ASTRAL_AXE = ITEMS.register("astral_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.ASTRAL.meleeDamage() * 1.18f, 28.0, 5,
                    com.calvetra.craftfall.weapon.RogueAbility.CLEAVER, CFTiers.ASTRAL.label, CFTiers.ASTRAL.color));
    public static final DeferredItem<Item> PARAGON_AXE = ITEMS.register("paragon_axe",
            () -> new ThrownAxeItem(weapon(), CFTiers.PARAGON.meleeDamage() * 1.18f, 30.0, 5,
                    com.calvetra.craftfall.weapon.RogueAbility.REAPER, CFTiers.PARAGON.label, CFTiers.PARAGON.color));

    // Ascendant axes: one half each of the Duality, one whole.
    public static final DeferredItem<Item> DAYBREAK_AXE = ITEMS.register("daybreak_axe",
            () -> new ThrownAxeItem(weapon(), 2407.2f, 32.0, 4, com.calvetra.craftfall.weapon.RogueAbility.REAPER,
                    "Light", ChatFormatting.YELLOW));
    /**
     * Daybreak and duskfall share every number (2407.2, 32.0, 4) and differ only in RogueAbility,
     * REAPER against CLEAVER.
     */
    public static final DeferredItem<Item> DUSKFALL_AXE = ITEMS.register("duskfall_axe",
            () -> new ThrownAxeItem(weapon(), 2407.2f, 32.0, 4, com.calvetra.craftfall.weapon.RogueAbility.CLEAVER,
                    "Dark", ChatFormatting.DARK_PURPLE));
    /**
     * 4012.0 is exactly 2407.2 times 5/3. This axe also raises the double to 34.0 and passes
     * RogueAbility.EVERYTHING.
     */
    public static final DeferredItem<Item> DUALITY_AXE = ITEMS.register("duality_axe",
            () -> new ThrownAxeItem(weapon(), 4012.0f, 34.0, 4, com.calvetra.craftfall.weapon.RogueAbility.EVERYTHING,
                    "Duality", ChatFormatting.WHITE));

    // --- Training yard ---
    public static final DeferredItem<Item> TRAINING_DUMMY_ITEM = ITEMS.register("training_dummy",
            () -> new com.calvetra.craftfall.weapon.TrainingDummyItem(new Item.Properties()));

    // --- Block items ---
    public static final DeferredItem<BlockItem> COPPER_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.COPPER_NODE);
    /**
     * registerSimpleBlockItem takes the block holder, names the item after the block's own id and
     * gives it default properties. The block is read only when items register, which happens after
     * blocks, so passing a holder that is not yet bound is allowed here.
     */
    public static final DeferredItem<BlockItem> IRONVEIN_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.IRONVEIN_NODE);
    /**
     * The first reference to a CFBlocks field runs that class's static initialisers, so the block
     * holders exist by the time these lines read them.
     */
    public static final DeferredItem<BlockItem> VIRIDIS_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.VIRIDIS_NODE);
    public static final DeferredItem<BlockItem> MOONSHARD_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.MOONSHARD_NODE);
    public static final DeferredItem<BlockItem> IRON_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.IRON_NODE);
    public static final DeferredItem<BlockItem> DEPLETED_ROCK_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.DEPLETED_ROCK);
    public static final DeferredItem<BlockItem> MINE_TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.MINE_TELEPORTER);
    public static final DeferredItem<BlockItem> RETURN_TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.RETURN_TELEPORTER);
    public static final DeferredItem<BlockItem> RUSH_TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.RUSH_TELEPORTER);
    public static final DeferredItem<BlockItem> JUDGEMENT_TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.JUDGEMENT_TELEPORTER);
    public static final DeferredItem<BlockItem> DEEP_TELEPORTER_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.DEEP_TELEPORTER);
    public static final DeferredItem<BlockItem> CRUCIBLE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.CRUCIBLE);
    public static final DeferredItem<BlockItem> UMBRAL_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.UMBRAL_NODE);
    public static final DeferredItem<BlockItem> SOLARITE_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.SOLARITE_NODE);
    public static final DeferredItem<BlockItem> RIFTSTONE_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.RIFTSTONE_NODE);
    public static final DeferredItem<BlockItem> PRISMATIC_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.PRISMATIC_NODE);
    public static final DeferredItem<BlockItem> STARFALL_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.STARFALL_NODE);
    public static final DeferredItem<BlockItem> ETERNAL_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.ETERNAL_NODE);
    public static final DeferredItem<BlockItem> TEAR_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.TEAR_NODE);
    public static final DeferredItem<BlockItem> ABYSS_MONOLITH_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.ABYSS_MONOLITH);
    public static final DeferredItem<BlockItem> GLOOMIRON_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.GLOOMIRON_NODE);

    /**
     * Each CFBlocks holder may appear only once in this list, because a second reference would
     * repeat the block's id and be rejected as a duplicate registration.
     */
    public static final DeferredItem<BlockItem> DUALITY_NODE_ITEM = ITEMS.registerSimpleBlockItem(CFBlocks.DUALITY_NODE);
}
