/*
 * Loads game data from two sources: saved records in the MIDP record store, each with an 8-byte
 * time header before the payload, and bundled files under /r/ on the classpath. findTextIndex
 * loads the text bank scp<n>.pak for line numbers n*100..n*100+99, decodes it as GBK and walks its
 * chain of entries. readMapOffset loads a .map file into mapData and skips length-prefixed blocks.
 * The decoded text and line tables are static and shared by all instances, while the bank number
 * and raw bytes are kept per instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.rms.RecordStore;

public final class ResourceLoader extends ByteIO {
	public byte[] mapData = null;
	
    /**
     * Returns the payload of record 1 in store IAD2_3_<i> without its header. It returns null for
     * a negative i, a missing store, any exception, or a record of 8 bytes or fewer.
     */
    public static byte[] loadRecord(int i) {
        if (i < 0) {
            return null;
        }
        
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("IAD2_3_" + i, false);
            boolean isDataValid = false;
            
            byte[] record = store.getRecord(1);
            byte[] data = null;
            
            if (record != null && record.length > 8) {
                data = new byte[record.length - 8];
                for (int j = 0; j < data.length; j++) {
                    data[j] = record[j + 8];
                }
                isDataValid = true;
            }
            
            if (isDataValid) {
                return data;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStore(store);
        }
    }
    
    /**
     * Prefixes data with the current time as 8 bytes, least significant first (k << 3 shifts by 0,
     * 8, ..., 56). It then adds the first record to an empty store or overwrites record id 1, the
     * id loadRecord reads.
     */
    public final boolean saveRecord(int i, byte[] data) {
        byte[] finalData = new byte[data.length + 8];
        
        long currentTime = System.currentTimeMillis();
        byte[] timeBytes = new byte[8];
        for (int k = 0; k < 8; k++) {
            timeBytes[k] = (byte) ((currentTime >>> (k << 3)) & 255);
        }
        byte[] timeHeader = timeBytes;
        
        for (int j = 0; j < 8; j++) {
            finalData[j] = timeHeader[j];
        }
        for (int j = 0; j < data.length; j++) {
            finalData[j + 8] = data[j];
        }
        
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("IAD2_3_" + i, true);
            if (store.getNumRecords() <= 0) {
                store.addRecord(finalData, 0, finalData.length);
            } else {
                store.setRecord(1, finalData, 0, finalData.length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    /**
     * Close failures are printed and caught so they don't escape the finally blocks of loadRecord
     * and saveRecord.
     */
    private static void closeStore(RecordStore store) {
        if (store == null) {
            return;
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public final byte[] readResource(String filePath) {
		try {
			InputStream in = openResource(filePath);
			if (in == null) {
				return null;
			}
			// The buffer is sized by in.available(); readFully throws if the stream ends before
			// filling it, and the catch then returns null.
			byte[] data = new byte[in.available()];
			new DataInputStream(in).readFully(data);
			in.close();
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private InputStream openResource(String path) {
		return getClass().getResourceAsStream("/r/" + path);
	}

	public byte[] buffer = null;
	
	static String text = null;
	static int[] lineStarts = null;
	static int[] lineLengths = null;
	private static int[] lineOffsets = null;
	static int lineIndex = 0;
	/**
	 * Starts at 10, so the first call loads a bank unless lineNum / 100 is 10.
	 */
	private int currentBank = 10;

	public final int findTextIndex(int lineNum) {
		// Lines come in banks of 100; for example lineNum 234 uses scp2.pak.
		int bankNum = lineNum / 100;

		if (bankNum != currentBank) {
			try {
				InputStream in = openResource("scp" + bankNum + ".pak");
				if (in == null) {
					return -1;
				}
				buffer = new byte[in.available()];
				new DataInputStream(in).readFully(buffer);
				in.close();
				currentBank = bankNum;
			} catch (Exception e) {
				e.printStackTrace();
				buffer = null;
				return -1;
			}
			
			text = null;
			try {
				text = new String(buffer, 0, buffer.length, "gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		int i = 0;
		int p = 0;
		int k = 0;
		int q = 0;
		int lineCount = 0;
		int charPos = 0;
		lineIndex = 0;
		
		// These tables are rebuilt from text on every call, even when the bank is already loaded.
		lineStarts = new int[text.length()];
		lineLengths = new int[text.length()];
		lineOffsets = new int[text.length()];
		
		// lineStarts[n] gets the text index of the n-th non-newline character. Each newline that
		// ends a non-empty line stores that line's length and the running count of non-newline
		// characters before the next line. For "12\n5\n": lineStarts = 0,1,3, lineLengths = 2,1
		// and lineOffsets = 0,2,3, with lineCount 2.
		for (i = 0; i < text.length(); i++) {
			if (!text.substring(i, i + 1).equals("\n")) {
				lineStarts[p] = i;
				p++;
				k++;
				q++;
			} else {
				if (q == 0) {
					lineLengths[lineCount] = q;
				} else {
					lineLengths[lineCount] = k;
					lineCount++;
					lineOffsets[lineCount] = k + lineOffsets[lineCount - 1];
					k = 0;
					q = 0;
				}
			}
		}

		// Each entry is an id line followed by a line holding the index of the next entry's id line.
		while (lineIndex < lineCount - 1) {
			// charPos counts non-newline characters, and lineStarts turns it into a text index.
			// The walk begins at the first line, and after a miss lineIndex jumps to the line
			// number written on the line after the id.
			int currentLineNum = Integer.parseInt(text.substring(lineStarts[charPos], lineStarts[charPos] + lineLengths[lineIndex]));
			
			int startOffset = charPos + lineLengths[lineIndex];
			lineIndex++;
			
			if (currentLineNum == lineNum) {
				// The result is the non-newline position where the line after the matching id
				// begins; lineStarts maps it to a text index.
				return startOffset;
			}
			
			lineIndex = Integer.parseInt(text.substring(lineStarts[startOffset], lineStarts[startOffset] + lineLengths[lineIndex]));
			charPos = lineOffsets[lineIndex];
		}
		
		return -1;
	}

	/**
	 * The file is named mapX*10+mapY, so (3, 4) loads 34.map. Each block is a 2-byte length
	 * followed by its bytes; with lengths 5 and 7 and mapIndex 1, offset goes 0 → 7, then +2 → 9,
	 * where block 1's data starts.
	 */
	public final int readMapOffset(int mapX, int mapY, int mapIndex) {
		try {
			InputStream in = openResource((mapX * 10 + mapY) + ".map");
			if (in == null) {
				return -1;
			}
			mapData = new byte[in.available()];
			new DataInputStream(in).readFully(mapData);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			mapData = null;
			return -1;
		}

		int offset = 0;
		int i = 0;
		int blockLength = 0;
		
		while (i < mapIndex) {
			blockLength = readUnsigned(mapData, offset, 2);
			offset += blockLength + 2; 
			i++;
		}
		offset += 2; 
		return offset;
	}

	/**
	 * Copies into dest starting at index 0, not at start, so dest needs at least length bytes.
	 */
	public static void copyBytes(byte[] src, byte[] dest, int start, int length) {
		for (int i = 0; i < length; i++) {
			dest[i] = src[start + i];
		}
	}
}
