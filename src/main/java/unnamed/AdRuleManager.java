/*
 * Rebuilds a placement-to-rules map from server JSON, where each placement key maps to an object
 * whose keys are interval strings and whose values are limit strings parsed by AdRule.
 */
package unnamed;

import com.fentedex.netmaster.ApplicationEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdRuleManager {
    private static AdRuleManager instance;
    private Map<String, List<AdRule>> rulesByPlacement = new HashMap<>();

    /**
     * Does nothing until instance is set; a reload replaces the whole map.
     */
    public static void reloadParams() {
        if (instance != null) {
            instance.loadRules();
        }
    }

    private void loadRules() {
        ApplicationEx app = ApplicationEx.getInstance();
        // The map is cleared first, so a null config or a missing key set leaves it empty rather
        // than holding the earlier rules.
        rulesByPlacement.clear();
        JSONObject json = ServerConfig.getFbConfigRule(app);
        if (json == null)
            return;
        Iterator<String> keys = json.keys();
        if (keys == null)
            return;
        while (keys.hasNext()) {
            String placement = keys.next().toString();
            JSONObject ruleJson = JsonUtils.getJSONObject(json, placement);
            if (ruleJson == null)
                continue;
            Iterator<String> ruleKeys = ruleJson.keys();
            if (ruleKeys == null)
                continue;
            List<AdRule> ruleList = new ArrayList<>();
            while (ruleKeys.hasNext()) {
                String interval = ruleKeys.next().toString();
                // A rule whose strings fail to parse in AdRule is dropped without notice, so a
                // placement can end up mapped to an empty list.
                try {
                    AdRule rule = new AdRule(interval, ruleJson.getString(interval));
                    ruleList.add(rule);
                } catch (Exception ex) {
                }
            }
            rulesByPlacement.put(placement, ruleList);
        }
    }
}
