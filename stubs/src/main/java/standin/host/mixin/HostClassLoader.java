// The host's class loader, as Fabric Loader's would be: child-first over the class path, every class it defines passes the Mixin transformer.
package standin.host.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class HostClassLoader extends URLClassLoader {
    /** Bytes of the classes the transformer changed, by dotted name (the launcher reads them). */
    public final Map<String, byte[]> transformed = new ConcurrentHashMap<>();
    IMixinTransformer transformer;

    public HostClassLoader(URL[] classPath, ClassLoader parent) {
        super(classPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                URL url = parentFirst(name) ? null : findResource(name.replace('.', '/') + ".class");
                loaded = url == null ? getParent().loadClass(name) : define(name, url);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    private static boolean parentFirst(String name) {
        return name.equals("standin.host.Launcher") || Stream.of("java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
            "org.objectweb.", "org.slf4j.", "standin.host.Launcher$", "standin.host.mixin.").anyMatch(name::startsWith);
    }

    private Class<?> define(String name, URL url) throws ClassNotFoundException {
        byte[] original;
        try (InputStream in = url.openStream()) {
            original = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        byte[] bytes = transformer.transformClassBytes(name, name, original);
        if (bytes != original) {
            transformed.put(name, bytes);
        }
        return defineClass(name, bytes, 0, bytes.length);
    }
}
