/*
 * Starts a child JVM with the running JVM's own java binary and runs example/Example.java from
 * source on target/classes, passing the server's host and port. It then compares everything the
 * child printed with the expected lines.
 */
package dm.sql;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * Runs example/Example.java, as the README does, against the stand-in server.
 */
public class ExampleTest {

    @Test
    public void examplePrintsTheValuesItBuilt() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(java, "-cp", "target/classes", "example/Example.java", "localhost",
                String.valueOf(StandIn.port())).redirectErrorStream(true).start();
        // The output is drained before waitFor so that the child cannot block on a full pipe;
        // stderr is merged into the same stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = p.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        String printed = out.toString("UTF-8");
        // The printed text is the failure message, so a nonzero exit shows what the child wrote.
        assertEquals(printed, 0, p.waitFor());
        // CRLF is turned into LF, and the final "" adds the newline that ends the last printed
        // line.
        assertEquals(String.join("\n",
                "encoded 161 bytes",
                "PERSON: id 42, name Ada",
                "SYSDBA.ADDRESS: [1 Main Street, Springfield]",
                "getArray: [555-0100, null, 555-0199]",
                "row 1: 555-0100",
                "row 2: NULL",
                "row 3: 555-0199",
                "interval: INTERVAL '03 04:05:06.500' DAY(2) TO SECOND(3)",
                "time with zone: 12:30:45.25 +08:00", ""), printed.replace("\r\n", "\n"));
    }
}
