package com.melriro.server;

import java.net.URL;
import java.security.ProtectionDomain;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.eclipse.jetty.ee11.webapp.Configurations;
import org.eclipse.jetty.ee11.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.gzip.GzipHandler;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.resource.ResourceFactory;

/**
 * Main class of the Survey Visualizer: starts the embedded web server.
 */
public final class MelriRoServer {
    /**
     * Start/launch application
     */
    public static void main(String[] args) throws Exception {
        // Username/license key properties are read but not checked
        System.getProperty("username");
        System.getProperty("licensekey");

        // Initialize logging; log4j may be missing from the classpath
        try {
            initLogging();
        } catch (final NoClassDefFoundError e) {
            // ignore
        }
        final String host = System.getProperty("host", null);
        // Defaults to 8082; a non-numeric value throws NumberFormatException and stops startup.
        final int port = Integer.parseInt(System.getProperty("port", "8082"));

        // Make jetty server
        final Server server;
        // With a host given, the connector binds only that interface; otherwise Server(port)
        // listens on all interfaces.
        if (host != null) {
            server = new Server();
            final ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            server.addConnector(connector);
        } else {
            server = new Server(port);
        }

        // Detect location of jar file for current executable
        final ProtectionDomain domain = MelriRoServer.class.getProtectionDomain();
        final URL location = domain.getCodeSource().getLocation();

        // Initialize web context
        final WebAppContext context = new WebAppContext();
        context.setContextPath("/");
        context.setConfigurations(Configurations.getServerDefault(server));
        context.setWar(location.toExternalForm());
        System.out.println("Serving content from " + location.toExternalForm());
        // Outside a packaged .war or .jar, such as a classes directory, content is served from the
        // process's working directory instead of the code location.
        if (!location.getFile().endsWith(".war") && !location.getFile().endsWith(".jar")) {
            final Resource baseResource = ResourceFactory.of(context).newResource(".");
            context.setBaseResource(baseResource);
        }
        // Wrapping the context lets every response pass through gzip compression.
        final GzipHandler gzipHandler = new GzipHandler();
        gzipHandler.setHandler(context);
        server.setHandler(gzipHandler);

        // Run server
        server.start();
    }

    /**
     * Minimal default log4j setup.
     */
    private static void initLogging() {
        BasicConfigurator.configure();
        // Raising the root level keeps the console appender to errors only.
        org.apache.log4j.Logger.getRootLogger().setLevel(Level.ERROR);
    }
}
