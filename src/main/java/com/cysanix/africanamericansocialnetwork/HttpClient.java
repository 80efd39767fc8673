/*
 * Builds one multipart POST by hand, in a fixed order. connectForMultipart opens the connection
 * and its output stream, addFormPart and addFilePart each write one part, finishMultipart writes
 * the closing boundary and closes the stream, and getResponse reads the body and disconnects. A
 * part written before connectForMultipart or after finishMultipart fails, because os is then null
 * or closed.
 */
package com.cysanix.africanamericansocialnetwork;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The app's multipart/form-data client: form fields and files posted to one URL, the answer read as text. */
public class HttpClient {

	private static final String CRLF = "\r\n";
	private final String url;
	/**
	 * Time-based, so each client gets its own boundary; the boundary must not appear inside any
	 * part's content.
	 */
	private final String boundary = "----CysaNix" + System.currentTimeMillis();
	private HttpURLConnection con;
	private OutputStream os;

	public HttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		os = con.getOutputStream();
	}

	public void addFormPart(String paramName, String value) throws IOException {
		write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF
				+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF + value + CRLF);
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
		write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\""
				+ fileName + "\"" + CRLF + "Content-Type: application/octet-stream" + CRLF
				+ "Content-Transfer-Encoding: binary" + CRLF + CRLF);
		// The file's bytes go out unchanged between the part headers and the closing CRLF.
		os.write(data);
		write(CRLF);
	}

	public void finishMultipart() throws IOException {
		try {
			// The final boundary ends with two extra dashes, which tells the server no parts
			// follow.
			write("--" + boundary + "--" + CRLF);
			os.flush();
		} finally {
			os.close();
		}
	}

	public String getResponse() throws IOException {
		try {
			// HttpURLConnection throws IOException here for an error status, and disconnect still
			// runs.
			byte[] answer = MyUtilities.readAll(con.getInputStream());
			return new String(answer, "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	private void write(String s) throws IOException {
		os.write(s.getBytes("UTF-8"));
	}
}
