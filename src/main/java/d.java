import java.io.ByteArrayOutputStream;
import java.io.IOException;

// ID3v1 and ID3v2 tags: reads them, and writes the file anew with them in a thread of its own:
public class d extends b {
	public String artist, album, song; // ID3v1
	public String artist2, album2, song2; // ID3v2: TPE1, TALB, TIT2

	// reads the ID3v1 tag (the last 128 bytes):
	public void readV1(String uri) {
		byte[] tag = v1(uri);
		if (tag == null) return;
		// ID3v1 fields are 30 bytes each: title at 3, artist at 33, album at 63.
		song = text(tag, 3, 30);
		artist = text(tag, 33, 30);
		album = text(tag, 63, 30);
	}

	private static byte[] v1(String uri) {
		try {
			byte[] tag = new a(uri).read(new a(uri).size() - 128, 128);
			if (tag != null && text(tag, 0, 3).equals("TAG")) return tag;
		} catch (Exception ex) {}
		return null;
	}

	// reads the ID3v2 tag (versions 2.3 and 2.4) at the file's start:
	public void readV2(String uri) {
		try {
			byte[] tag = new a(uri).read(0, new e().tagSize(uri));
			// Frames follow the 10-byte header. A zero byte marks the padding, and fewer than 11
			// bytes left ends the loop.
			for (int pos = 10; pos + 10 < tag.length && tag[pos] != 0;) {
				int size = 0;
				// Version 4 sizes are synchsafe, 7 bits per byte, while version 3 uses all 8: 00
				// 00 02 01 gives 257 or 513.
				for (int i = 4; i < 8; i++) size = tag[3] == 4 ? size << 7 | tag[pos + i] & 0x7f : size << 8 | tag[pos + i] & 0xff;
				String id = text(tag, pos, 4);
				// The value skips the 1-byte text encoding, which is ignored.
				String value = text(tag, pos + 11, size - 1);
				if (id.equals("TPE1")) artist2 = value;
				if (id.equals("TALB")) album2 = value;
				if (id.equals("TIT2")) song2 = value;
				pos += 10 + size;
			}
		} catch (Exception ex) {
			System.out.println("" + ex);
		}
	}

	// ISO-8859-1 text, cut at its first NUL and trimmed:
	private static String text(byte[] bytes, int offset, int length) {
		StringBuffer s = new StringBuffer();
		for (int i = offset; i < offset + length && bytes[i] != 0; i++) s.append((char) (bytes[i] & 0xff));
		return s.toString().trim();
	}

	private static void put(byte[] bytes, int offset, String s, int length) {
		for (int i = 0; i < s.length() && i < length; i++) bytes[offset + i] = (byte) s.charAt(i);
	}

	// writes the file anew with the tags, into uri + "x", partSize bytes at a time:
	public void save(String uri, int partSize) {
		super.cut(uri, 0, 0, partSize, (byte) 0);
	}

	protected void write() throws IOException {
		int tagSize = new e().tagSize(uri);
		long audio = new a(uri).size() - tagSize - (v1(uri) != null ? 128 : 0);
		out = new a(uri + "x").output();
		String[] ids = {"TIT2", "TPE1", "TALB"};
		String[] values = {song2, artist2, album2};
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			// One encoding byte, left 0 for ISO-8859-1, comes before the text. An empty value
			// gives size 1 and no frame.
			int size = values[i].length() + 1;
			byte[] frame = new byte[10 + size];
			put(frame, 0, ids[i], 4);
			for (int j = 0; j < 4; j++) frame[4 + j] = (byte) (size >> (24 - 8 * j));
			put(frame, 11, values[i], size);
			if (size > 1) frames.write(frame);
		}
		int size = frames.size();
		if (size > 0) {
			// This is a version 2.3 header, whose frame sizes are plain 32-bit. The tag size is
			// synchsafe and leaves out this header: 300 gives 0, 0, 2, 44.
			out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
			out.write(frames.toByteArray());
		}
		in = new a(uri).input(tagSize);
		// Only the audio is copied, so the old ID3v1 tag is dropped.
		copy(audio);
		if ((song + artist + album).length() > 0) {
			byte[] tag = new byte[128];
			put(tag, 0, "TAG", 3);
			put(tag, 3, song, 30);
			put(tag, 33, artist, 30);
			put(tag, 63, album, 30);
			tag[127] = (byte) 255; // no genre
			out.write(tag);
		}
	}

	// the temporary file takes the original's place:
	protected void finish() throws IOException {
		replace(uri);
	}
}
