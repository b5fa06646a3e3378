// The host launcher: loads the stand-ins and the mod as Fabric Loader would, with the mod's mixins applied, then starts the host console.
package standin.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import standin.host.mixin.HostClassLoader;
import standin.host.mixin.HostMixinService;

public final class Launcher {
    private static final String CONFIG = "cobblemondungeon.mixins.json";

    private Launcher() {}

    /** The arguments go to the console as they are; {@code --verbose} also prints particles and sounds. */
    public static void main(String[] args) throws Throwable {
        if (Arrays.asList(args).contains("--verbose")) {
            System.setProperty("standin.verbose", "true");
        }
        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(Path.of(entry).toUri().toURL());
        }
        HostClassLoader loader = new HostClassLoader(classPath.toArray(URL[]::new), Launcher.class.getClassLoader());
        HostMixinService.setLoader(loader);
        MixinBootstrap.init();
        // Server and client run in one process, so the config's client list applies too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        // Only this one config is added, by name, while Fabric Loader adds each config that each
        // mod lists in its fabric.mod.json.
        Mixins.addConfiguration(CONFIG);
        Set<Config> configs = new HashSet<>(Mixins.getConfigs());
        HostMixinService.start();
        Thread.currentThread().setContextClassLoader(loader);
        applyMixins(loader, configs);
        try {
            loader.loadClass("standin.host.Console").getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Loads (without initializing) every mixin target now and reports each listed mixin found in the transformed bytes. */
    private static void applyMixins(HostClassLoader loader, Set<Config> configs) throws Exception {
        Method line = loader.loadClass("standin.host.HostOutput").getMethod("line", String.class);
        Set<String> targets = new TreeSet<>();
        configs.forEach(config -> targets.addAll(config.getConfig().getTargets()));
        Map<String, String> appliedTo = new HashMap<>();
        for (String target : targets) {
            try {
                // Loading without initializing makes the loader define the class and so run the
                // transformer now; Fabric Loader transforms a class only when the game first loads
                // it, so here a broken mixin shows at start-up rather than later.
                Class.forName(target, false, loader);
                mergedMixins(loader.transformed.get(target)).forEach(mixin -> appliedTo.merge(mixin, target, (a, b) -> a + ", " + b));
            } catch (Throwable t) {
                while (t.getCause() != null) {
                    t = t.getCause();
                }
                line.invoke(null, "[mixin] FAILED " + target + ": " + t);
            }
        }
        JsonObject config;
        try (Reader reader = new InputStreamReader(loader.getResourceAsStream(CONFIG), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        List<String> mixins = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(name -> mixins.add(name.getAsString()));
        config.getAsJsonArray("client").forEach(name -> mixins.add(name.getAsString()));
        int applied = 0;
        for (String mixin : mixins) {
            String to = appliedTo.get(config.get("package").getAsString() + "." + mixin);
            line.invoke(null, "[mixin] " + (to == null ? "NOT applied " + mixin : "applied " + mixin + " to " + to));
            applied += to == null ? 0 : 1;
        }
        line.invoke(null, "[mixin] " + applied + " of " + mixins.size() + " mixins applied");
    }

    /** Mixins in a transformed class: members carry {@code @MixinMerged(mixin = ...)}; an accessor shows as an added interface. */
    private static Set<String> mergedMixins(byte[] bytes) {
        Set<String> mixins = new HashSet<>();
        if (bytes == null) {
            return mixins;
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        node.interfaces.forEach(name -> mixins.add(name.replace('/', '.')));
        Stream.concat(node.methods.stream().map(method -> method.visibleAnnotations), node.fields.stream().map(field -> field.visibleAnnotations))
            .filter(Objects::nonNull)
            .flatMap(List::stream)
            .filter(annotation -> annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;"))
            .forEach(annotation -> mixins.add((String) annotation.values.get(annotation.values.indexOf("mixin") + 1)));
        return mixins;
    }
}
