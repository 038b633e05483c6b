/*
 * Stand-in for Openfire's start, not Openfire itself. Loads each plugin jar as Openfire does: unpacks
 * it beside the jar, creates the class that its plugin.xml names from its lib/, calls
 * initializePlugin, and serves the servlets of its web/WEB-INF/web.xml under /plugins/<jar name>/.
 * Instead of client connections it reads IQ stanzas, one per line, on standard input, and prints each
 * reply. It serves HTTP until stopped, then calls destroyPlugin on each plugin.
 *
 * Settings (Java system properties): adminConsole.port, the web port (9090).
 */
package org.jivesoftware.openfire.starter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.util.JiveGlobals;
import org.xmpp.packet.IQ;

public class ServerStarter {
	private final List<Plugin> plugins = new ArrayList<Plugin>();
	private final Server server;

	public ServerStarter(File... jars) throws Exception {
		server = new Server(Integer.parseInt(JiveGlobals.getProperty("adminConsole.port", "9090")));
		ContextHandlerCollection contexts = new ContextHandlerCollection();
		server.setHandler(contexts);
		PluginManager manager = new PluginManager();
		for (File jar : jars) {
			String name = jar.getName().replaceFirst("\\.jar$", "");
			File dir = new File(jar.getAbsoluteFile().getParentFile(), name);
			unpack(jar, dir);
			List<URL> libs = new ArrayList<URL>();
			for (File lib : new File(dir, "lib").listFiles()) {
				libs.add(lib.toURI().toURL());
			}
			ClassLoader loader = new URLClassLoader(libs.toArray(new URL[0]), ServerStarter.class.getClassLoader());
			String className = new SAXReader().read(new File(dir, "plugin.xml")).getRootElement().elementTextTrim("class");
			Plugin plugin = (Plugin) loader.loadClass(className).newInstance();
			plugin.initializePlugin(manager, dir);
			plugins.add(plugin);
			if (new File(dir, "web/WEB-INF/web.xml").isFile()) {
				WebAppContext web = new WebAppContext(new File(dir, "web").getPath(), "/plugins/" + name);
				web.setClassLoader(loader);
				contexts.addHandler(web);
			}
		}
		server.start();
	}

	private static void unpack(File jar, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File to = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					to.mkdirs();
				} else {
					to.getParentFile().mkdirs();
					Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} finally {
			in.close();
		}
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	/**
	 * Routes one IQ stanza and returns the reply stanza.
	 */
	public String handle(String stanza) throws Exception {
		IQ iq = new IQ(DocumentHelper.parseText(stanza).getRootElement());
		return XMPPServer.getInstance().getIQRouter().route(iq).toXML();
	}

	public void stop() throws Exception {
		for (Plugin plugin : plugins) {
			plugin.destroyPlugin();
		}
		plugins.clear();
		server.stop();
	}

	public static void main(String[] args) throws Exception {
		File[] jars = new File[args.length];
		for (int i = 0; i < args.length; i++) {
			jars[i] = new File(args[i]);
		}
		final ServerStarter starter = new ServerStarter(jars);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				try {
					starter.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		System.out.println("Serving HTTP on port " + starter.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().length() > 0) {
				try {
					System.out.println(starter.handle(line));
				} catch (Exception e) {
					System.err.println("Not routed: " + e);
				}
			}
		}
		starter.server.join();
	}
}
