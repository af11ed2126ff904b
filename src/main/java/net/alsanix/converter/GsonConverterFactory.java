/*
 * Retrofit converter factory that turns response and request bodies into and out of JSON with one
 * Gson instance, passing byte[] responses through raw.
 */
package net.alsanix.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class GsonConverterFactory extends Converter.Factory {
  private final Gson gson;

  public GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  public static GsonConverterFactory create() {
    return create(new Gson());
  }

  public static GsonConverterFactory create(Gson gson) {
    // A null Gson is rejected here with a NullPointerException reading "gson == null".
    if (gson == null) throw new NullPointerException("gson == null");
    return new GsonConverterFactory(gson);
  }

  /**
   * Responses declared as byte[] are returned as their raw bytes; every other declared Type is
   * parsed with the Gson adapter for that Type.
   */
  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    if (type == byte[].class) {
      // Responses declared as byte[] are handed over as raw bytes
      return new Converter<ResponseBody, byte[]>(){
        @Override public byte[] convert(ResponseBody value) throws IOException {
          return value.bytes();
        }
      };
    }
    // The adapter is looked up once when Retrofit asks for a converter and reused for every
    // response that converter handles.
    final TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new Converter<ResponseBody, Object>() {
      @Override public Object convert(ResponseBody value) throws IOException {
        try {
          return adapter.fromJson(value.charStream());
        } finally {
          // Closing in finally releases the body even when parsing throws.
          value.close();
        }
      }
    };
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
      Annotation[] methodAnnotations, Retrofit retrofit) {
    // Request bodies always go through Gson, byte[] included; GsonRequestBodyConverter does the
    // writing.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }
}
