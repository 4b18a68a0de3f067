/*
 * Drives DirectoryApplet through its public methods and checks three things: the status strings
 * and tree copy from createDirectory, the last line of explorer.log after openDirectory, and
 * searchDirectory. In the searchDirectory test, a background thread waits for the file chooser to
 * show and then answers it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Appelle l'applet comme la page web ; stubs/cmd tient lieu de cmd.exe (voir pom.xml).
public class DirectoryAppletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit 4 builds a new instance for each test method, so every test gets a fresh applet and
	 * its own temporary folder.
	 */
	private final DirectoryApplet applet = new DirectoryApplet();

	@Test(timeout = 30000)
	public void createDirectory() throws Exception {
		Path templates = tmp.newFolder("templates").toPath();
		Files.writeString(templates.resolve("devis.txt"), "devis");
		Files.writeString(templates.resolve("plan.txt"), "plan");
		Path photos = Files.createDirectory(templates.resolve("photos"));
		// assez de fichiers pour que la liste imprimée par la copie dépasse le tampon du tube
		for (int i = 0; i < 1000; i++) {
			Files.writeString(photos.resolve("photo" + i + ".jpg"), "photo");
		}
		String dir = tmp.getRoot() + "/chantier 42";

		assertEquals("E: path du repertoire à créer est vide.", applet.createDirectory("", templates.toString()));
		assertEquals("E: path du repertoire source est vide.", applet.createDirectory(dir, ""));
		// A path ending in a double quote is rejected, and the root listing below proves that none
		// of the three rejected calls created anything.
		assertEquals("E: path invalide.", applet.createDirectory(dir + "\"", templates.toString()));
		assertArrayEquals(new String[] {"templates"}, tmp.getRoot().list());

		assertEquals("OK", applet.createDirectory(dir, templates.toString()));
		// The two trees match only if every relative path and every file size was copied.
		assertArrayEquals(tree(templates), tree(Path.of(dir)));
		assertEquals("E: Le repertoire à creer existe deja.", applet.createDirectory(dir, templates.toString()));
		// The parent of the target is a regular file, so creating the directory fails.
		assertEquals("E: Le repertoire n'a pas pu etre cree.", applet.createDirectory(templates + "/devis.txt/chantier", templates.toString()));
		// The source folder modeles is never created, so only the copy step can fail here.
		assertEquals("E: La copie des templates a echoue.", applet.createDirectory(dir + " bis", tmp.getRoot() + "/modeles"));
	}

	@Test
	public void openDirectory() throws Exception {
		Path log = Path.of(System.getenv().getOrDefault("TMPDIR", "/tmp"), "explorer.log");
		String dir = tmp.newFolder("chantier 42").getPath();

		applet.openDirectory(dir);
		assertEquals("explorer: " + dir, last(log));
		applet.openDirectory("");
		// An empty path opens a fixed default share instead of a local folder.
		assertEquals("explorer: \\\\fileserver.example\\COMMUN\\CHANTIERS", last(log));
		// A path with a quote and a path to a plain file must both leave the log unchanged.
		long lines = Files.readAllLines(log).size();
		applet.openDirectory(dir + "\"");
		applet.openDirectory(Files.writeString(Path.of(dir, "devis.txt"), "devis").toString());
		assertEquals(lines, Files.readAllLines(log).size());
	}

	@Test(timeout = 30000)
	public void searchDirectoryInTheLoadedApplet() throws Exception {
		File dir = tmp.newFolder("chantiers");
		new File(dir, "a").mkdir();
		new File(dir, "b").mkdir();
		JFrame frame = new JFrame();
		frame.add(applet);
		frame.setSize(400, 300);
		applet.init();
		frame.setVisible(true);
		applet.start();

		// on choisit b dans le dossier où le sélecteur s'ouvre
		answerChooser(() -> {
			applet.fc.setSelectedFile(new File(applet.fc.getCurrentDirectory(), "b"));
			applet.fc.approveSelection();
		});
		// The chooser opens in the given folder, and the approved file's full path is returned;
		// cancelling returns an empty string.
		assertEquals(dir + "/b", applet.searchDirectory(dir.getPath()));
		answerChooser(applet.fc::cancelSelection);
		assertEquals("", applet.searchDirectory(dir.getPath()));

		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	private void answerChooser(Runnable answer) {
		// Polls every 50 ms, because searchDirectory blocks the test thread until the chooser
		// closes.
		new Thread(() -> {
			try {
				while (!applet.fc.isShowing()) {
					Thread.sleep(50);
				}
				// le dialogue modal, montré hors de l'EDT, n'attend ses événements qu'un instant après être visible
				Thread.sleep(500);
				// The answer runs on the event dispatch thread, where Swing components must be
				// changed.
				SwingUtilities.invokeLater(answer);
			} catch (InterruptedException e) {
			}
		}).start();
	}

	private static Object[] tree(Path root) throws Exception {
		try (Stream<Path> paths = Files.walk(root)) {
			// Sorting makes the result independent of walk order. Directories end in a slash and
			// files carry their byte length: devis.txt becomes "devis.txt 5", and the root itself
			// becomes "/".
			return paths.sorted().map(p -> root.relativize(p) + (Files.isDirectory(p) ? "/" : " " + p.toFile().length())).toArray();
		}
	}

	private static String last(Path log) throws Exception {
		List<String> lines = Files.readAllLines(log);
		// Throws if the log is empty.
		return lines.get(lines.size() - 1);
	}
}
