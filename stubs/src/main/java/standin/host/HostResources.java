// The host's resource manager: the data/ (server) or assets/ (client) folders of every class path entry, as Minecraft reads them from mod jars.
package standin.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

public final class HostResources implements class_3300 {
    private final String root;

    /** root is "data" for the server's resources, "assets" for the client's. */
    public HostResources(String root) {
        this.root = root;
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        URL url = loader().getResource(this.root + "/" + id.method_12836() + "/" + id.method_12832());
        return Optional.ofNullable(url).map(class_3298::new);
    }

    @Override
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        // Entries are ordered by their "namespace:path" text, so the namespace counts first,
        // whereas Minecraft's resource manager keeps class_2960's natural order, which compares
        // paths before namespaces.
        Map<class_2960, class_3298> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = loader().getResources(this.root);
            while (roots.hasMoreElements()) {
                URL rootUrl = roots.nextElement();
                if (rootUrl.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) rootUrl.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            add(found, entry.getName(), new URL("jar:" + connection.getJarFileURL() + "!/" + entry.getName()), startingPath, allowedPathPredicate);
                        }
                    }
                } else {
                    Path rootPath = Paths.get(rootUrl.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(rootPath.resolve(this.root))) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            add(found, rootPath.relativize(file).toString().replace('\\', '/'), file.toUri().toURL(), startingPath, allowedPathPredicate);
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new UncheckedIOException(new IOException(exception));
        }
        return found;
    }

    private void add(Map<class_2960, class_3298> found, String entryName, URL url, String startingPath, Predicate<class_2960> filter) {
        // entryName is "<root>/<namespace>/<path>"
        String[] parts = entryName.split("/", 3);
        if (parts.length < 3 || !parts[0].equals(this.root) || parts[2].endsWith("/") || !parts[2].startsWith(startingPath + "/")) {
            return;
        }
        class_2960 id = class_2960.method_60655(parts[1], parts[2]);
        if (filter.test(id)) {
            // When two class path entries hold the same id, the one found last replaces the
            // earlier one; pack priorities play no part here.
            found.put(id, new class_3298(url));
        }
    }

    private static ClassLoader loader() {
        return Thread.currentThread().getContextClassLoader();
    }
}
