/*
 * Plain holder for a URL, several path fields and a file name.
 */
package app.model;

public class UrlBundle {

    public String url;

    public String path;

    public String localPath;

    public String remotePath;

    public String fileName;
}
