package net.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL with GET and keeps the answer's content type and body.
 */
public class HttpDownloader
{
	private String contentType;
	/**
	 * Stays empty, and the content type stays null, until a 200 answer is read; a later answer
	 * other than 200 keeps the previous body.
	 */
	private byte[] data = new byte[0];

	/**
	 * @param unused the only caller passes null
	 * @return the HTTP status code; the body is kept only for 200
	 */
	public int download(String url, Object unused, int timeoutSeconds) throws java.io.IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are in milliseconds, so 10 seconds gives 10000.
		connection.setConnectTimeout(timeoutSeconds * 1000);
		connection.setReadTimeout(timeoutSeconds * 1000);
		try
		{
			int status = connection.getResponseCode();
			if(status == HttpURLConnection.HTTP_OK)
			{
				contentType = connection.getContentType();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				try(InputStream in = connection.getInputStream())
				{
					// Reads until read reports the end of the stream.
					for(int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				}
				data = out.toByteArray();
			}
			return status;
		}
		finally
		{
			// Disconnects even when reading the body throws.
			connection.disconnect();
		}
	}

	public String getContentType()
	{
		return contentType;
	}

	public byte[] getData()
	{
		return data;
	}
}
