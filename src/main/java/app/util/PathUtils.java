package app.util;

/**
 * 路径拼接工具类
 */
public class PathUtils {

    /**
     * 拼接路径：pathPrefix + separator + fileName
     *
     * @param pathPrefix  目录路径
     * @param separator   路径分隔符
     * @param fileName    文件名
     * @return 完整路径
     */
    public static String join(StringBuilder pathPrefix, String separator, String fileName) {
        // Appends to the caller's builder in place, so the builder holds the joined path
        // afterwards.
        pathPrefix.append(separator);
        pathPrefix.append(fileName);
        return pathPrefix.toString();
    }
}
