/*
 * Chooses ad unit ids from a JSON string supplied by a RandomIdSource, re-reading it on every
 * call. A JSON object maps "start,end" keys to single ids, and one id is picked by a roll from 0
 * to 99. A JSON array is returned whole. When neither gives an id, the source's default id or
 * default id list is used instead, and an empty list is returned when there is no source.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RandomIdSelector {

    private final List<RandomIdEntry> randomItems = new ArrayList<>();
    private final List<String> idList = new ArrayList<>();
    private int type = -1; // -1: none, 1: randomItems, 2: idList
    private final RandomIdSource source;

    public RandomIdSelector(RandomIdSource src){
        this.source = src;
    }

    public List<String> nextRandomId(String placement){
        parseJsonSource(placement);
        List<String> nextIdList = new ArrayList<>();
        if(type == 1) {
            if (randomItems.size() > 0) {
                // The roll is 0 to 99. The first entry whose isInLimited accepts it wins. If no
                // entry accepts it, the list stays empty and the defaults apply.
                int nextInt = new Random().nextInt(100);
                for (RandomIdEntry nextEntry : randomItems) {
                    if (nextEntry.isInLimited(nextInt)) {
                        nextIdList.add(nextEntry.getId());
                        break;
                    }
                }
            }
        }
        else if(type == 2) {
            if(idList.size() > 0){
                nextIdList.addAll(idList);
            }
        }

        if(nextIdList.size() == 0 && source != null) {
            // A default type of 2 means a list of ids; any other value means a single id.
            if(source.getDefaultIdType() == 2){
                List<String> ListEntry = source.getDefaultDeepId();
                if(ListEntry != null)
                    nextIdList.addAll(ListEntry);
            } else {
                String nextEntry = source.getDefaultId();
                if (nextEntry != null) {
                    nextIdList.add(nextEntry);
                }
            }
        }

        return nextIdList;
    }

    private void parseJsonSource(String placement) {
        // State is cleared first, so a missing or unparsable string leaves type at -1 and the
        // caller falls back to defaults.
        randomItems.clear();
        idList.clear(); type = -1;
        String jsonStr = source == null? null : source.getRandomJsonStr();
        if(!TextUtils.isEmpty(jsonStr)) try {
            Object jsonObj = new JSONTokener(jsonStr).nextValue();

            if(jsonObj instanceof JSONObject) {
                type = 1;
                JSONObject ttObject = (JSONObject) jsonObj;
                Iterator<String> keys = ttObject.keys();
                while(keys.hasNext()){
                    String key = keys.next().toString();
                    // Keys look like "0,30", which gives start 0 and end 30. A key without a comma
                    // or with non-numbers throws into the empty catch, which keeps the entries
                    // parsed so far and type 1.
                    int index = key.indexOf(",");
                    int start = Integer.parseInt(key.substring(0, index));
                    int end = Integer.parseInt(key.substring(index+1, key.length()));
                    RandomIdEntry item = new RandomIdEntry(start, end,
                            ttObject.getString(key));
                    randomItems.add(item);
                }
            } else if(jsonObj instanceof JSONArray){
                type = 2;
                JSONArray array = (JSONArray) jsonObj;
                if(array != null) {
                    for(int i=0, n=array.length(); i<n; ++i){
                        // Each array element is read as a string and kept in order.
                        idList.add(array.getString(i));
                    }
                }
            }
        }catch (Exception e) {}
    }

    public interface RandomIdSource {
        public String getDefaultId();
        public String getRandomJsonStr();
        public List<String> getDefaultDeepId();
        public int getDefaultIdType();
    }
}
