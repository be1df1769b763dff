/*
 * Holds a static map from id to RemoteCall; registering an id again replaces its entry, and the
 * getter returns the live map.
 */
package GraphTemplate.Remote;

import java.util.HashMap;

public class RemoteCallManager {
	private static HashMap<String, RemoteCall> remoteCallRegistry = new HashMap<String, RemoteCall>();
	public static void registerRemoteCall(String id, RemoteCall r) {
		remoteCallRegistry.put(id, r);
	}
	
	public static HashMap<String, RemoteCall> getRemoteCallRegistry() {
		return remoteCallRegistry;
	}
}
