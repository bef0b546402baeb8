/*
 * Immutable pair of a language's display name and its short name, both set only in the
 * constructor.
 */
package unnamed;

public class LanguageInfo{
	private String languageName;
	private String shortName;

	public LanguageInfo(String languageName, String shortName) {
		this.languageName = languageName;
		this.shortName = shortName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getShortName() {
		return shortName;
	}
}
