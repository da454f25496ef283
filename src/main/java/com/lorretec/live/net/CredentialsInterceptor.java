/*
 * Request interceptor that sets up preemptive Basic authentication: before a request goes out, it
 * copies the credentials registered for AuthScope.ANY into the target auth state. The
 * Authorization header is then sent on the first request without waiting for a 401 challenge.
 */
package com.lorretec.live.net;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

class CredentialsInterceptor implements HttpRequestInterceptor{

	final TokenFetcher owner;
	CredentialsInterceptor(TokenFetcher owner){
		this.owner = owner;
	}
	@Override
	public void process(final HttpRequest request, final HttpContext context) throws HttpException {
		AuthState state = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		TokenFetcher.log("process----AuthState:"+state);
		// Acts only when no scheme has been chosen yet, so one already set is kept; the auth state
		// and credentials provider come from the context the client fills in, and a missing
		// credentials entry aborts the request with HttpException.
		if (state.getAuthScheme() == null) {
			BasicScheme basicScheme = new BasicScheme();
			CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
			TokenFetcher.log("CredentialsProvider:"+credsProvider);
			Credentials creds = credsProvider.getCredentials(AuthScope.ANY);
			if (creds == null){
				throw new HttpException("Credentials is null !");
			}
			state.setAuthScope(AuthScope.ANY);
			state.setAuthScheme(basicScheme);
			state.setCredentials(creds);
		}
	}
	
}
