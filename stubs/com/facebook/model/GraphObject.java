/* Stand-in for the Facebook SDK's graph object: a JSON object of the graph. */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
	JSONObject getInnerJSONObject();
}
