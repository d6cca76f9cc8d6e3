/*
 * Plain data holder for an id, a text and an icon string.
 */
package app.model;

public class SourceEntry {

    public String id;

    public String text;

    public String icon;
}
