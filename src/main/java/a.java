import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// Access to one file or folder of the phone ("/a/mobile/x.mp3" is file:///a/mobile/x.mp3):
public class a {
	private String path;

	public a(String path) {
		this.path = path;
	}

	private FileConnection open() throws IOException {
		return (FileConnection) Connector.open("file://" + path);
	}

	// input stream of the file from a byte offset on:
	public InputStream input(long offset) throws IOException {
		FileConnection fc = open();
		InputStream in;
		try {
			in = fc.openInputStream();
		} finally {
			// Closing the connection here leaves the stream open; the connection ends once the
			// stream is closed.
			fc.close();
		}
		// skip may skip less than asked, so it loops until the offset is used up or skip returns
		// 0. An offset past the end leaves the stream at the end, and a negative offset skips
		// nothing.
		long skipped;
		while (offset > 0 && (skipped = in.skip(offset)) > 0) offset -= skipped;
		return in;
	}

	// length bytes of the file from offset on; null when the file has fewer:
	public byte[] read(long offset, int length) throws IOException {
		InputStream in = input(offset);
		byte[] bytes = new byte[length];
		int n = 0, read;
		try {
			while (n < length && (read = in.read(bytes, n, length - n)) > 0) n += read;
		} finally {
			in.close();
		}
		// A short file gives null rather than a partly filled array, and length 0 gives an empty
		// array.
		return n == length ? bytes : null;
	}

	// output stream of the file, made anew (an older one is replaced):
	public OutputStream output() throws IOException {
		FileConnection fc = open();
		try {
			// Delete first, since create fails on a file that exists.
			if (fc.exists()) fc.delete();
			fc.create();
			return fc.openOutputStream();
		} finally {
			fc.close();
		}
	}

	private static String[] toArray(Enumeration en, String prefix) {
		Vector v = new Vector();
		while (en.hasMoreElements()) v.addElement(prefix + en.nextElement());
		String[] names = new String[v.size()];
		v.copyInto(names);
		return names;
	}

	// the roots of the phone, as "/a/":
	public static String[] listRoots() {
		return toArray(FileSystemRegistry.listRoots(), "/");
	}

	// the entries of the folder (folders end in "/"):
	public String[] list() {
		FileConnection fc = null;
		try {
			fc = open();
			return toArray(fc.list(), "");
		} catch (Exception ex) {
			return new String[0];
		} finally {
			close(fc);
		}
	}

	// size in bytes:
	public long size() {
		FileConnection fc = null;
		try {
			fc = open();
			return fc.fileSize();
		} catch (Exception ex) {
			return 0;
		} finally {
			close(fc);
		}
	}

	// delete:
	public boolean delete() {
		FileConnection fc = null;
		try {
			fc = open();
			fc.delete();
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			close(fc);
		}
	}

	// rename to the name at the end of newPath:
	public boolean rename(String newPath) {
		FileConnection fc = null;
		try {
			fc = open();
			// FileConnection.rename takes a bare name, so the file stays in its own folder
			// whatever folder newPath names.
			fc.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
			return true;
		} catch (Exception ex) {
			return false;
		} finally {
			close(fc);
		}
	}

	private static void close(FileConnection fc) {
		try {
			if (fc != null) fc.close();
		} catch (Exception ex) {}
	}

	// copy to destPath, partSize bytes at a time:
	public boolean copy(String destPath, int partSize) {
		OutputStream out = null;
		InputStream in = null;
		try {
			out = new a(destPath).output();
			in = input(0);
			byte[] buffer = new byte[partSize];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			in.close();
			out.close();
			return true;
		} catch (Exception ex) {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception ex2) {}
			return false;
		}
	}
}
