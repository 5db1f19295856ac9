/*
 * Classifies service response codes and writes a request to disk as JSON. A static block fills a
 * fixed set of client-error codes once, when the class loads, and isClientError only reads that
 * set. writeData creates any missing parent folders, serializes the request with JsonUtils and
 * encodes it as UTF-8. It then pushes the bytes through a FileChannel in slices of 4096 bytes,
 * using one reused buffer. A failure to open or write the file becomes an OpsException with code
 * _100069, and a failure while closing becomes one with code _100005.
 */
package com.talrebex.ops.client;

import com.talrebex.ops.constants.OpsConstants;
import com.talrebex.ops.dto.OpsRequest;
import com.talrebex.ops.dto.OpsResponseCode;
import com.talrebex.ops.exception.OpsException;
import com.talrebex.ops.utils.JsonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Set;

public class OpsHelper {

	/**
	 * Filled only by the static block below; after that it is only read, never changed.
	 */
	private static final Set<Integer> CLIENT_ERROR_CODES = new HashSet<Integer>();

	static {
		CLIENT_ERROR_CODES.add(OpsResponseCode._110008.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110012.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110013.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110014.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110017.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110018.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110019.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110020.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110021.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110022.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110030.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110031.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110062.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110016.getCode());
		CLIENT_ERROR_CODES.add(OpsResponseCode._110065.getCode());
	}

	/**
	 * Returns true only for codes in CLIENT_ERROR_CODES. Any other value, including an unknown code,
	 * gives false.
	 */
	public static boolean isClientError(int responseCode) {

		return CLIENT_ERROR_CODES.contains(responseCode);

	}

	private static final int WRITE_BUFFER_SIZE = 4096;
	
	/**
	 * 使用nio套件实现文件写入
	 * @param request
	 * @param filePath
	 */
	public static void writeData(OpsRequest request, String filePath) {

		// One heap buffer is reused for every slice; no slice is larger than its capacity, so put
		// cannot overflow it.
		ByteBuffer writeBuffer = ByteBuffer.allocate(WRITE_BUFFER_SIZE);

		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}

		String json = JsonUtils.beanToJSON(request);

		FileOutputStream fos = null;
		try {
			// Opening the stream truncates an existing file, so an empty JSON string still leaves
			// an empty file.
			fos = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			throw new OpsException(request, OpsResponseCode._100069.getCode(), e);
		}
		FileChannel fc = fos.getChannel();

		byte[] bytes = json.getBytes(OpsConstants.CHARSET);
		int begin = 0;
		int totalLen = bytes.length;
		try {
			while (begin < totalLen) {
				// Cuts by bytes, so each chunk fits the buffer. A 10000-byte JSON gives the chunks
				// 0-4096, 4096-8192 and 8192-10000.
				int end = begin + WRITE_BUFFER_SIZE;
				if (end > totalLen) {
					end = totalLen;
				}

				// clear resets the position so each slice starts at index 0; flip then sets the
				// limit to the slice length, so write sends only this slice.
				writeBuffer.clear();
				writeBuffer.put(bytes, begin, end - begin);
				begin += WRITE_BUFFER_SIZE;
				writeBuffer.flip();
				fc.write(writeBuffer);

			}
		} catch (IOException e) {
			throw new OpsException(request, OpsResponseCode._100069.getCode(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
					fc.close();
				} catch (IOException e) {
					throw new OpsException(request, OpsResponseCode._100005.getCode(), e);
				}
			}
		}

	}

}
