/*
 * Stand-in for the mindbright.ssh SSH client API, which no registry serves: only the members that
 * com.alrevan.jsimplex.ant.AntSSH calls, with the work handed to JSch (com.github.mwiede:jsch).
 */
package mindbright.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Logs in with a user name and password.
 */
public class SSHPasswordAuthenticator extends SSHAuthenticator {

    public SSHPasswordAuthenticator(String user, String password) {
        super(user, password);
    }

    protected Session createSession(JSch jsch, String host, int port) throws JSchException {
        Session session = super.createSession(jsch, host, port);
        session.setPassword(_password);
        return session;
    }
}
