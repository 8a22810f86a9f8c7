package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON object carried in a page's data-payload attribute.
 */
public class PayloadJsonParser {

    /**
     * Returns null when the text is not a JSON object.
     */
    public JSONObject parse(String payload) {
        try {
            return new JSONObject(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
