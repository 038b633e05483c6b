/*
 * Stores files under a configurable root directory (the wangpan.path property, falling back to a
 * wangpan folder in the user's home) and serves them to HTTP clients that use Basic
 * authentication. doGet and doPost both call authentication first, which keeps an Openfire
 * AuthToken in the HTTP session. Each then resolves the filename parameter against the root and
 * rejects any path that isWithinRoot places outside it. GET runs the operation named by the
 * command parameter, while POST stores a multipart upload as a new file. Changes are recorded
 * through WangpanManager.addOperation, which the sync command reads back by time, and file
 * metadata is returned as JSON built by getWangpanFile.
 */
package com.zalmelor.openfire.wangpan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.bouncycastle.util.encoders.Base64;
import org.jivesoftware.admin.LoginLimitManager;
import org.jivesoftware.openfire.auth.AuthFactory;
import org.jivesoftware.openfire.auth.AuthToken;
import org.jivesoftware.openfire.auth.UnauthorizedException;
import org.jivesoftware.util.JiveGlobals;

/**
 * Wangpan servlet.
 */
public class WangpanServlet extends HttpServlet {

	/**
	 * Each reply is a status plus a small JSON body; delete and any unrecognised command fall
	 * through to the generic success reply at the end.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		if (authentication(request, response)) {

			String filename = request.getParameter("filename");
			filename = URLDecoder.decode(filename, "UTF-8");
			String defaultPath = System.getProperty("user.home") + "/wangpan";
			String basepath = JiveGlobals.getProperty("wangpan.path",
					defaultPath);

			// authentication returns true only once this session attribute is set, so the token is
			// present here.
			AuthToken authToken = (AuthToken) request.getSession()
					.getAttribute("wangpan.authToken");
			String username = authToken.getUsername();

			String root = basepath;
			// Strips one trailing slash, e.g. "/srv/wangpan/" becomes "/srv/wangpan", so appending
			// a filename that starts with "/" gives a single separator.
			if (basepath.endsWith("/")) {
				root = basepath.substring(0, basepath.length() - 1);
			}

			File rootFile = new File(root);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}

			// Forces a leading slash, so "docs/a.txt" becomes "/docs/a.txt"; the replace below is
			// a single pass, so "a//b" becomes "a/b" but "///" becomes "//".
			if (!filename.startsWith("/")) {
				filename = "/" + filename;
			}
			filename = filename.replace("//", "/");
			String filepath = root + filename;

			File file = new File(filepath);

			// The check compares canonical paths, so ".." segments and symbolic links are resolved
			// before the comparison.
			if (!isWithinRoot(root, file)) {
				response.setStatus(403);
				PrintWriter out = response.getWriter();
				out.write("{\"msg\":\"permission denied\"}");
				return;
			}

			String command = request.getParameter("command");

			if (command.equals("metadata")) {

				if (file.exists()) {
					// For a directory the metadata includes one level of children.
					WangpanFile wangpanFile = getWangpanFile(file, root, true);

					response.setStatus(200);
					PrintWriter out = response.getWriter();
					out.write(wangpanFile.toString());
					return;
				} else {
					response.setStatus(404);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"file not exist\"}");
					return;
				}

			} else if (command.equals("create_folder")) {

				// The result of mkdirs is ignored, so an existing folder is also reported back
				// with status 200.
				file.mkdirs();

				try {

					WangpanFile wangpanFile = getWangpanFile(file, root, true);

					response.setStatus(200);
					PrintWriter out = response.getWriter();
					out.write(wangpanFile.toString());
					return;

				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

			} else if (command.equals("delete")) {

				try {

					// A path may be deleted if WangpanManager grants it to the caller or to any
					// user it returns for the caller.
					List<String> users = WangpanManager
							.findPermissionPersons(username);
					users.add(username);

					// Anything that is not a regular file, including a directory, goes through
					// this branch; every file below it must pass, and the first refusal returns
					// 401 before anything is deleted.
					if (!file.isFile()) {

						boolean hasPermission = true;

						// These paths have the same root-relative form as filename, which is what
						// the permission lookup receives.
						List<String> paths = findLocalFiles(root, filename);

						for (String path : paths) {
							boolean allow = WangpanManager.hasPermission(
									path, users);
							if (!allow) {
								response.setStatus(401);
								PrintWriter out = response.getWriter();
								out.write("{\"msg\":\"permission denied\"}");
								return;
							}
						}
						FileUtils.deleteDirectory(file);
					} else {
						boolean hasPermission = WangpanManager.hasPermission(
								filename, users);

						if (!hasPermission) {
							response.setStatus(401);
							PrintWriter out = response.getWriter();
							out.write("{\"msg\":\"permission denied\"}");
							return;
						}
						file.delete();
					}

					// Logged only after the deletion succeeds; the source argument is null for
					// deletions.
					WangpanManager.addOperation(username,
							"delete", filename, null);

				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

			} else if (command.equals("move")) {

				// to_path is appended to root as given, without the leading-slash handling applied
				// to filename.
				String toPath = request.getParameter("to_path");

				if (toPath == null || toPath.trim().length() == 0) {
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

				toPath = URLDecoder.decode(toPath, "UTF-8");
				File to = new File(root + toPath);
				if (!isWithinRoot(root, to)) {
					response.setStatus(403);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"permission denied\"}");
					return;
				}
				// renameTo reports failure by returning false rather than throwing, so a failed
				// move is answered with 503.
				if (!file.renameTo(to)) {
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

				try {

					// The destination path is passed first and the old path second.
					WangpanManager.addOperation(username,
							"move", toPath, filename);

				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

				WangpanFile wangpanFile = getWangpanFile(to, root, true);

				response.setStatus(200);
				PrintWriter out = response.getWriter();
				out.write(wangpanFile.toString());
				return;

			} else if (command.equals("copy")) {

				String toPath = request.getParameter("to_path");

				if (toPath == null || toPath.trim().length() == 0) {
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed.Parameter to_path not found.\"}");
					return;
				}

				toPath = URLDecoder.decode(toPath, "UTF-8");
				File to = new File(root + toPath);

				if (!isWithinRoot(root, to)) {
					response.setStatus(403);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"permission denied\"}");
					return;
				}

				if (!file.exists()) {
					response.setStatus(404);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"file not exist\"}");
					return;
				}

				// Opening FileOutputStream truncates an existing destination, and transferFrom
				// copies srcChannel.size() bytes starting at position 0.
				if (!to.exists()) {
					to.createNewFile();
				}
				try (FileChannel srcChannel = new FileInputStream(file).getChannel();
						FileChannel dstChannel = new FileOutputStream(to).getChannel()) {
					dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
				}

				try {

					WangpanManager.addOperation(username,
							"copy", toPath, filename);

				} catch (Exception e) {
					e.printStackTrace();
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

				WangpanFile wangpanFile = getWangpanFile(file, root, true);

				response.setStatus(200);
				PrintWriter out = response.getWriter();
				out.write(wangpanFile.toString());
				return;

			} else if (command.equals("download")) {

				// 建立输出流，用于将文件写入客户端
				ServletOutputStream out = response.getOutputStream();
				// The header is set before any byte is written, so it still reaches the client
				// even though the output stream was already obtained.
				response.setHeader("Content-disposition", "attachment;filename="
						+ file.getName());

				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;

				// 循环读入文件内容并且写到response中去
				try {
					// 建立文件输入流,读取文件内容
					bis = new BufferedInputStream(new FileInputStream(file));
					bos = new BufferedOutputStream(out);
					// read returns -1 at end of file; each pass writes only the bytesRead bytes it
					// filled.
					byte[] buff = new byte[2048];
					int bytesRead;
					while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
						bos.write(buff, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				} finally {
					// Closing bos flushes its buffer into the servlet stream, which is needed for
					// the last partial chunk to be sent.
					if (bis != null)
						bis.close();
					if (bos != null)
						bos.close();
				}
				return;
			} else if (command.equals("sync")) {

				// stime must match the pattern below; a missing or unparseable value ends in the
				// 503 reply from the catch block.
				String syntime = request.getParameter("stime");

				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				try {

					List<WangpanLog> logs = WangpanManager.getOperations(format
							.parse(syntime));

					StringBuffer sb = new StringBuffer();
					sb.append("{\"logs\":[");

					Iterator<WangpanLog> it = logs.iterator();
					// The comma is appended only when another entry follows, giving
					// {"logs":[a,b,c]}.
					while (it.hasNext()) {
						WangpanLog log = it.next();
						sb.append(log.toString());
						if (it.hasNext()) {
							sb.append(",");
						}
					}

					sb.append("]}");

					response.setStatus(200);
					PrintWriter out = response.getWriter();
					out.write(sb.toString());
					response.flushBuffer();
					return;

				} catch (Exception ex) {
					ex.printStackTrace();
					response.setStatus(503);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"service failed\"}");
					return;
				}

			}

			// Reached after a successful delete or when command matches none of the branches
			// above.
			response.setStatus(200);
			PrintWriter out = response.getWriter();
			out.write("{\"msg\":\"success\"}");
			response.flushBuffer();
			return;
		}

		// Sent when authentication returned false.
		response.setStatus(401);
		PrintWriter out = response.getWriter();
		out.write("{\"msg\":\"authorization failed\"}");
		return;
	}

	/**
	 * 查找文件以及子目录下的所有文件
	 * 
	 * @param basePath
	 * @param path
	 * @return paths of all files below the given path, relative to basePath
	 */
	public List<String> findLocalFiles(String basePath, String path) {
		// Recurses through subdirectories and returns only regular files, so an empty directory
		// adds nothing; an exception is printed and whatever was collected so far is returned.
		List<String> retval = new ArrayList<String>();
		File file = new File(basePath + path);
		try {
			// listFiles returns null when the path is not a directory or cannot be read, which
			// yields an empty list.
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File thefile = files[i];
					// With path "/docs" and a child "a.txt" this gives "/docs/a.txt" where the
					// separator is "/"; for path "/" the branch below avoids "//a.txt".
					String thepath = path + File.separator + thefile.getName();
					if ("/".equals(path)) {
						thepath = path + thefile.getName();
					}
					if (thefile.isDirectory()) {
						List<String> childrens = findLocalFiles(basePath, thepath);
						retval.addAll(childrens);
					} else {
						retval.add(thepath);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retval;
	}

	/**
	 * File → WangpanFile
	 * 
	 * @param efile
	 * @param root
	 * @param list whether to include the direct children of a directory
	 * @return
	 */
	private WangpanFile getWangpanFile(File efile, String root, boolean list) {
		// javaxt.io.File supplies the creation time, modification time and size.
		javaxt.io.File file = new javaxt.io.File(efile.getAbsoluteFile());
		WangpanFile wangpanFile = new WangpanFile();
		wangpanFile.name = file.getName();
		// file_id and hash are both the hashCode of the path string, so they change when a file
		// moves and do not reflect its contents.
		wangpanFile.file_id = String.valueOf(file.getPath().hashCode());
		wangpanFile.create_time = file.getCreationTime();
		wangpanFile.modify_time = file.getLastModifiedTime();
		wangpanFile.is_deleted = false;
		wangpanFile.hash = String.valueOf(file.getPath().hashCode());
		// Cuts the root prefix off the absolute path, e.g. root "/srv/w" and file "/srv/w/a/b"
		// give "/a/b".
		wangpanFile.path = efile.getAbsolutePath().substring(root.length());
		wangpanFile.rev = "1";
		wangpanFile.root = "/";
		// The size is narrowed to int to fit the size field.
		wangpanFile.size = (int) file.getSize();
		wangpanFile.type = (efile.isDirectory() ? "folder" : "file");

		// Children are built with list set to false, so the listing is one level deep.
		if (list && efile.isDirectory()) {
			File[] files = efile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file1 = files[i];
					wangpanFile.files.add(getWangpanFile(file1, root, false));
				}
			}
		}

		return wangpanFile;
	}

	/**
	 * Uploads create new files only; an existing target is refused with 403 just like a path
	 * outside the root.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		if (authentication(request, response)) {

			try {

				String filename = request.getParameter("filename");
				filename = URLDecoder.decode(filename, "UTF-8");
				String defaultPath = System.getProperty("user.home") + "/wangpan";
				String basepath = JiveGlobals.getProperty("wangpan.path", defaultPath);

				AuthToken authToken = (AuthToken) request.getSession().getAttribute("wangpan.authToken");
				String username = authToken.getUsername();
				String root = basepath;
				if (basepath.endsWith("/")) {
					root = basepath.substring(0, basepath.length() - 1);
				}

				File rootFile = new File(root);
				if (!rootFile.exists()) {
					rootFile.mkdirs();
				}

				if (!filename.startsWith("/")) {
					filename = "/" + filename;
				}
				filename = filename.replace("//", "/");
				String filepath = root + filename;

				File file = new File(filepath);

				if (file.exists() || !isWithinRoot(root, file)) {
					response.setStatus(403);
					PrintWriter out = response.getWriter();
					out.write("{\"msg\":\"permission denied\"}");
					return;
				}

				String fileName = null;
				// The upload is written to this temporary file first and is moved into place only
				// after parsing succeeds.
				File tmpFile = File.createTempFile("wangpan", "upl");

				DiskFileItemFactory factory = new DiskFileItemFactory();
				// Items up to 200 * 512 = 102400 bytes are held in memory, and larger ones are
				// buffered on disk.
				factory.setSizeThreshold(200 * 512);
				// 实例化上传组件
				ServletFileUpload servletFileUpload = new ServletFileUpload(factory);
				// negative value: no size limit
				servletFileUpload.setSizeMax(-1024 * 1024 * 1024 * 2);

				// For a request that is not multipart, tmpFile stays empty and the move below
				// still creates an empty file.
				if (ServletFileUpload.isMultipartContent(request)) {
					// 从组件中获取数据集合
					@SuppressWarnings("unchecked")
					List<FileItem> items = servletFileUpload.parseRequest(request);
					// Form fields are skipped and every file part is written to the same tmpFile.
					for (FileItem item : items) {
						if (item.isFormField()) {
							continue;
						}
						// 文件大小
						long size = item.getSize();
						// 文件名称
						fileName = item.getName();
						// 写入数据到文件
						item.write(tmpFile);
						// 释放内存
						item.delete();
					}
				}

				// FileUtils.moveFile refuses an existing destination, which the exists check above
				// has already ruled out.
				FileUtils.moveFile(tmpFile, file);

				WangpanManager.addOperation(username, "create",
						filename, null);

				WangpanFile wangpanFile = getWangpanFile(file, root, true);
				response.setStatus(200);
				PrintWriter out = response.getWriter();
				out.write(wangpanFile.toString());
				return;

			} catch (Exception ex) {
				ex.printStackTrace();
				response.setStatus(503);
				PrintWriter out = response.getWriter();
				out.write("{\"msg\":\"service failed\"}");
				return;
			}

		}
		response.setStatus(401);
		PrintWriter out = response.getWriter();
		out.write("{\"msg\":\"authorization failed\"}");
		return;

	}

	/**
	 * 授权认证
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	private boolean authentication(HttpServletRequest request, HttpServletResponse response) {

		// The header is parsed on every call, but once the session holds a token the decoded
		// credentials are not checked again.
		final String basicAuthHeader = request.getHeader("Authorization");

		if ((basicAuthHeader != null) && basicAuthHeader.startsWith("Basic ")) {
			// Remove keyword Basic and any whitespace
			try {
				// substring(6) drops the "Basic " prefix before the Base64 decode.
				final byte[] base64Token = basicAuthHeader.substring(6).getBytes("UTF-8");
				// The decoded bytes are read in the charset from getCredentialsCharset, which is
				// US-ASCII unless the request names another.
				final String token = new String(Base64.decode(base64Token), getCredentialsCharset(request));

				String username = "";
				String password = "";

				// Splits at the first colon, so a password may contain colons; without a colon,
				// username and password stay empty strings.
				int delim = token.indexOf(":");

				if (delim != -1) {
					username = token.substring(0, delim);
					password = token.substring(delim + 1);
				}

				boolean debug = false;
				if (debug) {
					System.out
							.println("Basic Authentication Authorization header found for user '"
									+ username + "'");
				}

				if (request.getSession().getAttribute("wangpan.authToken") != null) {
					return true;
				}

				AuthToken authToken = null;

				try {

					if (username == null) {
						if (authToken == null) {
							throw new UnauthorizedException("User '" + username
									+ "' not allowed to login.");
						} else {
							return false;
						}
					}
					// The attempt limit for this user and remote address is checked before any
					// password check.
					if (LoginLimitManager.getInstance().hasHitConnectionLimit(username,
							request.getRemoteAddr())) {
						throw new UnauthorizedException("User '" + username
								+ "' or address '" + request.getRemoteAddr()
								+ "' has his login attempt limit.");
					}

					// authenticate throws on bad credentials, and the catch below turns that into
					// false, so no token is stored.
					authToken = AuthFactory.authenticate(username, password);

					request.getSession().setAttribute("wangpan.authToken", authToken);
					return true;

				} catch (Exception es) {
					es.printStackTrace();
					return false;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}

		}

		return false;
	}

	/**
	 * Compares canonical paths with a separator appended to both, so with root "/srv/w" the file
	 * "/srv/wx/a" fails while "/srv/w/a" and the root itself pass.
	 */
	private boolean isWithinRoot(String root, File file) throws IOException {
		String base = new File(root + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		String path = file.getCanonicalPath() + File.separator;
		return path.startsWith(base);
	}

	/**
	 * Reads the charset from a request parameter and falls back to US-ASCII when it is absent.
	 */
	private String getCredentialsCharset(HttpServletRequest request) {
		String charset = request.getParameter("http.auth.credential-charset");
		if (charset == null) {
			charset = "US-ASCII";
		}
		return charset;
	}

}
