import java.io.IOException;
import java.io.InputStream;

// MPEG audio frame info, from a frame header:
public class e {
	public int kbps; // bit rate, 0 when no frame is found
	public int header, version, layer, mode, sampleRate, padding; // version: 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5; layer: 3 Layer I, 2 Layer II, 1 Layer III
	// bit rates (kbps): MPEG 1 layers I, II, III, then MPEG 2 & 2.5 layer I, layers II & III:
	private static final int[][] BITRATES = {
		{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
		{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
		{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
		{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
	};
	private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

	// finds the first frame header after any ID3v2 tag:
	public void read(String uri) {
		try {
			InputStream in = new a(uri).input(tagSize(uri));
			try {
				next(in);
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			System.out.println("" + ex);
		}
	}

	// size of the ID3v2 tag at the file's start (10-byte header, synchsafe size), 0 if none:
	public int tagSize(String uri) throws IOException {
		byte[] h = new a(uri).read(0, 10);
		if (h == null || h[0] != 'I' || h[1] != 'D' || h[2] != '3') return 0;
		// The synchsafe size leaves out the header, and flag bit 4 adds a 10-byte footer: 00 00 0F
		// 66 gives 10 + 2022 = 2032.
		return 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f)) + ((h[5] & 0x10) != 0 ? 10 : 0);
	}

	// reads up to the next valid frame header and decodes it; false at the end of the stream:
	public boolean next(InputStream in) throws IOException {
		int header = 0;
		int c;
		while ((c = in.read()) >= 0) {
			// This is a sliding 4-byte window; the stream is left just after the header found.
			header = header << 8 | c;
			if (decode(header)) return true;
		}
		return false;
	}

	public boolean decode(int header) {
		int v = header >> 19 & 3, l = header >> 17 & 3, b = header >> 12 & 15, s = header >> 10 & 3;
		// Rejects a missing sync, a reserved version, layer or sample rate, and free or bad bit
		// rates.
		if ((header & 0xffe00000) != 0xffe00000 || v == 1 || l == 0 || b == 0 || b == 15 || s == 3) return false;
		this.header = header;
		version = v;
		layer = l;
		kbps = BITRATES[v == 3 ? 3 - l : (l == 3 ? 3 : 4)][b];
		// MPEG 2 halves the rate and MPEG 2.5 quarters it: index 2 in MPEG 2 gives 16000.
		sampleRate = SAMPLE_RATES[s] >> (v == 0 ? 2 : 3 - v);
		padding = header >> 9 & 1;
		mode = header >> 6 & 3;
		return true;
	}

	// samples per frame:
	public int samples() {
		return layer == 3 ? 384 : (version == 3 || layer == 2 ? 1152 : 576);
	}

	// frame length in bytes:
	public int length() {
		return layer == 3 ? (12000 * kbps / sampleRate + padding) * 4 : samples() * 125 * kbps / sampleRate + padding;
	}

	public String versionName() {
		return version == 3 ? "MPEG 1" : (version == 2 ? "MPEG 2" : "MPEG 2.5");
	}

	public String layerName() {
		return layer == 3 ? "Layer I" : (layer == 2 ? "Layer II" : "Layer III");
	}

	public String modeName() {
		return mode == 0 ? "Stereo" : (mode == 1 ? "Joint stereo" : (mode == 2 ? "Dual channel" : "Mono"));
	}
}
