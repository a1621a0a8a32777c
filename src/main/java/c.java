/*
 * Plays one MP3 on a Canvas and keeps the play position in milliseconds from the system clock
 * rather than from the Player, so the clock and the marks still work when no Player could be made.
 * open must come first, since it sets the length and the Player. Key presses seek, play, pause or
 * set startMark and endMark from now(); while playing, a thread running run repaints until a
 * pause.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Cutter screen: listen to the MP3 and mark the start (key 1) and the end (key 3) of the cut:
public class c extends Canvas implements Runnable {
	public int startMark, endMark; // ms
	private byte profile;
	private String name;
	private int length, position; // ms
	private long since; // clock time when playing started
	private volatile boolean playing;
	private Player player;
	private InputStream in;

	public c(byte profile, String name) {
		this.profile = profile;
		this.name = name;
	}

	// opens the MP3; throws when it is no MP3:
	public void open(String uri) throws Exception {
		e mp3Info = new e();
		mp3Info.read(uri);
		if (mp3Info.kbps == 0) throw new Exception("no MP3 frame in " + uri);
		// Length in ms from a constant bit rate, since kbps is bits per millisecond: a 10368-byte
		// file at 32 kbps gives 10368 * 8 / 32 = 2592 ms, tag bytes included.
		length = (int) (new a(uri).size() * 8 / mp3Info.kbps);
		endMark = length;
		try {
			// Samsung and Siemens play the file's stream, the others its locator:
			if (profile == 1 || profile == 3) {
				in = new a(uri).input(0);
				player = Manager.createPlayer(in, "audio/mpeg");
			} else {
				player = Manager.createPlayer("file://" + uri);
			}
			player.realize();
		} catch (Exception ex) {
			System.out.println("no player: " + ex);
			// A null player is checked before each later Player call, so the screen still works as
			// a clock alone.
			player = null;
		}
	}

	private int now() {
		// While playing, the time since the last seek is added to the stored position, capped at
		// length.
		return playing ? (int) Math.min(length, position + System.currentTimeMillis() - since) : position;
	}

	// moves to ms (and the Player with it):
	private void seek(int ms) {
		position = Math.max(0, Math.min(length, ms));
		since = System.currentTimeMillis();
		try {
			if (player != null) player.setMediaTime(position * 1000L);
		} catch (Exception ex) {}
	}

	public void pause() {
		// now() must be read before playing is cleared, or the time played since the last seek
		// would be lost.
		position = now();
		playing = false;
		try {
			if (player != null) player.stop();
		} catch (Exception ex) {}
		repaint();
	}

	// close the Player and the file:
	public void close() {
		pause();
		try {
			if (player != null) player.close();
			if (in != null) in.close();
		} catch (Exception ex) {}
		player = null;
		in = null;
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// Keys 1 and 3 match by key code, the rest by game action; while paused, two RIGHT presses
		// from 0 then key 3 set endMark to 2000.
		if (keyCode == KEY_NUM1) startMark = now();
		else if (keyCode == KEY_NUM3) endMark = now();
		else if (action == LEFT) seek(now() - 1000);
		else if (action == RIGHT) seek(now() + 1000);
		else if (action == FIRE && playing) pause();
		else if (action == FIRE) {
			// seek(now()) resets since, so the clock counts from this moment, and puts the Player
			// at the shown position.
			seek(now());
			playing = true;
			try {
				if (player != null) player.start();
			} catch (Exception ex) {}
			new Thread(this).start();
		}
		repaint();
	}

	// repaints the clock while playing:
	public void run() {
		while (playing) {
			// Pausing at the end clears playing, which ends this loop.
			if (now() >= length) pause();
			repaint();
			try {
				Thread.sleep(200);
			} catch (InterruptedException ex) {}
		}
	}

	private static String time(int ms) {
		int s = ms / 1000;
		// m:ss.d, e.g. 61234 ms gives 1:01.2.
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60 + "." + ms % 1000 / 100;
	}

	protected void paint(Graphics g) {
		int h = Font.getDefaultFont().getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0);
		g.drawString(name, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(time(now()) + " / " + time(length), 2, 2 + h, Graphics.TOP | Graphics.LEFT);
		g.drawString("Start (1): " + time(startMark), 2, 2 + 2 * h, Graphics.TOP | Graphics.LEFT);
		g.drawString("End (3): " + time(endMark), 2, 2 + 3 * h, Graphics.TOP | Graphics.LEFT);
		g.drawString((playing ? "FIRE: pause" : "FIRE: play") + ", < >: 1 s", 2, 2 + 4 * h, Graphics.TOP | Graphics.LEFT);
	}
}
