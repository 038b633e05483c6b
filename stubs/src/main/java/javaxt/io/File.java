/*
 * Stand-in for javaxt-core's javaxt.io.File, which Maven Central does not serve: not javaxt-core
 * itself, only the members WangpanServlet calls.
 */
package javaxt.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

public class File {
	private final java.io.File file;

	public File(java.io.File file) {
		this.file = file;
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * The file's own full path.
	 */
	public String getPath() {
		return file.getPath();
	}

	/**
	 * Null when the file system cannot tell.
	 */
	public Date getCreationTime() {
		try {
			return new Date(Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis());
		} catch (IOException e) {
			return null;
		}
	}

	public Date getLastModifiedTime() {
		return new Date(file.lastModified());
	}

	public long getSize() {
		return file.length();
	}
}
