/*
 * Plain holder for one ad's image, video and click-through URLs.
 */
package app.ad.interstitial;

public class AdItem {
    public String imageUrl;
    public String videoUrl;
    public String linkUrl;
}
