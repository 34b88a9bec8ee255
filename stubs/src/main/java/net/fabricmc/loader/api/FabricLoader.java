// Stand-in for Fabric Loader: finds the mods on the class path, calls their entrypoints and starts the game client.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixins;

public final class FabricLoader {

    private static FabricLoader instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static synchronized FabricLoader getInstance() {
        if (instance != null) return instance;
        instance = new FabricLoader();
        try {
            for (URL modJson : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                ModContainer mod = new ModContainer(modJson);
                instance.mods.put(mod.metadata.get("id").getAsString(), mod);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the mods", e);
        }
        return instance;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** config/ under the game directory, which is the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    /** Hands Mixin each mixin config the mods name; the launcher calls this before any class is loaded. */
    public void addMixinConfigs() {
        for (ModContainer mod : mods.values()) {
            if (mod.metadata.has("mixins")) mod.metadata.getAsJsonArray("mixins").forEach(c -> Mixins.addConfiguration(c.getAsString()));
        }
    }

    private <T> void invoke(String key, Class<T> type, BiConsumer<ModContainer, T> call) throws Exception {
        for (ModContainer mod : mods.values()) {
            JsonObject entrypoints = mod.metadata.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                call.accept(mod, type.cast(Class.forName(name.getAsString()).getConstructor().newInstance()));
            }
        }
    }

    /** Called by the launcher inside its transforming class loader; -Dfabric-api.datagen runs the data generators instead of the game. */
    public static void launch() throws Exception {
        FabricLoader loader = getInstance();
        loader.invoke("main", ModInitializer.class, (mod, entrypoint) -> entrypoint.onInitialize());
        loader.invoke("client", ClientModInitializer.class, (mod, entrypoint) -> entrypoint.onInitializeClient());
        for (ResourceLoader.BuiltinPack pack : ResourceLoader.BUILTIN_PACKS) {
            System.out.println("Registered built-in pack " + pack.id() + " \"" + pack.name().getString() + "\" " + pack.activationType());
        }
        if (System.getProperty("fabric-api.datagen") == null) {
            new Minecraft().run(new BufferedReader(new InputStreamReader(System.in)));
            return;
        }
        loader.invoke("fabric-datagen", DataGeneratorEntrypoint.class, (mod, entrypoint) -> {
            FabricDataGenerator generator = new FabricDataGenerator();
            entrypoint.onInitializeDataGenerator(generator);
            for (FabricDataGenerator.Pack pack : generator.packs) {
                System.out.println("Made a data pack for " + mod.metadata.get("id").getAsString() + " with " + pack.providers.size() + " provider(s)");
            }
        });
    }
}
