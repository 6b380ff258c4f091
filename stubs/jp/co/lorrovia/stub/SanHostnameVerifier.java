// Stand-in for Android's default HostnameVerifier (HttpsURLConnection.getDefaultHostnameVerifier()),
// which HttpClient calls itself on port 443. On Android it checks the host against the names in the
// server certificate; the JDK's default refuses every host. StubServer.ensureStarted() installs this.
package jp.co.lorrovia.stub;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * サーバー証明書の DNS 名（SAN）にホスト名があれば可とする.
 */
class SanHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String host, SSLSession session) {
		try {
			Certificate[] chain = session.getPeerCertificates();
			Collection<List<?>> names = ((X509Certificate) chain[0]).getSubjectAlternativeNames();
			if (names != null) {
				for (List<?> name : names) {
					// 2 = dNSName
					if (Integer.valueOf(2).equals(name.get(0)) && host.equalsIgnoreCase((String) name.get(1))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			// 証明書が無い・読めない場合は不可
		}
		return false;
	}
}
