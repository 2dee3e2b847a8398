// Part of the stand-in for the app's web API (stubserver.ApiServer): the placeholder pictures it serves.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Part of the stand-in API server: placeholder pictures: one solid colour per name (PNG), a one-colour GIF. */
final class Placeholder {

	private static final int W = 160, H = 90;

	private Placeholder() {
	}

	static int colour(String name) {
		CRC32 crc = new CRC32();
		crc.update(name.getBytes());
		long v = crc.getValue();
		return (int) (0x404040 + (v & 0x7f7f7f));
	}

	static byte[] png(String name) {
		int rgb = colour(name);
		byte[] raw = new byte[H * (1 + W * 3)];
		for (int y = 0, i = 0; y < H; y++) {
			raw[i++] = 0;
			for (int x = 0; x < W; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(W);
			d.writeInt(H);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** A 1x1 GIF89a image of the name's colour. */
	static byte[] gif(String name) {
		int rgb = colour(name);
		return new byte[] { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
				(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0, 0, 0,
				',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';' };
	}
}
