/*
 * Stand-in for the libsuperuser library (eu.chainfire.libsuperuser.Shell), which no registry here
 * serves. Written from the app's calls only: it runs real `su` and `sh` processes found on the
 * PATH, writes the commands to the shell's stdin followed by "exit 0", and returns the shell's
 * stdout lines (stderr goes to the JVM's stderr). A shell that can't be started, or that ends with
 * another status (su refused, the shell died), gives null.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    /**
     * Kept for the caller; this stand-in has only one way to run a shell, so the flag changes
     * nothing.
     */
    public static void setRedirectDeprecated(boolean redirect) {
    }

    private static List<String> run(String shell, String[] commands) {
        try {
            ProcessBuilder builder = new ProcessBuilder(shell);
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            Process process = builder.start();
            OutputStream stdin = process.getOutputStream();
            try {
                for (String command : commands) {
                    stdin.write((command + "\n").getBytes("UTF-8"));
                }
                stdin.write("exit 0\n".getBytes("UTF-8"));
                stdin.flush();
            } catch (IOException e) {
                // the shell ended before reading its commands: its status tells below
            }
            try {
                stdin.close();
            } catch (IOException e) {
            }
            List<String> lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            if (process.waitFor() != 0) {
                return null;
            }
            return lines;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static class SH {
        public static List<String> run(String command) {
            return Shell.run("sh", new String[]{command});
        }
    }

    public static class SU {
        public static List<String> run(String command) {
            return Shell.run("su", new String[]{command});
        }

        public static List<String> run(String[] commands) {
            return Shell.run("su", commands);
        }

        /**
         * True when a root shell runs: `id` in `su` reports uid 0.
         */
        public static boolean available() {
            List<String> result = run("id");
            if (result == null) {
                return false;
            }
            for (String line : result) {
                if (line.contains("uid=0")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The su binary's own version line: `su -v`, or `su -V` for the internal one; null when it
         * gives none.
         */
        public static String version(boolean internal) {
            List<String> result = Shell.run("sh", new String[]{internal ? "su -V" : "su -v"});
            if (result == null || result.isEmpty()) {
                return null;
            }
            return result.get(0);
        }
    }
}
