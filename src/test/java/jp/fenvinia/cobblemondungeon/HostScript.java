package jp.fenvinia.cobblemondungeon;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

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
}
