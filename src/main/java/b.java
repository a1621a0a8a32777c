import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// Cut by bytes (no VBR support), in a thread of its own; h, d and g write the same way:
public class b implements Runnable {
	public volatile String cutName; // name of the cut file, set by MP3Tools
	protected String uri;
	protected int start, length, partSize;
	protected InputStream in;
	protected OutputStream out;
	protected volatile boolean stopped;
	protected int done; // progress in bytes

	public void cut(String uri, int start, int length, int partSize, byte profile) {
		this.uri = uri;
		this.start = start;
		this.length = length;
		this.partSize = partSize;
		new Thread(this).start();
	}

	public void run() {
		try {
			write();
			// Streams are closed before finish renames the temporary file. When stopped, that file
			// keeps its temporary name.
			close();
			if (!stopped) {
				finish();
				MP3Tools.progressForm.setValue(Integer.MAX_VALUE); // the gauge at its end
			}
			MP3Tools.progressForm.append(stopped ? "Stopped" : "Done!");
		} catch (Exception ex) {
			close();
			MP3Tools.progressForm.append("Failed: " + ex);
		}
	}

	// writes the cut into the temporary file uri + "x":
	protected void write() throws IOException {
		in = new a(uri).input(start);
		out = new a(uri + "x").output();
		copy(length);
	}

	// copies n bytes (all to the end when n < 0) from in to out, partSize bytes at a time:
	protected void copy(long n) throws IOException {
		byte[] buffer = new byte[partSize];
		int read;
		// A negative n never reaches 0, so only the end of the stream stops it. Each read asks for
		// at most partSize bytes, so stop takes effect between parts.
		while (!stopped && n != 0 && (read = in.read(buffer, 0, n < 0 || n > partSize ? partSize : (int) n)) > 0) {
			out.write(buffer, 0, read);
			n -= read;
			done += read;
			MP3Tools.progressForm.setValue(done);
		}
	}

	// the temporary file takes the name cutName (when MP3Tools has set it) and goes in the list:
	protected void finish() throws Exception {
		while (cutName == null) Thread.sleep(50);
		// cutName is volatile, so the polling above sees it once MP3Tools sets it from its own
		// thread.
		replace(uri.substring(0, uri.lastIndexOf('/') + 1) + cutName);
		MP3Tools.updateList(cutName, 1);
	}

	// the temporary file takes the place of name (an older one is replaced):
	protected void replace(String name) throws IOException {
		// The result is ignored: a missing target is fine, and rename fails while one exists.
		new a(name).delete();
		if (!new a(uri + "x").rename(name)) throw new IOException("rename " + name);
	}

	protected void close() {
		try {
			if (in != null) in.close();
			if (out != null) out.close();
		} catch (Exception ex) {}
	}

	// stops the thread and closes its connections:
	public void stop() {
		stopped = true;
		close();
	}
}
