// Stand-in for Minecraft: a server player's game mode (the game's GameType is not called by the mod, so the modes live here); not the real game.
package net.minecraft.server.level;

public class ServerPlayerGameMode {
    public enum Mode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    private Mode gameMode = Mode.SURVIVAL;

    public Mode getGameModeForPlayer() { return gameMode; }

    public void changeGameModeForPlayer(Mode mode) { this.gameMode = mode; }
}
