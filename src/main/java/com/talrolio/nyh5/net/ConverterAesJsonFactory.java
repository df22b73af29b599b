/*
 * Converts Retrofit response bodies for any type. Each body is Base64 text of AES/ECB/PKCS5Padding
 * ciphertext, decrypted with the UTF-8 bytes of AES_KEY, and the resulting UTF-8 JSON is read by
 * Gson into the type Retrofit asks for.
 */
package com.talrolio.nyh5.net;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body that is the Base64 text of AES-encrypted JSON into the asked type.
 */
public class ConverterAesJsonFactory extends Converter.Factory {
    /** The 16-byte AES key that the start-config server encrypts with. */
    public static final String AES_KEY = "nyh5StartConfig!";

    private final Gson gson = new Gson();

    public static ConverterAesJsonFactory create() {
        return new ConverterAesJsonFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return body -> {
            try {
                // A new Cipher is made on every conversion, so calls on different threads share no
                // cipher state.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE,
                        new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
                // body.string() reads the whole response into memory before it is decoded.
                byte[] json = cipher.doFinal(Base64.decode(body.string(), Base64.DEFAULT));
                return gson.fromJson(new String(json, StandardCharsets.UTF_8), type);
            } catch (GeneralSecurityException e) {
                // Crypto failures are rethrown as IOException so Retrofit reports them as a failed
                // call; Gson parse errors are not wrapped here.
                throw new IOException(e);
            }
        };
    }

}
