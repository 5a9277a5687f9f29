package app.client;

import app.data.ItemDefs.ItemRecord;

public class AttributeChecks {

    /**
     * True when the definition's attributes are unset or all default.
     */
    public static boolean isEmptyAttributes(ItemRecord item) {
        return item.getAttributes().equals(ItemRecord.Attributes.getDefaultInstance());
    }
}
