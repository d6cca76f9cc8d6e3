package app.model;

public class AdRecord {

    public String name;

    public String url;

    public String path;

    /**
     * Returns the public field as is, null if never set.
     */
    public String getUrl() {
        return url;
    }
}
