// Stand-in for Minecraft's game client: a plain-text loop, one command a line on standard input (see the README),
// that drives the events, commands, screens and players the mod works with.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class Minecraft {

    /**
     * Open screens hang off this Gui here, whereas Minecraft keeps the open screen and setScreen
     * on the Minecraft class itself and uses Gui for the in-game overlay.
     */
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public ClientLevel level;
    public AbstractClientPlayer player;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final ClientPacketListener connection = new ClientPacketListener();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();

    /** Queues a task; the game loop runs it before it reads the next line. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    private void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /**
     * Minecraft's own run() takes no arguments and drives the render loop; here each line of
     * standard input makes one step, queued tasks run after every line and after each tick, and
     * end of input or "quit" stops the loop.
     */
    public void run(BufferedReader in) throws Exception {
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new CommandBuildContext());
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); runTasks()) {
            String word = line.split(" ")[0], rest = line.substring(word.length()).trim();
            switch (word) {
                case "join" -> {
                    List<AbstractClientPlayer> players = new ArrayList<>();
                    for (String player : rest.split(" +")) {
                        String[] nameAndId = player.split(":");
                        players.add(new AbstractClientPlayer(new GameProfile(UUID.fromString(nameAndId[1]), nameAndId[0])) {});
                    }
                    level = new ClientLevel(players);
                    player = players.get(0);
                    ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {}, this);
                }
                case "tick" -> {
                    for (int n = rest.isEmpty() ? 1 : Integer.parseInt(rest); n > 0; n--) {
                        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
                        runTasks();
                    }
                }
                case "screen" -> {
                    GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                    if (gui.screen != null) gui.screen.extractRenderState(graphics, 0, 0, 0);
                    System.out.println(gui.screen == null ? "No screen open" : String.join("\n", graphics.texts()));
                }
                case "click" -> (gui.screen == null ? Optional.<Button>empty() : gui.screen.children().stream()
                        .filter(button -> button.getMessage().getString().startsWith(rest)).findFirst())
                        .ifPresentOrElse(Button::onPress, () -> System.out.println("No button " + rest));
                case "names" -> {
                    if (level != null) level.players().forEach(p -> System.out.println(describe(p.getDisplayName())));
                }
                case "sleep" -> Thread.sleep(Long.parseLong(rest));
                case "disconnect" -> {
                    ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
                    level = null;
                    player = null;
                }
                default -> {
                    try {
                        if (!line.startsWith("/")) throw new CommandSyntaxException("Unknown input: " + line);
                        commands.execute(line.substring(1), () -> this);
                    } catch (CommandSyntaxException e) {
                        System.out.println(e.getMessage());
                    }
                }
            }
        }
    }

    /** The text, then each part as [text #RRGGBB]; private-use characters are written U+XXXX. */
    private static String describe(Component name) {
        StringBuilder out = new StringBuilder(readable(name.getString()) + " ");
        name.visit((style, text) -> {
            out.append('[').append(readable(text));
            if (style.color() != null) out.append(String.format(" #%06X", style.color().value()));
            out.append(']');
            return Optional.empty();
        }, Style.EMPTY);
        return out.toString();
    }

    private static String readable(String text) {
        StringBuilder out = new StringBuilder();
        text.chars().forEach(c -> out.append(c >= 0xE000 && c <= 0xF8FF ? String.format("U+%04X", c) : (char) c));
        return out.toString();
    }
}
