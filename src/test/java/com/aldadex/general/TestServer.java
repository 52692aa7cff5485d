package com.aldadex.general;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import server.ConferenceServer;

/**
 * Starts the conference server stand-in once per test run, on the port that the build points Constant.baseUrl at,
 * serving a fresh copy of stubs/server/data (tests may change it) and storing uploads under target/uploads.
 */
public final class TestServer {
	public static final File DATA = new File("target/server-data");
	public static final File UPLOADS = new File("target/uploads");
	/** The project's folder on the server: DATA/servers/nok2014. */
	public static final File PROJECT = new File(DATA, "servers/nok2014");

	private TestServer() {}

	public static synchronized void start() throws IOException {
		// Robolectric loads this class anew in each sandbox (test classes of other configurations), so the running
		// server is kept in the JVM-wide system properties.
		if (System.getProperties().get("stub.server") != null) {
			return;
		}
		Path from = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = DATA.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		ConferenceServer server = new ConferenceServer(DATA, UPLOADS);
		server.start(Integer.parseInt(System.getProperty("stub.port", "18480")));
		System.getProperties().put("stub.server", server);
	}

	/** Stops the server, so a test sees the app with the server down; start() brings it back (with fresh data). */
	public static synchronized void stop() throws Exception {
		Object server = System.getProperties().remove("stub.server");
		if (server != null) {
			((AutoCloseable) server).close();
		}
	}

	/** Upload folders stored so far whose name ends with the given path, with '/' as '_' (e.g. "_kas_unconference"). */
	public static File[] uploads(final String pathSuffix) {
		File[] found = UPLOADS.listFiles((dir, name) -> name.endsWith(pathSuffix.replace('/', '_')));
		return found == null ? new File[0] : found;
	}
}
