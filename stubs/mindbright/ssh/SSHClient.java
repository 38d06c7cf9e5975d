/*
 * Stand-in for the mindbright.ssh SSH client API, which no registry serves: only the members that
 * com.alrevan.jsimplex.ant.AntSSH calls, with the work handed to JSch (com.github.mwiede:jsch).
 */
package mindbright.ssh;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Runs commands on the remote host as the authenticator's user. Unknown host keys are accepted.
 */
public class SSHClient {

    protected SSHAuthenticator _authenticator;

    protected SSHClientUserAdaptor _userAdaptor;

    public SSHClient(SSHAuthenticator authenticator, SSHClientUserAdaptor userAdaptor) {
        _authenticator = authenticator;
        _userAdaptor = userAdaptor;
    }

    /**
     * Connects, logs in and runs the command, copying its output to System.out, and waits for it
     * to end (AntSSH asks for no background run, so background is not used); a failed login, a
     * time-out or a non-zero exit status is an IOException that says why.
     */
    public void doSingleCommand(String command, boolean background, long timeoutMillis) throws IOException {
        Session session = null;
        try {
            session = _authenticator.createSession(new JSch(), _userAdaptor._host, _userAdaptor._port);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect((int) timeoutMillis);

            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            channel.setInputStream(null);
            channel.setErrStream(System.err, true);
            InputStream out = channel.getInputStream();
            channel.connect((int) timeoutMillis);

            long deadline = System.currentTimeMillis() + timeoutMillis;
            byte[] buffer = new byte[4096];
            while (true) {
                while (out.available() > 0) {
                    int read = out.read(buffer);
                    System.out.write(buffer, 0, read);
                }
                if (channel.isClosed() && out.available() == 0) {
                    break;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw new IOException("timed out after " + timeoutMillis + " ms: " + command);
                }
                Thread.sleep(50);
            }
            System.out.flush();
            if (channel.getExitStatus() != 0) {
                throw new IOException("exit status " + channel.getExitStatus() + ": " + command);
            }
        } catch (JSchException e) {
            throw new IOException(e.getMessage(), e);
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
    }
}
