/*
 * Stand-in for the mindbright.ssh SSH client API, which no registry serves: only the members that
 * com.alrevan.jsimplex.ant.AntSSH calls, with the work handed to JSch (com.github.mwiede:jsch).
 */
package mindbright.ssh;

/**
 * The remote host and port that the client connects to.
 */
public class SSHClientUserAdaptor {

    protected String _host;

    protected int _port;

    public SSHClientUserAdaptor(String host, int port) {
        _host = host;
        _port = port;
    }
}
