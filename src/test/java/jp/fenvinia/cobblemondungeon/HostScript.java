package jp.fenvinia.cobblemondungeon;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the host console of stubs/ with the mod, as the README's start does, feeds it console
 * lines and returns everything it printed. Each call is a fresh host; the run folder (and so the
 * config folder with the saved dungeons) is kept between calls on the same folder.
 */
public final class HostScript {
    private HostScript() {
    }

    public static String run(Path runDir, String... lines) throws IOException, InterruptedException {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", classPath, "standin.host.Launcher", "--run", runDir.toString())
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        try (Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                input.write(line + "\n");
            }
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("host did not stop:\n" + output);
        }
        return output;
    }

    /** What the n-th (1-based) run of the console line printed: from its echo up to the next line's echo or the stop, trimmed. */
    public static String after(String output, String line, int occurrence) {
        int at = -1;
        for (int i = 0; i < occurrence; i++) {
            at = output.indexOf("> " + line + "\n", at + 1);
            assertTrue(at >= 0, "no run " + occurrence + " of <" + line + "> in:\n" + output);
        }
        int end = output.indexOf("\n> ", at);
        if (end < 0) {
            end = output.indexOf("\n[host] stopped", at);
        }
        return output.substring(at, end < 0 ? output.length() : end).trim();
    }

    public static String after(String output, String line) {
        return after(output, line, 1);
    }

    public static void assertHas(String output, String... expected) {
        for (String text : expected) {
            assertTrue(output.contains(text), "missing <" + text + "> in:\n" + output);
        }
    }
}
