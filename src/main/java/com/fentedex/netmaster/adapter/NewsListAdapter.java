package com.fentedex.netmaster.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.NewsDetailActivity;
import com.fentedex.netmaster.beans.HubiiArticle;

import java.util.ArrayList;
import java.util.List;

import unnamed.LionAdHelper;

/**
 * Rows of the news list: image, title, source and age of each article. A tap opens the article
 * page.
 */
public class NewsListAdapter extends BaseAdapter {
    public List<HubiiArticle> articles = new ArrayList<>();
    protected Context context;

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        }
        bindArticle(context, convertView, articles.get(position));
        return convertView;
    }

    /**
     * Shared with the news toast, whose rows use the same ids.
     */
    public static void bindArticle(final Context context, View view, final HubiiArticle article) {
        ((TextView) view.findViewById(R.id.tv_news_title)).setText(article.title);
        TextView sourceText = (TextView) view.findViewById(R.id.tv_news_source);
        if (sourceText != null) {
            CharSequence age = article.publishedTime > 0 ? DateUtils.getRelativeTimeSpanString(article.publishedTime) : "";
            sourceText.setText(article.source == null || article.source.isEmpty() ? age : article.source + "  " + age);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_news_image);
        if (article.imageUrl == null || article.imageUrl.isEmpty()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            LionAdHelper.loadImage(imageView, article.imageUrl);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                intent.putExtra("id", article.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
