/*
 * Registers the mod's entity types in one NeoForge entity-type register. A single ShipEntity class
 * serves three ship sizes, and a single RivenFoe class serves two entries. Each entry is a
 * supplier running an EntityType.Builder, so the types exist only once the register fires. The
 * builders set the box size, the client tracking range, the update rate and fire immunity; all
 * behaviour lives in the entity classes.
 */
package com.calvetra.craftfall.registry;

import com.calvetra.craftfall.entity.LavaGolem;
import com.calvetra.craftfall.entity.MagicBolt;
import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.entity.RivenFoe;
import com.calvetra.craftfall.entity.SwordCut;
import com.calvetra.craftfall.entity.ThrownAxe;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.entity.WardenOfJudgement;
import com.calvetra.craftfall.ship.ShipEntity;
import com.calvetra.craftfall.ship.ShipKind;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class CFEntities {
    /**
     * This register uses the same namespace as the block register, so "training_dummy" becomes
     * craftfall:training_dummy.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "craftfall");

    /**
     * sized takes width and then height in blocks, giving a box 0.7 wide and 2.0 tall.
     * clientTrackingRange is counted in chunks, so 10 means players within about 160 blocks
     * receive this entity.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TrainingDummy>> TRAINING_DUMMY =
            ENTITIES.register("training_dummy", () -> EntityType.Builder
                    .of(TrainingDummy::new, MobCategory.MISC)
                    .sized(0.7f, 2.0f)
                    .clientTrackingRange(10)
                    .build("training_dummy"));

    /**
     * ShipEntity's constructor needs a ShipKind on top of the (type, level) pair that the factory
     * supplies, so a lambda binds the kind. The <ShipEntity> witness fixes the factory's type for
     * the compiler. updateInterval(1) sends updates every tick instead of the builder's default of
     * 3, and fireImmune stops fire and lava from hurting the ship.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShipEntity>> SLOOP =
            ENTITIES.register("sloop", () -> EntityType.Builder
                    .<ShipEntity>of((t, l) -> new ShipEntity(t, l, ShipKind.SLOOP), MobCategory.MISC)
                    .sized(5.0f, 2.0f).clientTrackingRange(16).updateInterval(1).fireImmune().build("sloop"));
    /**
     * Widths grow by 2 blocks per size (5, 7, 9) while the height stays 2.0. The three ships
     * differ only in ShipKind and box size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShipEntity>> BRIGANTINE =
            ENTITIES.register("brigantine", () -> EntityType.Builder
                    .<ShipEntity>of((t, l) -> new ShipEntity(t, l, ShipKind.BRIGANTINE), MobCategory.MISC)
                    .sized(7.0f, 2.0f).clientTrackingRange(16).updateInterval(1).fireImmune().build("brigantine"));
    public static final DeferredHolder<EntityType<?>, EntityType<ShipEntity>> GALLEON =
            ENTITIES.register("galleon", () -> EntityType.Builder
                    .<ShipEntity>of((t, l) -> new ShipEntity(t, l, ShipKind.GALLEON), MobCategory.MISC)
                    .sized(9.0f, 2.0f).clientTrackingRange(16).updateInterval(1).fireImmune().build("galleon"));

    /**
     * The sword cut, thrown axe and magic bolt all update every tick and use small boxes from 0.4
     * to 0.6 blocks. Their tracking ranges of 8 to 10 chunks are among the shortest in the file.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SwordCut>> SWORD_CUT =
            ENTITIES.register("sword_cut", () -> EntityType.Builder
                    .<SwordCut>of(SwordCut::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("sword_cut"));

    public static final DeferredHolder<EntityType<?>, EntityType<ThrownAxe>> THROWN_AXE =
            ENTITIES.register("thrown_axe", () -> EntityType.Builder
                    .<ThrownAxe>of(ThrownAxe::new, MobCategory.MISC)
                    .sized(0.6f, 0.6f)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("thrown_axe"));

    public static final DeferredHolder<EntityType<?>, EntityType<MagicBolt>> MAGIC_BOLT =
            ENTITIES.register("magic_bolt", () -> EntityType.Builder
                    .<MagicBolt>of(MagicBolt::new, MobCategory.MISC)
                    .sized(0.4f, 0.4f)
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("magic_bolt"));

    /**
     * The MONSTER category counts this entity toward the hostile mob cap. Its 5.2-block height is
     * exceeded only by the lava golem's 6.6.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WardenOfJudgement>> WARDEN_OF_JUDGEMENT =
            ENTITIES.register("warden_of_judgement", () -> EntityType.Builder
                    .of(WardenOfJudgement::new, MobCategory.MONSTER)
                    .sized(2.6f, 5.2f)
                    .clientTrackingRange(16)
                    .fireImmune()
                    .build("warden_of_judgement"));

    /**
     * noSummon keeps this type out of the /summon command, so only code can create it. Its
     * 32-chunk tracking range is the widest in the file.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ModelPreview>> MODEL_PREVIEW =
            ENTITIES.register("model_preview", () -> EntityType.Builder
                    .<ModelPreview>of(ModelPreview::new, MobCategory.MISC)
                    .sized(0.5f, 0.5f)
                    .clientTrackingRange(32)
                    .fireImmune()
                    .noSummon()
                    .build("model_preview"));

    /**
     * The golem is fire immune and sits in MISC, so unlike the warden and the two Riven entries it
     * does not count toward the hostile mob cap.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LavaGolem>> LAVA_GOLEM =
            ENTITIES.register("lava_golem", () -> EntityType.Builder
                    .of(LavaGolem::new, MobCategory.MISC)
                    .sized(3.0f, 6.6f)
                    .clientTrackingRange(24)
                    .fireImmune()
                    .build("lava_golem"));

    /**
     * The builder passes each EntityType into RivenFoe::new, so an instance can tell from its own
     * type which entry created it. The two entries differ only in box size: 0.7 by 1.95 here
     * against 1.4 by 2.6.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RivenFoe>> RIVEN_FOE =
            ENTITIES.register("riven_foe", () -> EntityType.Builder
                    .of(RivenFoe::new, MobCategory.MONSTER).sized(0.7f, 1.95f)
                    .clientTrackingRange(12).fireImmune().build("riven_foe"));
    // Larger variant sharing the RivenFoe class.
    public static final DeferredHolder<EntityType<?>, EntityType<RivenFoe>> RIVEN_AUTOMATON =
            ENTITIES.register("riven_automaton", () -> EntityType.Builder
                    .of(RivenFoe::new, MobCategory.MONSTER).sized(1.4f, 2.6f)
                    .clientTrackingRange(12).fireImmune().build("riven_automaton"));
}
