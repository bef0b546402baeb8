package unnamed;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.WhereCondition;

/**
 * Conditions on WIFI_CONFIGURATION_BEAN columns, e.g.
 * add(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid)), joined with AND into a selection with
 * "?" placeholders for a content resolver. No condition selects every row.
 */
public class WifiConfigQuery {

    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();
    private String selection;
    private String[] selectionArgs;

    public WifiConfigQuery add(WhereCondition condition) {
        conditions.add(condition);
        return this;
    }

    /**
     * Builds selection and arguments from the conditions added so far; safe to call again.
     */
    public WifiConfigQuery build() {
        StringBuilder builder = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (WhereCondition condition : conditions) {
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            condition.appendTo(builder, null);
            condition.appendValuesTo(values);
        }
        selection = builder.length() > 0 ? builder.toString() : null;
        selectionArgs = new String[values.size()];
        for (int i = 0; i < values.size(); i++) {
            selectionArgs[i] = String.valueOf(values.get(i));
        }
        if (selectionArgs.length == 0) {
            selectionArgs = null;
        }
        return this;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }
}
