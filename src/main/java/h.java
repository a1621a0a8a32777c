import java.io.IOException;

// Cut by time, frame by frame (VBR support):
public class h extends b {
	private int endMs;

	public void cut(String uri, int startMs, int endMs, int partSize) {
		this.endMs = endMs;
		super.cut(uri, startMs, 0, partSize, (byte) 0);
	}

	// copies the frames that start in [start, endMs) into the temporary file:
	protected void write() throws IOException {
		e frame = new e();
		in = new a(uri).input(frame.tagSize(uri));
		out = new a(uri + "x").output();
		// The longest frame is MPEG 2.5 Layer II at 160 kbps and 8 kHz: 1152 * 125 * 160 / 8000 +
		// 1 padding byte = 2881.
		byte[] buffer = new byte[partSize + 2881]; // room for the longest frame
		int used = 0;
		long time = 0; // position in microseconds
		while (!stopped && time < endMs * 1000L && frame.next(in)) {
			int length = frame.length();
			int n = 4;
			int read;
			for (int i = 0; i < 4; i++) buffer[used + i] = (byte) (frame.header >> (24 - 8 * i));
			while (n < length && (read = in.read(buffer, used + n, length - n)) > 0) n += read;
			// Frames before start are read, then overwritten by the next frame.
			if (time >= start * 1000L) used += n;
			if (used >= partSize) {
				out.write(buffer, 0, used);
				used = 0;
			}
			// 1152 samples at 32 kHz add 36000 us.
			time += frame.samples() * 1000000L / frame.sampleRate;
			MP3Tools.progressForm.setValue((int) (time / 1000));
		}
		out.write(buffer, 0, used);
	}
}
