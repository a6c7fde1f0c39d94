/*
 * Stand-in for the Wi-Fi camera, a device: a small MJPEG-over-HTTP server on 127.0.0.1. Each
 * request gets a multipart/x-mixed-replace stream of JPEG frames that it draws itself, each one
 * different (another colour, a square moved on), with the part headers such cameras send.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CameraStandIn implements Closeable {
	private static final int WIDTH = 160;
	private static final int HEIGHT = 120;
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private volatile int connections;

	/** Listens on the port given (0: a free one) and sends framesPerSecond frames a second. */
	public CameraStandIn(int port, final int framesPerSecond) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("camera stand-in") {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket client = server.accept();
						clients.add(client);
						connections++;
						new Thread() {
							@Override
							public void run() {
								serve(client, 1000 / framesPerSecond);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getLocalPort() + "/?action=stream";
	}

	/** How many connections it has taken so far. */
	public int getConnections() {
		return connections;
	}

	/** Breaks every open stream; it goes on listening. */
	public void dropConnections() {
		for (Socket client : clients) {
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
		dropConnections();
	}

	private void serve(Socket client, int frameDelay) {
		try {
			InputStream in = client.getInputStream();
			// The request ends with an empty line.
			for (int c, run = 0; run < 4 && (c = in.read()) != -1;) {
				run = (c == '\r' || c == '\n') ? run + 1 : 0;
			}
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nServer: camera-stand-in\r\nCache-Control: no-cache\r\n"
					+ "Content-Type: multipart/x-mixed-replace;boundary=frame\r\n\r\n").getBytes("US-ASCII"));
			for (int n = 0; !client.isClosed(); n++) {
				byte[] jpeg = frame(n);
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
						.getBytes("US-ASCII"));
				out.write(jpeg);
				out.write("\r\n".getBytes("US-ASCII"));
				out.flush();
				Thread.sleep(frameDelay);
			}
		} catch (IOException e) {
			// the client left, or dropConnections()
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Frame n: a colour that changes with n, and a black square that moves across. */
	private static byte[] frame(int n) throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((n % 30) / 30f, 0.6f, 0.9f));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.BLACK);
		g.fillRect((n * 8) % (WIDTH - 20), HEIGHT / 2 - 10, 20, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
