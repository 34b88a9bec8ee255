// Stand-in for Fabric API's resource loader: checks and records built-in packs.
package net.fabricmc.fabric.api.resource.v1;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ResourceLoader {

    public record BuiltinPack(Identifier id, Component name, PackActivationType activationType) {
    }

    public static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();

    /** False when the mod has no pack folder resourcepacks/PATH for the id. */
    public static boolean registerBuiltinPack(Identifier id, ModContainer mod, Component name,
                                              PackActivationType activationType) {
        if (mod.findPath("resourcepacks/" + id.path()).isEmpty()) return false;
        return BUILTIN_PACKS.add(new BuiltinPack(id, name, activationType));
    }
}
