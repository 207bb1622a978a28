/*
 * Declares the mod's armor materials and queues each one in a deferred register under the
 * "craftfall" namespace. Each factory lambda builds an ArmorMaterial from these parts: a per-slot
 * defense table made by defense, an enchantability value, an equip sound, a lazily resolved repair
 * ingredient taken from CFItems, a single texture layer made by layers, a toughness value and a
 * knockback resistance value. The lambdas run only when the register is processed, so each public
 * holder has no value until then. Because of that delay, the items named as repair ingredients do
 * not have to exist when this class loads.
 */
package com.calvetra.craftfall.registry;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFArmorMaterials {

    /**
     * Every holder below is bound through this register, so none of them can be read until the
     * register has been processed.
     */
    public static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "craftfall");

    /** Table de defense par piece. */
    private static Map<ArmorItem.Type, Integer> defense(int boots, int legs, int chest, int helm, int body) {
        // The arguments run boots first and helmet fourth, not in head-to-feet order, and all five
        // are plain ints, so swapping two of them swaps the slot values without any error. For
        // example, defense(2, 4, 5, 2, 4) maps BOOTS to 2, LEGGINGS to 4, CHESTPLATE to 5, HELMET
        // to 2 and BODY to 4.
        EnumMap<ArmorItem.Type, Integer> map = new EnumMap<>(ArmorItem.Type.class);
        map.put(ArmorItem.Type.BOOTS, boots);
        map.put(ArmorItem.Type.LEGGINGS, legs);
        map.put(ArmorItem.Type.CHESTPLATE, chest);
        map.put(ArmorItem.Type.HELMET, helm);
        map.put(ArmorItem.Type.BODY, body);
        return map;
    }

    private static final List<ArmorMaterial.Layer> NO_LAYERS = List.of();

    /**
     * Builds a list with one layer whose id is craftfall:<name>. That name selects the armor
     * texture and has no tie to the registry id given to register, which is why LIGHT and DARK can
     * use different names for the two.
     */
    private static List<ArmorMaterial.Layer> layers(String name) {
        return List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("craftfall", name)));
    }

    /**
     * The arguments are, in order: the defense table, enchantability 9, the equip sound, the
     * repair ingredient, the layer list, toughness 0.0 and knockback resistance 0.0. This material
     * is the lowest here in every slot and in enchantability. The ingredient is wrapped in a
     * supplier, so CFItems.SCRAP_METAL.get() runs only when the repair ingredient is first
     * requested.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SCRAPPLATE = MATERIALS.register("scrapplate", () -> new ArmorMaterial(
            defense(2, 4, 5, 2, 4), 9, SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(new ItemLike[]{CFItems.SCRAP_METAL.get()}), layers("scrapplate"), 0.0F, 0.0F));

    /**
     * Matches TEMPERED except for two values: a chestplate of 7 instead of 8 and enchantability 12
     * instead of 14. Unlike TEMPERED, it also adds 0.05 knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> IRONVEIN = MATERIALS.register("ironvein", () -> new ArmorMaterial(
            defense(3, 6, 7, 3, 6), 12, SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(new ItemLike[]{CFItems.IRONVEIN_CHUNK.get()}), layers("ironvein"), 1.0F, 0.05F));

    /**
     * The only material here that uses the leather equip sound. Its enchantability of 18 equals
     * that of WARDED, even though its defense is lower.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> VERDANT = MATERIALS.register("verdant", () -> new ArmorMaterial(
            defense(3, 5, 7, 3, 5), 18, SoundEvents.ARMOR_EQUIP_LEATHER,
            () -> Ingredient.of(new ItemLike[]{CFItems.VIRIDIS_CHUNK.get()}), layers("verdant"), 1.0F, 0.0F));

    /**
     * Has the same defense table as RUNED and WARDED, 4/7/9/4/7. It is set apart by toughness 3.0,
     * knockback resistance 0.12 and the netherite equip sound.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> MOONSTEEL = MATERIALS.register("moonsteel", () -> new ArmorMaterial(
            defense(4, 7, 9, 4, 7), 22, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.MOONSTEEL.get()}), layers("moonsteel"), 3.0F, 0.12F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TEMPERED = MATERIALS.register("tempered", () -> new ArmorMaterial(
            defense(3, 6, 8, 3, 6), 14, SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(new ItemLike[]{CFItems.IRON_CHUNK.get()}), layers("tempered"), 1.0F, 0.0F));

    /**
     * Repairs with IRONVEIN_CHUNK, the same item as IRONVEIN, so that one item repairs both
     * materials.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> RUNED = MATERIALS.register("runed", () -> new ArmorMaterial(
            defense(4, 7, 9, 4, 7), 16, SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(new ItemLike[]{CFItems.IRONVEIN_CHUNK.get()}), layers("runed"), 1.5F, 0.02F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> WARDED = MATERIALS.register("warded", () -> new ArmorMaterial(
            defense(4, 7, 9, 4, 7), 18, SoundEvents.ARMOR_EQUIP_IRON,
            () -> Ingredient.of(new ItemLike[]{CFItems.REFINED_PLATE.get()}), layers("warded"), 2.0F, 0.05F));

    /**
     * SANCTIFIED and REVENANT share the defense table 5/8/10/5/8. They differ only in
     * enchantability, toughness, knockback resistance and repair item.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SANCTIFIED = MATERIALS.register("sanctified", () -> new ArmorMaterial(
            defense(5, 8, 10, 5, 8), 20, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.MOONSHARD.get()}), layers("sanctified"), 2.5F, 0.05F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> REVENANT = MATERIALS.register("revenant", () -> new ArmorMaterial(
            defense(5, 8, 10, 5, 8), 22, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.UMBRAL_SHARD.get()}), layers("revenant"), 3.0F, 0.07F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ASTRAL = MATERIALS.register("astral", () -> new ArmorMaterial(
            defense(6, 9, 11, 6, 9), 24, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.RIFTSTONE.get()}), layers("astral"), 3.5F, 0.08F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PARAGON = MATERIALS.register("paragon", () -> new ArmorMaterial(
            defense(6, 9, 12, 6, 9), 26, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.SOLARITE.get()}), layers("paragon"), 4.0F, 0.1F));

    /**
     * Its defense table, 7/10/13/7/10, is the same as the tables of LIGHT and DARK. Those two sit
     * above it in enchantability, 30 against 28, and in toughness, 5.0 against 4.5.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> PRISMATIC = MATERIALS.register("prismatic", () -> new ArmorMaterial(
            defense(7, 10, 13, 7, 10), 28, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.PRISMATIC_PLATE.get()}), layers("prismatic"), 4.5F, 0.11F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> STARFALL = MATERIALS.register("starfall", () -> new ArmorMaterial(
            defense(8, 11, 14, 8, 11), 30, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.STARFALL_STEEL.get()}), layers("starfall"), 5.0F, 0.13F));

    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> ETERNAL = MATERIALS.register("eternal", () -> new ArmorMaterial(
            defense(9, 13, 16, 9, 13), 34, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.ETERNAL_CRYSTAL.get()}), layers("eternal"), 6.0F, 0.16F));

    /**
     * Has the highest value here in every slot and in knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> GODSLAYER = MATERIALS.register("godslayer", () -> new ArmorMaterial(
            defense(11, 16, 20, 11, 16), 40, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.GODSLAYER_CORE.get()}), layers("godslayer"), 8.0F, 0.22F));

    /** Solaire : enregistre sous "solar", texture de couche "light". */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> LIGHT = MATERIALS.register("solar", () -> new ArmorMaterial(
            defense(7, 10, 13, 7, 10), 30, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.ANGELIC_ESSENCE.get()}), layers("light"), 5.0F, 0.12F));

    /** Ombre : enregistre sous "umbral", texture de couche "dark". */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> DARK = MATERIALS.register("umbral", () -> new ArmorMaterial(
            defense(7, 10, 13, 7, 10), 30, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.GLOOMIRON.get()}), layers("dark"), 5.0F, 0.12F));

    /**
     * Shares enchantability 40 and toughness 8.0 with GODSLAYER but has lower defense in every
     * slot and knockback resistance 0.2 instead of 0.22.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> DUALITY = MATERIALS.register("duality", () -> new ArmorMaterial(
            defense(9, 12, 16, 9, 12), 40, SoundEvents.ARMOR_EQUIP_NETHERITE,
            () -> Ingredient.of(new ItemLike[]{CFItems.DUALITY_CORE.get()}), layers("duality"), 8.0F, 0.2F));
}
