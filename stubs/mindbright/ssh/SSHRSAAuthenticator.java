/*
 * Stand-in for the mindbright.ssh SSH client API, which no registry serves: only the members that
 * com.alrevan.jsimplex.ant.AntSSH calls, with the work handed to JSch (com.github.mwiede:jsch).
 */
package mindbright.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * Logs in with an RSA private key file; the password is the key's passphrase, if it has one.
 */
public class SSHRSAAuthenticator extends SSHAuthenticator {

    protected String _identityFile;

    public SSHRSAAuthenticator(String user, String password, String identityFile) {
        super(user, password);
        _identityFile = identityFile;
    }

    protected Session createSession(JSch jsch, String host, int port) throws JSchException {
        boolean hasPassphrase = _password != null && _password.length() > 0;
        jsch.addIdentity(_identityFile, hasPassphrase ? _password : null);
        Session session = super.createSession(jsch, host, port);
        session.setConfig("PreferredAuthentications", "publickey");
        return session;
    }
}
