/*
 * Wraps the list of values that arrives under a JSON "value" array. The nested deserializer builds
 * it through setValue, which strips null entries so StateDescriptor's deserializer can iterate
 * them directly.
 */
package model.state;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ValuesDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private List<ValueDescriptor> value;
	
	public ValuesDescriptor(List<ValueDescriptor> value) {
		this.value = value;
	}

	public List<ValueDescriptor> getValue() {
		return value;
	}

	public void setValue(List<ValueDescriptor> value) {
		// The given list is kept and edited in place.
		this.value = value;
		
		// drop null entries
		if (this.value != null) {
			for (int i = 0; i < this.value.size(); i++) {
				if (this.value.get(i) == null) {
					this.value.remove(i);
					// Steps back so that the element shifted into slot i is checked too;
					// [a,null,null,b] becomes [a,b].
					i--;
				}
			}
		}
	}
	
	public static class ValuesDeserializer implements JsonDeserializer<ValuesDescriptor> {
		@Override
		public ValuesDescriptor deserialize(JsonElement json, Type arg1,JsonDeserializationContext context) throws JsonParseException {
			ValuesDescriptor values = new ValuesDescriptor(null);
			if(json.isJsonObject()) {
				JsonObject jsonObject = json.getAsJsonObject();

				// A missing, null or non-array value leaves the list null.
				if(jsonObject.has("value") && !jsonObject.get("value").isJsonNull()) {
					if(jsonObject.get("value").isJsonArray()) {
						values.setValue((List<ValueDescriptor>) context.deserialize(jsonObject.get("value").getAsJsonArray(), new TypeToken<List<ValueDescriptor>>(){}.getType()));
					}
				}
			}
			return values;
		}
	}
}
