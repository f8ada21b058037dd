package oneart;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** For tests that use the OneArt stand-in server, which `mvn test` starts in process-test-classes. */
public final class ServerReady {

    /** The server's SMS outbox: one line "phone code" per issued validation code. */
    public static final String OUTBOX = System.getProperty("oneart.outbox", "target/sms-outbox.txt");

    /** Waits up to 30 s until 127.0.0.1 accepts on ports 80 and 443. */
    public static void await() {
        // One 30 s deadline covers both ports together, not 30 s for each.
        long end = System.currentTimeMillis() + 30000;
        for (int port : new int[] {80, 443}) {
            while (true) {
                // Connecting and closing at once: success only means the port accepts.
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("OneArt server is not up on port " + port);
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException stop) {
                        // Catching the interrupt clears the thread's interrupted flag; it is
                        // rethrown unchecked.
                        throw new IllegalStateException(stop);
                    }
                }
            }
        }
    }

    /** The last validation code in the SMS outbox for this phone. */
    public static String smsCode(String phone) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(OUTBOX), StandardCharsets.UTF_8);
        // Scanning from the end means the most recent code for the phone wins.
        for (int i = lines.size() - 1; i >= 0; i--) {
            // The trailing space stops "1381" from matching a line for "13812345678". A missing
            // outbox file throws from readAllLines instead.
            if (lines.get(i).startsWith(phone + " ")) {
                return lines.get(i).substring(phone.length() + 1);
            }
        }
        throw new IllegalStateException("no code for " + phone);
    }
}
