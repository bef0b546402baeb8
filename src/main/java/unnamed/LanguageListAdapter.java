/*
 * Lists languages and marks the one matching the current locale string with a visible state icon.
 * Each row's holder compares the locale with the language's short name on every bind. After
 * setCurLocale, the marks therefore change only as rows are bound again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FontIconView;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {
    private List<LanguageInfo> languages;
    private Context context;
    private String currentLocale;

    public LanguageListAdapter(Context context, List<LanguageInfo> languages, String curLocale) {
        this.context = context;
        this.languages = languages;
        this.currentLocale = curLocale;
    }

    /**
     * Does not redraw by itself. Rows already shown keep their old mark until the list is bound
     * again, for example after notifyDataSetChanged.
     */
    public void setCurLocale(String curLocale) {
        currentLocale = curLocale;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LanguageViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false keeps the layout params without
            // adding the view to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_language, parent, false);
            holder = new LanguageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LanguageViewHolder) convertView.getTag();
        }
        holder.fillView(languages.get(position), currentLocale);

        return convertView;
    }

    class LanguageViewHolder {
        TextView languageName;
        FontIconView stateIcon;

        public LanguageViewHolder(View convertView) {
            languageName = (TextView) convertView.findViewById(R.id.tv_language);
            stateIcon = (FontIconView) convertView.findViewById(R.id.language_state);
        }

        public void fillView(LanguageInfo languageInfo, String currentLocale) {
            // Only the locale is lowercased, so a short name matches only if it is already
            // lowercase and forms the locale's tail. For example, "pt_BR" becomes "pt_br", which
            // ends with "br" or "pt_br" but not with "BR".
            if (currentLocale.toLowerCase().endsWith(languageInfo.getShortName())) {
                stateIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned.
                stateIcon.setVisibility(View.INVISIBLE);
            }

            languageName.setText(languageInfo.getLanguageName());
        }
    }
}
