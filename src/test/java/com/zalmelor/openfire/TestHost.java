package com.zalmelor.openfire;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jivesoftware.database.DbConnectionManager;
import org.jivesoftware.openfire.starter.ServerStarter;

/**
 * The stand-in host with both built plugin jars, over the test data of fixture.sql.
 */
public class TestHost {
	private static ServerStarter host;

	public static ServerStarter host() throws Exception {
		if (host == null) {
			try (Connection con = DbConnectionManager.getConnection()) {
				con.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/test/resources/fixture.sql")), StandardCharsets.UTF_8));
			}
			host = new ServerStarter(new File("target/mycontact.jar"), new File("target/wangpan.jar"));
		}
		return host;
	}

	/**
	 * Calls destroyPlugin on both plugins and returns the stopped host; the next call of host()
	 * starts another.
	 */
	public static ServerStarter stop() throws Exception {
		ServerStarter stopped = host();
		stopped.stop();
		host = null;
		return stopped;
	}

	public static Element iq(String user, String namespace, String child, String command, String content) throws Exception {
		return iq(host(), user, namespace, child, command, content);
	}

	/**
	 * Routes an IQ from the user, as the host does a line of its standard input, and returns the
	 * reply stanza.
	 */
	public static Element iq(ServerStarter on, String user, String namespace, String child, String command, String content) throws Exception {
		Element iq = DocumentHelper.createElement("iq").addAttribute("type", "set").addAttribute("id", "1")
				.addAttribute("from", user + "@localhost/it").addAttribute("to", "localhost");
		Element element = iq.addElement(child, namespace);
		element.addElement("command").setText(command);
		if (content != null) {
			element.addElement("content").setText(content);
		}
		return DocumentHelper.parseText(on.handle(iq.asXML())).getRootElement();
	}

	/**
	 * A request to WangpanServlet with the Basic credentials user:password (none when null), uploading
	 * the bytes as a multipart POST when given; returns the status, a space and the body.
	 */
	public static String http(String credentials, String query, byte[] upload) throws Exception {
		URL url = new URL("http://localhost:" + host().getPort() + "/plugins/wangpan/wangpan?" + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		if (credentials != null) {
			con.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (upload != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=it-boundary");
			try (OutputStream out = con.getOutputStream()) {
				out.write(("--it-boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(upload);
				out.write("\r\n--it-boundary--\r\n".getBytes(StandardCharsets.UTF_8));
			}
		}
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) != -1;) {
			body.write(b);
		}
		return con.getResponseCode() + " " + body.toString("UTF-8");
	}

	/**
	 * The first column of the query's first row, or null.
	 */
	public static String query(String sql, String... params) throws Exception {
		try (Connection con = DbConnectionManager.getConnection()) {
			PreparedStatement pstmt = con.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setString(i + 1, params[i]);
			}
			ResultSet rs = pstmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
