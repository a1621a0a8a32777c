import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet behind the whole app: one file-browser List plus the screens opened from it, all
 * sending their commands to commandAction. The main screens appear only once
 * VservManager.startMainApp is true.
 */
public class MP3Tools extends MIDlet implements CommandListener {
	public static Display display;
	private Displayable previousDisplayable;
	// Forms, lists, textboxes, and alerts:
	public static List fileList;
	private List optionsList;
	private List joinList;
	private Form form;
	private Alert alert;
	private TextBox renameBox;
	private ChoiceGroup vbrChoice;
	// Classes declaration:
	private c cutter;
	private h cutterH;
	private b cutterB;
	private d tagEditor;
	private g joiner;
	public static f progressForm;
	// Command objects for their various uses:
	private Command exitCommand, openCommand, upCommand, backCommand, cutterBackCommand, cutCommand, cutOkCommand, progressBackCommand, progressBackCommand2, fileOptionsCommand, okOptionsCommand, okRenameCommand, deleteConfirmCommand, cancelCommand, editTagCommand, assignTagCommand, deleteId3v1Command, deleteId3v2Command, id3v1ToV2Command, id3v2ToV1Command, tagBackCommand, settingsCommand, settingsAssignCommand, aboutCommand, joinListCommand, addToJoinCommand, removeFromJoinCommand, cleanJoinCommand, joinCommand, joinBackCommand;
	// Necessary variables for file list:
	public static Image audioImage;
	// Necessary images for icons:
	private Image audioTmpImage, diskImage, folderImage;
	public Image[] icons;
	// Necessary text fields for various forms and screens:
	private TextField kbpsField, startField, endField;
	private TextField artistField, albumField, songField;
	private TextField artistField2, albumField2, songField2;
	private TextField partSizeField; // part split used when "writting" a file and "cutting"
	private ChoiceGroup profileGroup; // profile selector used for the settings screen
	// Necessary objects for RMS usability:
	public RecordStore recordStore;		// RMS object
	// Other necessary variables needed in several parts of the code:
	public String[] names;
	public String currentPath;
	public int partSize;
	public byte[] profile;
	// Vserv:
	static Hashtable configHashTable;
	static MIDlet vservMidlet;
	static boolean isStartInstanceRunning = false;
	static boolean isEndInstanceRunning = false;	
	 
	/**
	 * Remembers the screen shown at pause so startMainApp can return to it on resume instead of
	 * rebuilding the file list.
	 */
	public void pauseMainApp() {
		previousDisplayable= display.getCurrent();
	}

	public void destroyApp(boolean unconditional) {
	}
	
	public void constructorMainApp() {
		// create the join list and all commands:
		joinList = new List("Joinning list", List.IMPLICIT);
		exitCommand = new Command("Exit", Command.SCREEN, 2);
		openCommand = new Command("Open", Command.SCREEN, 2);
		upCommand = new Command("Atrás", Command.BACK, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		cutterBackCommand = new Command("Back", Command.BACK, 1);
		cutCommand = new Command("Cut MP3", Command.SCREEN, 2);
		cutOkCommand = new Command("Cut", Command.SCREEN, 2);
		progressBackCommand	= new Command("Back", Command.SCREEN, 1);
		progressBackCommand2 = new Command("Back", Command.SCREEN, 1);
		fileOptionsCommand = new Command("File options", Command.SCREEN, 2);
		okOptionsCommand = new Command("Ok", Command.SCREEN, 2);
		okRenameCommand = new Command("Ok", Command.SCREEN, 2);
		deleteConfirmCommand = new Command("Delete", Command.SCREEN, 2);
		cancelCommand = new Command("Cancel", Command.SCREEN, 2);
		editTagCommand = new Command("Edit Tag", Command.SCREEN, 2);
		assignTagCommand = new Command("Assign", Command.SCREEN, 2);
		deleteId3v1Command = new Command("Delete ID3v1 tag", Command.SCREEN, 2);
		deleteId3v2Command = new Command("Delete ID3v2 tag", Command.SCREEN, 2);
		id3v1ToV2Command = new Command("ID3v1 -> ID3v2", Command.SCREEN, 2);
		id3v2ToV1Command = new Command("ID3v2 -> ID3v1", Command.SCREEN, 2);
		tagBackCommand = new Command("Back", Command.SCREEN, 1);
		settingsCommand = new Command("Settings", Command.SCREEN, 2);
		settingsAssignCommand = new Command("Assign", Command.SCREEN, 2);
		aboutCommand = new Command("About...", Command.SCREEN, 2);
		joinListCommand = new Command("Joinning list", Command.SCREEN, 2);
		addToJoinCommand = new Command("Add to joining list", Command.SCREEN, 2);
		removeFromJoinCommand = new Command("Remove from list", Command.SCREEN, 2);
		cleanJoinCommand = new Command("Clean list", Command.SCREEN, 2);
		joinCommand = new Command("Join", Command.SCREEN, 2);
		joinBackCommand = new Command("Back", Command.SCREEN, 1);
		//initial value for global variables:
		icons = null;
		recordStore = null;
		partSize = 100000;
		profile = new byte[1];
		currentPath = "";
		// load the icons (audio file, temporary audio file, disk and folder):
		try {
			audioImage = Image.createImage("/fbrowser/audio.png");
			audioTmpImage = Image.createImage("/fbrowser/audiotmp.png");
			diskImage = Image.createImage("/fbrowser/disk.png");
			folderImage = Image.createImage("/fbrowser/folder.png");
		} catch (IOException ex) {
			System.out.println("ex = " + ex);
		}
		joinList.addCommand(backCommand);
		joinList.addCommand(joinCommand);
		joinList.addCommand(removeFromJoinCommand);
		joinList.addCommand(cleanJoinCommand);
		display = Display.getDisplay(this);
	}

	/**
	 * Until VservManager.startMainApp is true the start ad is shown instead of the app. The static
	 * flag below makes a repeated startApp call do nothing while that ad instance exists.
	 */
	protected void startApp() {
		if (VservManager.startMainApp == true) {
			startMainApp();
		} else {
			if (isStartInstanceRunning) return;
			isStartInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("staticAdTemplate", "staticAd_start.txt");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("showAds", "true");
			new VservManager(this, configHashTable).showAtStart();
		}
	}

	/**
	 * Nothing to remember while the app has not started yet.
	 */
	public void pauseApp() {
		if (VservManager.startMainApp == true) pauseMainApp();
	}
	
	/**
	 * previousDisplayable is null only until the first pause, so settings are loaded and the list
	 * is built only on the first start.
	 */
	public void startMainApp() {
		if (previousDisplayable == null) {
			try {
				// declare and define necessary stuff for a byte array, a recordStore object,
				// try to open the recordStore, get the 2 records, part size one and profile one,
				// convert the first to a string, later to integer to get the real part split size and sends the last to a byte (defined at the beginning),
				// and later close the connection of the recordStore:
				byte[] temp = new byte[9];																					
				// The 9-byte buffer matches the zero-padded width written in
				// settingsAssignCommand. If the store does not exist yet, openRecordStore throws
				// here, and partSize (100000) and profile[0] (0) keep their defaults.
				recordStore = RecordStore.openRecordStore("mp3tools", false);
				recordStore.getRecord(1, temp, 0);
				// The padding zeros do not change the value, e.g. "000100000" gives 100000.
				partSize = Integer.parseInt(new String(temp));
				recordStore.getRecord(2, profile, 0);
				recordStore.closeRecordStore();
				// exception writting message
			} catch (Exception e) {
				System.out.println("" + e);
			}
			refreshList();
			display.setCurrent(fileList);
		} else {
			display.setCurrent(previousDisplayable);
		}
	}
	
	/**
	 * Edits fileList in place around its selected entry, so the current folder is not re-read.
	 * Option 1 inserts, 2 deletes, 3 replaces; any other value does nothing.
	 */
	public static void updateList(String name, int option) {
		int flag = 0;
		switch (option) {
			// Update the list inserting a item to the list if the item is not there:
			case 1:
				for (int i = 0; i < fileList.size(); i++) {
					if (fileList.getString(i).equals(name)) flag = 1;
				}
				// A name already in the list is not added twice. With no selection
				// getSelectedIndex() is -1, so the name goes to the top.
				if (flag == 0) fileList.insert(fileList.getSelectedIndex() + 1, name, audioImage);
			break;
			// Update the list delete the index selected:
			case 2:
				// Options 2 and 3 need a selected entry.
				fileList.delete(fileList.getSelectedIndex());
			break;
			// Update the list modifying an item with a new
			case 3:
				fileList.set(fileList.getSelectedIndex(), name, audioImage);
			break;
		}
	}
		
	/**
	 * Rebuilds fileList from currentPath: the device roots when the path is "", otherwise the
	 * folder contents. The old List is replaced, so the selection starts over.
	 */
	public final void refreshList() {
		a fileAccess = new a(currentPath);
		String title = currentPath;
		// If we are at root, list the devices . . .
        if (currentPath.equals("")) {
			title = "MP3 Tools";
            names = a.listRoots();
			icons = new Image[names.length];
			for (int i = 0; i < names.length; i++) icons[i] = diskImage;
		} else {
			// else the contents of the path . . .
			names = fileAccess.list();
			icons = new Image[names.length];
			// Only names longer than 4 characters can carry an audio icon, so a bare ".mp3" gets
			// none. Files with other endings keep a null icon.
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith("/")) {
					icons[i] = folderImage;
				} else if (names[i].length() > 4) {
					// specify a icon for audio files and audio tmp files:
					if (names[i].toLowerCase().endsWith(".mp3")) icons[i] = audioImage;
					if (names[i].toLowerCase().endsWith(".mp3x")) icons[i] = audioTmpImage;
				}
			}
		}
		fileList = new List(title, List.IMPLICIT, names, icons);
		if (currentPath.equals("")) {
			fileList.addCommand(exitCommand);
			fileList.addCommand(openCommand);
		}
		else {
			fileList.addCommand(upCommand);
			fileList.addCommand(openCommand);
			fileList.addCommand(fileOptionsCommand);
			fileList.addCommand(cutCommand);
			fileList.addCommand(editTagCommand);
			fileList.addCommand(addToJoinCommand);
			fileList.addCommand(joinListCommand);
		}
		fileList.addCommand(aboutCommand);
		fileList.addCommand(settingsCommand);
		fileList.addCommand(exitCommand);
		// Makes the select key behave as Open.
		fileList.setSelectCommand(openCommand);
		fileList.setCommandListener(this);
	}
	
	// alert setup message:
	public final void showAlert(String title, String message, AlertType alertType, Displayable nextForm) {
		alert = new Alert(title, message, null, alertType);
		display.setCurrent(alert, nextForm);
	}

	/**
	 * Each command is tested by its own if, not else-if. A branch that does not return, such as
	 * Exit, lets the remaining tests run, but none of them match.
	 */
	public void commandAction(Command command, Displayable displayable) {
		// an empty folder has no entry selected to open or work on:
		if (fileList.getSelectedIndex() < 0 && (command == openCommand || command == cutOkCommand || command == okOptionsCommand || command == editTagCommand || command == addToJoinCommand)) return;
		if (command == exitCommand) {
			destroyApp(false);
			vservMidlet = this;
			// A second Exit press while the end ad is running does nothing.
			if (isEndInstanceRunning) return;
			isEndInstanceRunning = true;
			configHashTable = new Hashtable();
			configHashTable.put("staticAdOnlyOnFailure", "false");
			configHashTable.put("zoneId", "YOUR_ZONE_ID");
			configHashTable.put("viewMandatory", "true");
			configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
			configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
			configHashTable.put("staticAdPosition", "0");
			configHashTable.put("staticAdTemplate", "staticAd_end.txt");
			configHashTable.put("showAds", "true");
			new VservManager(vservMidlet, configHashTable).showAtEnd();
		}
		if (command == openCommand) {
			// Test if name selected is a folder or a file:
			// This is a folder:
			if (fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
				// Adds the name of the selected folder to currentPath
				currentPath += fileList.getString(fileList.getSelectedIndex());
				System.out.println("OK: currentPath = " + currentPath);				
				refreshList();
				display.setCurrent(fileList);
			}
			// This is a file:
			else if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
				try {
					// If c cannot be built or the file cannot be opened, the empty catch leaves
					// the user on the file list.
					cutter = new c(profile[0], fileList.getString(fileList.getSelectedIndex())); // if mp3, go to next screen
					cutter.open(currentPath + fileList.getString(fileList.getSelectedIndex()));
					cutter.addCommand(cutterBackCommand);
					cutter.addCommand(cutCommand);
					cutter.setCommandListener(this);
					display.setCurrent(cutter);
				} catch (Exception ex) {} // else, do nothing
			}
		}
		if (command == upCommand) {
			// cd .. (not working as J2SE system :(
			int flag = 0;
			int substringLenght = 0;
			// Count the "/" characters in the path:
			for (substringLenght = 1; substringLenght <= currentPath.length(); substringLenght++) {
				// Counts every "/" in currentPath, scanning from the last character back to the
				// first.
				if ((currentPath.substring(currentPath.length() - substringLenght, currentPath.length() - substringLenght + 1)).equals("/")) flag = flag + 1;
			}
			// If flag = 2 we are at a device root, so go back to the devices list (currentPath = ""), else strip the last folder:
			if (flag == 2) {
				// Exactly two slashes, as in a path such as "/a/", means a device root, so going
				// up returns to the device list.
				currentPath = "";
			} else {
				// Starting at 2 skips the trailing slash. The cut keeps everything up to the
				// previous slash, e.g. "/a/mobile/" becomes "/a/".
				for (substringLenght = 2; substringLenght < currentPath.length(); substringLenght++) {
					if ((currentPath.substring(currentPath.length() - substringLenght, currentPath.length() - substringLenght + 1)).equals("/")) {
						currentPath = currentPath.substring(0, currentPath.length() - substringLenght + 1);
						break;
					}
				}
			}
			System.out.println("BACK: currentPath = " + currentPath);
			refreshList();
			display.setCurrent(fileList);
		}
		// Back form command. Common for all forms:
		if (command == backCommand) {
			display.setCurrent(fileList);
		}
		// Leaves the player screen: the file is closed and the reference dropped.
		if (command == cutterBackCommand) {
			display.setCurrent(fileList);
			cutter.close(); // close connection
			cutter = null; // realse mem for gc
			System.gc();
		}
		if (command == cutCommand) {
			if (cutter != null) cutter.pause();
			// VBR and no VBR selection form:
			form = new Form("#unknown_string_03#");
			e mp3Info = new e();
			try {
				mp3Info.read(currentPath + fileList.getString(fileList.getSelectedIndex()));
			} catch (Exception ex) {}
			// Declare and define necessary stuff for KBPS read when screen is open,
			// create a new item with the VBR support value,
			// selected by default
			vbrChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
			vbrChoice.append("VBR support", null);
			vbrChoice.setSelectedIndex(0, true);
			// kbps read & showed in no VBR selection
			try {
				// maxSize 3 means a kbps of 1000 or more makes the constructor throw, and the
				// field then shows 0.
				kbpsField = new TextField("KBPS (not editable)", Integer.toString(mp3Info.kbps), 3, TextField.NUMERIC);
			// error at convertin KBPS to a string, set it by default to 0
			} catch (Exception ex) {
				kbpsField = new TextField("KBPS (not editable)", "0", 3, TextField.NUMERIC);
			}
			// time start read from the cutter screen
			try {
				// Cut can also be chosen from the file list, where cutter may be null. The
				// resulting exception falls back to "0", and the same happens for the end mark.
				startField = new TextField("Start cutting (miliseconds)", "" + cutter.startMark, 10, TextField.NUMERIC);
			// error at convertin start cutting to a string, set it by default to 0 too
			} catch (Exception ex) {
				startField = new TextField("Start cutting (miliseconds)", "0", 10, TextField.NUMERIC);
			}
			// time end read from the cutter screen
			try {
				endField = new TextField("End cutting (miliseconds)", "" + cutter.endMark, 10, TextField.NUMERIC);
			// error at convertin end cutting to a string, set it by default to 0 too
			} catch (Exception ex) {
				endField = new TextField("End cutting (miliseconds)", "0", 10, TextField.NUMERIC);
			}
			// gui items for the vbr (item) and kbps, start and end cutting (textfields):
			form.append(vbrChoice);
			form.append(kbpsField);
			form.append(startField);
			form.append(endField);
			form.addCommand(backCommand);
			form.addCommand(cutOkCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
			// The marks are already copied into the fields, so the player can be closed now.
			// cutter itself is not set to null.
			if (cutter != null) cutter.close(); //close connection
			System.gc();
		}
		if (command == cutOkCommand && !fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
			// convert all values to a real common integer format:
			String uri = currentPath + fileList.getString(fileList.getSelectedIndex());
			// Drops the last 4 characters (the extension) and appends "_cut.mp3", e.g. "song.mp3"
			// gives "song_cut.mp3".
			String filenameCut = fileList.getString(fileList.getSelectedIndex()).substring(0, fileList.getString(fileList.getSelectedIndex()).length() - 4) + "_cut.mp3";
			int kbps = Integer.parseInt(kbpsField.getString());
			// if the item is selected . . .
			if (vbrChoice.isSelected(0) == true) {
				// Vbr support got selected, set start, end and calculate bytes when need:
				int h_start = Integer.parseInt(startField.getString());
				int h_end =	Integer.parseInt(endField.getString());
				progressForm = new f(h_end);
				cutterH = new h();
				// Each cutter gets its own Back command so the handler knows whether cutterH or
				// cutterB must be stopped.
				progressForm.addCommand(progressBackCommand);
				progressForm.setCommandListener(this);
				display.setCurrent(progressForm);
				cutterH.cut(uri, h_start, h_end, partSize);
				cutterH.cutName = filenameCut;
			} else {
				// Vbr support doesnt got selected, set start, end and calculate bytes when need:
				int start = Integer.parseInt(startField.getString())*1000/8000*kbps;
				int end = Integer.parseInt(endField.getString())*1000/8000*kbps;
				// The total length passed on is the byte count between the two marks.
				progressForm = new f(end - start);
				cutterB = new b();
				progressForm.addCommand(progressBackCommand2);
				progressForm.setCommandListener(this);
				display.setCurrent(progressForm);
				// Only this path passes the chosen device profile.
				cutterB.cut(uri, start, end - start, partSize, profile[0]);
				cutterB.cutName = filenameCut;
			}
			System.gc();
		}
		if (command == progressBackCommand) {
			cutterH.stop(); // close connection
			cutterH = null; // realse mem for gc
			display.setCurrent(fileList);
		}
		if (command == progressBackCommand2) {
			cutterB.stop(); // close connection
			cutterB = null; // realse mem for gc
			display.setCurrent(fileList);
		}
		// Common form to files
		if (command == fileOptionsCommand) {
			String[] options = {
					"Delete",
                    "Rename",
                    "Properties",
                    "Move to /a/mobile/audio",
                    "Move to /c/mobile/audio",
                    "Delete ''MyToneDB.db'' and ''TempToneDB.db''"
			};
			optionsList = new List("File options", List.IMPLICIT, options, null);
			optionsList.addCommand(backCommand);
			optionsList.addCommand(okOptionsCommand);
			optionsList.setSelectCommand(okOptionsCommand);
			optionsList.setCommandListener(this);
			display.setCurrent(optionsList);
		}
		// The option index follows the order of the options array built for fileOptionsCommand.
		if (command == okOptionsCommand) {
			a fileAccess = new a(currentPath + fileList.getString(fileList.getSelectedIndex()));
			switch (optionsList.getSelectedIndex()) {
				case 0:
					alert = new Alert("#unknown_string_08#", "Sure to delete " + currentPath + fileList.getString(fileList.getSelectedIndex()) + "?", null, AlertType.WARNING);
					alert.addCommand(deleteConfirmCommand);
					alert.addCommand(cancelCommand);
					alert.setCommandListener(this);
					display.setCurrent(alert, fileList);
				break;
				/* This case check that the name is not a folder before Renaming.
				 * If it is, cancel that code and locate you on fileList,
				 * else, create a new TextBox with the selected filename.
				 */
				case 1:
					// Folders cannot be renamed; choosing it on a folder just returns to the list.
					if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
						renameBox = new TextBox("Name", fileList.getString(fileList.getSelectedIndex()), 255, TextField.ANY);
						renameBox.addCommand(backCommand);
						renameBox.addCommand(okRenameCommand);
						renameBox.setCommandListener(this);
						display.setCurrent(renameBox);
					} else {
						fileList.setCommandListener(this);
						display.setCurrent(fileList);
					}
				break;
				case 2:
					e mp3Info = new e();
					mp3Info.read(currentPath + fileList.getString(fileList.getSelectedIndex()));
					form = new Form("#unknown_string_07#");
					// Channels, size, kilobits rate, mpeg type and style:
					StringItem kbpsString = new StringItem("KBPS:  ", mp3Info.kbps + " kbps");
					StringItem mpegString = new StringItem("MPEG tipe:  ", mp3Info.versionName());
					StringItem mpegStyleString = new StringItem("MPEG style:  ", mp3Info.layerName());
					StringItem channels = new StringItem("Channels:  ", mp3Info.modeName());	
					StringItem fileSize = new StringItem("Size:  ", fileAccess.size()/1024 + " kb");
					form.append(kbpsString);
					form.append(mpegString);
					form.append(mpegStyleString);
					form.append(channels);
					form.append(fileSize);
					form.addCommand(backCommand);
					form.setCommandListener(this);
					display.setCurrent(form);
				break;
				case 3:
					if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
						// A move is a copy followed by a delete. On a failed copy the source stays
						// and an alert is shown.
						if (fileAccess.copy("/a/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), partSize)) {
							fileAccess.delete();
							updateList("", 2);
						} else {
							showAlert("#unknown_string_04#", "#unknown_string_10# /a/mobile/audio/", AlertType.INFO, fileList);
						}
					} else {
						fileList.setCommandListener(this);
						display.setCurrent(fileList);
					}
				break;
				case 4:
					if (!fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
						if (fileAccess.copy("/c/mobile/audio/" + fileList.getString(fileList.getSelectedIndex()), partSize)) {
							fileAccess.delete();
							updateList("", 2);
						} else {
							showAlert("#unknown_string_04#", "#unknown_string_11# /c/mobile/audio/", AlertType.INFO, fileList);
						}
					} else {
						fileList.setCommandListener(this);
						display.setCurrent(fileList);
					}
				break;
				case 5:
					// These fixed paths are deleted whatever folder is open, and the results are
					// not checked.
					new a("/a/mobile/audio/MyToneDB.db").delete();
					new a("/a/mobile/audio/TempToneDB.db").delete();
					fileList.setCommandListener(this);
					display.setCurrent(fileList);
				break;
			}
		}
		if (command == deleteConfirmCommand) {
			a fileAccess = new a(currentPath + fileList.getString(fileList.getSelectedIndex()));
			// The list entry is removed only when the delete succeeded.
			if (fileAccess.delete()) {
				updateList("", 2);
				display.setCurrent(fileList);				
			} else {
				showAlert("#unknown_string_04#", "#unknown_string_12#!", AlertType.INFO, fileList);
			}
		}
		if (command == cancelCommand) {
			display.setCurrent(fileList);
		}
		if (command == okRenameCommand) {
			a fileAccess = new a(currentPath + fileList.getString(fileList.getSelectedIndex()));
			// The new name stays in the current folder. The list entry is replaced in place and
			// always gets the audio icon.
			if (fileAccess.rename(currentPath + renameBox.getString())) {
				updateList(renameBox.getString(), 3);
				display.setCurrent(fileList);
			}
			else showAlert("#unknown_string_04#", "#unknown_string_09#", AlertType.INFO, fileList);
		}
		//ID3 Tag v1 & v2 editor form:
		if (command == editTagCommand && !fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
			// Load ID3 Tag v1:
			d tagInfo = new d();
			form = new Form("#unknown_string_05#");
			tagInfo.readV1(currentPath + fileList.getString(fileList.getSelectedIndex()));
			// readed & catched exceptions for id3v1 gui items:
			try {
				// TextField throws when the text is longer than maxSize (30 for ID3v1, 255 for
				// ID3v2). An over-long tag value therefore opens as an empty field.
				artistField = new TextField("Artist", tagInfo.artist, 30, TextField.ANY);
			} catch (Exception ex) {
				artistField = new TextField("Artist", "", 30, TextField.ANY);
			}
			try {
				songField = new TextField("Song", tagInfo.song, 30, TextField.ANY);
			} catch (Exception ex) {
				songField = new TextField("Song", "", 30, TextField.ANY);
			}
			try {
				albumField = new TextField("Album", tagInfo.album, 30, TextField.ANY);
			} catch (Exception ex) {
				albumField = new TextField("Album", "", 30, TextField.ANY);
			}
			// Load ID3 Tag v2:
			tagInfo.readV2(currentPath + fileList.getString(fileList.getSelectedIndex()));
			// readed & catched exceptions for id3v2 gui items:
			try {
				artistField2 = new TextField("Artist", tagInfo.artist2, 255, TextField.ANY);
			} catch (Exception ex) {
				artistField2 = new TextField("#unknown_string_02# 2", "", 255, TextField.ANY);
			}
			try {
				songField2 = new TextField("Song", tagInfo.song2, 255, TextField.ANY);
			} catch (Exception ex) {
				songField2 = new TextField("Song", "", 255, TextField.ANY);
			}
			try {
				albumField2 = new TextField("Album", tagInfo.album2, 255, TextField.ANY);
			} catch (Exception ex) {
				albumField2 = new TextField("Album", "", 255, TextField.ANY);
			}
			// string items, to classify design
			StringItem id3v1 = new StringItem("ID3v1", null);
			StringItem id3v2 = new StringItem("ID3v2", null);
			// gui items for the ID3v1, ID3v2, artist, album,. . .
			form.append(id3v1);
			form.append(artistField);
			form.append(songField);
			form.append(albumField);
			form.append(id3v2);
			form.append(artistField2);
			form.append(songField2);
			form.append(albumField2);
			form.addCommand(backCommand);
			form.addCommand(assignTagCommand);
			form.addCommand(deleteId3v1Command);
			form.addCommand(deleteId3v2Command);
			form.addCommand(id3v1ToV2Command);
			form.addCommand(id3v2ToV1Command);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
		if (command == tagBackCommand) {
			tagEditor.stop(); // close connection
			tagEditor = null; // realse mem for gc
			display.setCurrent(fileList);
		}
		// Writes both sections of the edit form as they stand, including changes from the delete
		// and copy commands below.
		if (command == assignTagCommand) {
			tagEditor = new d();
			tagEditor.artist = artistField.getString();
			tagEditor.song = songField.getString();
			tagEditor.album = albumField.getString();

			tagEditor.artist2 = artistField2.getString();
			tagEditor.song2 = songField2.getString();
			tagEditor.album2 = albumField2.getString();

			a fileAccess = new a(currentPath + fileList.getString(fileList.getSelectedIndex()));
			// The file size is cast to int for the progress screen.
			progressForm = new f((int) fileAccess.size());
			progressForm.addCommand(tagBackCommand);
			progressForm.setCommandListener(this);
			display.setCurrent(progressForm);
			tagEditor.save(currentPath + fileList.getString(fileList.getSelectedIndex()), partSize);
			System.gc();
		}
		// These four commands only change the form fields; nothing is written until Assign.
		if (command == deleteId3v1Command) {
			artistField.setString("");
			songField.setString("");
			albumField.setString("");
		}
		if (command == deleteId3v2Command) {
			artistField2.setString("");
			songField2.setString("");
			albumField2.setString("");
		}
		if (command == id3v1ToV2Command) {
			artistField2.setString(artistField.getString());
			songField2.setString(songField.getString());
			albumField2.setString(albumField.getString());
		}
		if (command == id3v2ToV1Command) {
			artistField.setString(artistField2.getString());
			songField.setString(songField2.getString());
			albumField.setString(albumField2.getString());
		}
		if (command == settingsCommand) {
			form = new Form("Settings");
			// maxSize 9 keeps the value inside int range and inside the 9-byte record read at
			// startup.
			partSizeField = new TextField("Cut in parts of (bytes)", "" + partSize, 9, TextField.NUMERIC);
			String[] profiles =	{
				"Motorola",
				"Samsung",
				"SonyEricsson & other",
				"Siemens"
				
			};
			profileGroup = new ChoiceGroup("Profile", ChoiceGroup.EXCLUSIVE, profiles, null);
			profileGroup.setSelectedIndex(profile[0], true);
			form.append(profileGroup);
			form.append(partSizeField);
			form.addCommand(backCommand);
			form.addCommand(settingsAssignCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
		if (command == settingsAssignCommand) {
			try {
				// Parsing happens first, so invalid input leaves both partSize and the stored
				// record unchanged.
				partSize = Integer.parseInt(partSizeField.getString());
			} catch (NumberFormatException ex) { // no number in the field: nothing saved
				showAlert("#unknown_string_04#", "Cut in parts of (bytes)?", AlertType.ERROR, form);
				return;
			}
			String temp = partSizeField.getString();
			// Pads to exactly 9 characters to match the fixed buffer read in startMainApp, e.g.
			// "100000" becomes "000100000".
			while (temp.length() < 9) {
				temp = "0" + temp;
			}
			byte[] temp2 = temp.getBytes();
			profile[0] = (byte) profileGroup.getSelectedIndex();
			System.out.println("model " + profile[0]);
			try {
				// Recreating the store gives the two new records the IDs 1 and 2 that startMainApp
				// reads. The delete throws harmlessly when no store exists yet.
				RecordStore.deleteRecordStore("mp3tools");
			} catch (Exception e) {
				System.out.println("" + e);
			}
			try {
				recordStore = RecordStore.openRecordStore("mp3tools", true);
			} catch (Exception e) {
				System.out.println("" + e);
			}
			try {
				recordStore.addRecord(temp2, 0, temp2.length);
				recordStore.addRecord(profile, 0, profile.length);
				recordStore.closeRecordStore();
				// "Settings saved!" appears only when both records were written and the store
				// closed.
				showAlert("#unknown_string_01#", "Settings saved!", AlertType.INFO, fileList);
			} catch (Exception e) {
				System.out.println("" + e);
			}
		}
		// advanced info form, like tech details...
		if (command == aboutCommand) {
			System.gc(); // clean some memory
			form = new Form("About...");
			// advanced info: name, authors and heap
			StringItem name = new StringItem("MP3 Tools v2.0 ", "Cut + joing + edit your MP3s!");
			StringItem developer = new StringItem("Author: Sample Developer", "Translated: Sample Translator");
			StringItem max = new StringItem("Total Heap:", Runtime.getRuntime().totalMemory()/1024 + " kb");
			StringItem free = new StringItem("Available Heap:", Runtime.getRuntime().freeMemory()/1024 + " kb");
			form.append(name);
			form.append(developer);
			form.append(max);
			form.append(free);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			display.setCurrent(form);
		}
		// Join file list to later join files:
		if(command == joinListCommand) {
			joinList.setCommandListener(this);
			display.setCurrent(joinList);
		}
		if(command == addToJoinCommand && !fileList.getString(fileList.getSelectedIndex()).endsWith("/")) {
			// The full path is stored, so the join list can mix files from different folders.
			joinList.append(currentPath + fileList.getString(fileList.getSelectedIndex()), null);
		}
		if(command == removeFromJoinCommand) {
			joinList.delete(joinList.getSelectedIndex());
		}
		if(command == cleanJoinCommand) {
			joinList.deleteAll();
		}
		if(command == joinBackCommand) {
			joiner.stop(); // close connection
			display.setCurrent(fileList);
		}
		if(command == joinCommand) {
			// The files are passed in join-list order. The result is written as glue.mp3 in the
			// folder currently open.
			String[] listacancion  = new String[joinList.size()];
			// reload index of file list with its correspond file
			for (int i = 0; i < joinList.size(); i++) listacancion[i] = joinList.getString(i);
			joiner = new g();
			progressForm = new f(1);
			progressForm.addCommand(joinBackCommand);
			progressForm.setCommandListener(this);
			display.setCurrent(progressForm);
			joiner.join(currentPath + "glue.mp3", listacancion, partSize);
		}
	}
}
