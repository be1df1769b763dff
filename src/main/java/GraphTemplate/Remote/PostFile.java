/*
 * Uploads one local file to a URL as a multipart/form-data POST and prints the response body.
 * post() splits the FILE option into field name and path, makes a random boundary, frames the file
 * bytes between a part header and a closing delimiter, and sends them with the JDK HttpClient. The
 * options map must hold both FILE and HOST.
 */
package GraphTemplate.Remote;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PostFile {

	/**
	 * Posts one file as multipart/form-data, as curl -F name=@path URL does. FILE holds
	 * "name=@path" and HOST the URL; the server's answer is printed.
	 */
	public static void post(HashMap<String,String> options) throws Exception {
		// The limit of 2 keeps any later "=@" inside the path; a FILE value without "=@" gives one
		// element, so field[1] throws ArrayIndexOutOfBoundsException.
		String[] field = options.get("FILE").split("=@", 2);
		Path file = Paths.get(field[1]);
		// A UUID's hex digits with the dashes removed give a boundary that is unlikely to occur
		// inside the file bytes.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

		// Header lines end in CRLF, and the empty line before the bytes separates the part headers
		// from the content.
		String head = "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + field[0] + "\"; filename=\"" + file.getFileName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n";
		// The two trailing dashes after the boundary mark the end of the whole multipart body.
		String tail = "\r\n--" + boundary + "--\r\n";

		HttpRequest request = HttpRequest.newBuilder(URI.create(options.get("HOST")))
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(
						head.getBytes(StandardCharsets.UTF_8),
						Files.readAllBytes(file),
						tail.getBytes(StandardCharsets.UTF_8))))
				.build();

		// send blocks until the whole response has been read as a String.
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		System.out.println(response.body());
	}
}
