/*
 * Runs Finalizer as a thread against a local HTTP server to check that a queued curl-style upload
 * command is carried out. The server appends each request body to a buffer; the test writes the
 * results file, clears the static task list, queues one command, then starts and joins the thread
 * before reading the buffer.
 */
package GraphTemplate.Functions;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class FinalizerTest {

	@Test
	void postsEachFileToItsURLWhenTheWorkEnds() throws Exception {
		StringBuilder received = new StringBuilder();
		// Port 0 lets the system pick a free port, which is read back for the command.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			received.append(new String(exchange.getRequestBody().readAllBytes()));
			// The length 2 matches the "ok" body written next.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			Files.writeString(Paths.get("results.txt"), "111_0\t1501545600\t1501545720");
			// tasks() is shared static state; clearing it drops commands queued by other tests.
			Finalizer.tasks().clear();
			Finalizer.add("curl -F report=@results.txt http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
			Finalizer finalizer = new Finalizer();
			finalizer.start();
			// join waits for the upload, so received is complete before the asserts read it.
			finalizer.join();
		} finally {
			server.stop(0);
		}

		assertTrue(received.toString().contains("Content-Disposition: form-data; name=\"report\"; filename=\"results.txt\""), received.toString());
		assertTrue(received.toString().contains("111_0\t1501545600\t1501545720"), received.toString());
	}
}
