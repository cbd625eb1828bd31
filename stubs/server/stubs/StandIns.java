// Starts every stand-in on 127.0.0.1: the login server (18080) and the devices it lists: Dslive
// (18101), RTSP camera (18554), Rmcar (18102), Zsxw (18103/18104), DVR (18105).
package stubs;

public class StandIns {
	static boolean started;

	/** Idempotent; the stand-ins' threads are daemons (started from a daemon thread, they inherit it). */
	public static synchronized void startAll() {
		if (started) return;
		started = true;
		Thread t = new Thread(() -> {
			for (String c : new String[] {"LoginServer", "DsliveDevice", "RtspCamera", "RmcarDevice", "ZsxwDevice", "DvrDevice"})
				try {
					Class.forName("stubs." + c).getMethod("start").invoke(null);
				} catch (Exception e) {
					System.out.println("StandIns: " + c + " not started: " + e);
				}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
		}
	}

	public static void main(String[] args) throws InterruptedException {
		startAll();
		System.out.println("Login server: 127.0.0.1:18080");
		Thread.sleep(Long.MAX_VALUE);
	}
}
