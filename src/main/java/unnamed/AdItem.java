package unnamed;

/**
 * One cross-promotion entry of an ad position, as AdManager parses, stores and hands it out.
 * showingCount is the number of shows left; isTop entries are listed first.
 */
public class AdItem {
	public int id;
	public String packageName;
	public String title;
	public String description;
	public String url;
	public String logo;
	public String banner;
	public int showingCount;
	public boolean isOwnProduct;
	public String rating;
	public int reviewCount;
	public String download;
	public String category;
	public String buttonText;
	public boolean isTop;
	public String feature;
	public long lastShownTime;

	@Override
	public String toString() {
		return "AdItem{id=" + id + ", packageName=" + packageName + ", title=" + title
				+ ", showingCount=" + showingCount + ", isTop=" + isTop + "}";
	}
}
