package com.alrevan.jsimplex.ant;

import static com.alrevan.jsimplex.ant.TransformTest.ant;
import static com.alrevan.jsimplex.controller.TestSupport.write;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.tools.ant.BuildException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AntSSH task run by Ant against an SSH server on this machine that runs real commands.
 */
class AntSSHTest {

    static SshServer server;

    static KeyPair userKey;

    @TempDir
    File dir;

    ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeAll
    static void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        userKey = generator.generateKeyPair();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> "tester".equals(user)
                && KeyUtils.compareKeys(key, userKey.getPublic()));
        server.setCommandFactory(new ProcessShellCommandFactory());
        server.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /** Runs the task with the login attributes, making the file "made" in the folder; returns what it printed. */
    String ssh(String login) throws Exception {
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            ant(dir, "<taskdef name=\"ssh\" classname=\"com.alrevan.jsimplex.ant.AntSSH\"/>",
                    "<ssh remoteHost=\"127.0.0.1\" remotePort=\"" + server.getPort() + "\" remoteUserName=\"tester\" "
                            + login + " command=\"touch " + new File(dir, "made") + "\"/>");
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void runsTheCommandWithAPassword() throws Exception {
        assertTrue(ssh("remotePassword=\"secret\"").contains("Command succeeded."));
        assertTrue(new File(dir, "made").exists());
    }

    @Test
    void runsTheCommandWithAnRsaIdentityFile() throws Exception {
        write(dir, "id_rsa", "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(userKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        String printed = ssh("identityFile=\"id_rsa\"");
        assertTrue(printed.contains("Using RSA authentication.") && printed.contains("Command succeeded."), printed);
        assertTrue(new File(dir, "made").exists());
    }

    @Test
    void aWrongPasswordPrintsTheFailureAndFailsTheBuild() {
        assertThrows(BuildException.class, () -> ssh("remotePassword=\"wrong\""));
        assertTrue(printed.toString().contains("Command failed: Auth fail"), printed.toString());
        assertFalse(new File(dir, "made").exists());
    }
}
