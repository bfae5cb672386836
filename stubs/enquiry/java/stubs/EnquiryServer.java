/*
 * Replacement, for tests, of the railway enquiry service (enquiry.indianrail.gov.in/ntes) and of
 * the vendor's exit page: a small HTTP server on a free loopback port that the app reaches as its
 * HTTP proxy (http.proxyHost/http.proxyPort), its URLs left as written. Every reply is computed
 * from the request: a session cookie, a hidden field and a key pair on /ntes/; captcha images,
 * each of a new text chosen at random; a captchaId cookie once that text is matched; and, for a captchaId it
 * issued, the trains due at a station from timetable.txt by this server's clock, or a page asking
 * to reload once that captchaId has expired.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class EnquiryServer {
	public static final ZoneId IST = ZoneId.of("Asia/Kolkata");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
	private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
	/** 5x7 glyphs of the digits, one row of five bits a number. */
	private static final int[][] DIGITS = {
			{ 14, 17, 19, 21, 25, 17, 14 }, { 4, 12, 4, 4, 4, 4, 14 }, { 14, 17, 1, 2, 4, 8, 31 },
			{ 30, 1, 1, 14, 1, 1, 30 }, { 2, 6, 10, 18, 31, 2, 2 }, { 31, 16, 30, 1, 1, 17, 14 },
			{ 6, 8, 16, 30, 17, 17, 14 }, { 31, 1, 2, 4, 8, 8, 8 }, { 14, 17, 17, 14, 17, 17, 14 },
			{ 14, 17, 17, 15, 1, 2, 12 } };

	/** The clock the trains' window is taken from; a test may fix it. */
	public volatile Clock clock = Clock.system(IST);
	/** Session cookie -> the text of that session's current captcha. */
	public final Map<String, String> captchaTexts = new ConcurrentHashMap<String, String>();
	/** How many captcha images were asked for. */
	public final AtomicInteger imageRequests = new AtomicInteger();
	/** The request headers of the last request of each action ("null" for none). */
	public final Map<String, Headers> requestHeaders = new ConcurrentHashMap<String, Headers>();
	/** captchaId -> when it expires. */
	private final Map<String, ZonedDateTime> issuedCaptchaIds = new ConcurrentHashMap<String, ZonedDateTime>();
	private final Random random = new Random();
	private final String[] timetable;
	private final HttpServer server;

	/** Starts the server and makes it the JVM's HTTP proxy. */
	public EnquiryServer() throws IOException {
		timetable = new String(resource("timetable.txt"), StandardCharsets.UTF_8).split("\n");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", server.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = pairs(exchange.getRequestURI().getRawQuery(), "&");
		Map<String, String> cookies = pairs(exchange.getRequestHeaders().getFirst("Cookie"), ";");
		String session = cookies.get("JSESSIONID");
		String action = String.valueOf(query.get("action"));
		requestHeaders.put(action, exchange.getRequestHeaders());
		String type = "text/plain";
		byte[] body;
		if (path.equals("/ntes/")) {
			if (session == null) {
				session = digits(16);
				exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/ntes");
			}
			type = "text/html";
			body = ("<html><head><title>NTES</title><script>var k='" + (char) ('A' + random.nextInt(26)) + digits(13)
					+ "=" + digits(13) + "';</script></head><body><form>\n<input type=hidden name=\"" + letters(12)
					+ "\" value=\"" + letters(12) + "\">\n</form></body></html>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ntes/CaptchaServlet") && action.equals("getNewCaptchaId")) {
			captchaTexts.put(String.valueOf(session), digits(5));
			body = digits(13).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/ntes/CaptchaServlet") && action.equals("getNewCaptchaImg")) {
			imageRequests.incrementAndGet();
			type = "image/png";
			String text = digits(5);
			captchaTexts.put(String.valueOf(session), text);
			body = png(text);
		} else if (path.equals("/ntes/CaptchaServlet") && action.equals("validateCaptchaText")) {
			String text = captchaTexts.get(String.valueOf(session));
			if (text != null && text.equals(query.get("userInput"))) {
				captchaTexts.remove(String.valueOf(session));
				String captchaId = digits(16);
				ZonedDateTime expires = ZonedDateTime.now(clock).plusDays(1);
				issuedCaptchaIds.put(captchaId, expires);
				exchange.getResponseHeaders().add("Set-Cookie",
						"captchaId=" + captchaId + "; expires=" + DateTimeFormatter.RFC_1123_DATE_TIME.format(expires));
				body = "1".getBytes(StandardCharsets.UTF_8);
			} else {
				body = "0".getBytes(StandardCharsets.UTF_8);
			}
		} else if (path.equals("/ntes/NTES") && action.equals("getTrainsViaStn")) {
			ZonedDateTime expires = issuedCaptchaIds.get(String.valueOf(cookies.get("captchaId")));
			if (expires == null) {
				body = "Captcha not validated".getBytes(StandardCharsets.UTF_8);
			} else if (!ZonedDateTime.now(clock).isBefore(expires)) {
				body = ("<html><body><p>Your captcha has expired.</p><p>Please reload the page and enter the text of "
						+ "the new captcha image.</p></body></html>").getBytes(StandardCharsets.UTF_8);
			} else {
				body = trainsVia(query.get("viaStn"), Integer.parseInt(query.get("withinHrs")))
						.getBytes(StandardCharsets.UTF_8);
			}
		} else if (path.equals("/nexttrain/andriod-nexttrain.html")) {
			type = "text/html";
			body = resource("andriod-nexttrain.html");
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * The trains whose expected arrival (departure where they start) at the station falls within
	 * the next hours, one {...} block each in the fields' order, soonest first.
	 */
	private String trainsVia(String station, int hours) {
		LocalDateTime now = LocalDateTime.now(clock);
		TreeMap<LocalDateTime, String> due = new TreeMap<LocalDateTime, String>();
		for (String line : timetable) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] train = line.split("\\|");
			int delay = Integer.parseInt(train[3]);
			String[] stops = train[4].split(" ");
			String source = stops[0].split(",")[0];
			String destination = stops[stops.length - 1].split(",")[0];
			for (String stop : stops) {
				String[] s = stop.split(","); // code, arrival, departure, day after the start
				if (!s[0].equals(station))
					continue;
				String halt = s[1].equals("-") || s[2].equals("-") ? "0"
						: String.valueOf(java.time.Duration.between(LocalTime.parse(s[1]), LocalTime.parse(s[2])).toMinutes());
				for (int startedDaysAgo = 0; startedDaysAgo <= 2; startedDaysAgo++) {
					LocalDate start = now.toLocalDate().minusDays(startedDaysAgo);
					LocalDate day = start.plusDays(Integer.parseInt(s[3]));
					LocalDateTime at = day.atTime(LocalTime.parse(s[1].equals("-") ? s[2] : s[1])).plusMinutes(delay);
					if (at.isBefore(now) || !at.isBefore(now.plusHours(hours)))
						continue;
					due.put(at, "{\ntrainNo: " + train[0] + "\nstartDate: " + DAY.format(start) + "\ntrainName: " + train[1]
							+ "\ntrainSrc: " + source + "\ntrainDstn: " + destination + "\nrunsOn: ALL"
							+ "\nschArr: " + time(s[1], "Source", 0) + "\nschDep: " + time(s[2], "Destination", 0)
							+ "\nschHalt: " + halt + "\nactArr: " + time(s[1], "Source", delay) + "\ndelayArr: " + delay
							+ "\nactDep: " + time(s[2], "Destination", delay) + "\ndelayDep: " + delay
							+ "\nactHalt: " + halt + "\ntrainType: " + train[2] + "\n}");
				}
			}
		}
		return "[\n" + String.join(",\n", due.values()) + "\n]";
	}

	private static String time(String hhmm, String none, int delay) {
		return hhmm.equals("-") ? none : HH_MM.format(LocalTime.parse(hhmm).plusMinutes(delay));
	}

	/** The captcha's text drawn in dark blocks on a light background, as a PNG. */
	private static byte[] png(String text) throws IOException {
		int scale = 4;
		BufferedImage image = new BufferedImage((text.length() * 6 + 3) * scale, 11 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				image.setRGB(x, y, 0xF0F0E0);
		for (int c = 0; c < text.length(); c++) {
			int[] glyph = DIGITS[text.charAt(c) - '0'];
			for (int row = 0; row < 7; row++)
				for (int col = 0; col < 5; col++)
					if ((glyph[row] >> (4 - col) & 1) == 1)
						for (int dx = 0; dx < scale; dx++)
							for (int dy = 0; dy < scale; dy++)
								image.setRGB((2 + c * 6 + col) * scale + dx, (2 + row) * scale + dy, 0x1A237E);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = EnquiryServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static Map<String, String> pairs(String text, String separator) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split(separator)) {
				int i = pair.indexOf('=');
				if (i > 0)
					map.put(pair.substring(0, i).trim(), URLDecoder.decode(pair.substring(i + 1).trim(), StandardCharsets.UTF_8));
			}
		return map;
	}

	private String digits(int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++)
			s.append((char) ('0' + random.nextInt(10)));
		return s.toString();
	}

	private String letters(int count) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count; i++)
			s.append((char) ('a' + random.nextInt(26)));
		return s.toString();
	}
}
