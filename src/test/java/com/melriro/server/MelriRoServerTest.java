/*
 * Starts MelriRoServer through its main method, which is configured through the "host" and "port"
 * system properties. The first test then checks over real HTTP that a file from the working
 * directory comes back gzip-encoded, and the second checks that a non-numeric port makes startup
 * throw. The @After hook clears both properties so one test's settings cannot leak into the next.
 */
package com.melriro.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Test;

public class MelriRoServerTest {
    @After
    public void clearProperties() {
        System.clearProperty("host");
        System.clearProperty("port");
    }

    @Test
    public void servesWorkingDirectoryGzipped() throws Exception {
        final int port;
        // Binding port 0 lets the OS pick a free port, and closing the socket releases it so the
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("host", "127.0.0.1");
        System.setProperty("port", Integer.toString(port));
        // The request below runs on this same thread, so main must return once the server is
        // listening.
        MelriRoServer.main(new String[0]);

        final HttpURLConnection connection =
                (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/pom.xml").openConnection();
        connection.setRequestProperty("Accept-Encoding", "gzip");
        assertEquals(200, connection.getResponseCode());
        assertEquals("gzip", connection.getHeaderField("Content-Encoding"));
        try (GZIPInputStream body = new GZIPInputStream(connection.getInputStream())) {
            // Comparing against pom.xml byte for byte assumes the tests run with the project root
            // as the working directory.
            assertArrayEquals(Files.readAllBytes(Paths.get("pom.xml")), body.readAllBytes());
        }
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPortStopsStart() throws Exception {
        // The host property is left unset here, so the expected exception comes from parsing this
        // port value.
        System.setProperty("port", "not-a-port");
        MelriRoServer.main(new String[0]);
    }
}
