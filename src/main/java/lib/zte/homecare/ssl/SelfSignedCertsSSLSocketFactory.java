/*
 * Provides an Apache HttpClient socket factory whose TLS sockets come from an SSLContext that is
 * built on first use and trusts only the trust manager returned by MySSLUtil.getSslParams().
 * Building that context also sets process-wide HttpsURLConnection defaults: the socket factory
 * from the same params, and a hostname verifier that rejects hosts listed in noVerifyHosts and
 * checks all other hosts with browser-compatible matching. Callers share one static instance
 * through getSocketFactory(). Both connectSocket and the layered createSocket check the
 * certificate against the host name before they return a socket.
 */
package lib.zte.homecare.ssl;

import android.text.TextUtils;

import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.X509HostnameVerifier;

import lib.zte.homecare.utils.MySSLUtil;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 该类用于HTTPS 请求 volley框架 自签名
 */
public  final class SelfSignedCertsSSLSocketFactory implements LayeredSocketFactory, SocketFactory {
	/**
	 * Shared instance. Because equals and hashCode treat every instance of this class as equal,
	 * HttpClient scheme lookups match no matter which instance was registered.
	 */
	public static final SelfSignedCertsSSLSocketFactory instance = new SelfSignedCertsSSLSocketFactory();
	public static HttpsUtils.SSLParams sslParams;
	//域名校验时不予通过的 host
	public static String[] noVerifyHosts = new String[0];
	/**
	 * The verify(host, SSLSocket) overload returns nothing and throws SSLException when no
	 * certificate name matches the host.
	 */
	private static final X509HostnameVerifier HOSTNAME_VERIFIER = new BrowserCompatHostnameVerifier();

	public static String[] getNoVerifyHosts() {
		return noVerifyHosts;
	}

	/**
	 * Cache filled by obtainSslContext. It stays null until the first socket is requested.
	 */
	public SSLContext sslContext = null;

	/**
	 * 创建SSLContext
	 *
	 * @return SSLContext
	 */
	public static SSLContext createSslContext() throws IOException {
		// Each call builds a new context and installs the HttpsURLConnection defaults again. Null
		// key managers and a null SecureRandom leave those to the platform defaults. Any failure
		// is rethrown as an IOException that keeps only the message text.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{ MySSLUtil.getSslParams().trustManager }, null);
			// This default factory is taken directly from the params, not from the sslContext
			// built above.
			HttpsURLConnection.setDefaultSSLSocketFactory(MySSLUtil.getSslParams().sSLSocketFactory);
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				/**
				 * Verify that the host name is an acceptable match with the server's
				 * authentication scheme.
				 *
				 * @param hostname the host name
				 * @param session  the SSL session used on the connection to host
				 * @return true if the host name is acceptable
				 */
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// A null or empty hostname falls through to the final return false.
					if (!TextUtils.isEmpty(hostname)) {
						String[] hosts = getNoVerifyHosts() ;
						List<String> verifyHostList = Arrays.asList(hosts);
						// The match is exact and case-sensitive, so "Example.com" is not caught by
						// a listed "example.com".
						if (verifyHostList.contains(hostname)) { // 列表中的 host 不予通过
							return false;
						} else { // 其余 host 按证书域名校验
							return HOSTNAME_VERIFIER.verify(hostname, session);
						}
					}
					return false;
				}
			});
			return sslContext;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}
	/**
	 * 获取SSLContext
	 *
	 * @return SSLContext
	 */
	private synchronized SSLContext obtainSslContext() throws IOException {
		// The method is synchronized, so two threads calling it first build only one context and
		// later calls reuse that context.
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}
	public static SelfSignedCertsSSLSocketFactory getSocketFactory() {
		return instance;
	}
	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
								HttpParams params) throws IOException {
		// Both values are in milliseconds. performRequest in SslHttpStack sets the connection
		// timeout to 5000 and the socket timeout to the request's own timeout.
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// A socket passed in by the connection manager is reused; otherwise a new unconnected one
		// is created. Either way it must be an SSLSocket.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		// The socket is bound only when the caller asks for a local address or a positive local
		// port.
		if ((localAddress != null) || (localPort > 0)) {
			// we need to bind explicitly
			if (localPort < 0) {
				// A negative port that comes with a local address becomes 0, which lets the OS
				// choose an ephemeral port.
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
			sslsock.bind(isa);
		}

		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		// The verifier reads the socket's session, which starts the TLS handshake if it has not
		// run yet. A name mismatch throws, so the socket is not returned.
		HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;

	}
	@Override
	public Socket createSocket() throws IOException {
		return obtainSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean equals(Object obj) {
		return ((obj != null) && obj.getClass().equals(SelfSignedCertsSSLSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return SelfSignedCertsSSLSocketFactory.class.hashCode();
	}

	@Override
	public Socket createSocket(Socket sock, String host, int port, boolean autoClose) throws IOException {
		// Puts TLS on top of an already connected socket. With autoClose set, closing the TLS
		// socket also closes the underlying one.
		SSLSocket sslSocket = (SSLSocket) obtainSslContext().getSocketFactory().createSocket(sock, host, port, autoClose);
		HOSTNAME_VERIFIER.verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Reports true for any socket it is given.
		return true;
	}
}
