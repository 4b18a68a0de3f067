/*
 * Hosts the applet in a frame and runs its init, start, stop and destroy lifecycle. Between start
 * and stop, it calls the applet method named by the first argument with the remaining arguments as
 * strings, and prints any non-null result.
 */
import java.util.Arrays;

import javax.swing.JFrame;

// Joue le rôle de la page web : crée l'applet comme le plug-in Java, puis appelle une de ses méthodes comme le JavaScript.
// java -cp target/classes example/AppletPage.java openDirectory PATH | searchDirectory PATH | createDirectory DIR TEMPLATES
public class AppletPage {
	public static void main(String[] args) throws Exception {
		DirectoryApplet applet = new DirectoryApplet();
		JFrame frame = new JFrame("DirectoryApplet");
		frame.add(applet);
		frame.setSize(400, 300);
		applet.init();
		frame.setVisible(true);
		applet.start();

		System.err.println("page: " + String.join(" ", args));
		// Every argument after the method name becomes a String parameter, so args must hold at
		// least the name; with no arguments the array size is negative.
		Class<?>[] types = new Class<?>[args.length - 1];
		Arrays.fill(types, String.class);
		Object result = DirectoryApplet.class.getMethod(args[0], types).invoke(applet, (Object[]) Arrays.copyOfRange(args, 1, args.length));
		if (result != null) {
			System.out.println(result);
		}

		applet.stop();
		applet.destroy();
		frame.dispose();
	}
}
