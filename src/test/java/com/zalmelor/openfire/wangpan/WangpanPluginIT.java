/*
 * Tests the wangpan plugin in two ways: token commands go over IQ, and file commands go through
 * the servlet's HTTP endpoint with Basic credentials. Replies are checked against files under the
 * wangpan.path root and against rows of offile_operation_log. Every path sits under one folder
 * named by the run's start time, which is created before any test. TestHost.http answers with the
 * status, a space and the body, so expected strings begin with the code. One test stops the host,
 * and later calls start a new one through TestHost.host.
 */
package com.zalmelor.openfire.wangpan;

import static com.zalmelor.openfire.TestHost.http;
import static com.zalmelor.openfire.TestHost.iq;
import static com.zalmelor.openfire.TestHost.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zalmelor.openfire.TestHost;

class WangpanPluginIT {
	private static final String NAMESPACE = "com:zalmelor:wangpan";
	private static final String PLAIN = "it-plain:pw";
	private static final String OTHER = "it-other:pw";
	// The store outlives a run, so each run works in a folder of its own.
	private static final String RUN = "/run" + System.currentTimeMillis();
	/**
	 * new File throws NullPointerException when the wangpan.path property is unset, so the class
	 * then fails to load.
	 */
	private static final File ROOT = new File(System.getProperty("wangpan.path"));

	@BeforeAll
	static void createRunFolder() throws Exception {
		// Every test writes under RUN, so this request must succeed first.
		assertTrue(http(PLAIN, "command=create_folder&filename=" + RUN, null).startsWith("200 "));
	}

	private static Element token(String user, String command, String content) throws Exception {
		return iq(user, NAMESPACE, "WangpanPlugin", command, content).element("WangpanPlugin");
	}

	/**
	 * The path goes into the query string as given, without URL encoding.
	 */
	private static String upload(String credentials, String path, String text) throws Exception {
		return http(credentials, "filename=" + path, text.getBytes(StandardCharsets.UTF_8));
	}

	private static String command(String credentials, String command, String path) throws Exception {
		return http(credentials, "command=" + command + "&filename=" + path, null);
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(ROOT, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the first operation row for the path, or null when it has none.
	 */
	private static String operation(String path) throws Exception {
		return query("SELECT operation FROM offile_operation_log WHERE path = ?", path);
	}

	@Test
	void unloadedPluginNoLongerAnswersItsIq() throws Exception {
		// The HTTP call also starts the host if no earlier test has started it.
		assertTrue(command(PLAIN, "metadata", RUN).startsWith("200 "));
		assertEquals("result", iq("it-plain", NAMESPACE, "WangpanPlugin", "findToken", null).attributeValue("type"));
		Element reply = iq(TestHost.stop(), "it-plain", NAMESPACE, "WangpanPlugin", "findToken", null);
		assertEquals("error", reply.attributeValue("type"));
	}

	@Test
	void tokenIsKeptPerUser() throws Exception {
		// Tokens are kept per user: it-other reads empty text while it-plain holds token-1. After
		// clearToken, the content element is still present but empty rather than missing.
		assertEquals("success", token("it-plain", "saveToken", "token-1").elementText("result"));
		assertEquals("token-1", token("it-plain", "findToken", null).elementText("content"));
		assertEquals("", token("it-other", "findToken", null).elementText("content"));
		assertEquals("success", token("it-plain", "clearToken", null).elementText("result"));
		assertEquals("", token("it-plain", "findToken", null).elementText("content"));
	}

	@Test
	void signInNeedsTheRightPassword() throws Exception {
		// Missing credentials and a wrong password give the same 401 body.
		assertEquals("401 {\"msg\":\"authorization failed\"}", command(null, "metadata", RUN));
		assertEquals("401 {\"msg\":\"authorization failed\"}", command("it-plain:wrong", "metadata", RUN));
	}

	@Test
	void uploadStoresTheFileOnce() throws Exception {
		String reply = upload(PLAIN, RUN + "/a.txt", "hello");
		assertTrue(reply.startsWith("200 ") && reply.contains("\"path\":\"" + RUN + "/a.txt\""), reply);
		assertEquals("hello", read(RUN + "/a.txt"));
		assertEquals("create", operation(RUN + "/a.txt"));
		// Uploads do not overwrite: uploading to the same path again gets 403.
		assertEquals("403 {\"msg\":\"permission denied\"}", upload(PLAIN, RUN + "/a.txt", "again"));
		// The upload itself creates the missing newdir parent folder.
		assertTrue(upload(PLAIN, RUN + "/newdir/b.txt", "new folder").startsWith("200 "));
		assertEquals("new folder", read(RUN + "/newdir/b.txt"));
	}

	@Test
	void metadataDescribesFileAndFolder() throws Exception {
		upload(PLAIN, RUN + "/m.txt", "12");
		String file = command(PLAIN, "metadata", RUN + "/m.txt");
		// size counts bytes, so "12" gives 2, and type follows size directly.
		assertTrue(file.startsWith("200 ") && file.contains("\"size\":2,\"type\":\"file\""), file);
		String folder = command(PLAIN, "metadata", RUN);
		// A folder's reply lists its children in files, each child with its full path.
		assertTrue(folder.contains("\"type\":\"folder\",\"files\":[") && folder.contains("\"path\":\"" + RUN + "/m.txt\""), folder);
		assertEquals("404 {\"msg\":\"file not exist\"}", command(PLAIN, "metadata", RUN + "/missing"));
	}

	@Test
	void createFolderMakesItsParentsToo() throws Exception {
		assertTrue(command(PLAIN, "create_folder", RUN + "/new/sub").contains("\"type\":\"folder\""));
		assertTrue(new File(ROOT, RUN + "/new/sub").isDirectory());
	}

	@Test
	void downloadReturnsTheBytes() throws Exception {
		upload(PLAIN, RUN + "/d.txt", "data");
		assertEquals("200 data", command(PLAIN, "download", RUN + "/d.txt"));
	}

	@Test
	void managerDeletesOnlyWhatHisDepartmentsWrote() throws Exception {
		upload("it-emp1:pw", RUN + "/e.txt", "e");
		upload(OTHER, RUN + "/o.txt", "o");
		// it-manager may delete e.txt, which it-emp1 wrote, but not o.txt, which it-other wrote.
		// This refusal is a 401, while the overwrite refusal above is a 403.
		assertEquals("401 {\"msg\":\"permission denied\"}", command("it-manager:pw", "delete", RUN + "/o.txt"));
		assertTrue(new File(ROOT, RUN + "/o.txt").exists());
		assertEquals("200 {\"msg\":\"success\"}", command("it-manager:pw", "delete", RUN + "/e.txt"));
		assertFalse(new File(ROOT, RUN + "/e.txt").exists());
		assertEquals("delete", operation(RUN + "/e.txt"));
	}

	@Test
	void deleteOfAFolderChecksEachFile() throws Exception {
		command(PLAIN, "create_folder", RUN + "/mine");
		upload(PLAIN, RUN + "/mine/a", "a");
		upload(PLAIN, RUN + "/mine/b", "b");
		// A folder is removed only when the caller wrote every file in it.
		assertEquals("200 {\"msg\":\"success\"}", command(PLAIN, "delete", RUN + "/mine"));
		assertFalse(new File(ROOT, RUN + "/mine").exists());

		command(PLAIN, "create_folder", RUN + "/shared");
		upload(PLAIN, RUN + "/shared/a", "a");
		upload(OTHER, RUN + "/shared/b", "b");
		// One file from it-other makes the whole delete fail, and even it-plain's own file a
		// stays.
		assertEquals("401 {\"msg\":\"permission denied\"}", command(PLAIN, "delete", RUN + "/shared"));
		assertTrue(new File(ROOT, RUN + "/shared/a").exists() && new File(ROOT, RUN + "/shared/b").exists());
	}

	@Test
	void moveRenamesAndAnswersTheNewPath() throws Exception {
		upload(PLAIN, RUN + "/from.txt", "moving");
		String reply = http(PLAIN, "command=move&filename=" + RUN + "/from.txt&to_path=" + RUN + "/to.txt", null);
		// The reply describes the file at its new path.
		assertTrue(reply.startsWith("200 ") && reply.contains("\"path\":\"" + RUN + "/to.txt\""), reply);
		assertEquals("moving", read(RUN + "/to.txt"));
		assertFalse(new File(ROOT, RUN + "/from.txt").exists());
		// The move row keeps the old path in from_path.
		assertEquals(RUN + "/from.txt", query("SELECT from_path FROM offile_operation_log WHERE path = ? AND operation = 'move'", RUN + "/to.txt"));
		// A move without to_path and a move from a missing source both answer 503. The failed move
		// logs nothing for its target.
		assertTrue(command(PLAIN, "move", RUN + "/to.txt").startsWith("503 "));
		assertTrue(http(PLAIN, "command=move&filename=" + RUN + "/none.txt&to_path=" + RUN + "/none2.txt", null).startsWith("503 "));
		assertEquals(null, operation(RUN + "/none2.txt"));
		// A destination above the root gets 403 even when the source exists.
		assertTrue(http(PLAIN, "command=move&filename=" + RUN + "/to.txt&to_path=/../out.txt", null).startsWith("403 "));
	}

	@Test
	void copyKeepsTheSourceAndLogsACopy() throws Exception {
		// Sets the start of the sync window one second back. With second precision, an upload at
		// 12:00:05.7 formats as 12:00:04 and so falls inside the window. The space becomes %20 in
		// the query.
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 1000));
		upload(PLAIN, RUN + "/source.txt", "copied");
		assertTrue(http(PLAIN, "command=copy&filename=" + RUN + "/source.txt&to_path=" + RUN + "/copy.txt", null).startsWith("200 "));
		assertEquals("copied", read(RUN + "/source.txt"));
		assertEquals("copied", read(RUN + "/copy.txt"));
		String sync = http(PLAIN, "command=sync&filename=/&stime=" + before.replace(" ", "%20"), null);
		assertTrue(sync.contains("\"path\":\"" + RUN + "/copy.txt\",\"operation\":\"copy\""), sync);
		// A copy from a missing source answers 404, where a move from a missing source answered
		// 503.
		assertTrue(http(PLAIN, "command=copy&filename=" + RUN + "/none.txt&to_path=" + RUN + "/x.txt", null).startsWith("404 "));
	}

	@Test
	void syncListsTheRowsWrittenSince() throws Exception {
		upload(PLAIN, RUN + "/old.txt", "old");
		// The pause puts stime after old.txt's row: for example, old.txt written at 10:00:00.9 and
		// stime read at 10:00:02.0 formats as 10:00:02.
		Thread.sleep(1100);
		String stime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		upload(PLAIN, RUN + "/new.txt", "new");
		String sync = http(PLAIN, "command=sync&filename=/&stime=" + stime.replace(" ", "%20"), null);
		assertTrue(sync.startsWith("200 {\"logs\":[") && sync.contains("\"path\":\"" + RUN + "/new.txt\""), sync);
		assertFalse(sync.contains(RUN + "/old.txt"), sync);
	}

	@Test
	void pathsOutsideTheRootAreRefused() throws Exception {
		// A path that climbs out with .. is refused with 403, with or without a leading slash, for
		// reads and uploads alike.
		assertEquals("403 {\"msg\":\"permission denied\"}", command(PLAIN, "metadata", "/../etc"));
		assertEquals("403 {\"msg\":\"permission denied\"}", upload(PLAIN, "../outside.txt", "x"));
	}
}
