package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server, state in memory:
 * <ul>
 * <li>GET /uuid/network_info: its RSA public key and a fresh nonce for the device (cookie DEVICE).</li>
 * <li>GET /uuid/publication?nonce=: the device's nonce, encrypted with the public key, must match;
 * then a new UUID and tracking id with the server's timestamp, encrypted with its private key.</li>
 * <li>POST /login?uuid=: OAuth-signed with the app's secrets, for an issued UUID; sets PHPSESSID.</li>
 * <li>POST /purchase/payload, /purchase/apply (a paid purchase with an issued payload of a known
 * product gives its effects, price and points), /purchase/products.</li>
 * </ul>
 * While {@link #maintenance} is set every answer is succeeded=false; {@link #clockOffsetSeconds}
 * shifts its clock.
 */
public class GameServer extends HttpStandIn {
	public static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TOKEN_SECRET";
	public static final String TOKEN_SECRET = "YOUR_OAUTH_TOKEN_SECRET";

	private static GameServer sInstance;

	public volatile boolean maintenance;
	public volatile long clockOffsetSeconds;

	private final KeyPair keyPair;
	private final Map<String, String> nonces = new HashMap<String, String>();
	private final Map<String, String> trackingIds = new HashMap<String, String>();
	private final Set<String> payloads = new HashSet<String>();
	private final Map<String, JSONObject> products = new TreeMap<String, JSONObject>();

	public GameServer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		keyPair = generator.generateKeyPair();
		product("coin_100", 120, 100, "coin+100");
		product("coin_500", 600, 550, "coin+500");
		product("android.test.purchased", 0, 1, "coin+1");
	}

	/** The server on 127.0.0.1 port 80, started once for the whole run. */
	public static synchronized GameServer get() throws Exception {
		if (sInstance == null) {
			sInstance = new GameServer();
			sInstance.start(80);
		}
		sInstance.maintenance = false;
		sInstance.clockOffsetSeconds = 0;
		return sInstance;
	}

	private void product(String sku, int price, int point, String effect) throws Exception {
		products.put(sku, new JSONObject().put("product_id", sku).put("price", String.valueOf(price))
				.put("point", String.valueOf(point)).put("effects", new JSONArray().put(effect)));
	}

	@Override
	protected synchronized void answer(HttpExchange exchange, byte[] body) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		OAuth.addQuery(query, exchange.getRequestURI().getRawQuery());
		Map<String, String> form = new HashMap<String, String>();
		OAuth.addQuery(form, new String(body, "UTF-8"));
		JSONObject json = new JSONObject().put("succeeded", false);
		int status = 200;

		if (path.equals("/login")) {
			String uuid = query.get("uuid");
			Map<String, String> oauth = OAuth.parseHeader(exchange.getRequestHeaders().getFirst("Authorization"));
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
			if (maintenance || uuid == null || !trackingIds.containsKey(uuid) || !CONSUMER_KEY.equals(oauth == null ? null : oauth.get("oauth_consumer_key"))
					|| !OAuth.verify("POST", url, oauth, exchange.getRequestURI().getRawQuery(), CONSUMER_SECRET, TOKEN_SECRET)) {
				send(exchange, 403, "application/json", json.toString());
				return;
			}
			exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
			json.put("succeeded", true);
		} else if (maintenance) {
			// every answer refused
		} else if (path.equals("/uuid/network_info")) {
			String device = UUID.randomUUID().toString();
			String nonce = UUID.randomUUID().toString();
			nonces.put(device, nonce);
			exchange.getResponseHeaders().add("Set-Cookie", "DEVICE=" + device + "; Path=/");
			json.put("succeeded", true).put("nonce", nonce)
					.put("public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
		} else if (path.equals("/uuid/publication")) {
			String nonce = nonces.remove(String.valueOf(cookie(exchange, "DEVICE")));
			if (nonce != null && query.containsKey("nonce") && nonce.equals(rsa(Cipher.DECRYPT_MODE, query.get("nonce")))) {
				String uuid = UUID.randomUUID().toString();
				String trackingId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				trackingIds.put(uuid, trackingId);
				long ts = System.currentTimeMillis() / 1000 + clockOffsetSeconds;
				String value = new JSONObject().put("u", uuid).put("t", trackingId).put("ts", ts).toString();
				json.put("succeeded", true).put("value", rsa(Cipher.ENCRYPT_MODE, Base64.getEncoder().encodeToString(value.getBytes("UTF-8"))));
			}
		} else if (path.equals("/purchase/payload")) {
			String payload = UUID.randomUUID().toString();
			payloads.add(payload);
			json.put("succeeded", true).put("payload", payload);
		} else if (path.equals("/purchase/apply")) {
			JSONObject purchase = new JSONObject(form.containsKey("purchase_data") ? form.get("purchase_data") : "{}");
			JSONObject product = products.get(purchase.optString("productId"));
			if (product != null && payloads.contains(purchase.optString("developerPayload")) && purchase.optInt("purchaseState", -1) == 0) {
				String sku = product.getString("product_id");
				json.put("succeeded", true).put("effects", product.getJSONArray("effects"))
						.put("prices", new JSONObject().put(sku, product.getString("price")))
						.put("points", new JSONObject().put(sku, product.getString("point")));
			}
		} else if (path.equals("/purchase/products")) {
			JSONArray list = new JSONArray();
			for (JSONObject product : products.values()) {
				list.put(new JSONObject().put("product_id", product.get("product_id")).put("price", product.get("price")).put("point", product.get("point")));
			}
			json.put("succeeded", true).put("products", list);
		} else {
			status = 404;
		}
		send(exchange, status, "application/json", json.toString());
	}

	/** RSA with the private key; Base64 in and out. */
	private String rsa(int mode, String base64) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, keyPair.getPrivate());
			return mode == Cipher.DECRYPT_MODE
					? new String(cipher.doFinal(Base64.getDecoder().decode(base64)), "UTF-8")
					: Base64.getEncoder().encodeToString(cipher.doFinal(Base64.getDecoder().decode(base64)));
		} catch (Exception e) {
			return null;
		}
	}
}
