package lib.zte.homecare.entity.linkage;

import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * Cloud record passed through as a type only; the callers read none of its fields yet. The rule
 * the JS side builds is kept as its JSON text and sent on unchanged.
 */
@JsonAdapter(Linkage.Json.class)
public class Linkage implements Serializable {
    public String json = "{}";

    static class Json extends TypeAdapter<Linkage> {
        @Override
        public void write(JsonWriter out, Linkage value) throws IOException {
            out.jsonValue(value == null ? null : value.json);
        }

        @Override
        public Linkage read(JsonReader in) throws IOException {
            Linkage linkage = new Linkage();
            linkage.json = JsonParser.parseReader(in).toString();
            return linkage;
        }
    }
}
