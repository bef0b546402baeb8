/*
 * Shows only app icons for up to four NetControlInfo entries, reusing row views but keeping no
 * view holder. The PackageManager is fetched on the first getView call. Each icon is requested by
 * package name from AppIconLoader, with no completion listener.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.NetControlInfo;

import java.util.List;

public class NetControlAdapter extends BaseAdapter {

    private Context context;
    private List<NetControlInfo> infos;
    private PackageManager packageManager;
    public NetControlAdapter(Context context, List<NetControlInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, 3 entries give 3, and 6 entries give 4. getView is therefore
        // never asked for an index past 3.
        int size = 0;
        if (infos == null)
            size = 0;
        else if( infos.size() <= 4 )
            size = infos.size();
        else
            size = 4;

        return size;
    }

    @Override
    public Object getItem(int position) {
        return infos == null ? null : infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grad_view_img, parent, false);
        }
        if( packageManager == null )
            packageManager =  context.getPackageManager();
        // The icon view is looked up through ViewFinder on every bind, because the row's tag holds
        // no holder.
        AppIconLoader.setImage( infos.get(position).getPkgname(),packageManager, (ImageView) ViewFinder.get(convertView, R.id.iv_icon));
        return convertView;
    }

}
