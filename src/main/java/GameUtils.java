/*
 * Static helpers for a MIDP game: text wrapping, small array and number utilities, random numbers,
 * drawing wrappers, and loaders that read length-prefixed arrays from resources. The array readers
 * share one layout read through DataInputStream: a big-endian short count, then each nested
 * array's own short length, then its elements. On any exception they return whatever was built so
 * far, or null. loadPngFrame rebuilds a complete PNG in memory from a compact resource that holds
 * only the image fields. It then fills in each chunk's CRC-32 from a table built once and kept in
 * crcTable, and hands the bytes to Image.createImage.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {
	/**
	 * Indexed 0 to 2 to give an offset of 0, +1 or -1.
	 */
	public static byte[] stepDeltas = {
			
		0, 1, -1
	};

	/**
	 * Plain system fonts ordered small, medium, large, so an index of 0 to 2 selects a size.
	 */
	public static Font[] fonts = {
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE) };

	/**
	 * Greedily splits str into lines no wider than maxWidth by summing per-character widths; null
	 * input returns null and an empty string returns an empty list. For example, with every
	 * character 4 pixels wide and maxWidth 10, "abcd" reaches 12 at 'c', so "ab" is emitted and
	 * 'c' starts the next line, giving "ab" and "cd".
	 */
	public static ObjectList wrapText(Font f, String str, int maxWidth) {
		if (str == null)
			return null;
		int lineWidth = 0;
		ObjectList ol = new ObjectList();
		char[] chars = str.toCharArray();
		StringBuffer sb = new StringBuffer();

		for (int idx = 0; idx < chars.length; idx++) {
			lineWidth += f.charWidth(chars[idx]);
			if (lineWidth <= maxWidth && chars[idx] != '\n') {
				sb.append(chars[idx]);
			} else {
				// The character that overflowed starts the new line, so its width seeds lineWidth,
				// while a newline is dropped rather than carried over. At the start of the text, a
				// character wider than maxWidth adds an empty line before it.
				ol.add(sb.toString());
				sb = new StringBuffer();
				lineWidth = f.charWidth(chars[idx]);
				if (chars[idx] != '\n')
					sb.append(chars[idx]);
			}
		}
		// Flushes the last partial line; text ending in a newline adds no empty trailing line.
		if (sb.length() > 0)
			ol.add(sb.toString());
		return ol;
	}

	/**
	 * Returns the four corners as x,y pairs: (x, y), (right, y), (right, lower), (x, lower), with
	 * the lower edge at y - height + 1. For example, x=0, y=10, width 3, height 2 gives (0,10),
	 * (2,10), (2,9), (0,9).
	 */
	public static int[] rectCorners(int x, int y, int width, int height) {
		return ((new int[] { x, y, x + width - 1, y, x + width - 1, (y - height) + 1, x,
				(y - height) + 1 }));
	}

	/**
	 * Shifts a two-slot history: the newest value moves to index 1 and the old index 1 value is
	 * lost, so the array needs at least two elements.
	 */
	public static void pushByte(byte history[], int value) {
		history[1] = history[0];
		history[0] = (byte) value;
	}

	/**
	 * Same two-slot shift as pushByte, for int values.
	 */
	public static void pushInt(int history[], int value) {
		history[1] = history[0];
		history[0] = value;
	}

	private static Random random = new Random();

	/**
	 * The remainder keeps the sign of nextInt, so the result lies between -(i-1) and i-1; an i of
	 * zero throws ArithmeticException.
	 */
	public static int randomSigned(int i) {
		return random.nextInt() % i;
	}

	private static Random positiveRandom = new Random();

	/**
	 * Clearing the sign bit before the remainder keeps the result in 0 to i-1.
	 */
	public static int randomNonNegative(int i) {
		return (positiveRandom.nextInt() & 0x7fffffff) % i;
	}

	/**
	 * Counts the characters of the decimal text, so a minus sign counts: -42 gives 3.
	 */
	public static int digitCount(int i) {
		return (new StringBuffer()).append(i).toString().length();
	}

	/**
	 * Returns 10 to the power i-1, so 3 gives 100 and any i of 1 or less gives 1; i above 10
	 * overflows int. Combined with digitCount, powerOfTen(digitCount(345)) is 100.
	 */
	public static int powerOfTen(int i) {
		int result = 1;
		for (int k = 0; k < i - 1; k++)
			result *= 10;

		return result;
	}

	/**
	 * Measures the rendered width of one fixed glyph in font f.
	 */
	public static int characterWidth(Font f) {
		return f.stringWidth("\u5B57");
	}

	// Returns the value unchanged in every case.
	public static int identity(int i) {
		if (i > 1)
			return i;
		if (i < -1)
			return i;
		else
			return i;
	}

	/**
	 * Writes the low 32 bits of l big-endian into four bytes, shifting by 24, 16, 8 and 0; higher
	 * bits are discarded, and 13 becomes 0, 0, 0, 13.
	 */
	public static byte[] toBytes(long l) {
		byte bytes[] = new byte[4];
		for (int i = 3, j = 0; i >= 0; i--, j++)
			bytes[j] = (byte) ((l >> (i << 3)) & 0xFF);

		return bytes;
	}

	/**
	 * Linear search returning the first matching index, or -1 when absent; indexOfChar and
	 * indexOfInt follow the same rule.
	 */
	public static int indexOfByte(byte value, byte values[]) {
		for (int i = 0; i < values.length; i++)
			if (value == values[i])
				return i;

		return -1;
	}

	public static int indexOfChar(char c, char chars[]) {
		for (int i = 0; i < chars.length; i++)
			if (c == chars[i])
				return i;

		return -1;
	}

	public static int indexOfInt(int i, int values[]) {
		for (int j = 0; j < values.length; j++)
			if (i == values[j])
				return j;

		return -1;
	}

	/**
	 * An arc width and height equal to the box size make drawRoundRect trace a full ellipse, here
	 * a circle of the given radius around the centre.
	 */
	public static void drawCircle(int centerX, int centerY, int radius, int color, Graphics g) {
		g.setColor(6291408);
		g.drawRoundRect(centerX - radius, centerY - radius, radius + radius, radius + radius, radius + radius, radius + radius);
	}

	/**
	 * Indexed by drawTile's transformIndex 0 to 7; each value is passed to drawRegion as its
	 * transform.
	 */
	private static int[] spriteTransforms = {

	0, 5, 3, 6, 2, 4, 1, 7
	};

	/**
	 * Maps index k to (k + 4) mod 8, pairing each of the first four indices with one of the last
	 * four.
	 */
	public static int[] mirroredTransforms = {
			4, 5, 6, 7, 0,
			1, 2, 3
	};

	/**
	 * Reads the array as a big-endian number for lengths 1, 2, 4 and 8; any other length leaves
	 * the result 0, and null returns -2147483647. The casts sign-extend by length: {0x01, 0x02}
	 * gives 256 + 2 = 258, while the one-byte {0xFF} gives -1.
	 */
	public static long bytesToLong(byte[] bArray) {
		long result = 0L;
		if (bArray == null)
			return -2147483647L;
		for (int i = bArray.length, k = i - 1, l = 0; k >= 0; k--, l++) {
			switch (i) {
				case 1:
					result += (byte) ((bArray[l] & 255) << (k << 3));
					break;

				case 2:
					result += (short) ((bArray[l] & 255) << (k << 3));
					break;

				case 4:
					// The int shift makes this term negative when the top byte is 0x80 or more, so
					// a length-4 result sign-extends like an int.
					result += ((bArray[l] & 255) << (k << 3));
					break;

				case 8:
					// Widening to long before the shift lets the top bytes reach bit 63.
					result += ((long) (bArray[l] & 255) << (k << 3));
					break;
			}
		}

		return result;
	}

	/**
	 * Unlike bytesToLong, the first byte is least significant: {0x01, 0x02} gives 1 + 2*256 = 513.
	 * The sum stays in an int, so for length 8 the compound assignment keeps only the low 32 bits.
	 */
	protected static long bytesToInt(byte[] bArray) {
		int result = 0;
		for (int i = bArray.length, j = 0; j < i; j++)
			switch (i) {
				case 1:
					result += (byte) ((bArray[j] & 255) << (j << 3));
					break;

				case 2:
					result += (short) ((bArray[j] & 255) << (j << 3));
					break;

				case 4:
					result += ((bArray[j] & 255) << (j << 3));
					break;

				case 8:
					result += ((long) (bArray[j] & 255) << (j << 3));
					break;
			}

		return result;
	}

	/**
	 * Returns null instead of throwing when the image cannot be created.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads a three-level byte array: a short outer count, then for each entry a short row count,
	 * then for each row a short length and that many bytes. A count of zero or less leaves result
	 * null, so the loop's exception is swallowed and null returned; a read error midway returns
	 * the part filled so far.
	 */
	public static byte[][][] readBytes3D(String path) {
		byte[][][] result = null;
		try {
			InputStream inputStream = "".getClass().getResourceAsStream(path);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			short count = dataInputStream.readShort();
			if (count > 0)
				result = new byte[count][][];
			int k = 0;
			while (k < result.length) {
				result[k] = new byte[dataInputStream.readShort()][];
				int l = 0;
				while (l < result[k].length) {
					result[k][l] = new byte[dataInputStream
							.readShort()];
					int m = 0;
					while (m < result[k][l].length) {
						result[k][l][m] = dataInputStream.readByte();
						m++;
					}
					l++;
				}
				k++;
			}
			inputStream.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same layout as readBytes3D with one more nesting level, each level prefixed by its own short
	 * length.
	 */
	public static byte[][][][] readBytes4D(String path) {
		byte[][][][] result = null;
		try {
			InputStream inputStream = "".getClass().getResourceAsStream(path);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			short count = dataInputStream.readShort();
			if (count > 0)
				result = new byte[count][][][];
			int k = 0;
			while (k < result.length) {
				result[k] = new byte[dataInputStream.readShort()][][];
				int l = 0;
				while (l < result[k].length) {
					result[k][l] = new byte[dataInputStream
							.readShort()][];
					int m = 0;
					while (m < result[k][l].length) {
						result[k][l][m] = new byte[dataInputStream
								.readShort()];
						int n = 0;
						while (n < result[k][l][m].length) {
							result[k][l][m][n] = dataInputStream.readByte();
							n++;
						}
						m++;
					}
					l++;
				}
				k++;
			}
			inputStream.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Reads shorts in the readBytes3D layout from a caller-supplied stream, which it leaves open;
	 * here a zero count yields an empty array and only a negative count gives null.
	 */
	public static short[][][] readShorts3D(InputStream stream) {
		short[][][] result = null;
		if (stream == null)
			return result;
		try {
			DataInputStream dataInputStream = new DataInputStream(stream);
			short count = dataInputStream.readShort();
			if (count >= 0)
				result = new short[count][][];
			int k = 0;
			while (k < result.length) {
				result[k] = new short[dataInputStream.readShort()][];
				int l = 0;
				while (l < result[k].length) {
					result[k][l] = new short[dataInputStream.readShort()];
					int m = 0;
					while (m < result[k][l].length) {
						result[k][l][m] = dataInputStream.readShort();
						m++;
					}
					l++;
				}
				k++;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Two-level form of the byte readers; here a zero count gives an empty array rather than null.
	 */
	public static byte[][] readBytes2D(String path) {
		byte[][] result = null;
		try {
			InputStream inputStream = "".getClass().getResourceAsStream(path);
			DataInputStream dataInputStream = new DataInputStream(inputStream);
			short count = dataInputStream.readShort();
			if (count >= 0)
				result = new byte[count][];
			int j = 0;
			while (j < result.length) {
				result[j] = new byte[dataInputStream.readShort()];
				int k = 0;
				while (k < result[j].length) {
					result[j][k] = dataInputStream.readByte();
					k++;
				}
				j++;
			}
			inputStream.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The returned stream, null for an absent resource, suits readShorts2D and readShorts3D, which
	 * do not close it.
	 */
	public static InputStream openResource(String path) {
		return "".getClass().getResourceAsStream(path);
	}

	/**
	 * Two-level form of readShorts3D, with the same zero and negative count handling.
	 */
	public static short[][] readShorts2D(InputStream stream) {
		short[][] result = null;
		if (stream == null)
			return result;
		try {
			DataInputStream dataInputStream = new DataInputStream(stream);
			short count = dataInputStream.readShort();
			if (count >= 0)
				result = new short[count][];
			int j = 0;
			while (j < result.length) {
				result[j] = new short[dataInputStream.readShort()];
				int k = 0;
				while (k < result[j].length) {
					result[j][k] = dataInputStream.readShort();
					k++;
				}
				j++;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the top-left of the drawn region; a
	 * transformIndex outside 0 to 7 throws ArrayIndexOutOfBoundsException.
	 */
	public static void drawTile(Graphics g, Image image, int x, int y, int transformIndex, int srcX, int srcY, int width, int height) {
		g.drawRegion(image, srcX, srcY, width, height, GameUtils.spriteTransforms[transformIndex], x, y, 20);
	}

	/**
	 * The strict comparisons treat rectangles that merely touch as intersecting: r1 at x 0 with
	 * width 10 and r2 at x 10 count as overlapping.
	 */
	public static boolean rectsIntersect(int r1X, int r1Y, int r1W, int r1H, int r2X, int r2Y, int r2W, int r2H) {
		if (r1X + r1W < r2X || r1Y + r1H < r2Y || r2X + r2W < r1X || r2Y + r2H < r1Y)
			return false;
		return true;
	}

	/**
	 * Builds a resource name such as /res/a/b5.dat for folder 0 and fileNumber 5; any other folder
	 * leaves path null, which StringBuffer appends as the text null.
	 */
	public static Image loadPngFrame(int fileNumber, byte folder) {
		String path = null;
		if (folder == 0) {
			 path = "/res/a/b";
		} else if (folder == 1) {
			 path = "/res/c/b";
		}
		String filename = new StringBuffer().append(path).append(fileNumber).append(".dat")
				.toString();
		Image image = null;
		// Each row holds a chunk's start position, where its length field sits, and its data
		// length, used later to place that chunk's CRC.
		int[][] offsets = new int[4][2];
		try {

			// These seven names are decoded directly by Image.createImage; every other name is
			// read as the compact format and rebuilt into a PNG below.
			if (!(filename.equals("/res/a/b27.dat"))
					&& !(filename.equals("/res/a/b41.dat"))
					&& !(filename.equals("/res/a/b42.dat"))
					&& !(filename.equals("/res/a/b13.dat"))
					&& !(filename.equals("/res/a/b16.dat"))
					&& !(filename.equals("/res/a/b92.dat"))

					&& !(filename.equals("/res/a/b86.dat"))) {
				InputStream is = "".getClass().getResourceAsStream(filename);
				DataInputStream dis = new DataInputStream(is);
				ByteArrayOutputStream out = new ByteArrayOutputStream();

				out.write(toBytes(2303741511l));
				// signature 0x89, 50, 4E, 47

				out.write(toBytes(218765834l));
				// signature D, A, 1A, A

				out.write(toBytes(13l));
				// header length, 13

				out.write(toBytes(1229472850l));
				// IHDR

				out.write(toBytes(dis.readInt()));
				// width

				out.write(toBytes(dis.readInt()));
				// height

				out.write(dis.readByte());
				// bit depth, e.g. 8 for indexed color

				out.write(toBytes(50331648l)); // 0x03000000
				// color type 3 (indexed), compression 0, filter 0, interlace 0
				out.write(toBytes(0L));
				// header crc32, computed below

				offsets[0][0] = 8;
				offsets[0][1] = 13;
				// IHDR starts at 8 and spans 13 data bytes plus 12 bytes of length, type and CRC,
				// so PLTE starts at 8 + 13 + 12 = 33.
				int bytesReadSoFar = 8 + (offsets[0][1] + 12);

				// After width, height and bit depth, the compact format holds the palette length
				// and bytes, then an optional transparency block, then the compressed pixel data.
				int paletteLength = dis.readInt();
				out.write(toBytes(paletteLength));

				out.write(toBytes(1347179589l)); // PLTE

				byte[] palette = new byte[paletteLength];

				for (int i = 0; i < palette.length; ++i) {
					palette[i] = (byte) dis.read();
				}

				out.write(palette);
				out.write(toBytes(0L));

				offsets[1][0] = bytesReadSoFar;
				offsets[1][1] = paletteLength;
				bytesReadSoFar += (offsets[1][1] + 12);

				int dataLength = dis.readInt();

				// A value equal to the tRNS type marks a transparency block instead of a data
				// length: one count byte, where 0 means 256, then one transparent palette index.
				// The rebuilt chunk gives that index alpha 0 and every other colour 255.
				if (dataLength == 1951551059) // tRNS
				{
						int colorCount = dis.read();
						if (colorCount == 0) {
							colorCount = 256;
						}

						out.write(toBytes(colorCount));
						// one alpha byte per color

						out.write(toBytes(1951551059l)); // tRNS

						int transparencyIndex = dis.read();

						for (int i = 0; i < colorCount; ++i) {
							if (i == transparencyIndex) {
								out.write(0);
							} else {
								out.write(255);
							}
						}

						out.write(toBytes(0L));

						offsets[2][0] = bytesReadSoFar;
						offsets[2][1] = colorCount;
						bytesReadSoFar += (offsets[2][1] + 12);

						dataLength = dis.readInt(); // data

				} else {
					// Without a transparency block the third entry points at the data chunk, so
					// that chunk's CRC is computed twice with the same result.
					offsets[2][0] = bytesReadSoFar;
					offsets[2][1] = dataLength;
				}

				out.write(toBytes(dataLength));
				// data length

				out.write(toBytes(1229209940l)); // 0x49, 44, 41, 54 (IDAT)
				// data header signature

				byte[] bgData = new byte[dataLength];

				for (int i = 0; i < bgData.length; ++i) {
					bgData[i] = (byte) dis.read();
				}

				out.write(bgData);
				out.write(toBytes(0L));

				offsets[3][0] = bytesReadSoFar;
				offsets[3][1] = dataLength;

				// An empty IEND chunk ends the file; its CRC is a constant because it covers only
				// the type.
				out.write(toBytes(0L));
				// block length, 0

				out.write(toBytes(1229278788l)); // 0x49, 45, 4E, 44;
				// block type, IEND

				out.write(toBytes(2923585666l));
				// crc of IEND

				byte[] inBytes = out.toByteArray();
				// get the bytes

				for (int s = 0; s < offsets.length; ++s) {
					// The CRC covers the type and data starting 4 bytes past the start and is
					// written right after the data at start + 8 + length; for IHDR that covers
					// bytes 12 to 28 and writes at 29.
					int length = offsets[s][1];
					int startByte = offsets[s][0];
					int start = startByte + 4;

					int c;
					int n;
					int k;

					c = 0xffffffff;

					// Builds the CRC-32 table for polynomial 0xEDB88320 on first use and reuses it
					// on later calls.
					if (crcTable == null) {
						crcTable = new int[256];
						for (n = 0; n < 256; n++) {
							int entry = n;
							for (k = 0; k < 8; k++)
								entry = ((entry & 1) == 1) ? 0xedb88320 ^ (entry >>> 1)
										: (entry >>> 1);
							crcTable[n] = entry;
						}
					}

					// crc over chunk type and data
					for (n = start; n < start + length + 4; n++)
						c = crcTable[(c ^ inBytes[n]) & 0xff]
								^ (c >>> 8);

					c = ~c; // inverted

					inBytes[startByte + 8 + length] = (byte) (c >> 24);
					inBytes[startByte + 8 + length + 1] = (byte) (c >> 16);
					inBytes[startByte + 8 + length + 2] = (byte) (c >> 8);
					inBytes[startByte + 8 + length + 3] = (byte) c;
				}

				image = Image.createImage(inBytes, 0, inBytes.length);
				// create the image

				is.close();
				out.close();
				return image;
			}

			image = Image.createImage(filename);
		}

		catch (Exception e) {
		}
		// Returns null unless an image was created before any exception.
		return image;
	}

	/**
	 * CRC-32 lookup table shared by every loadPngFrame call once built.
	 */
	private static int[] crcTable;
}
