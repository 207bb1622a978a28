// Stand-in for Minecraft: the client singleton (player, level, options, window, screen, input, sound, ticking); not the real game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.ClasspathResources;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.tutorial.Tutorial;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds the client objects in one instance, made on the first getInstance call, and drives them
 * through tick. Each tick runs the queued tell work, updates the GUI and renderer, and turns held
 * movement keys into input impulses. Unlike Minecraft, getTimer always gives 1 and setScreen never
 * opens a death screen. startAttack and startUseItem only post the interaction event and never
 * attack or use anything. A riding player's impulses are written straight onto the server player
 * rather than sent as a packet.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final Tutorial tutorial = new Tutorial(options);
    private final ClasspathResources resourceManager = new ClasspathResources();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    private final Queue<Runnable> pending = new ArrayDeque<>();

    private Minecraft() {
        instance = this;
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
    }

    public static Minecraft getInstance() {
        if (instance == null) new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public MusicManager getMusicManager() { return musicManager; }
    public Tutorial getTutorial() { return tutorial; }
    public ClasspathResources getResourceManager() { return resourceManager; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public DeltaTracker getTimer() { return DeltaTracker.ONE; }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public void setScreen(Screen newScreen) {
        if (newScreen == null && level == null) newScreen = new TitleScreen();
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        if (old != null && newScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Applies the GUI scale option to the window and lays the open screen out again. */
    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get(), false));
        if (screen != null) screen.resize(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Runs work on the game thread; the stand-in has only that thread, so it runs now. */
    public void execute(Runnable work) {
        work.run();
    }

    /** Queues work for the start of the next tick. */
    public void tell(Runnable work) {
        pending.add(work);
    }

    /** One client tick (20 per second). */
    public void tick() {
        for (Runnable work; (work = pending.poll()) != null; ) work.run();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gui.tick();
        gameRenderer.tick();
        if (player != null) {
            if (screen == null) handleKeybinds();
            Input input = player.input;
            input.forwardImpulse = (options.keyUp.isDown() ? 1F : 0F) - (options.keyDown.isDown() ? 1F : 0F);
            input.leftImpulse = (options.keyLeft.isDown() ? 1F : 0F) - (options.keyRight.isDown() ? 1F : 0F);
            NeoForge.EVENT_BUS.post(new MovementInputUpdateEvent(input));
            // A riding player sends its movement keys to the server every tick (the player-input packet).
            net.minecraft.server.level.ServerPlayer rider = net.neoforged.neoforge.network.PacketDistributor.localServerPlayer.get();
            if (rider != null && rider.isPassenger()) {
                float strafe = input.leftImpulse, forward = input.forwardImpulse;
                net.neoforged.neoforge.network.PacketDistributor.serverExecutor.execute(() -> { rider.xxa = strafe; rider.zza = forward; });
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyInventory.consumeClick()) setScreen(new InventoryScreen(player));
        while (options.keyChat.consumeClick()) setScreen(new ChatScreen(""));
        if (screen == null && options.keyCommand.consumeClick()) setScreen(new ChatScreen("/"));
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        // Q drops one of the held item: the game sends the drop to the server, which tosses it.
        while (options.keyDrop.consumeClick()) {
            net.minecraft.server.level.ServerPlayer sp = net.neoforged.neoforge.network.PacketDistributor.localServerPlayer.get();
            if (sp != null) net.neoforged.neoforge.network.PacketDistributor.serverExecutor.execute(() -> sp.drop(false));
        }
    }

    /** A left click in the world; false when a handler cancelled it, so nothing should be attacked. */
    public boolean startAttack() {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0)).isCanceled();
    }

    /** A right click in the world; false when a handler cancelled it, so the item should not be used. */
    public boolean startUseItem() {
        return !NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1)).isCanceled();
    }
}
