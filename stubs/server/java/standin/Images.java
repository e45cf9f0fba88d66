// Stand-in server: a blank placeholder image for any image path, and the files the server made or was sent.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * 描述：图片：上传或生成的文件原样返回，其余图片路径返回空白占位图。
 */
public class Images {

    private static byte[] blank;

    static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif") || p.endsWith(".apk");
    }

    static byte[] find(State state, String path) throws Exception {
        byte[] f = state.files.get(path);
        if (f != null || path.endsWith(".apk")) return f;
        if (blank == null) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", bo);
            blank = bo.toByteArray();
        }
        return blank;
    }
}
