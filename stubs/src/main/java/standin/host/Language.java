// The host's English language table: the mod's en_us.json, used to render translatable texts.
package standin.host;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.class_2561;

public final class Language {
    private static final String PATH = "assets/cobblemondungeon/lang/en_us.json";
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> entries;

    private Language() {}

    /** The English text for the key, or null when the table has no such key. */
    public static String get(String key) {
        return table().get(key);
    }

    /** The English text for the key, or the key itself when it is unknown. */
    public static String translate(String key) {
        String value = get(key);
        return value == null ? key : value;
    }

    /**
     * Translates the key and fills {@code %s} (in order) and {@code %1$s} (by position) with the
     * args, rendered as plain text; {@code %%} is a percent sign. A placeholder without an arg is
     * left as it is.
     */
    public static String format(String key, Object... args) {
        String pattern = translate(key);
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? render(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String render(Object arg) {
        return arg instanceof class_2561 text ? text.getString() : String.valueOf(arg);
    }

    /**
     * Loaded on first use from the context class loader (else this class's loader); not kept while
     * the file cannot be found.
     */
    private static synchronized Map<String, String> table() {
        if (entries != null) {
            return entries;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null || loader.getResource(PATH) == null) {
            loader = Language.class.getClassLoader();
        }
        try (InputStream in = loader.getResourceAsStream(PATH)) {
            if (in == null) {
                return Map.of();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Map<String, String> loaded = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                entries = loaded == null ? new HashMap<>() : loaded;
            }
        } catch (Exception exception) {
            throw new IllegalStateException("cannot read " + PATH, exception);
        }
        return entries;
    }
}
