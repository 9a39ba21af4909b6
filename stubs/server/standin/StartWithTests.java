/*
 * Test host only (named in src/test/resources/META-INF/services): Robolectric calls this before
 * it sets up each test's application, so the stand-in server runs and the server setting points
 * at it before any of the app's classes load.
 */
package standin;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class StartWithTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        StandIn.start();
    }
}
