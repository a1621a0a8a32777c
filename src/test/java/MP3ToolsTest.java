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

	@BeforeClass
	public static void start() throws Exception {
		new File(ROOT, "a/mobile/audio").mkdirs();
		new File(ROOT, "c").mkdirs();
		org.microemu.app.Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "MP3Tools"});
		for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof MP3Tools); i++) Thread.sleep(50);
		midlet = (MP3Tools) MIDletBridge.getCurrentMIDlet();
	}

	// what the phone shows, once the queued events are done:
	static Displayable current() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		MP3Tools.display.callSerially(done::countDown);
		done.await(5, java.util.concurrent.TimeUnit.SECONDS);
		return MP3Tools.display.getCurrent();
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static Displayable act(String command) throws Exception {
		midlet.commandAction((Command) field(midlet, command), current());
		return current();
	}

	static byte[] bytes(String path) throws Exception {
		return Files.readAllBytes(new File(ROOT, path).toPath());
	}

	// copies a test MP3 to path and shows its folder with it selected:
	static List select(String resource, String path) throws Exception {
		File file = new File(ROOT, path);
		if (resource != null) Files.write(file.toPath(), bytes("../../../test-classes/" + resource));
		midlet.currentPath = "/" + path.substring(0, path.lastIndexOf('/') + 1);
		midlet.refreshList();
		MP3Tools.display.setCurrent(MP3Tools.fileList);
		MP3Tools.fileList.setSelectedIndex(Arrays.asList(midlet.names).indexOf(file.getName() + (file.isDirectory() ? "/" : "")), true);
		return (List) current();
	}

	static String[] items(Form form) {
		String[] texts = new String[form.size()];
		for (int i = 0; i < texts.length; i++) {
			Item item = form.get(i);
			texts[i] = item instanceof TextField ? ((TextField) item).getString() : item instanceof StringItem ? ((StringItem) item).getText() : "";
		}
		return texts;
	}

	// the last line of the progress form, once the worker is done:
	static String done() throws Exception {
		for (int i = 0; i < 200 && MP3Tools.progressForm.size() < 2; i++) Thread.sleep(50);
		return items(MP3Tools.progressForm)[1];
	}

	@Test
	public void startShowsRootsAndPauseResumes() throws Exception {
		midlet.currentPath = "";
		midlet.refreshList();
		List list = MP3Tools.fileList;
		assertEquals("MP3 Tools", list.getTitle());
		assertTrue(Arrays.asList(midlet.names).containsAll(Arrays.asList("/a/", "/c/")));
		assertSame(field(midlet, "diskImage"), midlet.icons[0]);
		Displayable about = act("aboutCommand");
		assertEquals("About...", about.getTitle());
		assertEquals("Total Heap:", ((Form) about).get(2).getLabel());
		midlet.pauseApp();
		MP3Tools.display.setCurrent(list);
		current();
		startApp();
		assertSame(about, current());
		assertSame(list, act("backCommand"));
	}

	static void startApp() throws Exception {
		java.lang.reflect.Method m = MP3Tools.class.getDeclaredMethod("startApp");
		m.setAccessible(true);
		m.invoke(midlet);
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
		midlet.partSize = 100000;
		midlet.profile[0] = 0;
		Field previous = MP3Tools.class.getDeclaredField("previousDisplayable");
		previous.setAccessible(true);
		previous.set(midlet, null);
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
		assertSame(field(midlet, "audioTmpImage"), midlet.icons[names.indexOf("old.mp3x")]);
		assertSame(field(midlet, "folderImage"), midlet.icons[names.indexOf("mobile/")]);
		list.setSelectedIndex(names.indexOf("mobile/"), true);
		assertEquals("/a/mobile/", act("openCommand").getTitle());
		assertTrue(Arrays.asList(midlet.names).contains("audio/"));
		assertEquals("/a/", act("upCommand").getTitle());
		assertEquals("MP3 Tools", act("upCommand").getTitle());
	}

	@Test
	public void deleteAsksThenDeletes() throws Exception {
		select("song.mp3", "a/del.mp3");
		act("fileOptionsCommand");
		((List) current()).setSelectedIndex(0, true);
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
		assertSame(MP3Tools.fileList, option(1));
	}

	@Test
	public void propertiesOfMpeg1AndMpeg2() throws Exception {
		select("song.mp3", "a/song.mp3");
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

	@AfterClass
	public static void exitEndsTheMidlet() throws Exception {
		midlet.commandAction((Command) field(midlet, "exitCommand"), MP3Tools.fileList);
		Thread.sleep(500);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
