/*
 * Starts one server process per JVM and hands tests connections to it. port() launches the process
 * on its first call, learns the port from the first line the process prints, and caches that port
 * for every later call.
 */
package dm.sql;

import dm.jdbc.driver.DmdbConnection_bs;
import dm.jdbc.innerData.DmdbConnAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the stand-in database server of stubs/ once per test run, on a free loopback port.
 */
final class StandIn {
    private static int port = 0;

    static synchronized int port() throws Exception {
        if (port == 0) {
            String java = System.getProperty("java.home") + "/bin/java";
            final Process server = new ProcessBuilder(java, "stubs/StandInServer.java", "0", "stubs/catalog.txt")
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Only the first line is read. Because stderr is merged into stdout, a startup error
            // becomes this line and shows in the exception.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line == null || !line.startsWith("LISTENING ")) {
                throw new IllegalStateException("the stand-in server did not start: " + line);
            }
            port = Integer.parseInt(line.substring("LISTENING ".length()).trim());
        }
        return port;
    }

    static DmdbConnAgent connect() throws Exception {
        return new DmdbConnAgent(new DmdbConnection_bs("localhost", port()));
    }
}
