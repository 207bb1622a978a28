package com.calvetra.craftfall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/** Test helper: starts the mod through the stand-in launcher and plays it by typed lines, as a player would. */
public final class Play {
    public final Main game;
    public final List<String> out = new ArrayList<>();
    public final Path world;

    private Play(Path world, String name, boolean op) throws Exception {
        this.world = world;
        this.game = Main.start(world, name, op, line -> { synchronized (out) { out.add(line); } });
    }

    public static Play start(String name, boolean op) throws Exception {
        return new Play(Files.createTempDirectory("craftfall-world"), name, op);
    }

    /** A second start on the same world folder. */
    public static Play restart(Path world, String name, boolean op) throws Exception {
        return new Play(world, name, op);
    }

    /** Types each line and returns everything printed meanwhile, one string. */
    public String type(String... lines) {
        int from = out.size();
        for (String line : lines) game.input(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Operator panel (menu, Profile once so the client knows it is an operator, Admin): gives one item,
     *  found by SEARCH and picked by the drawn text PICK, to the player SELF; it lands in the bag. */
    public String adminGive(String self, String search, String pick) {
        type("key key.craftfall.open_menu", "click Profile", "close", "key key.craftfall.open_menu",
                "click Admin", "click " + self, "click Give item");
        return type("click ...", "type " + search, "click " + pick, "click Apply", "close");
    }

    public void quit() {
        game.quit();
    }
}
