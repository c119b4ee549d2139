package com.android.dazhihui.testing;

import com.android.dazhihui.DispatchManager;
import com.android.dazhihui.util.AppConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.http.StubHttpServer;

/** Test helper: serves a dispatch JSON naming the given quote servers and lets DispatchManager fetch it. */
public final class DispatchStand {
	private DispatchStand() {
	}

	/** Writes the dispatch document for the stand-in HTTP server into dataDir. */
	public static void writeDispatch(Path dataDir, String... addresses) throws IOException {
		StringBuilder json = new StringBuilder("[{\"dddz\":[");
		for (int i = 0; i < addresses.length; i++) {
			String[] hp = addresses[i].split(":");
			json.append(i > 0 ? "," : "").append("{\"dspip\":\"").append(hp[0]).append("\",\"dspport\":\"").append(hp[1])
					.append("\",\"dspname\":\"站").append(i + 1).append("\"}");
		}
		json.append("]}]");
		Path file = dataDir.resolve("dispatch.example/dispatch/8600.json");
		Files.createDirectories(file.getParent());
		Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Lets DispatchManager fetch a dispatch listing the addresses, and waits until the app uses the list. */
	public static void use(String... addresses) throws Exception {
		Path dir = Files.createTempDirectory("dispatch");
		writeDispatch(dir, addresses);
		StubHttpServer http = new StubHttpServer(dir, 0);
		http.start();
		http.useAsProxy();
		try {
			DispatchManager.getInstance().requestDispatch();
			if (!Stand.until(() -> hostList().equals(Arrays.asList(addresses)), 10000)) {
				throw new AssertionError("dispatch not applied: " + hostList());
			}
		} finally {
			http.stop();
		}
	}

	public static List<String> hostList() {
		List<String> list = new ArrayList<>();
		for (AppConfig.HostEntry e : AppConfig.getInstance().getHostList()) {
			list.add(e.address);
		}
		return list;
	}
}
