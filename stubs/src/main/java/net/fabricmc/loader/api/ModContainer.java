// Stand-in for Fabric Loader's mod container: a mod's metadata and the root of its resources.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

public class ModContainer {

    final JsonObject metadata;
    private final Path root;

    /** modJson: the mod's fabric.mod.json, in a jar or a folder. */
    ModContainer(URL modJson) throws IOException, URISyntaxException {
        try (Reader reader = new InputStreamReader(modJson.openStream(), StandardCharsets.UTF_8)) {
            metadata = JsonParser.parseReader(reader).getAsJsonObject();
        }
        URI uri = modJson.toURI();
        root = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(Path.of(URI.create(uri.getRawSchemeSpecificPart().split("!/")[0]))).getPath("/")
                : Path.of(uri).getParent();
    }

    public Optional<Path> findPath(String file) {
        Path path = root.resolve(file);
        return Files.exists(path) ? Optional.of(path) : Optional.empty();
    }
}
