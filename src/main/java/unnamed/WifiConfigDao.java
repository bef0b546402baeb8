package unnamed;

import android.content.Context;
import android.database.Cursor;

import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;
import com.fentedex.netmaster.domain.CoreContentProvider;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Reads saved Wi-Fi records through CoreContentProvider, the same way WifiConfigManager writes
 * them.
 */
public class WifiConfigDao {

    /**
     * Only used to turn provider rows into WifiRecords; it never touches a database itself.
     */
    private static WifiConfigurationBeanDao rowReader;

    private static synchronized WifiConfigurationBeanDao getRowReader() {
        if (rowReader == null) {
            rowReader = new WifiConfigurationBeanDao(new DaoConfig(null, WifiConfigurationBeanDao.class), null);
        }
        return rowReader;
    }

    /**
     * The rows matching the query (built here), or an empty list when the provider gives none or
     * fails.
     */
    public static List<WifiRecord> queryWifiConfigurationBean(Context context, WifiConfigQuery query) {
        List<WifiRecord> records = new ArrayList<WifiRecord>();
        Cursor cursor = null;
        try {
            query.build();
            cursor = context.getContentResolver().query(
                    CoreContentProvider.getContentUri(WifiConfigurationBeanDao.TABLENAME),
                    null, query.getSelection(), query.getSelectionArgs(), null);
            if (cursor != null) {
                WifiConfigurationBeanDao reader = getRowReader();
                while (cursor.moveToNext()) {
                    records.add(reader.readEntity(cursor, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return records;
    }
}
