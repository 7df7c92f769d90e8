package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourcePack {
    private Hashtable entries = new Hashtable();

    public ResourcePack(String packPath) {
        // The whole file is compressed. Inside it there is an int count, then for each entry a UTF
        // name, an int length and the bytes. On an IOException the entries read so far are kept.
        try {
            // 读取并解压资源包文件，然后把其中若干个【名-大小-数据】三元组展开到内存中。
            InputStream is = GameCanvas.getResource(getClass(), packPath);
            byte[] packageData = DrawUtil.readAllBytes(is);
            is.close();
            packageData = Decompressor.decompress(packageData);
            ByteArrayInputStream bais = new ByteArrayInputStream(packageData);
            DataInputStream dis = new DataInputStream(bais);
            int resCount = dis.readInt();
            for (int i = 0; i < resCount; ++i) {
                String resPath = dis.readUTF();
                byte[] data = new byte[ dis.readInt() ];
                dis.read(data, 0, data.length);
                // If a name appears twice, the later entry replaces the earlier one.
                entries.put(resPath, data);
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 指定的逻辑路径是否在资源包中存在
     */
    public final boolean hasResource(String path) {
        return entries.containsKey(path);
    }

    /**
     * 根据资源逻辑路径返回资源数据，不在资源包中返回 null
     */
    public final byte[] getResource(String path) {
        if (entries.containsKey(path)) {
            byte[] data = (byte[]) entries.get(path);
            try {
                // Entries are decompressed on every call. An entry that fails to decompress is
                // returned as stored.
                return Decompressor.decompress(data);
            } catch (IOException e) {
            }
            return data;
        }
        else {
            return null;
        }
    }

    /**
     * 根据资源逻辑路径返回图像，不在资源包中则返回指定路径的图像。如果图像都不存在，则返回一个 2*2 的小图像
     */
    public final Image getImage(String path) {
        if (entries.containsKey(path)) {
            byte[] data = (byte[]) entries.get(path);
            // Image entries are used as stored, without the decompress step that getResource
            // tries.
            return Image.createImage(data, 0, data.length);
        }
        else {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A blank 2x2 image, so callers never get null.
        return Image.createImage(2, 2);
    }
}
