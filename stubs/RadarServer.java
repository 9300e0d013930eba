/*
 * Stand-in for the radar image server, which can't be had here. Answers
 * /weather/get_image_v01.php?t=<unix seconds>&l=<CZ|DE> with a PNG of rain cells drawn from t and l
 * (they drift with t and lie elsewhere for each country, transparent between them), and 404 for any
 * other path or a missing parameter. Listens on loopback only.
 *
 * Run: java stubs/RadarServer.java [port]   (0 or nothing: a free port; the first line names it)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class RadarServer
{
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RadarServer::handle);
		server.start();
		System.out.println("RadarServer listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if(raw != null)
			for(String pair : raw.split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		String country = query.get("l");
		long t;
		try
		{
			t = Long.parseLong(query.get("t"));
		}
		catch(NumberFormatException e)
		{
			t = -1;
		}
		if(!exchange.getRequestURI().getPath().equals("/weather/get_image_v01.php") || t < 0
				|| !("CZ".equals(country) || "DE".equals(country)))
		{
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] png = draw(country, t);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.length);
		try(OutputStream out = exchange.getResponseBody())
		{
			out.write(png);
		}
	}

	/** Rain cells whose places come from the country and drift east and south with the time. */
	static byte[] draw(String country, long t) throws IOException
	{
		int width = 600;
		int height = country.equals("CZ") ? 400 : 600;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		Random random = new Random(country.hashCode());
		long step = t / 300;			// five minutes
		Color[] rings = {new Color(40, 120, 255), new Color(40, 200, 80), new Color(250, 220, 30), new Color(150, 40, 200)};
		for(int cell = 0; cell < 6; cell++)
		{
			int x = Math.floorMod(random.nextInt(width) + step * (2 + random.nextInt(4)), width);
			int y = Math.floorMod(random.nextInt(height) + step * random.nextInt(3), height);
			int radius = 20 + random.nextInt(40);
			for(int ring = 0; ring < rings.length; ring++)
			{
				int r = radius * (rings.length - ring) / rings.length;
				g.setColor(rings[ring]);
				g.fillOval(x - r, y - r, 2 * r, 2 * r);
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
