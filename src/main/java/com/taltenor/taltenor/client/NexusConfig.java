/*
 * Holds the client's two display settings, which tier to show and on which side of a name, as one
 * lazily loaded singleton backed by a pretty-printed JSON file in the loader's config directory.
 * get loads the file on first use. load fills in defaults for missing fields, or falls back to a
 * fresh default object that it writes straight back. save rewrites the whole file from the current
 * field values.
 */
package com.taltenor.taltenor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.taltenor.taltenor.taltenor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class NexusConfig {

    public enum TierMode {
        VANILLA, MACE, SPEARMACE, SMP, HIGHEST;

        public TierMode next() {
            // Cycles in declaration order and wraps around, e.g. HIGHEST (ordinal 4) gives (4 + 1)
            // % 5 = 0, which is VANILLA.
            return values()[(ordinal() + 1) % values().length];
        }

        public String display() {
            return switch (this) {
                case VANILLA   -> "Vanilla";
                case MACE      -> "Mace";
                case SPEARMACE -> "Spear Mace";
                case SMP       -> "SMP";
                case HIGHEST   -> "Highest Tier";
            };
        }
    }

    public enum Placement {
        LEFT, RIGHT;

        public Placement next() { return values()[(ordinal() + 1) % values().length]; }
        public String display() { return this == LEFT ? "Left" : "Right"; }
    }

    /**
     * Gson reads and writes these public mutable fields; a changed value is persisted only when
     * save is called.
     */
    public TierMode mode = TierMode.HIGHEST;
    public Placement placement = Placement.LEFT;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("taltenor.json");

    private static NexusConfig INSTANCE;

    public static NexusConfig get() {
        // Not synchronized. The first caller triggers the file read and later callers share the
        // same object, so edits made on the settings screen are seen by the tag code.
        if (INSTANCE == null) INSTANCE = load();
        return INSTANCE;
    }

    private static NexusConfig load() {
        try {
            if (Files.exists(PATH)) {
                String json = Files.readString(PATH);
                NexusConfig cfg = GSON.fromJson(json, NexusConfig.class);
                if (cfg != null) {
                    // A JSON file without this field leaves it null, so the default is restored
                    // here rather than letting callers meet a null.
                    if (cfg.mode == null) cfg.mode = TierMode.HIGHEST;
                    if (cfg.placement == null) cfg.placement = Placement.LEFT;
                    return cfg;
                }
            }
        } catch (Exception e) {
            taltenor.LOGGER.warn("[TalteNor] Failed to read config, using defaults: {}", e.getMessage());
        }

        // Reached when the file is absent, parses to null or cannot be read; writing the defaults
        // creates the file for the next launch.
        NexusConfig fresh = new NexusConfig();
        fresh.save();
        return fresh;
    }

    public void save() {
        try {
            // Creates the config directory if needed. A write failure is only logged, so the
            // in-memory values stay changed for this session.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(this));
        } catch (IOException e) {
            taltenor.LOGGER.warn("[TalteNor] Failed to save config: {}", e.getMessage());
        }
    }
}
