/*
 * Drives Windows from Java through three synchronized operations: opening a folder in Explorer,
 * picking a folder with a directory-only chooser, and creating a folder filled from a template
 * folder. init must run before searchDirectory, because it builds the shared chooser. Each
 * operation builds a cmd /c command string, runs it with Runtime.exec and waits for the process to
 * end. createDirectory chains three such commands, stops at the first failure and returns a status
 * string instead of throwing.
 */
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.swing.JApplet;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class DirectoryApplet extends JApplet {
	private static final long serialVersionUID = 4L;

	public DirectoryApplet() {
		System.err.println("call constructor");
	}
	JPanel _applet = null;
	/**
	 * Null until init runs; searchDirectory reuses this one chooser, so its current directory
	 * carries over between calls.
	 */
	JFileChooser fc;
	public void init() {
		System.err.println("call init DirectoryApplet (B)");		
		fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);				
		System.err.println("call init DirectoryApplet (E)");
		
	}
	
	public void start() {
		System.err.println("call start");		
	}
	
	public void stop() {
		System.err.println("call stop");
	}
	
	public void destroy() {
		System.err.println("call destroy");
	}
	
	public void paint(Graphics g) {
		System.err.println("call paint");
	}
	
	public synchronized void openDirectory(String path) {
		System.err.println("openDirectory");
		
		System.err.println("path: " + path);
		
		String void_path = "";
		
		// un chemin Windows ne contient jamais de guillemet : on refuse pour ne pas sortir des guillemets de la commande
		// et on n'ouvre qu'un répertoire, pour ne pas lancer un programme ou un fichier
		if (path.indexOf('"') >= 0 || !path.equals(void_path) && !new File(path).isDirectory()) {
			System.err.println("openDirectory: path invalide.");
			return;
		}
		
		String cmd = "cmd /c C:\\Windows\\explorer.exe ";
		
		// For example, C:\Data\Site A becomes cmd /c C:\Windows\explorer.exe "C:\Data\Site A".
		if (!path.equals(void_path)) {
			cmd = cmd.concat("\"");
			cmd = cmd.concat(path);
			cmd = cmd.concat("\"");
		}
		else {
			// si le nom du répertoire n'est pas donné, alors on ouvre le répertoire partagé par défaut
			cmd = cmd.concat("\\\\fileserver.example\\COMMUN\\CHANTIERS");
		}
		
		System.err.println(cmd);
				
		try {
			System.err.println("Try");
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(cmd);
			System.err.println("After exec");
			// Blocks until the command ends, and since the method is synchronized, other calls on
			// this applet wait as well.
			p.waitFor();
		} catch (Exception e) {
			// Failures, including interruption, are only printed; the method still returns
			// normally.
			System.out.println("erreur d'execution " + cmd + e.toString());			
		}

	}

	public synchronized String searchDirectory(String path) {

		System.err.println("searchDirectory (B)");
		
		String path_selected = "";
		
		File orig_dir = new File(path);
		// The chooser starts browsing at the given path.
		fc.setCurrentDirectory(orig_dir);
		
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Modal: returns only once the user approves, cancels or closes the dialog.
		int returnVal = fc.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
	        System.err.println("Opening: " + file.getPath());
			
	        System.err.println("searchDirectory (E)");
	        return file.getPath();
        }
		else {
			System.err.println("searchDirectory (E)");
			// Cancelling yields the empty string, which a caller can tell apart from a chosen
			// path.
			return path_selected;
		}
		
		
	}
	
	/**
	 * Returns "OK" on success, otherwise a message starting with E; E1, E2 and E3 mark exceptions
	 * in the existence check, the mkdir and the copy steps respectively.
	 */
	public synchronized String createDirectory(String path_of_dir, String src_path) {
		System.err.println("createDirectory (B)");
		String void_path = "";
		
		if (path_of_dir.equals(void_path)) {
			String Error = "E: path du repertoire à créer est vide.";
			System.err.println("createDirectory: " + Error);
			return Error;
		}

		if (src_path.equals(void_path)) {
			String Error = "E: path du repertoire source est vide.";
			System.err.println("createDirectory: " + Error);
			return Error;
		}
		
		// un chemin Windows ne contient jamais de guillemet : on refuse pour ne pas sortir des guillemets de la commande
		if (path_of_dir.indexOf('"') >= 0 || src_path.indexOf('"') >= 0) {
			String Error = "E: path invalide.";
			System.err.println("createDirectory: " + Error);
			return Error;
		}
		
		// cmd echoes EXISTE only when something already exists at path_of_dir, whether file or
		// folder.
		String cmd = "cmd /c IF EXIST \"";
		cmd = cmd.concat(path_of_dir);
		cmd = cmd.concat("\" echo EXISTE");	

		System.err.println(cmd);
		
		try {
			
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(cmd);
			p.waitFor();

			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					System.err.println("Result " + line);
					// A matching line returns before anything is created; if no line matches, the
					// method goes on to MKDIR.
					if (line.equals("EXISTE")) {
						String Error = "E: Le repertoire à creer existe deja.";
						System.err.println("createDirectory: " + Error);
						return Error;
					}
				}
			}
			finally {
				reader.close();
			}

			
		}
		catch (Exception e) {
			System.err.println("createDirectory: erreur d'execution " + cmd + e.toString());
			String Error = "E1: ";
			Error += e.toString();
			return Error;
		}

		
		// ici, si EXISTE n'a pas été renvoyé...
		
		cmd = "cmd /c MKDIR \"";
		cmd = cmd.concat(path_of_dir);
		cmd = cmd.concat("\"");

		System.err.println(cmd);
		
		try {
			
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(cmd);

			// The output is read to the end before waitFor, then the exit code decides success.
			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					System.err.println("Result " + line);
				}
			}
			finally {
				reader.close();
			}
			// A nonzero MKDIR exit code stops the method before the copy step.
			if (p.waitFor() != 0) {
				String Error = "E: Le repertoire n'a pas pu etre cree.";
				System.err.println("createDirectory: " + Error);
				return Error;
			}
			
		}
		catch (Exception e) {			
			System.err.println("createDirectory: erreur d'execution " + cmd + e.toString());
			String Error = "E2: ";
			Error += e.toString();
			return Error;
		}
		

		// copie templates du répertoire fourni
		cmd = "cmd /c xcopy /E";
		cmd = cmd.concat(" ");
		cmd = cmd.concat("\"");		
		cmd = cmd.concat(src_path);
		cmd = cmd.concat("\"");
		cmd = cmd.concat(" ");
		cmd = cmd.concat("\"");
		cmd = cmd.concat(path_of_dir);
		cmd = cmd.concat("\"");

		System.err.println(cmd);

		try {
			
			Runtime r = Runtime.getRuntime();
			Process p = r.exec(cmd);

			BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			try {
				while ((line = reader.readLine()) != null) {
					System.err.println("Result " + line);
				}
			}
			finally {
				reader.close();
			}
			// On a nonzero exit the newly made folder stays in place, possibly partly filled.
			if (p.waitFor() != 0) {
				String Error = "E: La copie des templates a echoue.";
				System.err.println("createDirectory: " + Error);
				return Error;
			}
		}
		catch (Exception e) {
			System.err.println("createDirectory: erreur d'execution " + cmd + e.toString());
			String Error = "E3: ";
			Error += e.toString();
			return Error;
		}

		System.err.println("createDirectory (E)");
		return "OK";
	}

		
}
