// The host console's output: everything the player and the client see, one line each, on standard output.
package standin.host;

public final class HostOutput {
    /** Particles and sounds are printed only when this is set (the launcher's --verbose). */
    public static boolean verbose = Boolean.getBoolean("standin.verbose");

    private HostOutput() {}

    public static synchronized void line(String text) {
        System.out.println(text);
        System.out.flush();
    }

    public static void verbose(String text) {
        if (verbose) {
            line(text);
        }
    }
}
