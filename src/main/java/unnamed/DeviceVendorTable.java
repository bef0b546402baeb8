package unnamed;

/**
 * Words that the device lists drop from a vendor name before they show it in brackets: company
 * forms that say nothing about the maker. Longer forms come first, so that "Co., Ltd." goes whole
 * before "Ltd." could leave "Co.," behind.
 */
public class DeviceVendorTable {
    public static final String[] removableWords = new String[] {
            ", Co.,Ltd.", "Co.,Ltd.", "Co., Ltd.", "Co.,Ltd", "Co., Ltd", "Co.,", "Corporation",
            "Corp.", "Incorporated", ", Inc.", "Inc.", ", Ltd.", "Limited", "Ltd.", "GmbH", "LLC"
    };
}
