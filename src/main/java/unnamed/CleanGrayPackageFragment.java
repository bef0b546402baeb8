package unnamed;

import android.app.Fragment;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.dao.CleanGrayAppInfoDao;
import com.fentedex.netmaster.domain.TrafficRankInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second page of the clean history: the apps put on the gray list for using the network in the
 * background, still installed, each with its month's data, top speed and times stopped. Rows not
 * yet seen carry a red tip until setAllRead.
 */
public class CleanGrayPackageFragment extends Fragment {

    public interface OnListSizeChangeListener {
        void onChange(int listSize, int unreadCount);
    }

    private View rootView;
    private ListView listView;
    private View emptyView;
    private GrayAppListAdapter adapter;
    private final List<CleanPackageItem> items = new ArrayList<>();
    private OnListSizeChangeListener listener;

    public void setOnListSizeChangeListener(OnListSizeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clean_gray_package, null);
            listView = (ListView) rootView.findViewById(R.id.gray_package_listview);
            emptyView = rootView.findViewById(R.id.no_gray_package);
            adapter = new GrayAppListAdapter(getActivity(), items);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadItems();
    }

    private void loadItems() {
        DaoSession2 session = DaoManager.createDaoSession(getActivity(), true);
        if (session == null) {
            return;
        }
        List<CleanGrayAppInfo> records = session.getCleanGrayAppInfoDao().loadAll();

        Map<String, Long> monthData = new HashMap<>();
        List<TrafficRankInfo> monthReport = TrafficDataManager.getInstance(getActivity()).getMonthReport();
        if (monthReport != null) {
            for (TrafficRankInfo info : monthReport) {
                monthData.put(info.getPname(), info.getTotalTraffic());
            }
        }

        PackageManager packageManager = getActivity().getPackageManager();
        items.clear();
        int unread = 0;
        for (CleanGrayAppInfo record : records) {
            ApplicationInfo appInfo;
            try {
                appInfo = packageManager.getApplicationInfo(record.getPname(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since it was recorded.
                continue;
            }
            CleanPackageItem item = new CleanPackageItem();
            item.setpName(record.getPname());
            item.setName("" + appInfo.loadLabel(packageManager));
            item.setCleanTimes(record.getCleanTimes());
            item.setMaxDownloadSpeed(record.getMaxDownloadSpeed() == null ? 0 : record.getMaxDownloadSpeed());
            Long used = monthData.get(record.getPname());
            item.setUseData(used == null ? 0 : used);
            item.setToStop(record.getToStop() == null ? 0 : record.getToStop());
            boolean read = record.getAlreadyRead() != null && record.getAlreadyRead();
            item.setAlredyRead(read);
            if (!read) {
                unread++;
            }
            items.add(item);
        }
        adapter.notifyDataSetChanged();
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onChange(items.size(), unread);
        }
    }

    /**
     * Stores every record as read, e.g. once the page is opened. The rows on screen keep their red
     * tips until the next load.
     */
    public void setAllRead() {
        if (getActivity() == null) {
            return;
        }
        DaoSession2 session = DaoManager.createDaoSession(getActivity(), true);
        if (session == null) {
            return;
        }
        CleanGrayAppInfoDao dao = session.getCleanGrayAppInfoDao();
        List<CleanGrayAppInfo> records = dao.loadAll();
        List<CleanGrayAppInfo> changed = new ArrayList<>();
        for (CleanGrayAppInfo record : records) {
            if (record.getAlreadyRead() == null || !record.getAlreadyRead()) {
                record.setAlreadyRead(true);
                changed.add(record);
            }
        }
        if (!changed.isEmpty()) {
            dao.updateInTx(changed);
        }
    }
}
