package com.zalmelor.openfire.mycontact;

import java.io.File;

import org.jivesoftware.openfire.XMPPServer;
import org.jivesoftware.openfire.container.Plugin;
import org.jivesoftware.openfire.container.PluginManager;
import org.jivesoftware.openfire.handler.IQHandler;

/**
 * Registers the contact IQ handler on load and removes it on unload.
 */
public class MyContactPlugin implements Plugin {

	private IQHandler iQHandler;
	
	@Override
	public void initializePlugin(PluginManager manager, File pluginDirectory) {
		iQHandler = new MyContactIQ();
		XMPPServer.getInstance().getIQRouter().addHandler(iQHandler);
		System.out.println("MyContact Plutin Start");
	}

	@Override
	public void destroyPlugin() {
		// Removes the same handler instance that initializePlugin registered.
		XMPPServer.getInstance().getIQRouter().removeHandler(iQHandler);
		System.out.println("MyContact Plutin Stop");
	}

	

}
