package gametest;

import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method inside MicroEmulator's headless host: the game MIDlet is started afresh,
 * and the test class is loaded again through the MIDlet's own class loader, so the test calls the
 * game's classes exactly as the host loaded them (resources, images, fonts and record stores are
 * the host's).
 */
public class HostRunner extends BlockJUnit4ClassRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Statement methodInvoker(final FrameworkMethod method, Object unused) {
		return new Statement() {
			@Override
			public void evaluate() throws Throwable {
				// Each test gets a fresh MIDlet; loading the test class through its loader makes
				// the test use the host's game classes.
				ClassLoader loader = Host.start();
				Class<?> inHost = loader.loadClass(getTestClass().getName());
				try {
					inHost.getMethod(method.getName()).invoke(inHost.getConstructor().newInstance());
				} catch (InvocationTargetException e) {
					// Rethrows the test's own failure, so JUnit reports the assertion rather than
					// the reflection wrapper.
					throw e.getCause();
				} finally {
					// Stopped even when the test fails, so the next test starts its own host.
					Host.stop();
				}
			}
		};
	}
}
