/*
 * Provides an empty onModuleLoad method that does nothing when called.
 */
package nx.remote.internal;

public class DummyEntryPoint {

	public void onModuleLoad() {

	}

}
