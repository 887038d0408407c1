/*
 * Reads an AgwChannel from JSON that may be null, a bare string or a full object. read peeks at
 * the next token to pick one of three paths, and any other token raises IllegalStateException.
 */
package com.ixrerel.blu.android.retrofitagw.model.adapter;

import com.ixrerel.blu.android.retrofitagw.model.AgwChannel;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AgwChannelTypeAdapter extends TypeAdapter<AgwChannel> {

    @Override
    public void write(JsonWriter out, AgwChannel value) throws IOException {

    }

    @Override
    public AgwChannel read(JsonReader in) throws IOException {

        // nextNull consumes the null token so the reader moves past it before null is returned to
        // the caller.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else if (in.peek() == JsonToken.STRING) {
            // A bare string such as "abc" becomes new AgwChannel("abc").
            return new AgwChannel(in.nextString());
        } else if (in.peek() == JsonToken.BEGIN_OBJECT) {
            // The object is parsed by a new Gson with default settings, so adapters registered on
            // the calling Gson do not apply inside it.
            return new Gson().fromJson(in, AgwChannel.class);
        }
        throw new IllegalStateException("Unexpected token: " + in.peek());
    }
}
