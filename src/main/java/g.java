import java.io.IOException;

// Joins MP3s, in list order, in a thread of its own:
public class g extends b {
	private String[] files;

	public void join(String dest, String[] files, int partSize) {
		this.files = files;
		// A length of -1 copies each file to its end.
		super.cut(dest, 0, -1, partSize, (byte) 0);
	}

	protected void write() throws IOException {
		out = new a(uri).output();
		for (int i = 0; i < files.length && !stopped; i++) {
			in = new a(files[i]).input(0);
			copy(-1);
			in.close();
		}
	}

	protected void finish() {
		// The file was written straight to dest, so nothing is renamed.
		MP3Tools.updateList(uri.substring(uri.lastIndexOf('/') + 1), 1);
	}
}
