// Stand-in ad server for the tests and the README's example: the config, report, interstitial and
// ad hosts that the code names are not reachable here. stubs/hosts points those names at this
// machine, where this server answers on port 80 and, for the https icon host, on port 443 with a
// certificate for that host that the JVM is made to trust.
package com.jalreza.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public final class StandInAdServer implements Closeable {
	private static final String HTTPS_HOST = "dist.bpc.ad-stir.com";

	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final List<RecordedRequest> requests = new CopyOnWriteArrayList<RecordedRequest>();
	private final MockWebServer http = new MockWebServer();
	private final MockWebServer https = new MockWebServer();

	/** Starts both ports; every path answers 404 until answer() gives it a body. */
	public StandInAdServer() throws IOException {
		Dispatcher dispatcher = new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				requests.add(request);
				String body = answers.get(request.getRequestUrl().encodedPath());
				return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
			}
		};
		HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HTTPS_HOST).build();
		HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
				.addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
		https.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		http.setDispatcher(dispatcher);
		https.setDispatcher(dispatcher);
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http.start(local, 80);
		https.start(local, 443);
	}

	/** Answers every later request for this path (the query left aside) with this body. */
	public void answer(String path, String body) {
		answers.put(path, body);
	}

	/** The requests received so far for this path, oldest first. */
	public List<RecordedRequest> requests(String path) {
		List<RecordedRequest> found = new ArrayList<RecordedRequest>();
		for (RecordedRequest request : requests) {
			if (request.getRequestUrl().encodedPath().equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	/** The posted form fields of the first request for this path whose app_id is this media, or null. */
	public Map<String, String> form(String path, String media) {
		for (RecordedRequest request : requests(path)) {
			Map<String, String> fields = new HashMap<String, String>();
			for (String field : request.getBody().clone().readUtf8().split("&")) {
				String[] pair = field.split("=", 2);
				fields.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
			}
			if (media.equals(fields.get("app_id"))) {
				return fields;
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		http.shutdown();
		https.shutdown();
	}
}
