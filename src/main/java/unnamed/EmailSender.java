package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrevex.security.R;
import com.elrevex.security.application.SecurityApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * Password recovery by e-mail: sendEmail makes a 6-digit reset code and mails it to the saved
 * address through the mail server named by the setting "key_recovery_mail_server" (host:port,
 * default R.string.recovery_mail_server), speaking plain SMTP. resetPassword posts
 * BooleanHolder(true) when the typed code matches the last one sent, BooleanHolder(false)
 * otherwise.
 */
public class EmailSender {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile String pendingCode;

    public static void sendEmail(final Activity activity, final String email) {
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(activity, R.string.forget_send_email_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String server = AppComponents.getInstance().getConfigManager()
                .getString("key_recovery_mail_server", activity.getString(R.string.recovery_mail_server));
        final String subject = activity.getString(R.string.forget_email_subject);
        final String body = activity.getString(R.string.forget_email_body, code);
        SecurityApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                boolean sent = send(server, email, subject, body);
                if (sent) {
                    pendingCode = code;
                }
                final int message = sent ? R.string.forget_send_email_success : R.string.forget_send_email_fail;
                SecurityApplication.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SecurityApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public static void resetPassword(String code) {
        String expected = pendingCode;
        boolean matches = expected != null && expected.equals(code == null ? null : code.trim());
        if (matches) {
            pendingCode = null;
        }
        SecurityApplication.postEvent(new BooleanHolder(matches));
    }

    private static boolean send(String server, String to, String subject, String body) {
        int sep = server.lastIndexOf(':');
        String host = sep > 0 ? server.substring(0, sep) : server;
        int port = sep > 0 ? Integer.parseInt(server.substring(sep + 1)) : 25;
        String from = "noreply@" + SecurityApplication.getAppContext().getPackageName();
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 10000);
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            OutputStream out = socket.getOutputStream();
            expect(in, "220");
            command(out, in, "HELO localhost", "250");
            command(out, in, "MAIL FROM:<" + from + ">", "250");
            command(out, in, "RCPT TO:<" + to + ">", "250");
            command(out, in, "DATA", "354");
            StringBuilder data = new StringBuilder();
            data.append("From: ").append(from).append("\r\n");
            data.append("To: ").append(to).append("\r\n");
            data.append("Subject: ").append(subject).append("\r\n");
            data.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            for (String line : body.split("\n")) {
                data.append(line.startsWith(".") ? "." + line : line).append("\r\n");
            }
            data.append(".");
            command(out, in, data.toString(), "250");
            command(out, in, "QUIT", "221");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void command(OutputStream out, BufferedReader in, String line, String expected) throws IOException {
        out.write((line + "\r\n").getBytes("UTF-8"));
        out.flush();
        expect(in, expected);
    }

    /**
     * Reads one reply (multi-line replies use "xyz-" continuation lines).
     */
    private static void expect(BufferedReader in, String expected) throws IOException {
        String line;
        do {
            line = in.readLine();
            if (line == null) {
                throw new IOException("connection closed");
            }
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (!line.startsWith(expected)) {
            throw new IOException("unexpected reply: " + line);
        }
    }
}
