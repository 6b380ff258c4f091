// Stand-in for the app's servers on this machine: the store site (www.store.example: version check,
// trial-ticket feed, pickup feed, their images and pickup pages) and the map-search hosts
// (storemap.example and www.e-map.ne.jp: cities, station/keyword search, genre facets, station
// list, shops in a map area) and the FeliCa mobile-card API (api.store.example: register, wallet,
// the plugin's completion page, withdraw). stubs/hosts points those hosts at 127.0.0.1; this server answers on
// port 80 (http) and 443 (https, key pair from the stub.keystore system property) from the files in
// stubs/data/ and from what each request asks. Endpoints resting on hidden values are not served
// (404).
package jp.co.lorrovia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * アプリが呼び出すサーバーの代役.
 * 起動は JVM ごとに一度だけ（{@link #ensureStarted()}）。
 */
public class StubServer implements HttpHandler {

	/** 起動済みを JVM 全体で示すシステムプロパティ（Robolectric はテストごとにクラスを読み直すため） */
	private static final String STARTED = "stub.server.started";

	/** XML 宣言 */
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** 日付 yyyyMMdd */
	private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

	/** データの月日 MMdd（年は問い合わせに合わせる） */
	private static final DateTimeFormatter MD = DateTimeFormatter.ofPattern("MMdd");

	/** 店舗サイト */
	private static final String STORE_HOST = "www.store.example";

	/** 地図検索ホスト */
	private static final String MAP_HOST = "storemap.example";

	/** 地図検索CGIのホスト（ShopSearchLogic が名指しするもの。CGI は地図検索ホストと同じ） */
	private static final String MAP_CGI_HOST = "www.e-map.ne.jp";

	/** FeliCa 連携 API */
	private static final String API_HOST = "api.store.example";

	/** FeliCa 連携 API のパス */
	private static final String FELICA_PATH = "/point_card/felica_api/";

	/** 登録完了ページが含むリンク */
	private static final String FELICA_COMPLETE_LINK = "/m/g/S0000171?GID=6904";

	/** お試し引換券: /app/trial/<月>.xml */
	private static final Pattern TRIAL = Pattern.compile("/app/trial/(\\d{1,2})\\.xml");

	/** 画像: /app/trial/img/<名前>.png, /app/pickup/img/<名前>.png */
	private static final Pattern IMAGE = Pattern.compile("/app/(?:trial|pickup)/img/([a-z0-9_]+\\.png)");

	/** ピックアップのページ: /app/pickup/page/<no>.html */
	private static final Pattern PICKUP_PAGE = Pattern.compile("/app/pickup/page/(\\d+)\\.html");

	/** データフォルダ */
	private final File dataDir;

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/**
	 * http(80) と https(443) のサーバーを起動する。起動済みなら何もしない。
	 */
	public static synchronized void ensureStarted() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			StubServer handler = new StubServer(dataDir());

			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			http.start();

			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", handler);
			https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			https.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// HttpClient は既定のホスト名検証で証明書を確かめる。JDK の既定は常に失敗するため、
		// Android の既定と同じく証明書の名前（SAN）で確かめるものにする。
		HttpsURLConnection.setDefaultHostnameVerifier(new SanHostnameVerifier());
		System.setProperty(STARTED, "true");
	}

	/**
	 * 単独で起動する（Ctrl-C で終了）。
	 */
	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stub server on 127.0.0.1:80 and :443, data " + dataDir());
		Thread.currentThread().join();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	/**
	 * データフォルダ: stub.data、なければ hosts ファイルの隣の data、なければ stubs/data。
	 */
	private static File dataDir() {
		String dir = System.getProperty("stub.data");
		if (dir != null) {
			return new File(dir);
		}
		String hosts = System.getProperty("jdk.net.hosts.file");
		if (hosts != null) {
			return new File(new File(hosts).getAbsoluteFile().getParentFile(), "data");
		}
		return new File("stubs/data");
	}

	/**
	 * stub.keystore（PKCS12, パスワード changeit）の鍵で TLS を用意する。
	 */
	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-hosts.p12"))) {
			store.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, password);
		// 既定の TLS 実装
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// 本文は読み捨てる
			exchange.getRequestBody().readAllBytes();
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

			Matcher m;
			if (STORE_HOST.equals(host)) {
				if (path.equals("/app/version/android.xml")) {
					send(exchange, "text/xml", version());
				} else if ((m = TRIAL.matcher(path)).matches() && month(m.group(1)) != null) {
					send(exchange, "text/xml", trial(month(m.group(1))));
				} else if (path.equals("/app/pickup/pickup.xml")) {
					send(exchange, "text/xml", pickups());
				} else if ((m = PICKUP_PAGE.matcher(path)).matches() && pickupPage(m.group(1)) != null) {
					send(exchange, "text/html", pickupPage(m.group(1)));
				} else if ((m = IMAGE.matcher(path)).matches() && new File(dataDir, "img/" + m.group(1)).isFile()) {
					send(exchange, "image/png", Files.readAllBytes(new File(dataDir, "img/" + m.group(1)).toPath()));
				} else {
					notFound(exchange);
				}
			} else if (MAP_HOST.equals(host) || MAP_CGI_HOST.equals(host)) {
				if (path.equals("/cgi/lw_listadcd.cgi")) {
					send(exchange, "text/xml", cities(query));
				} else if (path.equals("/cgi/lw_searchkyoten.cgi")) {
					send(exchange, "text/xml", kyoten(query));
				} else if (path.equals("/cgi/lw_searchpoijnr.cgi")) {
					send(exchange, "text/xml", genres(query));
				} else if (path.equals("/apixml/searcheki/")) {
					send(exchange, "text/xml", stationList(query));
				} else if (path.equals("/cgi/lw_searchkyotenrect.cgi")) {
					send(exchange, "text/xml", shops(query));
				} else {
					notFound(exchange);
				}
			} else if (API_HOST.equals(host) && path.startsWith(FELICA_PATH)) {
				String body = felica(path.substring(FELICA_PATH.length()), query,
						exchange.getRequestHeaders().getFirst("Cookie"));
				if (body == null) {
					notFound(exchange);
				} else {
					send(exchange, body.startsWith("{") ? "application/json" : "text/html", body);
				}
			} else {
				notFound(exchange);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	// ---------------------------------------------------------------- 店舗サイト

	/**
	 * バージョンチェック: version.properties の latest と force。
	 */
	private String version() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(dataDir, "version.properties"))) {
			p.load(in);
		}
		return XML_HEAD + "<version>" + el("latest", p.getProperty("latest")) + el("force", p.getProperty("force")) + "</version>";
	}

	/**
	 * 月番号（1〜12）。範囲外は null。
	 */
	private static Integer month(String s) {
		int month = Integer.parseInt(s);
		return month >= 1 && month <= 12 ? month : null;
	}

	/**
	 * お試し引換券: coupons.tsv のうち、期間がその月（今日にいちばん近いその月）か翌月に掛かるもの
	 * （翌月に始まるものは「今後」の分）。日付はその年に当てはめて返す。
	 */
	private String trial(int month) throws IOException {
		YearMonth now = YearMonth.now();
		YearMonth asked = YearMonth.of(now.getYear(), month);
		if (asked.isBefore(now.minusMonths(6))) {
			asked = asked.plusYears(1);
		} else if (asked.isAfter(now.plusMonths(5))) {
			asked = asked.minusYears(1);
		}

		StringBuilder sb = new StringBuilder(XML_HEAD).append("<coupons>");
		for (Map<String, String> row : table("coupons.tsv")) {
			LocalDate[] period = period(row, asked.atDay(1), asked.plusMonths(1).atEndOfMonth());
			if (period != null) {
				sb.append("<coupon id=\"").append(esc(row.get("id"))).append("\">");
				for (Map.Entry<String, String> e : row.entrySet()) {
					if (!e.getKey().equals("id")) {
						sb.append(el(e.getKey(), dated(e, period)));
					}
				}
				sb.append("</coupon>");
			}
		}
		return sb.append("</coupons>").toString();
	}

	/**
	 * ピックアップ: pickups.tsv のうち、今日が掲載期間内のもの。
	 */
	private String pickups() throws IOException {
		LocalDate today = LocalDate.now();
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<pickups>");
		for (Map<String, String> row : table("pickups.tsv")) {
			LocalDate[] period = period(row, today, today);
			if (period != null) {
				sb.append("<pickup>");
				for (Map.Entry<String, String> e : row.entrySet()) {
					sb.append(el(e.getKey(), dated(e, period)));
				}
				sb.append("</pickup>");
			}
		}
		return sb.append("</pickups>").toString();
	}

	/**
	 * 行の start..end（MMdd、end が start より前なら翌年まで）を from..to に掛かる年に当てはめる。
	 * 掛からなければ null。
	 */
	private static LocalDate[] period(Map<String, String> row, LocalDate from, LocalDate to) {
		MonthDay start = MonthDay.parse(row.get("start"), MD);
		MonthDay end = MonthDay.parse(row.get("end"), MD);
		for (int year = from.getYear() - 1; year <= to.getYear(); year++) {
			LocalDate s = start.atYear(year);
			LocalDate e = end.atYear(end.isBefore(start) ? year + 1 : year);
			if (!s.isAfter(to) && !e.isBefore(from)) {
				return new LocalDate[] {s, e};
			}
		}
		return null;
	}

	/**
	 * start と end の列は当てはめた日付（yyyyMMdd）、ほかの列はそのまま。
	 */
	private static String dated(Map.Entry<String, String> cell, LocalDate[] period) {
		if (cell.getKey().equals("start")) {
			return period[0].format(YMD);
		}
		return cell.getKey().equals("end") ? period[1].format(YMD) : cell.getValue();
	}

	/**
	 * ピックアップのページ: pickups.tsv の no の行の題名と案内。なければ null。
	 */
	private String pickupPage(String no) throws IOException {
		for (Map<String, String> row : table("pickups.tsv")) {
			if (row.get("no").equals(no)) {
				return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(row.get("title"))
						+ "</title></head><body><h1>" + esc(row.get("title")) + "</h1><p>" + esc(row.get("information"))
						+ "</p><p>" + esc(row.get("start")) + " - " + esc(row.get("end")) + "</p></body></html>";
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 地図検索

	/**
	 * 市区町村一覧: cities.tsv のうち、addrCode の先頭2桁が adcd のもの。
	 */
	private String cities(Map<String, String> q) throws IOException {
		String adcd = q.getOrDefault("adcd", "");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table("cities.tsv")) {
			if (!adcd.isEmpty() && row.get("addrCode").startsWith(adcd)) {
				hits.add(row);
			}
		}
		return items(hits, q, "addrCode", "addrFullString", "address", "addrKana", "lat", "lon", "addrFlg");
	}

	/**
	 * 拠点（駅）検索: stations.tsv を tod, shk, frewd, jnrmn/jnr で絞る。
	 */
	private String kyoten(Map<String, String> q) throws IOException {
		return items(filterStations(q), q, "kyotenId", "name", "col_06_name", "lat", "lon", "todCode", "shkCode",
				"address", "genreMenuCode", "genreCode");
	}

	/**
	 * ジャンル検索: 条件に合う拠点が持つジャンル（genres.tsv の名前付き）。
	 */
	private String genres(Map<String, String> q) throws IOException {
		Set<String> codes = new LinkedHashSet<String>();
		for (Map<String, String> row : filterStations(q)) {
			codes.add(row.get("genreCode"));
		}
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table("genres.tsv")) {
			if (codes.contains(row.get("genreCode"))) {
				hits.add(row);
			}
		}
		return items(hits, q, "genreMenuCode", "genreMenuName", "genreCode", "genreName");
	}

	/**
	 * 駅一覧: stations.tsv を frewd（駅名・読み）で絞る。
	 */
	private String stationList(Map<String, String> q) throws IOException {
		String word = q.getOrDefault("frewd", "");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table("stations.tsv")) {
			if (row.get("name").contains(word) || row.get("stationKana").contains(word)) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("stationCode", row.get("kyotenId"));
				item.put("lat", row.get("lat"));
				item.put("lon", row.get("lon"));
				item.put("stationName", row.get("name"));
				item.put("stationKana", row.get("stationKana"));
				item.put("stationkanaCode", row.get("stationKana").substring(0, 1));
				item.put("address", row.get("address"));
				item.put("zipCode", row.get("zipCode"));
				item.put("telNo", row.get("telNo"));
				item.put("todCode", row.get("todCode"));
				item.put("shkCode", row.get("shkCode"));
				hits.add(item);
			}
		}
		return items(hits, q, "stationCode", "lat", "lon", "stationName", "stationKana", "stationkanaCode",
				"address", "zipCode", "telNo", "todCode", "shkCode");
	}

	/**
	 * tod, shk, frewd（名前・路線・住所）, jnrmn/jnr（all00 は全て）に合う駅。
	 */
	private List<Map<String, String>> filterStations(Map<String, String> q) throws IOException {
		String tod = q.get("tod");
		String shk = q.get("shk");
		String word = q.getOrDefault("frewd", "");
		String jnrmn = q.getOrDefault("jnrmn", "all00");
		String jnr = q.getOrDefault("jnr", "all00");
		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table("stations.tsv")) {
			if ((tod == null || tod.equals(row.get("todCode")))
					&& (shk == null || shk.equals(row.get("shkCode")))
					&& (row.get("name").contains(word) || row.get("col_06_name").contains(word)
							|| row.get("address").contains(word) || row.get("stationKana").contains(word))
					&& (jnrmn.equals("all00") || jnrmn.equals(row.get("genreMenuCode")))
					&& (jnr.equals("all00") || jnr.equals(row.get("genreCode")))) {
				hits.add(row);
			}
		}
		return hits;
	}

	/**
	 * 範囲内店舗検索: shops.tsv のうち、中心 lat/lon から latspan/lonspan の枠内で、
	 * shopflg（店舗種別3桁、全て0なら種別を問わない）と svcflg（サービス17桁、1の全てを持つ）に合うもの。
	 * 中心に近い順。
	 */
	private String shops(Map<String, String> q) throws IOException {
		final double lat = Double.parseDouble(q.get("lat"));
		final double lon = Double.parseDouble(q.get("lon"));
		double latHalf = Math.abs(Double.parseDouble(q.get("latspan"))) / 2;
		double lonHalf = Math.abs(Double.parseDouble(q.get("lonspan"))) / 2;
		String shopFlags = q.getOrDefault("shopflg", "");
		String serviceFlags = q.getOrDefault("svcflg", "");

		List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table("shops.tsv")) {
			double shopLat = Double.parseDouble(row.get("lat"));
			double shopLon = Double.parseDouble(row.get("lon"));
			if (Math.abs(shopLat - lat) > latHalf || Math.abs(shopLon - lon) > lonHalf) {
				continue;
			}
			int brand = Integer.parseInt(row.get("brand"));
			if (shopFlags.contains("1") && (brand >= shopFlags.length() || shopFlags.charAt(brand) != '1')) {
				continue;
			}
			String services = row.get("services");
			boolean all = true;
			for (int i = 0; i < serviceFlags.length(); i++) {
				if (serviceFlags.charAt(i) == '1' && (i >= services.length() || services.charAt(i) != '1')) {
					all = false;
				}
			}
			if (!all) {
				continue;
			}
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("name", row.get("name"));
			item.put("lat", row.get("lat"));
			item.put("lon", row.get("lon"));
			item.put("address", row.get("address"));
			item.put("tel", row.get("tel"));
			item.put("shopType", row.get("shopType"));
			for (int i = 0; i < services.length(); i++) {
				item.put(String.format("col_%02d", i + 1), String.valueOf(services.charAt(i)));
			}
			hits.add(item);
		}
		Collections.sort(hits, Comparator.comparingDouble((Map<String, String> item) ->
				Math.hypot(Double.parseDouble(item.get("lat")) - lat, Double.parseDouble(item.get("lon")) - lon)));
		List<String> columns = new ArrayList<String>(List.of("name", "lat", "lon", "address", "tel", "shopType"));
		for (int i = 1; i <= 17; i++) {
			columns.add(String.format("col_%02d", i));
		}
		return items(hits, q, columns.toArray(new String[0]));
	}

	// ---------------------------------------------------------------- FeliCa 連携 API

	/**
	 * register / wallet / complete / withdraw。felica_cards.tsv のカードと要求で答える。トークンチケットは
	 * カード番号・種別・uuid から作る。誤りは HTTP 200 で resultCode 000 以外（アプリは 4xx で止まるため）。
	 */
	private String felica(String api, Map<String, String> q, String cookie) throws IOException {
		Map<String, Map<String, String>> cards = new HashMap<String, Map<String, String>>();
		for (Map<String, String> row : table("felica_cards.tsv")) {
			cards.put(row.get("cardId") + row.get("cardKind"), row);
		}
		String card = q.get("pontaId") + q.get("cardKind");
		String ticket = q.getOrDefault("tokenTicket", "");
		// チケットの先頭22文字がカード番号と種別
		boolean validTicket = ticket.length() > 22 && cards.containsKey(ticket.substring(0, 22));
		switch (api) {
			case "register/":
				if (!q.getOrDefault("uuid", "").matches("([0-9a-f]{2})+")) {
					return "{\"resultCode\":\"201\"}";
				}
				if (!cards.containsKey(card)) {
					return "{\"resultCode\":\"202\"}";
				}
				return "{\"resultCode\":\"000\",\"updateKind\":" + cards.get(card).get("updateKind")
						+ ",\"tokenTicket\":\"" + card + Integer.toHexString(q.get("uuid").hashCode()) + "\"}";
			case "wallet/":
				if (!validTicket || !ticket.substring(20, 22).equals(q.get("cardKind"))) {
					return "{\"resultCode\":\"301\"}";
				}
				String uri = "https://" + API_HOST + FELICA_PATH + "complete/?tokenTicket=" + ticket;
				StringBuilder hex = new StringBuilder();
				for (byte b : uri.getBytes(StandardCharsets.UTF_8)) {
					hex.append(String.format("%02x", b));
				}
				return "{\"resultCode\":\"000\",\"startUpUrl\":\"webplugin:" + hex
						+ "\",\"cookie\":\"felica_session=" + ticket + "\"}";
			case "complete/":
				if (validTicket && ("felica_session=" + ticket).equals(cookie)) {
					return "<html><body><a href=\"" + FELICA_COMPLETE_LINK + "\">登録が完了しました</a></body></html>";
				}
				return "<html><body>セッションが切れました</body></html>";
			case "withdraw/":
				if (!cards.containsKey(card)) {
					return "{\"resultCode\":\"202\"}";
				}
				return "1".equals(cards.get(card).get("mobile")) ? "{\"resultCode\":\"000\"}" : "{\"resultCode\":\"100\"}";
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- 共通

	/**
	 * pos（1始まり）と cnt で切り出した item の一覧。hitCount は全件数。
	 */
	private static String items(List<Map<String, String>> rows, Map<String, String> q, String... columns) {
		int pos = Math.max(1, Integer.parseInt(q.getOrDefault("pos", "1")));
		int cnt = Integer.parseInt(q.getOrDefault("cnt", String.valueOf(rows.size())));
		StringBuilder sb = new StringBuilder(XML_HEAD).append("<result>").append(el("hitCount", String.valueOf(rows.size())));
		for (int i = pos - 1; i < rows.size() && i < pos - 1 + cnt; i++) {
			sb.append("<item>");
			for (String column : columns) {
				if (rows.get(i).get(column) != null) {
					sb.append(el(column, rows.get(i).get(column)));
				}
			}
			sb.append("</item>");
		}
		return sb.append("</result>").toString();
	}

	/**
	 * タブ区切りの表を読む（1行目が列名、# の行は注釈）。
	 */
	private List<Map<String, String>> table(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = null;
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (head == null) {
				head = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static String el(String tag, String text) {
		return "<" + tag + ">" + esc(text) + "</" + tag + ">";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange exchange, String type, String body) throws IOException {
		send(exchange, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void notFound(HttpExchange exchange) throws IOException {
		exchange.sendResponseHeaders(404, -1);
	}
}
