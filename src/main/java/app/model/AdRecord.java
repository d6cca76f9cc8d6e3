/*
 * One ad entry. getUrl returns url, but the rewarded setup reads name instead.
 */
package app.model;

public class AdRecord {

    public String name;

    public String url;

    public String path;

    public String videoUrl;

    public String clickUrl;

    public String getUrl() {
        return url;
    }
}
