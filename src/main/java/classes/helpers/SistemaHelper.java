/*
 * Holds one process-wide Properties object, empty until loaded, that the GUI reads and the tests
 * fill and store.
 */
package classes.helpers;

import java.util.Properties;

public class SistemaHelper {

	private static SistemaHelper instance = new SistemaHelper();
	private Properties configINI = new Properties();

	public static SistemaHelper getInstance() {
		return instance;
	}

	public Properties getConfigINI() {
		return configINI;
	}
}
