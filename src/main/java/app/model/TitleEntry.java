/*
 * Plain data holder for title, content and label strings.
 */
package app.model;

public class TitleEntry {

    public String title;

    public String content;

    public String label;
}
