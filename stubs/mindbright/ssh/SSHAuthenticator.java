/*
 * Stand-in for the mindbright.ssh SSH client API, which no registry serves: only the members that
 * com.alrevan.jsimplex.ant.AntSSH calls, with the work handed to JSch (com.github.mwiede:jsch).
 */
package mindbright.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * The login of a user, shared by the password and the RSA authenticator.
 */
public abstract class SSHAuthenticator {

    protected String _user;

    protected String _password;

    protected SSHAuthenticator(String user, String password) {
        _user = user;
        _password = password;
    }

    /**
     * Returns a session to host:port for this user, set up to log in, not yet connected.
     */
    protected Session createSession(JSch jsch, String host, int port) throws JSchException {
        return jsch.getSession(_user, host, port);
    }
}
