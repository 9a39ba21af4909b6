/*
 * Test host only (named in src/test/resources/META-INF/services): Robolectric calls this before
 * it sets up each test's application, so the stand-in server runs and the server setting points
 * at it before any of the app's classes load. It also lets ButterKnife take clicks again: a click
 * turns its static flag off until the main thread's next turn, and a test that ended in between
 * (its queue is dropped) would leave every later click dropped.
 */
package standin;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class StartWithTests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        StandIn.start();
        try {
            java.lang.reflect.Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
