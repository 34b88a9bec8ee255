package com.taltenor.taltenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientStartTest {

    @Test
    void settingsScreenCyclesAndSavesEachSetting() throws Exception {
        try (Client client = new Client(Client.newDir("settings"))) {
            client.line("TalteNor initialized.");
            client.line("Registered built-in pack taltenor:taltenor-resources \"TalteNor Resources\" ALWAYS_ENABLED");
            client.send("/nexustiers", "screen");
            assertEquals(List.of("NexusTiers Settings", "Show Tier: Highest Tier", "Placement: Left", "Done"),
                    client.lines("NexusTiers Settings", 4));
            client.send("click Show Tier", "click Placement", "screen");
            assertEquals(List.of("Show Tier: Vanilla", "Placement: Right", "Done"), client.lines("Show Tier", 3));
            JsonObject saved = JsonParser.parseString(Files.readString(client.dir.resolve("config/taltenor.json"))).getAsJsonObject();
            assertEquals("VANILLA", saved.get("mode").getAsString());
            assertEquals("RIGHT", saved.get("placement").getAsString());
            client.send("click Done", "screen");
            client.line("No screen open");
        }
    }

    @Test
    void configFallsBackToDefaults() throws Exception {
        String[][] cases = {{"missing", null, "Left"}, {"empty", "", "Left"}, {"unparsable", "{mode:", "Left"},
                {"unknown-enum", "{\"mode\":\"ULTRA\",\"placement\":\"RIGHT\"}", "Right"}};
        for (String[] c : cases) {
            Path dir = Client.newDir(c[0]);
            if (c[1] != null) Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("taltenor.json"), c[1]);
            try (Client client = new Client(dir)) {
                client.send("/nexustiers", "screen");
                assertEquals(List.of("Show Tier: Highest Tier", "Placement: " + c[2]), client.lines("Show Tier", 2), c[0]);
            }
        }
    }

    @Test
    void datagenMakesOneEmptyPack() throws Exception {
        try (Client client = new Client(Client.newDir("datagen"), "-Dfabric-api.datagen")) {
            client.line("Made a data pack for taltenor with 0 provider(s)");
            assertThrows(AssertionError.class, () -> client.line("Made a data pack"));
        }
    }

    @Test
    void fontMapsTheFourIconsToAShippedTexture() throws Exception {
        Path pack = Path.of("classes/resourcepacks/taltenor-resources");
        JsonObject font = JsonParser.parseString(Files.readString(pack.resolve("assets/minecraft/font/default.json")))
                .getAsJsonObject().getAsJsonArray("providers").get(0).getAsJsonObject();
        assertEquals("\uE000\uE001\uE002\uE003", font.getAsJsonArray("chars").get(0).getAsString());
        String[] texture = font.get("file").getAsString().split(":");
        assertTrue(Files.exists(pack.resolve("assets/" + texture[0] + "/textures/" + texture[1])));
    }
}
