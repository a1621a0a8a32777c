/* Stand-in for the Vserv ad SDK: ads are not rebuilt here, so it shows none
 * and hands over to the MIDlet at once, as the SDK does once its ad is done. */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
	public static boolean startMainApp = false;
	private MIDlet midlet;

	public VservManager(MIDlet midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		startMainApp = true;
		((MP3Tools) midlet).constructorMainApp();
		((MP3Tools) midlet).startMainApp();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
