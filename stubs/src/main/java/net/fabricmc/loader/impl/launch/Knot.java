// Stand-in for Fabric Loader's launcher: applies the mods' mixin configs with the real Mixin, then starts
// FabricLoader inside a child-first class loader that passes every class's bytes through Mixin's transformer.
package net.fabricmc.loader.impl.launch;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Knot extends URLClassLoader {

    /** Left to the parent loader, so that Mixin and the game share one copy of them. */
    private static final List<String> PARENT_FIRST = List.of("java.", "jdk.", "sun.", "javax.", "org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "org.slf4j.", Knot.class.getPackageName() + ".");

    static Knot loader;
    private static IMixinTransformer transformer;

    private Knot(URL[] classPath) {
        super(classPath, Knot.class.getClassLoader());
    }

    public static void main(String[] args) throws Exception {
        String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] classPath = new URL[paths.length];
        for (int i = 0; i < paths.length; i++) classPath[i] = Path.of(paths[i]).toUri().toURL();
        loader = new Knot(classPath);
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        FabricLoader.getInstance().addMixinConfigs();
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = ((KnotMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        Class.forName(FabricLoader.class.getName(), true, loader).getMethod("launch").invoke(null);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = PARENT_FIRST.stream().anyMatch(name::startsWith) ? null : classBytes(name);
                if (bytes == null) return super.loadClass(name, resolve);
                bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(loaded);
            return loaded;
        }
    }

    /** The class file's bytes as they stand on the class path, or null when it is not there. */
    static byte[] classBytes(String name) throws ClassNotFoundException {
        URL url = loader.findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
