/*
 * Gson adapter for SavedSearchEntry. Writing emits period, name, query_params, base_url, row_id
 * and self_url. Reading rebuilds an entry from period, name, row_id, base_url and only the "q"
 * member of query_params, skipping everything else. A round trip therefore keeps the search term
 * but drops other query parameters and self_url.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class SavedSearchTypeAdapter extends TypeAdapter {
    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        SavedSearchEntry query = (SavedSearchEntry) value;
        out.beginObject();
        // Null serialization is turned on just for this member, so a null period is written as an
        // explicit null rather than dropped, and is then turned back off.
        if (query.getPeriod() == null) {
            out.setSerializeNulls(true);
            out.name("period").nullValue();
            out.setSerializeNulls(false);
        } else {
            out.name("period").value(query.getPeriod());
        }
        out.name("name").value(query.getName());
        // org.json builds text from the map, and jsonValue inserts it as raw JSON rather than a
        // quoted string.
        out.name("query_params")
                .jsonValue(new JSONObject(query.getQueryParams()).toString());
        out.name("base_url").value(query.base_url);
        out.name("row_id").value(query.getId());
        out.name("self_url").value(query.getSelfUrl());

        out.endObject();
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        SavedSearchEntry savedSeach = new SavedSearchEntry();

        JsonToken token = in.peek();
        // A JSON null gives a null result, and the entry created above is discarded.
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        in.beginObject();
        while (in.hasNext()) {
            switch (in.nextName()) {
                case "period":
                    token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        savedSeach.setPeriod(null);
                    } else {
                        savedSeach.setPeriod(in.nextString());
                    }
                    break;
                case "name":
                    token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        savedSeach.setName(null);
                    } else {
                        savedSeach.setName(in.nextString());
                    }
                    break;
                // row_id and base_url are read with nextString and no null check, so a JSON null
                // in either makes nextString throw IllegalStateException.
                case "row_id":
                    savedSeach.setId(in.nextString());
                    break;
                case "base_url":
                    savedSeach.base_url = in.nextString();
                    break;
                case "query_params":
                    token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                    } else {
                        in.beginObject();
                        while (in.hasNext()) {
                            switch (in.nextName()) {
                                case "q":
                                    savedSeach.setSearchTerm(in.nextString());
                                    break;
                                // Every other query parameter is skipped along with its value.
                                default:
                                    in.skipValue();
                            }
                        }
                        in.endObject();
                    }
                    break;
                default:
                    in.skipValue();
            }
        }
        in.endObject();
        return savedSeach;
    }
}
