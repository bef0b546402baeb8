package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;

import java.util.Map;

/**
 * AQuery, chaining as itself, whose server requests go where ServerHost sends them. The callback
 * still receives the address the caller asked for.
 */
public class HttpClient extends AbstractAQuery<HttpClient> {

    public HttpClient(Activity activity) {
        super(activity);
    }

    public HttpClient(View root) {
        super(root);
    }

    public HttpClient(Context context) {
        super(context);
    }

    @Override
    public <K> HttpClient ajax(String url, Map<String, ?> params, Class<K> type, AjaxCallback<K> callback) {
        callback.networkUrl(ServerHost.url(url));
        return super.ajax(url, params, type, callback);
    }
}
