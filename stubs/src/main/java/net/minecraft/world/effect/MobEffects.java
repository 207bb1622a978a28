// Stand-in for Minecraft: the vanilla status effects the mod uses, registered in BuiltInRegistries.MOB_EFFECT; not the real game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", true, 0x33EBFF);
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", false, 0x8BAFE0);
    public static final Holder<MobEffect> DIG_SPEED = register("haste", true, 0xD9C043);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", true, 0xFFC700);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", true, 0xCD5CAB);
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", true, 0x9146F0);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", true, 0xF6F6F6);
    public static final Holder<MobEffect> BLINDNESS = register("blindness", false, 0x1F1F23);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", false, 0x484D48);
    public static final Holder<MobEffect> WITHER = register("wither", false, 0x736156);
    public static final Holder<MobEffect> ABSORPTION = register("absorption", true, 0x2552A5);
    public static final Holder<MobEffect> GLOWING = register("glowing", true, 0x94A061);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", true, 0xF3CFB9);

    /**
     * Each effect carries only a beneficial flag and a colour, with no attribute modifiers or
     * per-tick action as in the game, so speed, for example, leaves movement unchanged here.
     */
    private static Holder<MobEffect> register(String id, boolean beneficial, int color) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id), new MobEffect(beneficial, color));
    }
}
