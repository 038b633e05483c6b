/*
 * Stand-in for Openfire's PluginManager, not Openfire itself: handed to each plugin it loads; the
 * loading is ServerStarter's.
 */
package org.jivesoftware.openfire.container;

public class PluginManager {
}
