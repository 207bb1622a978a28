/*
 * Gives cash and opens the menu in one game, checks that each registered particle got a client
 * provider, then restarts on the same world and expects the balance of 500 to read back.
 */
package com.calvetra.craftfall;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetra.craftfall.registry.CFParticles;

import org.junit.jupiter.api.Test;

class LauncherTest {

    @Test
    void commandMenuAndSavedDataSurviveARestart() throws Exception {
        Play play = Play.start("Saver", true);
        // One output carries both the chat replies to the cash commands and the screen dump after
        // the menu key.
        String got = play.type("/cf cash give 500", "/cf cash", "key key.craftfall.open_menu", "screen");
        assertTrue(got.contains("[chat] Cash: 500"), got);
        assertTrue(got.contains("[screen] MenuScreen"), got);
        assertTrue(got.contains("Changelog") && got.contains("Quests"), got);
        // The client start read every particle's description and built its provider once.
        CFParticles.PARTICLES.getEntries().forEach(h ->
                assertNotNull(play.game.mc.particleEngine.getProviders().get(h.get()), h.getId().toString()));
        play.quit();

        // Reopens the first game's world under the same name, so the 500 must come from saved
        // data.
        Play again = Play.restart(play.world, "Saver", false);
        assertTrue(again.type("/gold").contains("[chat] Cash: 500"));
        again.quit();
    }
}
