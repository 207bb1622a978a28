package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.client.FovSteady;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Issue 19: jobs that wait on what the game's host does (events, packets, input). */
class StandInJobsTest {

    // ---- issue 19: host events ----

    @Test
    void aFallFromTwentyBlocksCostsThePlayerNothingButHurtsAMob() throws Exception {
        Play p = onPlate("Faller", "Warrior");
        ServerPlayer me = p.game.player;
        double ground = me.getY();
        float health = me.getHealth();
        // Twenty blocks up, a dash forward: the player comes down on the plate again.
        p.type(String.format("tp %.2f %.2f %.2f", me.getX(), ground + 20, me.getZ()), "look 0 0", "key key.craftfall.dash", "tick 40");
        assertTrue(me.onGround() && me.getY() == ground, me.position().toString());
        assertEquals(health, me.getHealth());

        // A mob pushed off a ledge twenty blocks up (the stand-in's mobs stand where they are put and its hits push
        // nothing, so the ledge and the push are set here).
        p.type("/cf event start moonlit_veil");
        Mob mob = null;
        for (int wait = 0; mob == null && wait < 50; wait++, p.type("tick 20"))
            for (Entity e : me.serverLevel().getAllEntities())
                if (e instanceof Mob m && m.isAlive() && "moonlit_veil_zombie".equals(m.getPersistentData().getString("craftfall_bestiary_id"))) mob = m;
        double floor = mob.getY();
        float full = mob.getHealth();
        mob.teleportTo(mob.getX(), floor + 20, mob.getZ());
        mob.setDeltaMovement(new Vec3(0, -0.1, 0));
        p.type("tick 40");
        assertTrue(mob.onGround() && mob.getY() == floor, mob.position().toString());
        assertTrue(mob.getHealth() < full, full + " -> " + mob.getHealth());
        p.quit();
    }

    @Test
    void accelerateWidensTheFovByGlidingOnceTheHoldIsOff() throws Exception {
        Play p = onPlate("Hastener", "Mage");
        String got = p.type("/cf level set 150", "/godoftime Hastener", "key key.craftfall.open_menu", "click Pathways",
                "click Chronomancer", "click Chronomancer", "close", "/cf level set 1");
        assertTrue(got.contains("[chat] Succession: Chronomancer"), got);
        ServerPlayer me = p.game.player;
        // Moving (one block a tick), then R: ACCELERATE, +12.5% speed on a near-empty bar at level 1.
        got = p.type(String.format("tp %.2f %.2f %.2f", me.getX() + 1, me.getY(), me.getZ()), "key key.craftfall.class_ability");
        assertTrue(got.contains("[action bar] ACCELERATE +"), got);
        // The server holds the FOV for the buff (its 40 ticks as 50 ms each, and 400 ms): it stays as it was.
        p.type("tick 1");
        assertEquals(1f, FovSteady.modifier());
        // Once that hold runs out with the buff still on (the launcher's ticks outrun the clock), it glides
        // 12% of the way toward the faster walk each tick.
        Thread.sleep(2500);
        p.type("tick 1");
        double raw = (me.getAttributeValue(Attributes.MOVEMENT_SPEED) / 0.1 + 1) / 2;
        assertEquals(1 + (raw - 1) * 0.12, FovSteady.modifier(), 1e-4);
        p.quit();
    }

    /** Logs in an operator, leaves the lobby for their plate, waits for its ground and picks the class. */
    private static Play onPlate(String name, String cls) throws Exception {
        Play p = Play.start(name, true);
        p.type("tick 10", "/unstuck", "tick 260");
        Thread.sleep(700); // the class cards ignore clicks in their first 600 ms
        assertTrue(p.type("click " + cls).contains("[chat] You are a " + cls + "."));
        return p;
    }
}
