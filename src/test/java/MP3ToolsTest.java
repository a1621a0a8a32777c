/*
 * Starts MP3 Tools once in MicroEmulator headless, with a file system under ROOT holding the roots
 * /a/ and /c/, and drives it by passing the MIDlet's own Command fields, read by reflection, to
 * commandAction. After each action current() waits for queued display events, so the returned
 * screen is the one the action led to. All tests share the one MIDlet and its files, so settings
 * and files left by one test remain for later ones. Worker results are awaited on the progress
 * form and compared byte by byte with slices of the test resources.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.*;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// Drives MP3 Tools, started once in MicroEmulator headless, through its own commands, as the phone's keys would.
public class MP3ToolsTest {
	static final File ROOT = new File(System.getProperty("user.home"), ".microemulator/filesystem");
	static MP3Tools midlet;
	static Displayable first;

	@BeforeClass
	public static void start() throws Exception {
		// Reverse order deletes children before their folders, since a folder can only be deleted
		// once empty.
		if (ROOT.exists()) Files.walk(ROOT.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		new File(ROOT, "a/mobile/audio").mkdirs();
		// No /c/mobile/audio exists, which the move test relies on.
		new File(ROOT, "c").mkdirs();
		org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "MP3Tools"});
		// Polls up to 100 times 50 ms, about 5 s, for the MIDlet to start.
		for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof MP3Tools); i++) Thread.sleep(50);
		midlet = (MP3Tools) MIDletBridge.getCurrentMIDlet();
		first = current();
	}

	// what the phone shows, once the queued events are done:
	static Displayable current() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events already queued, so once the latch opens the display
		// shows their result; after 5 s the screen is read anyway.
		MP3Tools.display.callSerially(done::countDown);
		done.await(5, java.util.concurrent.TimeUnit.SECONDS);
		return MP3Tools.display.getCurrent();
	}

	static Object field(String name) throws Exception {
		Field f = MP3Tools.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(midlet);
	}

	static void set(String name, Object value) throws Exception {
		Field f = MP3Tools.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(midlet, value);
	}

	static Displayable act(String command) throws Exception {
		// The current screen is passed as the source, as when the command is chosen on the phone.
		midlet.commandAction((Command) field(command), current());
		return current();
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(ROOT, path).toPath());
	}

	// copies a test MP3 to path and shows its folder with it selected:
	static List select(String resource, String path) throws Exception {
		File file = new File(ROOT, path);
		// A null resource leaves whatever is at path, such as a folder, as it is.
		if (resource != null) Files.write(file.toPath(), bytes("../../../test-classes/" + resource));
		// e.g. a/song.mp3 gives /a/; refreshList then fills names and the list.
		midlet.currentPath = "/" + path.substring(0, path.lastIndexOf('/') + 1);
		midlet.refreshList();
		MP3Tools.display.setCurrent(MP3Tools.fileList);
		// Folders are named with a trailing slash, so a/mobile is looked up as mobile/.
		MP3Tools.fileList.setSelectedIndex(Arrays.asList(midlet.names).indexOf(file.getName() + (file.isDirectory() ? "/" : "")), true);
		return (List) current();
	}

	static String[] items(Form form) {
		String[] texts = new String[form.size()];
		for (int i = 0; i < texts.length; i++) {
			Item item = form.get(i);
			// Other items give an empty string, so expected lists keep their positions.
			texts[i] = item instanceof TextField ? ((TextField) item).getString() : item instanceof StringItem ? ((StringItem) item).getText() : "";
		}
		return texts;
	}

	// the last line of the progress form, once the worker is done:
	static String done() throws Exception {
		// The gauge is item 0; the worker appends Done!, Stopped or Failed as item 1, awaited up
		// to 200 times 50 ms.
		for (int i = 0; i < 200 && MP3Tools.progressForm.size() < 2; i++) Thread.sleep(50);
		return items(MP3Tools.progressForm)[1];
	}

	@Test
	public void startShowsRootsAndPauseResumes() throws Exception {
		List list = (List) first;
		assertEquals("MP3 Tools", list.getTitle());
		assertEquals(2, list.size());
		assertTrue(Arrays.asList(list.getString(0), list.getString(1)).containsAll(Arrays.asList("/a/", "/c/")));
		midlet.currentPath = "";
		midlet.refreshList();
		// An empty currentPath lists the roots, each with the disk icon.
		assertSame(field("diskImage"), midlet.icons[0]);
		MP3Tools.display.setCurrent(list = MP3Tools.fileList);
		Displayable about = act("aboutCommand");
		assertEquals("About...", about.getTitle());
		assertEquals("Total Heap:", ((Form) about).get(2).getLabel());
		// After pauseApp and startApp the screen shown before the pause comes back, though the
		// list was set in between.
		midlet.pauseApp();
		MP3Tools.display.setCurrent(list);
		current();
		midlet.startApp();
		assertSame(about, current());
		assertSame(list, act("backCommand"));
	}

	@Test
	public void settingsAreSavedAndReadBackAtStart() throws Exception {
		Form form = (Form) act("settingsCommand");
		assertEquals("Samsung", ((ChoiceGroup) form.get(0)).getString(1));
		((ChoiceGroup) form.get(0)).setSelectedIndex(2, true);
		((TextField) form.get(1)).setString("4096");
		assertEquals("Settings saved!", ((Alert) act("settingsAssignCommand")).getString());
		RecordStore store = RecordStore.openRecordStore("mp3tools", false);
		assertEquals("000004096", new String(store.getRecord(1)));
		store.closeRecordStore();
		// The in-memory values are overwritten, so the asserts pass only if startMainApp reads the
		// record back; later tests keep part size 4096 and profile 2.
		midlet.partSize = 100000;
		midlet.profile[0] = 0;
		set("previousDisplayable", null);
		midlet.startMainApp();
		assertEquals(4096, midlet.partSize);
		assertEquals(2, midlet.profile[0]);
	}

	@Test
	public void browseUpAndDown() throws Exception {
		new File(ROOT, "a/old.mp3x").createNewFile();
		List list = select("song.mp3", "a/song.mp3");
		java.util.List<String> names = Arrays.asList(midlet.names);
		assertSame(MP3Tools.audioImage, midlet.icons[names.indexOf("song.mp3")]);
		// A name ending in .mp3x, like the workers' temporary files, gets its own icon.
		assertSame(field("audioTmpImage"), midlet.icons[names.indexOf("old.mp3x")]);
		assertSame(field("folderImage"), midlet.icons[names.indexOf("mobile/")]);
		list.setSelectedIndex(names.indexOf("mobile/"), true);
		assertEquals("/a/mobile/", act("openCommand").getTitle());
		assertTrue(Arrays.asList(midlet.names).contains("audio/"));
		assertEquals("/a/", act("upCommand").getTitle());
		// Up from /a/ goes back to the roots, titled MP3 Tools.
		assertEquals("MP3 Tools", act("upCommand").getTitle());
	}

	@Test
	public void deleteAsksThenDeletes() throws Exception {
		select("song.mp3", "a/del.mp3");
		act("fileOptionsCommand");
		((List) current()).setSelectedIndex(0, true);
		// Delete asks first, and cancel must leave the file in place.
		assertEquals("Sure to delete /a/del.mp3?", ((Alert) act("okOptionsCommand")).getString());
		act("cancelCommand");
		assertTrue(new File(ROOT, "a/del.mp3").exists());
		act("deleteConfirmCommand");
		assertFalse(new File(ROOT, "a/del.mp3").exists());
		assertFalse(Arrays.asList(items(MP3Tools.fileList)).contains("del.mp3"));
	}

	static String[] items(List list) {
		String[] texts = new String[list.size()];
		for (int i = 0; i < texts.length; i++) texts[i] = list.getString(i);
		return texts;
	}

	static Displayable option(int index) throws Exception {
		// Option indices used here: 0 delete, 1 rename, 2 properties, 3 and 4 move to the audio
		// folder of /a/ and /c/, 5 delete tone databases.
		act("fileOptionsCommand");
		((List) current()).setSelectedIndex(index, true);
		return act("okOptionsCommand");
	}

	@Test
	public void renameFileNotFolder() throws Exception {
		select("song.mp3", "a/old.mp3");
		TextBox box = (TextBox) option(1);
		box.setString("new.mp3");
		act("okRenameCommand");
		assertTrue(new File(ROOT, "a/new.mp3").exists());
		assertTrue(Arrays.asList(items(MP3Tools.fileList)).contains("new.mp3"));
		select(null, "a/mobile");
		// A folder cannot be renamed, so the file list stays on show.
		assertSame(MP3Tools.fileList, option(1));
	}

	@Test
	public void propertiesOfMpeg1AndMpeg2() throws Exception {
		select("song.mp3", "a/song.mp3");
		// Sizes are those of the 10368-byte and 4176-byte test files.
		assertEquals(Arrays.asList("32 kbps", "MPEG 1", "Layer III", "Joint stereo", "10 kb"), Arrays.asList(items((Form) option(2))));
		select("mono.mp3", "a/mono.mp3");
		assertEquals(Arrays.asList("16 kbps", "MPEG 2", "Layer III", "Mono", "4 kb"), Arrays.asList(items((Form) option(2))));
	}

	@Test
	public void moveToAudioFolders() throws Exception {
		select("song.mp3", "a/move.mp3");
		option(4); // /c/mobile/audio is missing
		assertTrue(current() instanceof Alert);
		assertTrue(new File(ROOT, "a/move.mp3").exists());
		select(null, "a/move.mp3");
		option(3);
		assertFalse(new File(ROOT, "a/move.mp3").exists());
		assertArrayEquals(bytes("../../../test-classes/song.mp3"), bytes("a/mobile/audio/move.mp3"));
		assertFalse(Arrays.asList(items(MP3Tools.fileList)).contains("move.mp3"));
	}

	@Test
	public void deleteToneDatabases() throws Exception {
		new File(ROOT, "a/mobile/audio/MyToneDB.db").createNewFile();
		new File(ROOT, "a/mobile/audio/TempToneDB.db").createNewFile();
		select("song.mp3", "a/song.mp3");
		option(5);
		assertFalse(new File(ROOT, "a/mobile/audio/MyToneDB.db").exists());
		assertFalse(new File(ROOT, "a/mobile/audio/TempToneDB.db").exists());
	}

	static byte[] slice(String resource, int from, int to) throws Exception {
		return Arrays.copyOfRange(bytes("../../../test-classes/" + resource), from, to);
	}

	@Test
	public void cutByTimeFromTheCutterScreen() throws Exception {
		Files.write(new File(ROOT, "a/notes.txt").toPath(), "no MP3".getBytes());
		// A file with no MP3 frame makes the cutter's open throw, so the list stays on show.
		assertSame(select(null, "a/notes.txt"), act("openCommand"));
		select("song.mp3", "a/cut.mp3");
		c cutter = (c) act("openCommand");
		// Paused, each RIGHT moves 1000 ms: 0 to 2000 for the end mark, then LEFT back to 1000 for
		// the start.
		cutter.keyPressed(cutter.getKeyCode(Canvas.RIGHT));
		cutter.keyPressed(cutter.getKeyCode(Canvas.RIGHT));
		cutter.keyPressed(Canvas.KEY_NUM3);
		cutter.keyPressed(cutter.getKeyCode(Canvas.LEFT));
		cutter.keyPressed(Canvas.KEY_NUM1);
		Form form = (Form) act("cutCommand");
		assertTrue(((ChoiceGroup) form.get(0)).isSelected(0));
		// The form takes the bit rate and both marks; the choice group reads as an empty string.
		assertEquals(Arrays.asList("", "32", "1000", "2000"), Arrays.asList(items(form)));
		act("cutOkCommand");
		assertEquals("Done!", done());
		// MPEG 1 layer III, 32 kbps, 32 kHz: 144-byte frames of 36 ms after a 2032-byte ID3v2 tag; frames 28 to 55 start in [1000, 2000)
		assertArrayEquals(slice("song.mp3", 2032 + 28 * 144, 2032 + 56 * 144), bytes("a/cut_cut.mp3"));
		// The cut is named with _cut added and listed right after the selected file.
		assertEquals("cut_cut.mp3", MP3Tools.fileList.getString(MP3Tools.fileList.getSelectedIndex() + 1));
		Gauge gauge = (Gauge) MP3Tools.progressForm.get(0);
		// The worker sets Integer.MAX_VALUE at the end, which setValue clamps to the gauge's
		// maximum.
		assertEquals(gauge.getMaxValue(), gauge.getValue());
		assertSame(MP3Tools.fileList, act("progressBackCommand"));
	}

	/**
	 * vbr selects choice 0, the frame-by-frame cut by time; without it the cut is by bytes.
	 */
	static Form cutFromList(String resource, String path, boolean vbr) throws Exception {
		select(resource, path);
		set("cutter", null); // no cutter screen open
		Form form = (Form) act("cutCommand");
		// With no cutter screen open there are no marks, so both times start at 0.
		assertEquals("0", ((TextField) form.get(2)).getString());
		assertEquals("0", ((TextField) form.get(3)).getString());
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, vbr);
		((TextField) form.get(2)).setString("1000");
		((TextField) form.get(3)).setString("2000");
		return form;
	}

	@Test
	public void cutByTimeFromTheListMpeg2() throws Exception {
		assertEquals("16", items(cutFromList("mono.mp3", "a/mono.mp3", true))[1]);
		act("cutOkCommand");
		assertEquals("Done!", done());
		// MPEG 2 layer III, 16 kbps, 16 kHz: 72-byte frames of 36 ms, no tag
		assertArrayEquals(slice("mono.mp3", 28 * 72, 56 * 72), bytes("a/mono_cut.mp3"));
	}

	@Test
	public void cutByBytes() throws Exception {
		cutFromList("song.mp3", "a/bytes.mp3", false);
		act("cutOkCommand");
		assertEquals("Done!", done());
		// By bytes the offset is ms * kbps / 8 from the file's start, tag included: 1000 ms at 32
		// kbps is byte 4000 and 2000 ms is byte 8000.
		assertArrayEquals(slice("song.mp3", 1000 * 1000 / 8000 * 32, 2000 * 1000 / 8000 * 32), bytes("a/bytes_cut.mp3"));
	}

	@Test
	public void backStopsTheCut() throws Exception {
		cutFromList("song.mp3", "a/stop.mp3", true);
		act("cutOkCommand");
		// Going back during the cut stops the worker and clears its field.
		assertSame(MP3Tools.fileList, act("progressBackCommand"));
		assertNull(field("cutterH"));
	}

	static java.util.List<String> tagForm() throws Exception {
		return Arrays.asList(items((Form) act("editTagCommand")));
	}

	static void assign() throws Exception {
		act("assignTagCommand");
		assertEquals("Done!", done());
		assertSame(MP3Tools.fileList, act("tagBackCommand"));
	}

	@Test
	public void editTagAndAssign() throws Exception {
		select(null, "a/mobile");
		assertSame(MP3Tools.fileList, act("editTagCommand"));
		select("mono.mp3", "a/untagged.mp3");
		// Items 1 to 3 are the ID3v1 artist, song and album, 5 to 7 the ID3v2 ones; 0 and 4 are
		// not text.
		assertEquals(Arrays.asList(null, "", "", "", null, "", "", ""), tagForm());
		select("song.mp3", "a/tag.mp3");
		assertEquals(Arrays.asList(null, "Some Artist", "Some Song", "Some Album", null, "Some Artist", "Some Song", "Some Album"), tagForm());
		Form form = (Form) current();
		((TextField) form.get(1)).setString("Artist 1");
		((TextField) form.get(7)).setString("Album \u00e9 2");
		// The é is one ISO-8859-1 byte, so it must read back unchanged.
		assign();
		assertEquals(Arrays.asList(null, "Artist 1", "Some Song", "Some Album", null, "Some Artist", "Some Song", "Album \u00e9 2"), tagForm());
		byte[] file = bytes("a/tag.mp3");
		// The new ID3v2 frames take 20 + 22 + 20 = 62 bytes, under 128, so the synchsafe size fits
		// in byte 9 alone.
		int tag = file[9] + 10;
		// The audio between the tags is kept as is: the resource's bytes 2032 up to its 128-byte
		// ID3v1 tag.
		assertArrayEquals(slice("song.mp3", 2032, 10368 - 128), Arrays.copyOfRange(file, tag, file.length - 128));
		// delete one tag, then the other:
		act("deleteId3v1Command");
		assign();
		assertEquals(Arrays.asList(null, "", "", "", null, "Some Artist", "Some Song", "Album \u00e9 2"), tagForm());
		act("deleteId3v2Command");
		assign();
		// With both tags deleted only that audio is left.
		assertArrayEquals(slice("song.mp3", 2032, 10368 - 128), bytes("a/tag.mp3"));
	}

	@Test
	public void copyTagsAcross() throws Exception {
		select("song.mp3", "a/copy.mp3");
		Form form = (Form) act("editTagCommand");
		((TextField) form.get(1)).setString("One");
		// Copying takes the form's fields as they stand, edits included.
		act("id3v1ToV2Command");
		assertEquals(Arrays.asList(null, "One", "Some Song", "Some Album", null, "One", "Some Song", "Some Album"), Arrays.asList(items(form)));
		((TextField) form.get(6)).setString("Two");
		act("id3v2ToV1Command");
		assertEquals("Two", items(form)[2]);
	}

	@Test
	public void joinListAndJoin() throws Exception {
		select("song.mp3", "a/j1.mp3");
		act("addToJoinCommand");
		select("mono.mp3", "a/mobile/j2.mp3");
		act("addToJoinCommand");
		act("addToJoinCommand");
		select(null, "a/mobile");
		// Duplicates stay in the join list, and a folder adds nothing.
		act("addToJoinCommand");
		List join = (List) act("joinListCommand");
		assertEquals(Arrays.asList("/a/j1.mp3", "/a/mobile/j2.mp3", "/a/mobile/j2.mp3"), Arrays.asList(items(join)));
		join.setSelectedIndex(2, true);
		act("removeFromJoinCommand");
		act("joinCommand");
		assertEquals("Done!", done());
		// glue.mp3 is j1's 10368 bytes followed by j2's 4176, in list order.
		assertArrayEquals(bytes("a/j1.mp3"), Arrays.copyOf(bytes("a/glue.mp3"), 10368));
		assertArrayEquals(bytes("a/mobile/j2.mp3"), Arrays.copyOfRange(bytes("a/glue.mp3"), 10368, 10368 + 4176));
		assertTrue(Arrays.asList(items(MP3Tools.fileList)).contains("glue.mp3"));
		assertSame(MP3Tools.fileList, act("joinBackCommand"));
		act("joinListCommand");
		act("cleanJoinCommand");
		// Clean empties the same List instance that was shown before.
		assertEquals(0, join.size());
		assertSame(MP3Tools.fileList, act("backCommand"));
	}

	@AfterClass
	public static void exitEndsTheMidlet() throws Exception {
		midlet.commandAction((Command) field("exitCommand"), MP3Tools.fileList);
		// Gives the MIDlet time to be destroyed before checking it is no longer current.
		Thread.sleep(500);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
