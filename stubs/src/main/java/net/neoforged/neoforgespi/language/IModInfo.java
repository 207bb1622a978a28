// Stand-in for NeoForge: the mod's metadata from neoforge.mods.toml; not the real game.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}
