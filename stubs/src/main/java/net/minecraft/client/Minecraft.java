// Stand-in for Minecraft's Minecraft: the client (player, level, screens, HUD, input), connected in the same process.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

/**
 * One client, driven by the host: {@link #join} / {@link #disconnect}, {@link #tick} (a client tick and a
 * frame), and input in GUI pixels ({@link #keyPress}, {@link #mouseMove}, {@link #click}, ...). All of it
 * runs on the caller's thread, which should be the server's (the launcher ticks both on one thread).
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    /** What the crosshair is on (set by the host): an entity, a block, or a miss. */
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final Gui gui = new Gui(this);
    private final Window window = new Window();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Set<Integer> heldKeys = new HashSet<>();
    private ClientPacketListener connection;
    private GuiGraphicsExtractor lastFrame;

    private Minecraft() {
    }

    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public boolean hasShiftDown() {
        return heldKeys.contains(InputConstants.KEY_LSHIFT) || heldKeys.contains(InputConstants.KEY_RSHIFT);
    }

    // ---- host side: connection ----

    /**
     * Connects as the given server player: a client player and level that read through to the server's
     * state in this process, then JOIN.
     */
    public void join(ServerPlayer serverPlayer) {
        if (connection != null) disconnect();
        connection = new ClientPacketListener();
        level = new ClientLevel(serverPlayer.level());
        player = new LocalPlayer(serverPlayer);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, this);
    }

    /** Closes the screen, fires DISCONNECT, and drops the player and level. */
    public void disconnect() {
        if (connection == null) return;
        gui.setScreen(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        connection = null;
        player = null;
        level = null;
        hitResult = null;
    }

    // ---- host side: ticks and frames ----

    /** One client tick (the player mirror, the screen's tick, END_CLIENT_TICK), then one frame. */
    public void tick() {
        if (player != null) player.sync();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        render(1f);
    }

    /** One frame: entity render states, the HUD, then the open screen over it. */
    public GuiGraphicsExtractor render(float partialTick) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledHeight());
        if (level != null) entityRenderDispatcher.renderAll(level.entitiesForRendering(), player, partialTick);
        if (player != null) gui.render(g, new DeltaTracker(partialTick));
        Screen screen = gui.screen();
        if (screen != null) {
            int mx = (int) mouseHandler.getScaledXPos(window), my = (int) mouseHandler.getScaledYPos(window);
            screen.extractBackground(g, mx, my, partialTick);
            screen.extractRenderState(g, mx, my, partialTick);
        }
        lastFrame = g;
        return g;
    }

    /** What the last frame drew. */
    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    // ---- host side: input ----

    private int modifiers() {
        return hasShiftDown() ? 1 : 0;
    }

    /** A key goes down: to the open screen, else a click on every mapping bound to it. */
    public void keyPress(int key) {
        heldKeys.add(key);
        Screen screen = gui.screen();
        if (screen != null) screen.keyPressed(new KeyEvent(key, 0, modifiers()));
        else KeyMapping.boundTo(InputConstants.Type.KEYSYM.getOrCreate(key)).forEach(KeyMapping::press);
    }

    /** A key comes up: the mappings bound to it are released, and the open screen is told. */
    public void keyRelease(int key) {
        heldKeys.remove(key);
        KeyMapping.boundTo(InputConstants.Type.KEYSYM.getOrCreate(key)).forEach(KeyMapping::release);
        Screen screen = gui.screen();
        if (screen != null) screen.keyReleased(new KeyEvent(key, 0, modifiers()));
    }

    /**
     * Presses the mapping of that name through its bound key (so an open screen gets the key); an unbound
     * mapping gets its click queued directly.
     */
    public void pressKey(String mappingName) {
        KeyMapping k = mapping(mappingName);
        InputConstants.Key key = k.getKey();
        if (key.value() == InputConstants.UNKNOWN.value()) k.press();
        else if (key.type() == InputConstants.Type.MOUSE) mousePress(key.value(), false);
        else keyPress(key.value());
    }

    /** Releases the mapping of that name, as {@link #pressKey} pressed it. */
    public void releaseKey(String mappingName) {
        KeyMapping k = mapping(mappingName);
        InputConstants.Key key = k.getKey();
        if (key.value() == InputConstants.UNKNOWN.value()) k.release();
        else if (key.type() == InputConstants.Type.MOUSE) mouseRelease(key.value());
        else keyRelease(key.value());
    }

    /** Binds the mapping of that name to a keyboard key, as the controls screen does. */
    public void bindKey(String mappingName, int key) {
        mapping(mappingName).setKey(InputConstants.Type.KEYSYM.getOrCreate(key));
    }

    private static KeyMapping mapping(String name) {
        KeyMapping k = KeyMapping.get(name);
        if (k == null) throw new IllegalArgumentException("No key mapping " + name);
        return k;
    }

    /** Moves the cursor to GUI pixels. */
    public void mouseMove(double x, double y) {
        mouseHandler.setPos(x * window.getGuiScale(), y * window.getGuiScale());
    }

    private MouseButtonEvent mouseEvent(int button) {
        return new MouseButtonEvent(mouseHandler.getScaledXPos(window), mouseHandler.getScaledYPos(window), button, modifiers());
    }

    /** A mouse button goes down at the cursor: to the open screen, else a click on mappings bound to it. */
    public void mousePress(int button, boolean doubleClick) {
        Screen screen = gui.screen();
        if (screen != null) screen.mouseClicked(mouseEvent(button), doubleClick);
        else KeyMapping.boundTo(InputConstants.Type.MOUSE.getOrCreate(button)).forEach(KeyMapping::press);
    }

    public void mouseRelease(int button) {
        KeyMapping.boundTo(InputConstants.Type.MOUSE.getOrCreate(button)).forEach(KeyMapping::release);
        Screen screen = gui.screen();
        if (screen != null) screen.mouseReleased(mouseEvent(button));
    }

    /** A left click (press and release) at GUI pixels. */
    public void click(double x, double y) {
        mouseMove(x, y);
        mousePress(InputConstants.MOUSE_BUTTON_LEFT, false);
        mouseRelease(InputConstants.MOUSE_BUTTON_LEFT);
    }

    /** Two left clicks at GUI pixels, the second one a double click. */
    public void doubleClick(double x, double y) {
        click(x, y);
        mousePress(InputConstants.MOUSE_BUTTON_LEFT, true);
        mouseRelease(InputConstants.MOUSE_BUTTON_LEFT);
    }

    /** Left-clicks the middle of the open screen's widget with that label; false if there is none. */
    public boolean clickWidget(String label) {
        Screen screen = gui.screen();
        AbstractWidget w = screen == null ? null : screen.findWidget(label);
        if (w == null) return false;
        click(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0);
        return true;
    }
}
