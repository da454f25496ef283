/*
 * Requests an access token by POSTing grant_type=client_credentials as form data and returns the
 * response body as one string. requestToken picks the keystore source and builds the form request.
 * It then creates a DefaultHttpClient whose https scheme uses an SSLSocketFactory built from a BKS
 * keystore, with fixed Basic credentials that CredentialsInterceptor attaches before the first
 * request. The keystore comes from openKeystoreStream, which subclasses may override. Because
 * loading closes that stream, each client build needs a fresh one. I/O errors leave requestToken
 * unchecked through rethrowUnchecked.
 */
package com.lorretec.live.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TokenFetcher {
	static final String tag = TokenFetcher.class.getSimpleName();
    /**
     * Public and mutable, so it can be pointed at another classpath resource before
     * openKeystoreStream runs.
     */
    public  static String keystorePath = "/assets/ca.bks";

    public static String requestToken(String url, String token, InputStream stream) {
        HttpPost post;
        // A non-null stream takes the place of the bundled keystore; with null, the resource at
        // keystorePath is used.
        TokenFetcher fetcher = stream != null ? new StreamTokenFetcher(stream) : new TokenFetcher();
       
		String result = "";
    	InputStream is = null;
		try {
			post = buildTokenRequest(url);
			HttpResponse response = fetcher.createClient().execute(post);
			StatusLine status = response.getStatusLine();
			HttpEntity entity = response.getEntity();
			// A response without a body yields the empty string rather than an error.
			if (entity == null) {
				return result;
			}
			System.err.println("isChunked:"+entity.isChunked()+","+status);
			is = entity.getContent();
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "utf-8"));
			// Lines are joined with their line breaks dropped, so a body of a, newline, b comes
			// back as ab.
			String line = reader.readLine();
			while (line != null) {
				result = result + line;
				line = reader.readLine();
			}
			reader.close();
		} catch (IOException e) {
			// The IOException is thrown as-is, not wrapped, although the method declares no
			// checked exception; callers can only catch it as Exception or Throwable.
			throw TokenFetcher.<RuntimeException>rethrowUnchecked(e);
		} finally{
			// Closes the entity stream on the failure path as well; on success the reader has
			// already closed it.
			if(is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
        return result;
    }
    private static KeyStore loadKeyStore(String keystoreType, InputStream keystoreInputStream, String keystorePass)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(keystoreType);
            // The caller's stream is closed in finally whether loading succeeds or fails, so it
            // cannot be used for a second load.
            keyStore.load(keystoreInputStream, keystorePass.toCharArray());
        } finally {
            keystoreInputStream.close();
        }
        return keyStore;
    }
    /**
     * Drops pairs whose value is null so the form carries only set fields; a null array gives an
     * empty list.
     */
    private static List filterParams(NameValuePair[] params) {
        ArrayList arr = new ArrayList();
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                NameValuePair param = params[i];
                if (param.getValue() != null) {
                    arr.add(param);
                }
            }
        }
        return arr;
    }
    static void log(Object msg){
		Log.d(tag, String.valueOf(msg));
	}
    private static HttpPost buildTokenRequest(String url) throws UnsupportedEncodingException {
        NameValuePair params[] = new NameValuePair[] {
            new BasicNameValuePair("grant_type", "client_credentials"), //授权模式
        };
        HttpPost post = new HttpPost(url);
        // The body is URL-encoded as UTF-8, giving grant_type=client_credentials.
        post.setEntity(new UrlEncodedFormEntity(filterParams(params), "UTF-8"));
        return post;
    }

    private DefaultHttpClient createClient() {
        KeyStore keyStore = getKeyStore();
        SSLSocketFactory factory;
		try {
			// Server certificates are checked against the ones in this keystore; the constructor's
			// checked exceptions are wrapped in RuntimeException.
			factory = new SSLSocketFactory(keyStore);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
        DefaultHttpClient client = new DefaultHttpClient();
        // Registering under the name https replaces the client's default https scheme, so https
        // URLs use this factory, with 443 as the port when the URL gives none.
        Scheme scheme = new Scheme("https", factory, 443);
        
        org.apache.http.conn.ClientConnectionManager mgr = client.getConnectionManager();
        mgr.getSchemeRegistry().register(scheme);
        
        UsernamePasswordCredentials  credentials = new UsernamePasswordCredentials ("example-user", "PASSWORD_PLACEHOLDER");
        client.getCredentialsProvider().setCredentials(AuthScope.ANY, credentials);
        // Index 0 puts this interceptor ahead of the client's own ones, so the auth state is
        // filled before the step that writes the Authorization header.
        client.addRequestInterceptor(new CredentialsInterceptor(this),0);
        return client;
    }

    private KeyStore loadDefaultKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        InputStream keystoreInputStream = openKeystoreStream();
        return loadKeyStore("BKS", keystoreInputStream, "");
    }

    private KeyStore getKeyStore() {
		try {
			return loadDefaultKeyStore();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
    }

    /**
     * Subclasses override this to change the source; the default reads a classpath resource, and
     * getResourceAsStream returns null if the path does not exist.
     */
    protected InputStream openKeystoreStream() throws FileNotFoundException {
    	return TokenFetcher.class.getResourceAsStream(keystorePath);
    }

    // Lets a checked exception pass out of a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception object is thrown; the
        // RuntimeException return type lets callers put throw in front of the call.
        throw (T) thrown;
    }

}
