/*
 * Holds a key-value map and serializes it as a JSON object string in toString.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

class JsonParams {
    Map<String, Object> values;

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
