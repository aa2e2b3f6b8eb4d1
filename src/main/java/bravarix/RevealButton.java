/*
 * Button that, when selected, passes the stored directory path to its FileRevealer; the revealer
 * handles any resulting error.
 */
package bravarix;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;

import com.miratra.io.FileRevealer;

class RevealButton extends ButtonItem {
	
	final AboutPanel panel;
	
	final FileRevealer revealer;
	final Path settingsPath;
	
	RevealButton(AboutPanel aboutPanel, Image image,
	             String label, FileRevealer fileRevealer, Path applicationDir)
	{
		super(image, label);
		panel = aboutPanel;
		revealer = fileRevealer;
		settingsPath = applicationDir;
	}
	
	@Override
	protected void onSelect() {
		revealer.reveal(settingsPath);
	}
}
