/*
 * Immutable entry for OtherTransAdapter. The name fills a row, and the store id goes to
 * AppHelper.openStorePage on tap.
 */
package core.common.models;

/**
 * Another translator app: its name and its store id.
 */
public class OtherTranslation {
    private final String name;
    private final String storeId;

    public OtherTranslation(String name, String storeId) {
        this.name = name;
        this.storeId = storeId;
    }

    public String getName() {
        return name;
    }

    public String getStoreId() {
        return storeId;
    }
}
