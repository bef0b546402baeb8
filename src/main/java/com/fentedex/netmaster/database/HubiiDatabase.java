package com.fentedex.netmaster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fentedex.netmaster.beans.HubiiArticle;
import com.fentedex.netmaster.eventbus.message.EventHubiiListResponse;
import com.fentedex.netmaster.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.HttpClient;
import com.androidquery.callback.AjaxStatus;
import unnamed.StickyEvent;
import com.androidquery.callback.AjaxCallback;

/**
 * News articles per country and language, as the news server last sent them. requestArticles asks
 * the server, replaces the stored articles of that country and language and answers with an
 * EventHubiiListResponse.
 */
public class HubiiDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "articles";

    private static HubiiDatabase instance;

    private final Context context;

    public static synchronized HubiiDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HubiiDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private HubiiDatabase(Context context) {
        super(context, "hubii.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (country_language TEXT NOT NULL, position INTEGER, article_id TEXT,"
                + " title TEXT, summary TEXT, image TEXT, source TEXT, published INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The stored articles in the server's order; empty when none are stored.
     */
    public synchronized List<HubiiArticle> getArticleList(String countryLanguage) {
        List<HubiiArticle> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "country_language = ?",
                new String[]{countryLanguage}, null, null, "position");
        try {
            while (cursor.moveToNext()) {
                HubiiArticle article = new HubiiArticle();
                article.id = cursor.getString(cursor.getColumnIndex("article_id"));
                article.title = cursor.getString(cursor.getColumnIndex("title"));
                article.summary = cursor.getString(cursor.getColumnIndex("summary"));
                article.imageUrl = cursor.getString(cursor.getColumnIndex("image"));
                article.source = cursor.getString(cursor.getColumnIndex("source"));
                article.publishedTime = cursor.getLong(cursor.getColumnIndex("published"));
                list.add(article);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public synchronized void saveArticleList(String countryLanguage, List<HubiiArticle> articles) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, "country_language = ?", new String[]{countryLanguage});
            for (int i = 0; i < articles.size(); i++) {
                HubiiArticle article = articles.get(i);
                ContentValues values = new ContentValues();
                values.put("country_language", countryLanguage);
                values.put("position", i);
                values.put("article_id", article.id);
                values.put("title", article.title);
                values.put("summary", article.summary);
                values.put("image", article.imageUrl);
                values.put("source", article.source);
                values.put("published", article.publishedTime);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads the articles list of an answer: {"status":{"code":0},"data":[{"id", "title", "summary",
     * "image", "source", "published"}, ...]}. Null for any other code or a missing list.
     */
    public static List<HubiiArticle> parseArticles(JSONObject result) {
        if (result == null || result.optJSONObject("status") == null
                || result.optJSONObject("status").optInt("code", -1) != 0) {
            return null;
        }
        JSONArray data = result.optJSONArray("data");
        if (data == null) {
            return null;
        }
        List<HubiiArticle> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item != null) {
                HubiiArticle article = new HubiiArticle();
                article.id = item.optString("id");
                article.title = item.optString("title");
                article.summary = item.optString("summary");
                article.imageUrl = item.optString("image");
                article.source = item.optString("source");
                article.publishedTime = item.optLong("published");
                list.add(article);
            }
        }
        return list;
    }

    public void requestArticles(String country, String language, final int requestCode) {
        final String countryLanguage = AppConfigManager.getCountryLanguage(country, language);
        Map<String, String> params = new HashMap<>();
        params.put("country", country == null ? "" : country.toLowerCase());
        params.put("language", language == null ? "" : language.toLowerCase());
        new HttpClient(context).ajax("https://news.example/articles.php", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject result, AjaxStatus response) {
                        List<HubiiArticle> articles = parseArticles(result);
                        if (articles != null) {
                            saveArticleList(countryLanguage, articles);
                        }
                        StickyEvent.postRemoteAndLoal(new EventHubiiListResponse(requestCode, articles != null,
                                articles != null ? articles : new ArrayList<HubiiArticle>()), false);
                    }
                });
    }
}
