package com.zalmelor.openfire.wangpan;

import java.io.File;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.handler.IQHandler;

public class WangpanPlugin implements Plugin {
	public static String USER_TOKEN_KEY = "USER_TOKEN_KEY";
	/**
	 * The same instance must be kept so destroyPlugin can unregister exactly what initializePlugin
	 * registered.
	 */
	private IQHandler iQHandler;

	public void destroyPlugin() {
		XMPPServer.getInstance().getIQRouter().removeHandler(this.iQHandler);
		System.out.println("WangpanPlugin Plutin Stop");
	}

	public void initializePlugin(PluginManager manager, File pluginDirectory) {
		this.iQHandler = new WangpanIQ();
		XMPPServer.getInstance().getIQRouter().addHandler(this.iQHandler);

		System.out.println("WangpanPlugin Plutin Start");
	}
}
