// Stand-in for the ad network's unit ids: ads are not rebuilt here, and no ad is ever shown.
package unnamed;

public class AdUnitIds {
    public static final String BANNER = "banner";
    public static boolean showSettingsAd = false;
    public static boolean showFolderAd = false;
}
