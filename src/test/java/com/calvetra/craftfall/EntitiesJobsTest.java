package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import com.calvetra.craftfall.admin.AdminService;
import com.calvetra.craftfall.client.AutomatonRenderer;
import com.calvetra.craftfall.client.RivenFoeRenderer;
import com.calvetra.craftfall.client.ScreenFit;
import com.calvetra.craftfall.client.TrainingDummyRenderer;
import com.calvetra.craftfall.client.WardenRenderer;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.entity.WardenOfJudgement;
import com.calvetra.craftfall.network.SkillBuyPayload;
import com.calvetra.craftfall.raid.JudgementBoss;
import com.calvetra.craftfall.weapon.StatWeapon;
import com.calvetra.craftfall.world.CFWorld;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** The mod's entities as a player meets them. */
class EntitiesJobsTest {

    @Test
    void tutorialCombatStepShowsDamageKeepsDummyAndMovesOn() throws Exception {
        Play p = Play.start("DummyPupil", false);
        // A new player lands in the lobby; leaving it starts the tutorial.
        p.type("tick 10", "/spawn");
        assertEquals(CFWorld.TUTORIAL, p.game.player.level().dimension());
        // Health talk, a walk, a dash and both zooms lead to the combat step.
        double x = p.game.player.getX();
        Thread.sleep(1000); // the client's own dash cooldown is 900 ms of wall-clock time, and an earlier game in this JVM may have just dashed
        p.type("tick 1000", tp(x, -10.5), tp(x, -7.5), tp(x, -4.5), tp(x, -1.5), tp(x + 3, -1.5),
                "tick 1000", "key key.craftfall.dash", "tick 1000", "scroll 1", "scroll -1");
        assertFalse(p.type("screen").contains("Copper Pick"));
        TrainingDummy dummy = only(p, TrainingDummy.class);

        String got = p.type(tp(x, -2), "look 0 0", "attack", "screen");
        // The next step hands over the pick and shows the hotbar it sits in.
        assertTrue(got.contains("Copper Pick"), got);
        List<Display.TextDisplay> numbers = level(p).getEntitiesOfClass(Display.TextDisplay.class,
                dummy.getBoundingBox().inflate(2));
        assertEquals(1, numbers.size());
        assertEquals("1.0", numbers.get(0).getText().getString());
        assertEquals(1, dummy.hits());
        assertFalse(dummy.isDeadOrDying());
        assertEquals(dummy.getMaxHealth(), dummy.getHealth());
        p.quit();
    }

    @Test
    void trainingDummyItemPlacesADummyThatRecordsHits() throws Exception {
        Play p = Play.start("DummyOwner", true);
        // The plate's ground is laid over the first few seconds.
        p.type("tick 10", "/unstuck", "tick 200");
        pickWarrior(p);
        String got = p.adminGive("DummyOwner", "training", "craftfall:training_dummy");
        assertTrue(got.contains("[chat] An operator gave you 1x Training Dummy"), got);
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3");
        assertTrue(p.game.player.getMainHandItem().getHoverName().getString().contains("Training Dummy"));

        p.type("look 0 60", "use");
        TrainingDummy dummy = only(p, TrainingDummy.class);
        assertTrue(p.game.player.getMainHandItem().isEmpty());
        p.type("look 0 30", "attack", "tick 20", "attack", "tick 5");
        assertEquals(2, dummy.hits());
        assertEquals(2f, dummy.totalDamage());
        assertTrue(dummy.isAlive());
        assertEquals(dummy.getMaxHealth(), dummy.getHealth());
        p.quit();
    }

    @Test
    void judgementRaidFloorsMiragesAndVictory() throws Exception {
        Play p = Play.start("WardenSlayer", true);
        p.type("tick 10", "/unstuck", "tick 5", "/cf level set 350");
        pickWarrior(p);
        for (String item : List.of("godslayer_saber", "godslayer_helmet", "godslayer_chestplate",
                "godslayer_leggings", "godslayer_boots")) p.adminGive("WardenSlayer", "godslayer", "craftfall:" + item);
        p.type("key key.craftfall.open_menu", "click Bag");
        for (int i = 0; i < 5; i++) p.type("click Equip");
        p.type("close", "slot 3");

        // Level 100 opens the Judgement Hall gate in the hub.
        String got = p.type("/hub", "tp -4.5 65 -17.5", "look 90 30", "use", "tick 300");
        assertTrue(got.contains("[chat] Judgement Hall  -  one life between you."), got);
        assertTrue(got.contains("[chat] Warden: "), got);
        WardenOfJudgement warden = only(p, WardenOfJudgement.class);

        // Mirages come at the Warden's whim; striking one is a trick of the light.
        got = "";
        for (int i = 0; i < 300 && !got.contains("Only the crowned one is real."); i++) got += p.type("tick 30");
        assertTrue(got.contains("[chat] Only the crowned one is real."), got);
        Entity mirage = find(p, e -> e.getTags().contains(JudgementBoss.MIRAGE_TAG));
        assertTrue(((WardenOfJudgement) mirage).isMirage());
        got = strike(p, mirage);
        assertTrue(got.contains("[action bar] A trick of the light."), got);
        assertTrue(mirage.isRemoved());

        // Act I cannot be cut short: the pillars come at the 66% floor, and the Warden holds it.
        got = "";
        for (int i = 0; i < 100 && !got.contains("Break all four pillars"); i++) got += strike(p, warden);
        assertEquals(659.5f, warden.getHealth());
        got = strike(p, warden) + p.type("screen");
        assertTrue(got.contains("11.87M / 18.00M"), got);

        // Pillars, Act II, the choir (endured), Act III and the last stand, to the end.
        got = "";
        for (int i = 0; i < 400 && !got.contains("The hall falls silent."); i++) {
            Entity pillar = find(p, e -> e.getTags().contains(JudgementBoss.CRYSTAL_TAG) && e.isAlive());
            if (pillar != null) got += strike(p, pillar);
            else if (warden.isInvulnerable()) got += p.type("tick 40");
            else got += strike(p, warden);
        }
        assertTrue(got.contains("[chat] +5 Shards  for first victory over the Warden of Judgement"), got);
        assertTrue(got.contains("[chat] The Warden of Judgement has fallen."), got);
        assertTrue(got.contains("[chat] Hardmode is open"), got);
        assertEquals(net.minecraft.world.level.Level.OVERWORLD, p.game.player.level().dimension());
        p.quit();
    }

    @Test
    void clientStartBuildsARendererForEveryModEntityWithItsBakedModel() throws Exception {
        Play p = Play.start("RenderLooker", false);
        var renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context(
                new EntityModelSet(), new ItemRenderer(), new BlockRenderDispatcher()));
        int mine = 0;
        for (ResourceLocation id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            if (!id.getNamespace().equals("craftfall")) continue;
            mine++;
            assertNotNull(renderers.get(BuiltInRegistries.ENTITY_TYPE.get(id)), "no renderer for " + id);
        }
        assertEquals(12, mine);
        // The four authored models are baked from the layers the mod registered.
        assertTrue(renderers.get(type("training_dummy")) instanceof TrainingDummyRenderer);
        assertTrue(renderers.get(type("warden_of_judgement")) instanceof WardenRenderer);
        assertTrue(renderers.get(type("riven_foe")) instanceof RivenFoeRenderer);
        assertTrue(renderers.get(type("riven_automaton")) instanceof AutomatonRenderer);
        p.quit();
    }

    @Test
    void aPoweredMobsArrowIsScaledByItsPowerOnce() throws Exception {
        Play p = Play.start("Target", true);
        p.type("tick 10", "/unstuck", "tick 200");
        pickWarrior(p);
        float plain = arrowHit(p, 1), powered = arrowHit(p, 4);
        assertEquals(4, powered / plain, 0.6);
        p.quit();
    }

    @Test
    void aLungeBladeStopsAtAWallInsteadOfPassingIntoIt() throws Exception {
        Play p = Play.start("Lunger", true);
        p.type("tick 10", "/unstuck", "tick 200", "/cf level set 150");
        pickWarrior(p);
        p.adminGive("Lunger", "voidrend", "craftfall:voidrend");
        p.type("key key.craftfall.open_menu", "click Bag", "click Equip", "close", "slot 3");
        net.minecraft.server.level.ServerPlayer me = p.game.player;
        assertTrue(me.getMainHandItem().getHoverName().getString().contains("Voidrend"));
        // A wall two blocks ahead (east), two high.
        net.minecraft.core.BlockPos feet = me.blockPosition();
        for (int dz = -1; dz <= 1; dz++)
            for (int dy = 0; dy <= 1; dy++)
                level(p).setBlock(feet.offset(2, dy, dz), net.minecraft.world.level.block.Blocks.STONE.defaultBlockState(), 3);
        double x = me.getX();
        p.type("look -90 0", "use", "tick 1");
        assertTrue(level(p).noCollision(me, me.getBoundingBox()), "inside the wall at x " + me.getX());
        assertTrue(me.getX() > x && me.getX() < feet.getX() + 2, "x " + x + " -> " + me.getX());
        p.quit();
    }

    // ---- playing helpers ----

    /** What the player loses to one arrow of a zombie of this power, shot at them from four blocks. */
    private static float arrowHit(Play p, double power) {
        net.minecraft.server.level.ServerPlayer target = p.game.player;
        target.setHealth(target.getMaxHealth());
        Zombie shooter = EntityType.ZOMBIE.create(level(p));
        shooter.moveTo(target.getX() + 4, target.getY(), target.getZ(), 90, 0);
        com.calvetra.craftfall.mob.PowerScaling.set(shooter, power);
        level(p).addFreshEntity(shooter);
        net.minecraft.world.entity.projectile.Arrow arrow = new net.minecraft.world.entity.projectile.Arrow(level(p), shooter,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW), net.minecraft.world.item.ItemStack.EMPTY);
        arrow.setPos(shooter.getX() - 1, target.getY() + 1, target.getZ());
        arrow.setDeltaMovement(-1.5, 0, 0);
        level(p).addFreshEntity(arrow);
        p.type("tick 30");
        shooter.discard();
        return target.getMaxHealth() - target.getHealth();
    }

    /** The class picker opens on the plate and takes clicks only after 600 ms. */
    private static void pickWarrior(Play p) throws InterruptedException {
        Thread.sleep(700);
        assertTrue(p.type("click Warrior").contains("[chat] You are a Warrior."));
    }

    /** Steps up beside the entity, faces it and swings once. */
    private static String strike(Play p, Entity e) {
        double x = e.getX(), z = e.getZ() + 2.0;
        double dy = e.getY() + e.getBbHeight() / 2 - (e.getY() + 1.62);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, 2.0));
        return p.type("tp " + x + " " + e.getY() + " " + z, "look 180 " + pitch, "attack", "tick 8");
    }

    private static String tp(double x, double z) {
        return "tp " + x + " 65 " + z;
    }

    private static EntityType<?> type(String path) {
        return BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("craftfall", path));
    }

    private static ServerLevel level(Play p) {
        return p.game.player.serverLevel();
    }

    private static <T extends Entity> T only(Play p, Class<T> type) {
        List<T> found = level(p).getEntitiesOfClass(type, p.game.player.getBoundingBox().inflate(64),
                e -> !(e instanceof WardenOfJudgement w) || !w.isMirage());
        assertEquals(1, found.size(), found.toString());
        return found.get(0);
    }

    private static Entity find(Play p, Predicate<Entity> which) {
        AABB box = p.game.player.getBoundingBox().inflate(80);
        return level(p).getEntities((Entity) null, box, which).stream().findFirst().orElse(null);
    }

    // ---- skills, damage, survival ----

    /** A Warrior operator at LEVEL on the plate (its ground laid), with a training dummy set down just ahead. */
    private static Play warriorBesideADummy(String name, int level) throws Exception {
        Play p = Play.start(name, true);
        p.type("tick 10", "/unstuck", "tick 200");
        pickWarrior(p);
        p.adminGive(name, "training", "craftfall:training_dummy");
        p.type("/cf level set " + level, "key key.craftfall.open_menu", "click Bag", "click Equip", "close",
                "slot 3", "look 0 60", "use", "slot 1", "look 0 30");
        return p;
    }

    /** Operator panel, Edit stat: sets FIELD of the player SELF to VALUE. */
    private static void adminSet(Play p, String self, String field, String value) {
        p.type("key key.craftfall.open_menu", "click Admin", "click " + self);
        for (int i = 0; i < AdminService.FIELDS.indexOf(field); i++) p.type("click >");
        p.type("click value", "type " + value, "click Apply", "close");
    }

    /** A click on the skill tree's node at ROW, COLUMN, where the open screen draws it. */
    private static String node(Play p, int row, int column) {
        int w = ScreenFit.width(360), h = ScreenFit.height(280);
        int x = (p.game.mc.screen.width - w) / 2 + w / 5 * (column + 1);
        int y = (p.game.mc.screen.height - h) / 2 + 56 + (h - 90) / 5 * row;
        return "click " + x + " " + y;
    }

    @Test
    void aSkillBoughtWithShardsAndBoundToZHitsTheDummyAndCoolsDownAndTheTreeKeepsItsOrder() throws Exception {
        Play p = warriorBesideADummy("Caster", 150);
        TrainingDummy dummy = only(p, TrainingDummy.class);
        p.type("attack", "tick 20");
        float swing = dummy.totalDamage();
        adminSet(p, "Caster", "shards", "200");
        // Mirror Guard (260 shards) is too dear: its button does nothing, and a purchase sent anyway is refused.
        assertFalse(p.type("key key.craftfall.open_menu", "click Skills", "click BUY ◆260").contains("Bought"));
        int from = p.out.size();
        PacketDistributor.sendToServer(new SkillBuyPayload("legacy_de_mirror"));
        p.type("tick 1");
        String got = String.join("\n", p.out.subList(from, p.out.size()));
        assertTrue(got.contains("[action bar] Not enough shards: 260 needed, you have 200."), got);
        got = p.type("click BUY ◆40", "click EQUIP", "click empty", "close", "screen");
        assertTrue(got.contains("[action bar] Bought Split Second for 40 shards.") && got.contains("◆ 160"), got);
        assertTrue(got.contains("[action bar] Split Second bound to Z."), got);
        // Z casts it: a sweep four blocks ahead at 1.2 times the sword's hit (a three-second cooldown's rate).
        got = p.type("key key.craftfall.ability_1", "tick 2", "key key.craftfall.ability_1", "screen");
        assertEquals(2, dummy.hits());
        assertEquals(swing * 1.2f, dummy.totalDamage() - swing, 0.01f);
        assertTrue(got.contains("[action bar] Split Second  2.8s") && got.contains("  Z\n  3\n"), got);

        // The skill tree: a second-row node stays locked until the node above it is owned.
        p.type("key key.craftfall.open_menu", "click Skill Tree", "tick 1");
        got = p.type(node(p, 1, 0), "tick 1", "screen");
        assertTrue(got.contains("Locked - buy the node before it") && got.contains("◆ 160"), got);
        got = p.type(node(p, 0, 0), "tick 1", node(p, 1, 0), "tick 1", "screen");
        assertTrue(got.contains("Owned") && got.contains("◆ 158"), got);
        p.quit();
    }

    @Test
    void aHitGrowsWithTheLevelAndLuckMakesItCritical() throws Exception {
        Play p = warriorBesideADummy("Hitter", 1);
        TrainingDummy dummy = only(p, TrainingDummy.class);
        p.type("attack", "tick 20");
        float first = dummy.totalDamage();
        p.type("/cf level set 100", "attack", "tick 20");
        float levelled = dummy.totalDamage() - first;
        StatWeapon sword = (StatWeapon) p.game.player.getMainHandItem().getItem();
        assertEquals(99 * sword.levelScaling(), levelled - first, 0.01f);
        // 300 luck makes every hit a critical one, at twice the damage, its number marked.
        adminSet(p, "Hitter", "luck", "300");
        p.type("attack");
        assertEquals(2 * levelled, dummy.totalDamage() - first - levelled, 0.01f);
        List<Display.TextDisplay> numbers = level(p).getEntitiesOfClass(Display.TextDisplay.class,
                dummy.getBoundingBox().inflate(2), d -> d.getText().getString().endsWith("!"));
        assertEquals(1, numbers.size());
        p.quit();
    }

    @Test
    void aDeathIsCaughtForHalfTheCashAndADroppedItemComesBack() throws Exception {
        Play p = Play.start("Survivor", true);
        p.type("tick 10", "/unstuck", "tick 5");
        pickWarrior(p);
        String got = p.type("slot 1", "key key.drop", "tick 1");
        assertTrue(got.contains("[action bar] Items cannot be dropped. Scrap it at the Crucible instead."), got);
        assertTrue(p.game.player.getMainHandItem().getHoverName().getString().contains("Scrap Sword"));
        assertTrue(level(p).getEntitiesOfClass(ItemEntity.class, p.game.player.getBoundingBox().inflate(8)).isEmpty());

        // A zombie wandering the plate lands the last blow of a fight (the stand-in runs no mob AI, so it is dealt for it).
        // Zombies wander in only between events; a random event that rolled first is stopped.
        p.type("/cf cash give 1000", "tp 0.5 65 0.5");
        Entity zombie = null;
        for (int i = 0; i < 30 && zombie == null; i++) {
            p.type("/cf event stop", "tick 10");
            zombie = find(p, e -> e instanceof Zombie z && z.isAlive());
        }
        assertNotNull(zombie, "a zombie wanders the plate");
        p.game.player.setHealth(2f);
        int from = p.out.size();
        ((Zombie) zombie).doHurtTarget(p.game.player);
        got = String.join("\n", p.out.subList(from, p.out.size())) + p.type("/gold", "/cf whereami");
        assertTrue(got.contains("[chat] You were struck down. Shielded for 3 seconds.")
                && got.contains("[chat] Lost 500 cash and 0 xp."), got);
        assertTrue(got.contains("[chat] Cash: 500") && got.contains("dim minecraft:overworld  x=-36"), got);
        assertEquals(p.game.player.getMaxHealth(), p.game.player.getHealth());
        p.quit();
    }
}
