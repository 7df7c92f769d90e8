package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 资源包解压：资源包和其中的条目以 GZIP 格式存放。
 * 不是 GZIP 的数据抛出 IOException，由调用者改用原始数据。
 */
public final class Decompressor {

    /**
     * Reads the whole GZIP stream into memory; the stream is closed even when reading fails.
     */
    public static byte[] decompress(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return DrawUtil.readAllBytes(in);
        } finally {
            in.close();
        }
    }
}
