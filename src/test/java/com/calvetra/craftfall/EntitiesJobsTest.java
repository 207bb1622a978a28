package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Predicate;

import com.calvetra.craftfall.client.AutomatonRenderer;
import com.calvetra.craftfall.client.RivenFoeRenderer;
import com.calvetra.craftfall.client.TrainingDummyRenderer;
import com.calvetra.craftfall.client.WardenRenderer;
import com.calvetra.craftfall.entity.TrainingDummy;
import com.calvetra.craftfall.entity.WardenOfJudgement;
import com.calvetra.craftfall.raid.JudgementBoss;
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
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Issue 9: the mod's entities as a player meets them. */
class EntitiesJobsTest {

    @Test
    void tutorialCombatStepShowsDamageKeepsDummyAndMovesOn() throws Exception {
        Play p = Play.start("DummyPupil", false);
        // A new player lands in the lobby; leaving it starts the tutorial.
        p.type("tick 10", "/spawn");
        assertEquals(CFWorld.TUTORIAL, p.game.player.level().dimension());
        // Health talk, a walk, a dash and both zooms lead to the combat step.
        double x = p.game.player.getX();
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

    // ---- playing helpers ----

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
}
