/*
 * Wires the tier lookup into the client lifecycle. It registers the mod's built-in resource pack
 * and a command that opens the settings screen. A join hook clears caches and fetches every loaded
 * player, a tick hook refreshes them on a fixed interval, and a disconnect hook clears caches
 * again. All fetching goes through TagRegistry, which does its HTTP work off the client thread.
 */
package com.taltenor.taltenor.client;

import com.taltenor.taltenor.taltenor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class taltenorClient implements ClientModInitializer {

    private static final int REFRESH_INTERVAL_TICKS = 600;
    private int tickCounter = 0;

    @Override
    public void onInitializeClient() {
        // The pack is registered only when the mod's own container is found, and its activation
        // type keeps it always enabled.
        FabricLoader.getInstance().getModContainer(taltenor.MOD_ID)
                .ifPresent(mod -> ResourceLoader.registerBuiltinPack(
                        Identifier.fromNamespaceAndPath(taltenor.MOD_ID, "taltenor-resources"),
                        mod,
                        Component.literal("TalteNor Resources"),
                        PackActivationType.ALWAYS_ENABLED
                ));

        // /nexustiers command — opens the settings screen
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(
                        ClientCommands.literal("nexustiers")
                                .executes(context -> {
                                    Minecraft client = context.getSource().getClient();
                                    // The screen is opened on the client thread through execute;
                                    // the null parent makes Done close back to the game.
                                    client.execute(() -> client.gui.setScreen(new NexusConfigScreen(null)));
                                    return 1;
                                })
                )
        );

        // Fetch tiers for all players already online on join
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            client.execute(() -> {
                // Clearing first drops tiers and pending flags left from a previous server before
                // fetching the players now loaded.
                TagRegistry.clearAll();
                if (client.level != null) {
                    for (AbstractClientPlayer player : client.level.players()) {
                        TagRegistry.fetchAndCache(player.getUUID());
                    }
                    taltenor.LOGGER.info("[TalteNor] Initial fetch for {} player(s).", client.level.players().size());
                }
            });
        });

        // Every 30 seconds: re-fetch all currently loaded players
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The counter only advances in ticks where both a world and a player exist, so time
            // spent in menus does not bring the refresh closer.
            if (client.level == null || client.player == null) return;
            tickCounter++;
            if (tickCounter < REFRESH_INTERVAL_TICKS) return;
            tickCounter = 0;
            for (AbstractClientPlayer player : client.level.players()) {
                // refreshAndCache starts requests even for players whose last fetch is still
                // running.
                TagRegistry.refreshAndCache(player.getUUID());
            }
        });

        // Clear cache on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Dropping every cached tier keeps names from this server from being tagged on the
            // next one.
            TagRegistry.clearAll();
            taltenor.LOGGER.info("[TalteNor] Cache cleared on disconnect.");
        });
    }
}
